/*
 * Callback asking the implementer to save an image taken with the camera.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

public interface OnSaveImageWithCamera {
    void save();
}
