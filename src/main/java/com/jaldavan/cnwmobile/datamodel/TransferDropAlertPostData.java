package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for the transfer drop alert; CourierID is the driver picked, if any.
 */
public class TransferDropAlertPostData {
    public Integer CourierID;
    public String EntityGUID;
    public String UserGUID;
}
