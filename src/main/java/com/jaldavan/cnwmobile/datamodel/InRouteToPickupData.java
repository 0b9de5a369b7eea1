package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * En-route-to-pickup task details with the shipments to collect.
 */
public class InRouteToPickupData {
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String PickupFrom;
    public String QuotedDateTimeDisplay;
    public ArrayList<ShipmentToPickupData> Shipments;
}
