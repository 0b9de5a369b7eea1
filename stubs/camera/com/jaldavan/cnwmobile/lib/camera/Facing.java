/*
 * Stand-in for the camera view library's Facing (the vendored library's artifact is not served).
 */
package com.jaldavan.cnwmobile.lib.camera;

public enum Facing {
    BACK,
    FRONT
}
