package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body confirming a pickup or delivery alert.
 */
public class AlertPostData {
    public String EntityGUID;
    public String UserGUID;
}
