/*
 * Declares one no-argument callback for the denied outcome, with no permission details.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

public interface OnPermissionDeniedCallback
{
    void onPermissionDenied();
}
