package com.jaldavan.cnwmobile.datamodel;

/**
 * One shipment of a recovery; RecoverFrom is copied from the parent before the detail
 * screen opens. GroupHeaderTitle is set only on the header row of a list.
 */
public class ShipmentToRecoverData {
    public String DeliverTo;
    public String GroupHeaderTitle;
    public String RecoverFrom;
    public String ShipmentGUID;
    public Integer ShipmentNumber;
    public String WaybillNumber;

    public ShipmentToRecoverData() {
    }

    public ShipmentToRecoverData(String groupHeaderTitle) {
        GroupHeaderTitle = groupHeaderTitle;
    }

    /**
     * A row built with a title is a list header, not a shipment.
     */
    public boolean isGroupHeader() {
        return GroupHeaderTitle != null;
    }
}
