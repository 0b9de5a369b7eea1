package com.jaldavan.cnwmobile.datamodel;

/**
 * One shipment of a pickup; also sent back inside PickupPostData. GroupHeaderTitle is set
 * only on the header row of a list.
 */
public class ShipmentToPickupData {
    public Boolean Checked;
    public String Contents;
    public String DeliverTo;
    public String FinalDelivery;
    public String GroupHeaderTitle;
    public Integer Height;
    public Integer Length;
    public String OrderNumber;
    public Integer Pieces;
    public String Reference;
    public String ShipmentGUID;
    public String ShipmentInfo;
    public String ShipmentSummary;
    public Float Weight;
    public String WeightUOM;
    public Integer Width;

    public ShipmentToPickupData() {
    }

    public ShipmentToPickupData(String groupHeaderTitle) {
        GroupHeaderTitle = groupHeaderTitle;
    }

    /**
     * A row built with a title is a list header, not a shipment.
     */
    public boolean isGroupHeader() {
        return GroupHeaderTitle != null;
    }
}
