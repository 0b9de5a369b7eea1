/*
 * Stand-in for the Google Maps API BitmapDescriptor (the real API renders on Play services, which
 * no machine here has): a marker icon, kept as the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int _resourceId;

    BitmapDescriptor(int resourceId) {
        _resourceId = resourceId;
    }

    public int getResourceId() {
        return _resourceId;
    }
}
