/*
 * Stand-in for the Google Maps API BitmapDescriptorFactory (the real API renders on Play services,
 * which no machine here has).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
