package com.jaldavan.cnwmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.managers.LocaleUtils;
import com.jaldavan.cnwmobile.managers.PermissionManager.PermissionManager;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.OnBackPressedListener;

import java.util.List;

/**
 * The BaseActivity serves as the parent for all activities in the application.
 */
public class BaseActivity extends AppCompatActivity
{
	protected AppContext mAppContext;
	private PermissionManager _permMngr;

	// ---------------------------------------------------------------------------------------------
	// Lifecycle Overrides
	// ---------------------------------------------------------------------------------------------

	public BaseActivity()
	{
		LocaleUtils.updateConfig(this);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set global variables
		mAppContext = (AppContext) getApplicationContext();
		mAppContext.setCurrentActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Set global variables
		mAppContext.setCurrentActivity(this);
	}

	@Override
	protected void onPause()
	{
		clearReferences();
		closeKeyboard();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		clearReferences();
		closeKeyboard();
		super.onDestroy();
	}

	// ---------------------------------------------------------------------------------------------
	// Public Members
	// ---------------------------------------------------------------------------------------------

	/**
	 * Shows the given title in the <code>ActionBar</code>.
	 */
	public void restoreActionBar(String title)
	{
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	/*
	  Returns true if the bundle isn't null and contains state information. This can be used to check if the
	  activity is being destroyed and re-created vs created for the first time.
	 */
	protected boolean isSavedViewState(Bundle savedInstanceState)
	{
		return savedInstanceState != null && savedInstanceState.containsKey("android:viewHierarchyState");
	}

	/*
	  Returns the height of the status bar. Return 0 (nothing) if no status bar is present.
	 */
	protected int getStatusBarHeight()
	{
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	private void clearReferences()
	{
		Activity currActivity = mAppContext.getCurrentActivity();
		if ((currActivity != null) && currActivity.equals(this))
		{
			mAppContext.setCurrentActivity(null);
		}
	}

	public void closeKeyboard()
	{
		if (this.getCurrentFocus() != null)
		{
			InputMethodManager inputMngr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMngr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public PermissionManager getPermissionManager()
	{
		if (_permMngr == null)
			_permMngr = PermissionManager.createInstance(this);

		_permMngr.attachActivity(this);

		return _permMngr;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If request is cancelled, the result arrays are empty, so bail on this request.
		if (permissions != null && permissions.length == 0 && grantResults != null && grantResults.length == 0)
			return;

		getPermissionManager().handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
			callFragmentActivityResultListener(requestCode, data);
	}

	@Override
	public void onBackPressed()
	{
		callFragmentOnBackPressedListener(); // If any fragments are listening on the onBackPressed event then call them first...
		super.onBackPressed(); // ...then let the default back handling run.
	}

	private void callFragmentOnBackPressedListener()
	{
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(Fragment fragment : fragments)
			if (fragment instanceof OnBackPressedListener)
				((OnBackPressedListener) fragment).onBackPressed();

	}

	private void callFragmentActivityResultListener(int requestCode, Intent data)
	{
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments)
			if (fragment instanceof OnActivityResultListener)
				((OnActivityResultListener) fragment).onActivityResult(requestCode, data);
	}
}
