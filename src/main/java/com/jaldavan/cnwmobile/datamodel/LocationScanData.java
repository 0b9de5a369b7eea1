package com.jaldavan.cnwmobile.datamodel;

/**
 * Reply to a location scan; unlike the other replies its keys are camelCase.
 */
public class LocationScanData {
    public String errorMessage;
    public Boolean hasError;
}
