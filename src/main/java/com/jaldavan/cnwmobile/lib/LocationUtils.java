/*
 * Finds the most accurate last-known location across the enabled providers and caches it in static
 * fields for about ten minutes; it also turns a location into a readable address through the
 * platform Geocoder. getLastKnownLocationCached returns the cached value while it is fresh and
 * otherwise calls getLastKnownLocation. That method checks location permission, registers a
 * self-removing listener on each enabled provider and compares each provider's last fix by
 * accuracy. Every uncached query overwrites the cache, even with null. isLocationEnabled reports
 * whether the GPS or network provider is switched on.
 */
package com.jaldavan.cnwmobile.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.managers.PermissionManager.PermissionManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationUtils
{
    /**
     * Also serves as the one-minute unit in which cache age is measured.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters

    /**
     * Shared cache. lastQueryTime is set only together with a non-null location, so it is non-null
     * whenever lastKnownLocation is.
     */
    private static Location lastKnownLocation = null;
    private static Date lastQueryTime = null;

    public static Location getLastKnownLocationCached()
    {
        if(lastKnownLocation != null)
        {
            Date currentDateTime = new Date();

            long currentTime = currentDateTime.getTime();
            long lastQueryTimeL = lastQueryTime.getTime();

            // Counts the whole-minute boundaries crossed, not the exact time elapsed. A fix stored
            // at 12:00:59 and read at 12:01:00 already counts as 1. The cache is therefore always
            // reused under 10 minutes and never at 11 or more; in between, it depends on where the
            // boundaries fall.
            int timeDifference = (int) (currentTime / MIN_TIME_BW_UPDATES - lastQueryTimeL / MIN_TIME_BW_UPDATES);
            if (timeDifference <= 10)
            {
                return lastKnownLocation;
            }
        }

        return getLastKnownLocation();
    }

    public static Location getLastKnownLocation()
    {
        // Without permission this returns null at once and leaves the cache untouched.
        if (!PermissionManager.hasLocationPermissionGranted()) return null;

        final LocationManager locationManager = (LocationManager) AppContext.getLoadedInstance().getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to enabled providers. With none, the loop is skipped and
        // null is cached.
        List<String> providers = locationManager.getProviders(true);

        Location bestLocation = null;

        // Removes itself from the manager on its first location or status callback, so it receives
        // no updates after that.
        LocationListener locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                try
                {
                    locationManager.removeUpdates(this);
                }
                catch (SecurityException ex) { }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                try
                {
                    locationManager.removeUpdates(this);
                }
                catch (SecurityException ex) { }
            }

            @Override
            public void onProviderEnabled(String provider)
            {

            }

            @Override
            public void onProviderDisabled(String provider)
            {

            }
        };

        try
        {
            // Each provider gets the same listener, then its last fix is compared. A lower
            // getAccuracy value is a smaller error radius, so a GPS fix at 20 m beats a network
            // fix at 100 m.
            for (String provider : providers)
            {
                //Start to listen for location updates if possible
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null)
                {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
                {
                    bestLocation = l;
                }
            }

            // The listener is unregistered here only when some fix was found; otherwise it stays
            // registered until its own first callback removes it.
            if (bestLocation != null)
            {
                locationManager.removeUpdates(locationListener);
            }
        }
        catch (SecurityException e)
        {

        }
        // If a SecurityException stopped the loop early, the best fix found so far is still cached
        // and returned.
        lastKnownLocation = bestLocation;

        if (bestLocation != null)
        {
            lastQueryTime = new Date();
        }
        return bestLocation;
    }

    /**
     * True when either the GPS or the network provider is enabled; permission is not checked here.
     */
    public static boolean isLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) AppContext.getLoadedInstance().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // otherwise getting network status
        return isGPSEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns null when geocoding fails or finds nothing. A second address line is appended when
     * there is one.
     */
    public static String getAddressFromLocation(Location location)
    {
        Geocoder geocoder = new Geocoder(AppContext.getLoadedInstance(), Locale.getDefault());
        List<Address> addresses = null;

        try
        {
            // Asks for at most one result. An I/O failure or invalid coordinates leave addresses
            // null.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        }
        catch (IOException | IllegalArgumentException ignored)
        {
        }

        String address = null;

        if (addresses != null && addresses.size() != 0)
        {
            Address a = addresses.get(0);
            address = a.getAddressLine(0);
            // getMaxAddressLineIndex is the highest line index, so 1 or more means a second line
            // exists.
            if (a.getMaxAddressLineIndex() >= 1)
            {
                address += ", " + a.getAddressLine(1);
            }
        }

        return address;
    }
}
