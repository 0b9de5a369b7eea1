/*
 * List entry for one vehicle: display name, license number and GUID.
 */
package com.jaldavan.cnwmobile.datamodel;

public class VehicleListItemData {
    public String LicenseNumber;
    public String Name;
    public String VehicleGUID;
}
