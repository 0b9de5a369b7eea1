/*
 * Stand-in for the Google Maps API Marker (the real API renders on Play services, which no machine
 * here has): a placed marker, holding the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions _options;

    public Marker(MarkerOptions options) {
        _options = options;
    }

    public LatLng getPosition() {
        return _options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return _options.getIcon();
    }
}
