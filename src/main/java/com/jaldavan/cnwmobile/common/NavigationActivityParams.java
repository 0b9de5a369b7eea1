/*
 * Bundles the four views of a navigation activity (drawer layout, navigation view, drawer header
 * and toolbar) so they can be passed around as one object. The fields are public, set once by the
 * constructor, and never checked for null.
 */
package com.jaldavan.cnwmobile.common;

import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * The views of a navigation activity: drawer, navigation view, drawer header and toolbar.
 */
public class NavigationActivityParams
{
    public DrawerLayout _drawerLayout;
    public NavigationView _navigationView;
    public LinearLayout _headerView;
    public Toolbar _toolbar;

    public NavigationActivityParams(DrawerLayout drawerLayout, NavigationView navigationView, LinearLayout headerView, Toolbar toolbar)
    {
        _drawerLayout = drawerLayout;
        _navigationView = navigationView;
        _headerView = headerView;
        _toolbar = toolbar;
    }
}
