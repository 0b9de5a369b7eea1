/*
 * AttemptCount and WaitingTime are boxed Longs, the same type as Attempts and WaitingTime in
 * PickupPostData.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Pickup task details with its shipments.
 */
public class PickupData {
    public Long AttemptCount;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String NextTaskName;
    public String PickupFrom;
    public ArrayList<ShipmentToPickupData> Shipments;
    public Long WaitingTime;
}
