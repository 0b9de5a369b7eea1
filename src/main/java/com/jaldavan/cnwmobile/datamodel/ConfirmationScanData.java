package com.jaldavan.cnwmobile.datamodel;

/**
 * Reply to a confirmation scan; unlike the other replies its keys are camelCase.
 */
public class ConfirmationScanData {
    public String errorMessage;
    public Boolean hasError;
}
