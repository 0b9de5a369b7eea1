/*
 * DropAt, ManifestNumber and Shipments describe the transfer; IsSuccessful and ErrorMessage report
 * the request's outcome.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Same fields as TransferDropData.
 */
public class TransferDropAlertData {
    public String DropAt;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public Integer ManifestNumber;
    public ArrayList<ShipmentToDropData> Shipments;
}
