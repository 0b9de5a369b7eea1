package com.jaldavan.cnwmobile.datamodel;

/**
 * Passes one shipment and its pickup to the job detail screen.
 */
public class PickupJobDetailData {
    public PickupData PickupData;
    public ShipmentToPickupData SelectedData;
}
