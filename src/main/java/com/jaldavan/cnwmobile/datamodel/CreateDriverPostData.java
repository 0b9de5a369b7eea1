package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for a new driver; the same fields as the driver list shows.
 */
public class CreateDriverPostData {
    public String EmailAddress;
    public String Name;
    public String PhoneNumber;
    public String STANumber;
    public String UserGUID;
}
