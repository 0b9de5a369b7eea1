/*
 * Stand-in for the camera view library's SessionType (the vendored library's artifact is not
 * served).
 */
package com.jaldavan.cnwmobile.lib.camera;

public enum SessionType {
    PICTURE,
    VIDEO
}
