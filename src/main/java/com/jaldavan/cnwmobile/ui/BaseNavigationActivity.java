/*
 * Base for activities with a navigation drawer. A subclass fills _navigationActivityParams with
 * its drawer layout, navigation view and toolbar, then calls initializeActionBar to make that
 * toolbar the action bar with a menu icon. Back presses close an open start drawer before normal
 * back handling runs.
 */
package com.jaldavan.cnwmobile.ui;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.NavigationActivityParams;

public class BaseNavigationActivity extends BaseActivity
{
	// Holds the navigation views (drawer, navigation view, toolbar) of this activity
	protected NavigationActivityParams _navigationActivityParams;

	public static final String NAV_ITEM_ID = "NAV_ITEM_ID";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		// Needs _navigationActivityParams and its drawer layout to be set by the subclass first;
		// while the start drawer is open, a back press only closes it and goes no further.
		DrawerLayout mDrawerLayout = _navigationActivityParams._drawerLayout;

		if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
		{
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Checks the drawer side that holds the navigation view; returns false when no drawer layout
	 * was set.
	 */
	public boolean isDrawerOpen()
	{
		if (_navigationActivityParams._drawerLayout != null)
		{
			return _navigationActivityParams._drawerLayout.isDrawerOpen(_navigationActivityParams._navigationView);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Call only after _navigationActivityParams holds the toolbar, since the action bar exists
	 * only once setSupportActionBar has run.
	 */
	public void initializeActionBar()
	{
		this.setSupportActionBar(_navigationActivityParams._toolbar);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// From Lollipop on, the toolbar grows by the status bar height and gets the same top
			// padding, so its contents sit below the status bar.
			_navigationActivityParams._toolbar.getLayoutParams().height += getStatusBarHeight();
			_navigationActivityParams._toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
	}
}
