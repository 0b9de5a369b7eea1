/*
 * All values but SignatureTransparentBitmap are plain strings, even Quantity, TotalWeight and
 * CreatedDate; the bitmap holds the signature image.
 */
package com.jaldavan.cnwmobile.datamodel;

import android.graphics.Bitmap;

/**
 * Content of the signed document dialog; never sent.
 */
public class SignatureDocumentData {
    public String CreatedDate;
    public String CustomerTitle;
    public String DeliverTo;
    public String DocumentName;
    public String OrderNumber;
    public String PickupFrom;
    public String Quantity;
    public String SignatureName;
    public Bitmap SignatureTransparentBitmap;
    public String Status;
    public String TotalWeight;
}
