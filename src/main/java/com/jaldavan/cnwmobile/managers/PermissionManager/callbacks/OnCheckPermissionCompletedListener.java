/*
 * Receives the Permission once its check completes, and through a second method for the settings
 * case.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;

public interface OnCheckPermissionCompletedListener
{
    void onCheckPermissionCompleted(Permission permission);

    void onPermissionSettings(Permission permission);
}
