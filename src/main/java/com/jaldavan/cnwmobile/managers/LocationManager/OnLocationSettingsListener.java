/*
 * Single-method callback interface whose method takes no arguments and returns a boolean.
 */
package com.jaldavan.cnwmobile.managers.LocationManager;

public interface OnLocationSettingsListener {

    boolean onLocationSettings();

}
