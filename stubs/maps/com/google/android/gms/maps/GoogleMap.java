/*
 * Stand-in for the Google Maps API GoogleMap (the real one renders on Play services, which no
 * machine here has). It draws nothing: it keeps the markers and the camera position that the app
 * sets, and getMarkers / getCameraPosition report them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> _markers = new ArrayList<>();
    private CameraPosition _cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        _markers.add(marker);
        return marker;
    }

    public void clear() {
        _markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        _cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public List<Marker> getMarkers() {
        return _markers;
    }

    public CameraPosition getCameraPosition() {
        return _cameraPosition;
    }
}
