/*
 * Same fields as TransferRecoverAlertData (status, manifest, bag count, weight and a
 * ShipmentToRecoverData list), kept as a separate type with no behavior.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

public class TransferRecoverData {
    public Integer BagCount;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String ManifestGUID;
    public Integer ManifestNumber;
    public String RecoverFrom;
    public Float TotalWeight;
    public String TotalWeightUOM;
    public ArrayList<ShipmentToRecoverData> Shipments;
}
