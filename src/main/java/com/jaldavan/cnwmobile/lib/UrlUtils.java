/*
 * Checks strings against Android's WEB_URL pattern and joins a base URL to a path by plain
 * concatenation.
 */
package com.jaldavan.cnwmobile.lib;

import android.util.Patterns;

public class UrlUtils {
    public static boolean isWebUrl(String urlString) {
        if (urlString == null) {
            return false;
        }
        if (urlString.length() == 0) {
            return false;
        }
        return PatternUtils.isMatch(urlString, Patterns.WEB_URL.pattern());
    }

    public static String appendToBaseURL(String baseURL, String path) {
        // A null or empty path returns "" rather than the base URL.
        if(path == null || path.length()== 0)
            return "";
        return String.format("%s%s", baseURL, path);
    }
}
