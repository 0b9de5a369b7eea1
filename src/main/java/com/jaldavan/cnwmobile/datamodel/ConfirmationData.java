package com.jaldavan.cnwmobile.datamodel;

/**
 * One scanned house airbill in the confirmation list. GroupHeaderTitle is set only on the
 * header row.
 */
public class ConfirmationData {
    public String AirbillNumber;
    public String GroupHeaderTitle;
    public Integer Index;

    public ConfirmationData() {
    }

    public ConfirmationData(String groupHeaderTitle) {
        GroupHeaderTitle = groupHeaderTitle;
    }

    /**
     * A row built with a title is a list header, not a shipment.
     */
    public boolean isGroupHeader() {
        return GroupHeaderTitle != null;
    }
}
