/*
 * Order list row: master and detail display labels plus the GUID of its shipment.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class OrderItemData {
    public String DetailTextLabel;
    public String MasterTextLabel;
    public String ShipmentGUID;
}
