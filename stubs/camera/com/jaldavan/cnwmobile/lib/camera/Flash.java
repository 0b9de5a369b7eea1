/*
 * Stand-in for the camera view library's Flash (the vendored library's artifact is not served).
 * CameraFragment indexes its icons by ordinal, so the order matters.
 */
package com.jaldavan.cnwmobile.lib.camera;

public enum Flash {
    OFF,
    ON,
    AUTO,
    TORCH
}
