/*
 * Declares one no-argument callback for the granted outcome, with no permission details.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

public interface OnPermissionGrantedCallback
{
    void onPermissionGranted();
}
