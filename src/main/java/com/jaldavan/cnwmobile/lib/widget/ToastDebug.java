package com.jaldavan.cnwmobile.lib.widget;

import android.content.Context;
import android.widget.Toast;

import com.jaldavan.cnwmobile.Config;

/**
 * Show Toast only for debugging
 *
 */
public class ToastDebug 
{
	/** 
	 * Make a known toast that displays the give charsequence for the specified amount of time and show it.
	 * @param context context in which this toast has to show
	 * @param text text which to show
	 * @param duration duration in which to show this text
	 */
	public static void makeTextAndShow(Context context, CharSequence text, int duration)
	{
		if (Config.DEBUG)
			Toast.makeText(context, text, duration).show();
	}
}
