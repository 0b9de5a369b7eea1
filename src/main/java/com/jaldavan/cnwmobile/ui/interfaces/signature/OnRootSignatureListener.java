/*
 * Parcelable callback that delivers a signature result made of an XML command string and two
 * bitmaps.
 */
package com.jaldavan.cnwmobile.ui.interfaces.signature;

import android.graphics.Bitmap;
import android.os.Parcelable;

public interface OnRootSignatureListener extends Parcelable {
    void onRootSignatureListener(String xmlCommand, Bitmap bitmap, Bitmap imageBitmap);
}
