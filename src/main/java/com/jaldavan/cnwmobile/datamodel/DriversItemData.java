package com.jaldavan.cnwmobile.datamodel;

/**
 * One driver as listed; field names are the wire keys.
 */
public class DriversItemData {
    public String CourierGUID;
    public Integer CourierID;
    public String EmailAddress;
    public String Name;
    public String PhoneNumber;
    public String STANumber;
}
