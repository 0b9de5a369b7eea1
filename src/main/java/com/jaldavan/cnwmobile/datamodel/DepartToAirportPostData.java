package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for depart-to-airport; EntityType is copied from the task.
 */
public class DepartToAirportPostData {
    public String Comment;
    public String EntityGUID;
    public String EntityType;
    public String LocationData;
    public String UserGUID;
}
