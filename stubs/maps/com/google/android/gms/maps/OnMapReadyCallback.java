/*
 * Stand-in for the Google Maps API callback of the same name (the real API renders on Play
 * services, which no machine here has).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
