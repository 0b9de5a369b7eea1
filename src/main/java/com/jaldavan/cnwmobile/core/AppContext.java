package com.jaldavan.cnwmobile.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaldavan.cnwmobile.datamodel.UserInfo;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocaleUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.request.RequestFailActions;
import com.jaldavan.cnwmobile.request.RequestManager;
import com.jaldavan.cnwmobile.ui.LoginActivity;

import java.util.Locale;

/**
 * The application. It keeps the activity in front (dialogs and loaders show on it) and, at start,
 * applies the language chosen in Settings and creates the singletons that the rest of the code
 * reads as already made (Dimen, RequestManager).
 */
public class AppContext extends Application implements RequestFailActions
{
	private static AppContext _loadedInstance;
	private Activity _currentActivity;

	// ---------------------------------------------------------------------------------------------
	// Static Members
	// ---------------------------------------------------------------------------------------------

	public static AppContext getLoadedInstance()
	{
		return _loadedInstance;
	}

	// ---------------------------------------------------------------------------------------------
	// Lifecycle Overrides
	// ---------------------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
		_loadedInstance = this;

		String language = DataCach.getString("LANGUAGE_LOCALE_DATA");
		if (language != null)
		{
			LocaleUtils.setLocale(new Locale(language));
			LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
		}

		Dimen.getInstance(this);
		RequestManager.createInstance(this, this);
	}

	// ---------------------------------------------------------------------------------------------
	// Public Members
	// ---------------------------------------------------------------------------------------------

	public Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	public void setCurrentActivity(Activity activity)
	{
		_currentActivity = activity;
	}

	/**
	 * The backend no longer knows the session: the user is signed out and sent back to sign-in.
	 */
	@Override
	public void OnRefreshLoginFailed(Context context)
	{
		UIUtils.hideLoader();
		LoginManager.setUserInfoData(new UserInfo());
		LoginActivity.startActivity(this);
	}
}
