/*
 * Parameterless callback contract; implementers react when onSetSignatureBitmap is invoked.
 */
package com.jaldavan.cnwmobile.ui.interfaces.signature;

public interface OnSetSignatureBitmapListener {
    void onSetSignatureBitmap();
}
