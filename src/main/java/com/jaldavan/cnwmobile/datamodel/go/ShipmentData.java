/*
 * Wraps a single shipment GUID, with no other fields or behavior.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class ShipmentData {
    public String ShipmentGUID;
}
