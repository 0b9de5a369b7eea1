/*
 * Stand-in for the camera view library's CameraOptions (the vendored library's artifact is not
 * served). The app only receives it in onCameraOpened and reads nothing from it.
 */
package com.jaldavan.cnwmobile.lib.camera;

public class CameraOptions {

    CameraOptions() {
    }
}
