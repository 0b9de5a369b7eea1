package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for a transfer drop; WaybillNumber joins the shipments' waybills with commas.
 */
public class TransferDropPostData {
    public String EntityGUID;
    public String UserGUID;
    public String WaybillNumber;
}
