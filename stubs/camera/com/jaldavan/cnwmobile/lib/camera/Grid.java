/*
 * Stand-in for the camera view library's Grid (the vendored library's artifact is not served).
 * CameraFragment indexes its icons by ordinal, so the order matters.
 */
package com.jaldavan.cnwmobile.lib.camera;

public enum Grid {
    OFF,
    DRAW_3X3
}
