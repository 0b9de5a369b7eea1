/*
 * Result of a transfer-recover alert: success flag, error text, manifest number and GUID, bag
 * count, weight with its unit and the shipments to recover.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

public class TransferRecoverAlertData {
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
