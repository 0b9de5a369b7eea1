package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * Request body for a delivery: signature, PDF form and photos as base64.
 */
public class ProofOfDeliveryData {
    public Long Attempts;
    public String Comment;
    public String EntityGUID;
    public String LocationData;
    public ArrayList<String> Photos;
    public String PODForm;
    public String Signature;
    public String SignatureImage;
    public String UserGUID;
    public Long WaitingTime;
}
