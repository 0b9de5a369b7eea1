/*
 * IsSuccessful and ErrorMessage report the outcome; Weight is measured in WeightUOM, and the boxed
 * numbers may be null.
 */
package com.jaldavan.cnwmobile.datamodel;

/**
 * Delivery task details.
 */
public class DeliveryData {
    public String DeliverTo;
    public String EntityGUID;
    public String ErrorMessage;
    public String Instructions;
    public Boolean IsSuccessful;
    public String PickupAddress;
    public String PickupFrom;
    public Integer Pieces;
    public Float Weight;
    public String WeightUOM;
}
