/*
 * Request for a recover action: drop waybill number, entity and user GUIDs, recover type and a
 * list of photo strings.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

public class TransferRecoverPostData {
    public String DropWaybillNumber;
    public String EntityGUID;
    public String RecoverType;
    public String UserGUID;
    public ArrayList<String> Photos;
}
