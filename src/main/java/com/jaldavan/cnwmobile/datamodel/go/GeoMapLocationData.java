/*
 * Map pin for one shipment: Double latitude and longitude, pin type, shipment number and GUID,
 * display and estimated-delivery times as strings, and status fields.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class GeoMapLocationData {
    public String DisplayDateTime;
    public String ErrorMessage;
    public String EstimatedDeliveryDateTime;
    public Boolean IsSuccessful;
    public Double Latitude;
    public Double Longitude;
    public String PushPinType;
    public String ShipmentGUID;
    public String ShipmentNumber;
}
