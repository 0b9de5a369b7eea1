package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for en-route-to-pickup; field names are the wire keys.
 */
public class InRouteToPickupPostData {
    public String Comment;
    public String EntityGUID;
    public String LocationData;
    public String UserGUID;
}
