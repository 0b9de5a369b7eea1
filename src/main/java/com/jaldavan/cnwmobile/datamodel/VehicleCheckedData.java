/*
 * Pairs a vehicle's check-out readings with its list entry, holding both by reference.
 */
package com.jaldavan.cnwmobile.datamodel;

public class VehicleCheckedData {
    public VehicleCheckOutPostData vehicleCheckOutData;
    public VehicleListItemData vehicleListItemData;
}
