/*
 * Pieces and ShipmentNumber are boxed Integers and Weight a Float in the WeightUOM unit; any may
 * be null.
 */
package com.jaldavan.cnwmobile.datamodel;

/**
 * Out-for-delivery task details.
 */
public class OutForDeliveryData {
    public String DeliveryAddress;
    public String DspDeliveryDateTime;
    public String EntityGUID;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public Integer Pieces;
    public Integer ShipmentNumber;
    public Float Weight;
    public String WeightUOM;
}
