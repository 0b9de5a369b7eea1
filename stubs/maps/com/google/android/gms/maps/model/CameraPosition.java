/*
 * Stand-in for the Google Maps API CameraPosition (the real API renders on Play services, which no
 * machine here has): the point the camera looks at and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
