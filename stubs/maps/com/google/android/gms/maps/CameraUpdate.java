/*
 * Stand-in for the Google Maps API CameraUpdate (the real API renders on Play services, which no
 * machine here has): where the camera goes and at what zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
