/*
 * Stand-in for the Google Maps API LatLng (the real API renders on Play services, which no machine
 * here has).
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
