package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for out-for-delivery; field names are the wire keys.
 */
public class OutForDeliveryPostData {
    public String Comment;
    public String EntityGUID;
    public String LocationData;
    public String UserGUID;
}
