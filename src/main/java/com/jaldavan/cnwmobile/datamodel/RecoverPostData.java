package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for a recovery; field names are the wire keys.
 */
public class RecoverPostData {
    public String Comment;
    public String EntityGUID;
    public String LocationData;
    public String UserGUID;
}
