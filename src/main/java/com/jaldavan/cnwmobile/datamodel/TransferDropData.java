package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Transfer drop details; field names are the wire keys.
 */
public class TransferDropData {
    public String DropAt;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public Integer ManifestNumber;
    public ArrayList<ShipmentToDropData> Shipments;
}
