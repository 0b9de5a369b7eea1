package com.jaldavan.cnwmobile.datamodel;

/**
 * Reply that carries only the outcome; field names are the wire keys.
 */
public class EmptyData {
    public String ErrorMessage;
    public Boolean IsSuccessful;
}
