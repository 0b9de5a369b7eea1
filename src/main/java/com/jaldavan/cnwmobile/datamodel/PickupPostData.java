package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Request body for a finished pickup; field names are the wire keys.
 */
public class PickupPostData {
    public Long Attempts;
    public String Comment;
    public Boolean IsNextTask;
    public String LocationData;
    public ArrayList<String> Photos;
    public String ShipmentGUIDList;
    public ArrayList<ShipmentToPickupData> Shipments;
    public String Signature;
    public String SignatureImage;
    public String UserGUID;
    public Long WaitingTime;
}
