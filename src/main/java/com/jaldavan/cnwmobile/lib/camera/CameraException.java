package com.jaldavan.cnwmobile.lib.camera;

public class CameraException extends RuntimeException {

    // Wraps the underlying cause
    CameraException(Throwable cause) {
        super(cause);
    }
}
