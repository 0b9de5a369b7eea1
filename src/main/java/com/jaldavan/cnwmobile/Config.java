/*
 * Holds app-wide settings: a fixed time zone and application ID, and mutable static switches that
 * start false or null.
 */
package com.jaldavan.cnwmobile;

import java.util.TimeZone;

public class Config {
	public static final TimeZone CONFERENCE_TIMEZONE = TimeZone.getTimeZone("America/Los_Angeles");
    public static final String ApplicationID = "MOBILE";
    public static boolean DEBUG = false;
    public static boolean USE_HOCKEYAPP = false;

    public static String HOCKEY_APP_KEY = null;
}
