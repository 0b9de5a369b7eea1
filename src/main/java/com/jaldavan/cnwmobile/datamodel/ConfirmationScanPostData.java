package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for an airbill confirmation scan; HouseAirbillNumberList is comma-joined.
 */
public class ConfirmationScanPostData {
    public String DateTimeOfScan;
    public String HouseAirbillNumberList;
    public String LocationData;
    public String MasterAirbillNumber;
    public String UserGUID;
}
