package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Pickup or delivery confirmation alert with its shipments.
 */
public class AlertData {
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String PickupFrom;
    public ArrayList<ShipmentToPickupData> Shipments;
}
