/*
 * Stand-in for the Google Maps API CameraUpdateFactory (the real API renders on Play services,
 * which no machine here has).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
