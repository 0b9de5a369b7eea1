/*
 * Declares one no-argument callback for the rationale outcome, with no permission details.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

public interface OnPermissionShowRationaleCallback
{
    void onPermissionShowRationale();
}
