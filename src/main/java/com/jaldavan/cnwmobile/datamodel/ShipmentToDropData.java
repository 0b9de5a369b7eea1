package com.jaldavan.cnwmobile.datamodel;

/**
 * One shipment of a transfer drop. GroupHeaderTitle is set only on the header row of a list.
 */
public class ShipmentToDropData {
    public String GroupHeaderTitle;
    public String ShipmentGUID;
    public Integer ShipmentNumber;
    public String WaybillNumber;

    public ShipmentToDropData() {
    }

    public ShipmentToDropData(String groupHeaderTitle) {
        GroupHeaderTitle = groupHeaderTitle;
    }

    /**
     * A row built with a title is a list header, not a shipment.
     */
    public boolean isGroupHeader() {
        return GroupHeaderTitle != null;
    }
}
