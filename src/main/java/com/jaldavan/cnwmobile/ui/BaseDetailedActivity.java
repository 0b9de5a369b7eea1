/*
 * Subclass of BaseActivity that adds no members or behaviour of its own.
 */
package com.jaldavan.cnwmobile.ui;

public class BaseDetailedActivity extends BaseActivity
{

}
