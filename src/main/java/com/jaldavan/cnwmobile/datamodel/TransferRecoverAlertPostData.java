/*
 * Request body naming a courier ID, an entity GUID and a user GUID.
 */
package com.jaldavan.cnwmobile.datamodel;

public class TransferRecoverAlertPostData {
    public Integer CourierID;
    public String EntityGUID;
    public String UserGUID;
}
