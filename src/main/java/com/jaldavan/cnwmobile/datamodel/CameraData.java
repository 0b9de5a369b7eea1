package com.jaldavan.cnwmobile.datamodel;

import com.jaldavan.cnwmobile.ui.uiFragments.camera.CameraType;

/**
 * Tells the camera screen which capture mode to use.
 */
public class CameraData {
    public CameraType CameraType;

    public CameraData(CameraType cameraType) {
        CameraType = cameraType;
    }
}
