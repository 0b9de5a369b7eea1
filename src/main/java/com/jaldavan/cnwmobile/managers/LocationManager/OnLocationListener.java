/*
 * Receives location results; location is null for every reason except LocationAcquired.
 */
package com.jaldavan.cnwmobile.managers.LocationManager;

import android.location.Location;

public interface OnLocationListener {

    enum CallReason {
        LocationAcquired,
        UserRejected,
        SettingsOpened
    }

    void onLocation(Location location, CallReason reason);

}
