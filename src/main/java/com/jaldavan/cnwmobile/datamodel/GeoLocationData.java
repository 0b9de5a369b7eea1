package com.jaldavan.cnwmobile.datamodel;

/**
 * Reply to the location ping; the app reads none of its fields.
 */
public class GeoLocationData {
    public String ErrorMessage;
    public Boolean IsSuccessful;
}
