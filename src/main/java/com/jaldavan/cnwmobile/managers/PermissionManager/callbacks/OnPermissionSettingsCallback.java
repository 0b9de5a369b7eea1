/*
 * Declares one no-argument callback for the settings outcome, with no permission details.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

public interface OnPermissionSettingsCallback
{
    void onPermissionSettings();
}
