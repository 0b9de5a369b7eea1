/*
 * Combines the granted, denied, rationale and settings callbacks into one interface to implement.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager.callbacks;

public interface OnPermissionCallback extends OnPermissionGrantedCallback, OnPermissionDeniedCallback, OnPermissionShowRationaleCallback, OnPermissionSettingsCallback
{
}
