/*
 * IsSuccessful is a Boolean object, so unboxing it without a null check can throw.
 */
package com.jaldavan.cnwmobile.datamodel;

/**
 * Depart-to-airport task details.
 */
public class DepartToAirportData {
    public String DeliverTo;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String PickupFrom;
}
