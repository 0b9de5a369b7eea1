package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Recover task details with its shipments.
 */
public class RecoverData {
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String RecoverFrom;
    public ArrayList<ShipmentToRecoverData> Shipments;
}
