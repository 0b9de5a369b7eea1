/*
 * Hosts a fragment instance handed over by the caller instead of a class name. The start methods
 * keep the fragment, title and tag in static fields shared by every instance, add optional JSON
 * data to the intent, and start the activity. onCreate adds the static fragment on first creation
 * or takes the restored one on re-creation. Each start call replaces the static values, so a start
 * call must come before the onCreate that reads them. communicate forwards named calls to the
 * fragment found in the container.
 */
package com.jaldavan.cnwmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Communicator;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class DetailLandscapeActivity extends BaseActivity implements Communicator
{
	public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";
	/**
	 * Static, so one value is shared by all instances and every launch overwrites it.
	 */
	private static String _tag;
	private static CharSequence _title;
	private static Fragment _fragment;

	// ---------------------------------------------------------------------------------------------
	// Static Members
	// ---------------------------------------------------------------------------------------------

	public static void startActivity(Class<?> customActivityClass, Context fromContext, Fragment fragment, String title, String tag, Object extraParams)
	{
		// An intent cannot carry a fragment instance, so it is held here until the new activity's
		// onCreate reads it.
		_fragment = fragment;
		_title = title;
		_tag = tag;

		Class<?> activityClass = ((customActivityClass == null) ? DetailLandscapeActivity.class : customActivityClass);
		Intent intent = new Intent(fromContext, activityClass);

		// Same JSON hand-off as in DetailActivity; unlike there, the fragment, title and tag are
		// not put into the intent.
		if (extraParams != null)
			intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraParams).toString());

		fromContext.startActivity(intent);
	}

	public static void startActivityForResult(Class<?> customActivityClass, Activity parentActivity, Fragment fragment, String title, String tag, Object extraParams, Bundle extraInformation, int resultCode)
	{
		_fragment = fragment;
		_title = title;
		_tag = tag;

		Class<?> activityClass = ((customActivityClass == null) ? DetailLandscapeActivity.class : customActivityClass);
		Intent intent = new Intent(parentActivity, activityClass);

		if (extraParams != null)
			intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraParams).toString());
		// Merged after the JSON with no fixed keys after it, so a bundle entry under
		// EXTRA_DATA_KEY replaces the JSON.
		if (extraInformation != null)
			intent.putExtras(extraInformation);

		// resultCode is used as the request code; BaseActivity forwards only RESULT_OK results to
		// fragments.
		parentActivity.startActivityForResult(intent, resultCode);
	}

	/**
	 * The shorter overloads fill the left-out parts with null and go through the two full methods.
	 */
	public static void startActivityForResult(Activity parentActivity, Fragment fragment, String title, String tag, Object extraParams, int resultCode)
	{
		DetailLandscapeActivity.startActivityForResult(null, parentActivity, fragment, title, tag, extraParams, null, resultCode);
	}

	public static void startActivityForResult(Activity parentActivity, Fragment fragment, String title, String tag, Bundle extraInformation, int resultCode)
	{
		DetailLandscapeActivity.startActivityForResult(null, parentActivity, fragment, title, tag, null, extraInformation, resultCode);
	}

	public static void startActivityForResult(Class<?> customActivityClass, Activity parentActivity, Fragment fragment, String title, String tag, int resultCode)
	{
		DetailLandscapeActivity.startActivityForResult(customActivityClass, parentActivity, fragment, title, tag, null, null, resultCode);
	}

	public static void startActivityForResult(Activity parentActivity, Fragment fragment, String title, String tag, int resultCode)
	{
		DetailLandscapeActivity.startActivityForResult(null, parentActivity, fragment, title, tag, null, null, resultCode);
	}

	public static void startActivity(Context fromContext, Fragment fragment, String title, String tag, Object extraParams)
	{
		DetailLandscapeActivity.startActivity(null, fromContext, fragment, title, tag, extraParams);
	}

	public static void startActivity(Class<?> customActivityClass, Context fromContext, Fragment fragment, String title, String tag)
	{
		DetailLandscapeActivity.startActivity(customActivityClass, fromContext, fragment, title, tag, null);
	}

	public static void startActivity(Context fromContext, Fragment fragment, String title, String tag)
	{
		DetailLandscapeActivity.startActivity(null, fromContext, fragment, title, tag, null);
	}

	public static <T extends Object> T getExtraDataFromIntent(Class<T> classType, Fragment fragment)
	{
		T customClassObj = null;
		// getStringExtra returns null when the intent has no extras at all, so such an intent also
		// yields null here.
		String json = fragment.getActivity().getIntent().getStringExtra(EXTRA_DATA_KEY);

		if (json != null)
			customClassObj = new Gson().fromJson(json, classType);

		return customClassObj;
	}

	/**
	 * Returns the whole extras bundle, or null when the intent has none.
	 */
	public static Bundle getExtraDataFromIntent(Fragment fragment)
	{
		Bundle returnValue = null;

		Bundle bundle = fragment.getActivity().getIntent().getExtras();
		if (bundle != null)
			returnValue = bundle;

		return returnValue;
	}

	/**
	 * Casting to Type picks Gson's generic overload; a missing JSON string yields null.
	 */
	public <T extends Object> T getIntentExtraData(Class<?> customClass)
	{
		String json = this.getIntent().getStringExtra(EXTRA_DATA_KEY);
		return new Gson().fromJson(json, (Type) customClass);
	}

	// ---------------------------------------------------------------------------------------------
	// Life Cycle Overrides
	// ---------------------------------------------------------------------------------------------

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Same layout as DetailActivity, but no toolbar or title is set up here.
		setContentView(R.layout.activity_base_detail);

		// Check saved instance state to see if the behavior should be that of first create or re-create
		if (!isSavedViewState(savedInstanceState))
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_detail_container, _fragment, _tag).commit();
		else
			_fragment = getSupportFragmentManager().getFragments().get(0);
	}

	/**
	 * On rotation this clears the static fragment before the new instance is created; the new
	 * onCreate then gets a saved state and takes the restored fragment from the fragment manager.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		_fragment = null;
	}

	// ---------------------------------------------------------------------------------------------
	// Public Members
	// ---------------------------------------------------------------------------------------------

	public static Object createObjectFromClassName(String className)
	{
		// Returns null on any failure instead of throwing, so callers must check the result.
		try
		{
			Class<?> classObject = Class.forName(className);
			Constructor<?> ctor = classObject.getConstructor();
			return ctor.newInstance();
		}
		catch (Exception ignored)
		{
			return null;
		}
	}

	/**
	 * Returns whatever fragment currently sits in the container, or null when there is none.
	 */
	public Object getFragmentInstance()
	{
		try
		{
			return getSupportFragmentManager().findFragmentById(R.id.fragment_detail_container);
		}
		catch (Exception ignored)
		{
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Communicator
	// ---------------------------------------------------------------------------------------------

	@Override
	public void communicate(String method, Object data)
	{
		// Finds the first public method with a matching name and calls it with data as the only
		// argument; any failure, including an empty container, is swallowed.
		Method[] methods;

		try
		{
			// The fragment this screen hosts; the static _fragment belongs to the landscape screen
			// opened last.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_detail_container);
			// A null fragment throws here and is caught below, so the call does nothing.
			Class<?> classObj = fragment.getClass();

			methods = classObj.getMethods();

			for (Method m:methods)
			{
				if (m.getName().equals(method))
				{
					m.invoke(fragment, data);
					break;
				}
			}

		}
		catch (Exception ignored)
		{

		}
	}
}
