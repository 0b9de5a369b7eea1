package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for a location scan; DateTimeOfScan is yyyyMMddHHmmss in UTC.
 */
public class LocationScanPostData {
    public String AirbillNumber;
    public String DateTimeOfScan;
    public String LocationData;
    public String LocationIdentifier;
    public String UserGUID;
}
