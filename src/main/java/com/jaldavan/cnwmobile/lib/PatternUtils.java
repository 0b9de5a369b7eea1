/*
 * Tests whether a whole string matches a regular expression. It compiles the pattern on every call
 * and returns false when compiling or matching throws.
 */
package com.jaldavan.cnwmobile.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {
    public static boolean isMatch(String value, String patternString) {
        boolean match = false;
        try {
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(value);
            // matches() needs the entire input to fit, so "abc" against "b" gives false. A null
            // value or an invalid pattern throws a RuntimeException, which is caught, leaving
            // false.
            match = matcher.matches();
        } catch (RuntimeException e) {
        }
        return match;
    }
    
    
}
