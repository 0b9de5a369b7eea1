/*
 * Callback mirroring a permission request result: code, permissions and grant results.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

public interface OnRequestPermissionsResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
