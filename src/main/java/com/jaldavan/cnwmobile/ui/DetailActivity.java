/*
 * Hosts a single fragment chosen by the caller. The static start methods put the fragment's class
 * name, title, tag and optional JSON data into the intent. onCreate rebuilds the fragment by
 * reflection, sets up the toolbar, and adds the fragment to the container on first creation or
 * picks up the restored one on re-creation. Fragments read their launch data back through the
 * static getters, and communicate forwards named calls to the hosted fragment by reflection.
 */
package com.jaldavan.cnwmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Communicator;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

// Provides a simple mechanism for launching an activity from which only one fragment is launched.
// In order to launch a detailed fragment pass its class object and title text as a parameter of
// the startActivity method. The class object will be instantiated and added to the Activity
// automatically.
public class DetailActivity extends BaseActivity implements Communicator
{
	private static final String ARG_FRAGMENT_CLASS_NAME = "~FRAGMENT_CLASS_NAME~";
	private static final String ARG_TITLE = "~TITLE~";
	private static final String ARG_TAG = "~TAG~";
	public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";

	private Fragment _fragment;
	private CharSequence _title;
	private String _tag;

	// ---------------------------------------------------------------------------------------------
	// Static Members
	// ---------------------------------------------------------------------------------------------

	public static void startActivity(Class<?> customActivityClass, Context fromContext, Class fragmentClass, String title, String tag, Object extraParams)
	{
		// A null custom class selects DetailActivity itself; any class given here must read the
		// same intent keys in its own onCreate.
		Class<?> activityClass = ((customActivityClass == null) ? DetailActivity.class : customActivityClass);
		Intent intent = new Intent(fromContext, activityClass);
		// Gson turns the object into a JSON string stored under EXTRA_DATA_KEY; the fragment reads
		// it back with getExtraDataFromIntent and its own class.
		if (extraParams != null)
			intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraParams).toString());
		// Only the class name travels in the intent, so onCreate must build the fragment again by
		// reflection, which needs a public no-argument constructor.
		intent.putExtra(ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
		intent.putExtra(ARG_TITLE, title);
		intent.putExtra(ARG_TAG, tag);
		fromContext.startActivity(intent);
	}

	/**
	 * resultCode is used as the request code; BaseActivity forwards the result to fragments only
	 * when it comes back as RESULT_OK.
	 */
	public static void startActivityForResult(Class<?> customActivityClass, Activity parentActivity, Class fragmentClass, String title, String tag, Object extraParams, Bundle extraInformation, int resultCode)
	{
		Class<?> activityClass = ((customActivityClass == null) ? DetailActivity.class : customActivityClass);
		Intent intent = new Intent(parentActivity, activityClass);
		if (extraParams != null)
			intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraParams).toString());
		// These extras are merged before the fixed keys are written, so a bundle entry under
		// ARG_TITLE is overwritten by title, but one under EXTRA_DATA_KEY replaces the JSON
		// written above.
		if (extraInformation != null)
			intent.putExtras(extraInformation);
		intent.putExtra(ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
		intent.putExtra(ARG_TITLE, title);
		intent.putExtra(ARG_TAG, tag);
		parentActivity.startActivityForResult(intent, resultCode);
	}

	/**
	 * Each shorter overload passes null for the parts it leaves out, so every launch goes through
	 * one of the two full methods.
	 */
	public static void startActivityForResult(Activity parentActivity, Class fragmentClass, String title, String tag, Object extraParams, int resultCode)
	{
		DetailActivity.startActivityForResult(null, parentActivity, fragmentClass, title, tag, extraParams, null, resultCode);
	}

	public static void startActivityForResult(Activity parentActivity, Class fragmentClass, String title, String tag, Bundle extraInformation, int resultCode)
	{
		DetailActivity.startActivityForResult(null, parentActivity, fragmentClass, title, tag, null, extraInformation, resultCode);
	}

	public static void startActivityForResult(Class<?> customActivityClass, Activity parentActivity, Class fragmentClass, String title, String tag, int resultCode)
	{
		DetailActivity.startActivityForResult(customActivityClass, parentActivity, fragmentClass, title, tag, null, null, resultCode);
	}

	public static void startActivityForResult(Activity parentActivity, Class fragmentClass, String title, String tag, int resultCode)
	{
		DetailActivity.startActivityForResult(null, parentActivity, fragmentClass, title, tag, null, null, resultCode);
	}

	public static void startActivity(Context fromContext, Class fragmentClass, String title, String tag, Object extraParams)
	{
		DetailActivity.startActivity(null, fromContext, fragmentClass, title, tag, extraParams);
	}

	public static void startActivity(Class<?> customActivityClass, Context fromContext, Class fragmentClass, String title, String tag)
	{
		DetailActivity.startActivity(customActivityClass, fromContext, fragmentClass, title, tag, null);
	}

	public static void startActivity(Context fromContext, Class fragmentClass, String title, String tag)
	{
		DetailActivity.startActivity(null, fromContext, fragmentClass, title, tag, null);
	}

	/**
	 * Returns null when no JSON was stored; getExtras is not null for intents built by the start
	 * methods, which always add the fixed keys.
	 */
	public static <T extends Object> T getExtraDataFromIntent(Class<T> classType, Fragment fragment)
	{
		T customClassObj = null;
		String json = fragment.getActivity().getIntent().getExtras().getString(EXTRA_DATA_KEY);

		if (json != null)
			customClassObj = new Gson().fromJson(json, classType);

		return customClassObj;
	}

	/**
	 * Returns the whole extras bundle, including the internal fragment, title and tag keys, or
	 * null when the intent has no extras.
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
	 * The cast to Type selects Gson's generic fromJson overload, so the caller picks T; with no
	 * stored JSON the string is null and Gson returns null.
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
		// The layout must contain the toolbar and fragment_detail_container views used below.
		setContentView(R.layout.activity_base_detail);

		Intent startingIntent = this.getIntent();
		// A fresh fragment is built on every creation; on re-creation it is discarded in favour of
		// the restored one taken from the fragment manager.
		_fragment = (Fragment) createObjectFromClassName(startingIntent.getStringExtra(ARG_FRAGMENT_CLASS_NAME));
		_title = startingIntent.getStringExtra(ARG_TITLE);
		_tag = startingIntent.getStringExtra(ARG_TAG);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
		// required.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The cast holds because the title came from getStringExtra.
		restoreActionBar((String) _title);

		// Example: a status bar of 72 px and a toolbar of 168 px give a toolbar 240 px high with
		// 72 px top padding; when no status bar resource exists, getStatusBarHeight adds 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			toolbar.getLayoutParams().height += getStatusBarHeight();
			toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		// Check saved instance state to see if the behavior should be that of first create or re-create
		if (!isSavedViewState(savedInstanceState))
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_detail_container, _fragment, _tag).commit();
		else
			_fragment = getSupportFragmentManager().getFragments().get(0);
	}

	/**
	 * Any reflective failure, such as an unknown or null class name or no public no-argument
	 * constructor, becomes an IllegalStateException that stops onCreate.
	 */
	protected static Object createObjectFromClassName(String className)
	{
		try
		{
			Class<?> classObject = Class.forName(className);
			Constructor<?> ctor = classObject.getConstructor();
			return ctor.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot create fragment " + className, e);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the field's hold on the fragment once the activity is gone.
		_fragment = null;
	}

	// ---------------------------------------------------------------------------------------------
	// Public Members
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds no items of its own; returning true lets the framework show the menu.
		return true;
	}

	/**
	 * Handles our menu item clicks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int id = item.getItemId();

		/* noinspection SimplifiableIfStatement */
		if (id == android.R.id.home)
		{
			// The home button enabled in onCreate finishes this activity and returns to whichever
			// activity started it.
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------
	// Communicator
	// ---------------------------------------------------------------------------------------------

	@Override
	public void communicate(String method, Object data)
	{
		// Invokes the first public method, inherited ones included, whose name matches, passing
		// data as its only argument; the order of overloads in getMethods is not fixed. A wrong
		// argument count, a null fragment or an exception thrown by the method is swallowed, and
		// then the call does nothing.
		Method[] methods;

		try
		{
			Class<?> classObj = _fragment.getClass();

			methods = classObj.getMethods();

			for (Method m:methods)
			{
				if (m.getName().equals(method))
				{
					m.invoke(_fragment, data);
					break;
				}
			}

		}
		catch (Exception ignored)
		{

		}
	}
}
