/*
 * Wraps a single vehicle GUID, with no other fields or behavior.
 */
package com.jaldavan.cnwmobile.datamodel;

public class VehicleData {
    public String VehicleGUID;
}
