/*
 * Gets a device location for a fragment and reports every outcome through OnLocationListener with
 * a CallReason, guiding the user through permission and location-settings prompts when needed.
 * runWithLocation first expires old dialog timestamps via resetDialogDate, then asks the
 * activity's permission manager. With permission granted and location on, it answers at once with
 * the cached last-known location. Otherwise it shows one of two settings dialogs, each throttled
 * by a static Date for 120 minutes. After the user opens location settings, callers can join a
 * shared static list that one shared LocationListener drains on the first fix from any provider.
 */
package com.jaldavan.cnwmobile.managers.LocationManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.lib.LocationUtils;
import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;

public class LocationManager {

    // Public members
    public static Date _dateLocationSettingsDialog;
    /**
     * Same throttle for the app-details settings dialog, shown when the permission can only be
     * granted from system settings.
     */
    public static Date _dateAppSettingsDialog;

    // Private members
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    /**
     * Callbacks waiting for the first location fix; created lazily and emptied after each fix.
     */
    private static ArrayList<LocationAvailableCallBack> _lstLateCall;
    /**
     * Non-null while a fix is awaited, so later registrations only join the list instead of
     * requesting updates again.
     */
    private static LocationListener _locListener;


    /**
     * Holds the fragment weakly so a queued callback does not keep a closed fragment alive; a
     * collected fragment is skipped when the fix arrives.
     */
    private static class LocationAvailableCallBack {
        public WeakReference<Fragment> fragment;
        public OnLocationListener onLocationListener;
    }


    /**
     * The fragment's activity must be a BaseActivity, since it is cast to reach the permission
     * manager. The flag only matters on the location-settings path: after the user taps SETTINGS
     * there, the listener is called again with LocationAcquired once a fix comes in.
     */
    public static void runWithLocation(Fragment fragment, final OnLocationListener onLocationListener, final boolean callAgainWhenLocationAvailable) {

        // Runs first so a dialog shown more than 120 minutes ago can be offered again in this same
        // call.
        resetDialogDate();

        BaseActivity ba = (BaseActivity) fragment.getActivity();

        ba.getPermissionManager().checkPermissions(new String[]{ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION, new OnCheckPermissionCompletedListener() {
            @Override
            public void onCheckPermissionCompleted(Permission permission) {
                if (permission.getPermFineLocation()) {
                    // Check the GPS settings
                    if (LocationUtils.isLocationEnabled()) {
                        onLocationListener.onLocation(LocationUtils.getLastKnownLocationCached(), OnLocationListener.CallReason.LocationAcquired);
                    } else {
                        // Not repeating the dialog within the window keeps the user from being
                        // re-prompted on every call.
                        if (_dateLocationSettingsDialog == null)
                            showLocationSettingsDialog(fragment, onLocationListener, callAgainWhenLocationAvailable);
                        else
                            onLocationListener.onLocation(null, OnLocationListener.CallReason.UserRejected);
                    }
                } else {
                    onLocationListener.onLocation(null, OnLocationListener.CallReason.UserRejected);
                }
            }

            @Override
            public void onPermissionSettings(Permission permission) {
                // Reached when the permission can only be granted from the app's system settings
                // page, so the app-details dialog is offered instead.
                if (_dateAppSettingsDialog == null)
                    LocationManager.showAppSettingsDialogForLocation(fragment, onLocationListener, callAgainWhenLocationAvailable);
                else
                    onLocationListener.onLocation(null, OnLocationListener.CallReason.UserRejected);
            }


        });

    }


    /**
     * Compares whole-minute counts since the epoch, so the gap is measured in minute boundaries:
     * shown at minute 1000 and checked at minute 1121 gives 121 > 120 and clears the date, while a
     * gap of exactly 120 keeps it. The two dates are checked independently.
     */
    public static void resetDialogDate() {
        final int timeOut = 120;
        // Check if the time expired to reset the value and show the dialog again
        if (_dateLocationSettingsDialog != null) {
            Date currentDate = new Date();

            long minutesDifference = currentDate.getTime() / 60000 - _dateLocationSettingsDialog.getTime() / 60000;

            // Check if the specified minutes have expired
            if ((int) minutesDifference > timeOut)
                _dateLocationSettingsDialog = null;
        }

        if (_dateAppSettingsDialog != null) {
            Date currentDate = new Date();

            long minutesDifference = currentDate.getTime() / 60000 - _dateAppSettingsDialog.getTime() / 60000;

            // Check if the specified minutes have expired
            if ((int) minutesDifference > timeOut)
                _dateAppSettingsDialog = null;
        }
    }


    private static void showLocationSettingsDialog(final Fragment fragment, final OnLocationListener onLocationListener, final boolean callAgainWhenLocationAvailable) {
        // Stamped before the dialog appears, so the throttle starts even if the user never answers
        // it.
        _dateLocationSettingsDialog = new Date();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(ACTION_LOCATION_SOURCE_SETTINGS);
                fragment.getActivity().startActivity(intent);
                // The caller is told at once that settings were opened; any real location arrives
                // later through the queued callback.
                onLocationListener.onLocation(null, OnLocationListener.CallReason.SettingsOpened);
                if (callAgainWhenLocationAvailable)
                    registerLateCallOnWhenLocationAvailable(fragment, onLocationListener);
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Routes CANCEL through the cancel listener, so both a button press and a back
                // press report UserRejected.
                dialog.cancel();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLocationListener.onLocation(null, OnLocationListener.CallReason.UserRejected);
            }
        });
        alertDialog.show();
    }


    private static void showAppSettingsDialogForLocation(final Fragment fragment, final OnLocationListener onLocationListener, final boolean callAgainWhenLocationAvailable) {
        _dateAppSettingsDialog = new Date();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
        alertDialog.setTitle("App Info");
        alertDialog.setMessage("Location permission is not enabled. Do you want to go to application settings and enable location permission?");
        alertDialog.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI makes the details-settings action open this app's own page.
                i.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                fragment.getActivity().startActivity(i);
                onLocationListener.onLocation(null, OnLocationListener.CallReason.SettingsOpened);
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLocationListener.onLocation(null, OnLocationListener.CallReason.UserRejected);
            }
        });
        alertDialog.show();
    }


    /**
     * Only reached after fine-location permission was granted, which the update requests below
     * rely on.
     */
    private static void registerLateCallOnWhenLocationAvailable(final Fragment fragment, final OnLocationListener onLocationListener) {

        if (_lstLateCall == null) _lstLateCall = new ArrayList<>();

        LocationAvailableCallBack lc = new LocationAvailableCallBack();
        lc.fragment = new WeakReference<>(fragment);
        lc.onLocationListener = onLocationListener;

        _lstLateCall.add(lc);


        // A second registration while a fix is still awaited just joins the list without
        // registering another listener.
        if (_locListener == null) {

            final android.location.LocationManager lm = (android.location.LocationManager) AppContext.getLoadedInstance().getSystemService(Context.LOCATION_SERVICE);

            _locListener =
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                            // One removeUpdates call covers every provider, since this same
                            // listener instance was registered for each of them.
                            lm.removeUpdates(this);

                            // Is there any to callback indeed?
                            Location loc = null;
                            Fragment f;
                            OnLocationListener onLocationListener;

                            for (LocationAvailableCallBack lateCall : _lstLateCall) {

                                f = lateCall.fragment.get();
                                onLocationListener = lateCall.onLocationListener;

                                // Callbacks whose fragment was collected, removed or detached are
                                // dropped silently.
                                if (f != null && onLocationListener != null && f.isAdded() && !f.isDetached()) {

                                    // Finally call back the listener
                                    if (loc == null)
                                        loc = LocationUtils.getLastKnownLocationCached();

                                    // The cached last-known location is read lazily, only once a
                                    // live callback exists, and shared with the remaining
                                    // callbacks.
                                    onLocationListener.onLocation(loc, OnLocationListener.CallReason.LocationAcquired);
                                }
                            }

                            // Dispose it all; the list stays for a fix that was already on its way
                            _lstLateCall.clear();
                            // Clearing it lets the next registration request updates afresh.
                            _locListener = null;
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };

            // Every provider, enabled or not: the user may be turning one on in the settings now
            for (String provider : lm.getAllProviders())
                lm.requestLocationUpdates(provider, 0, 0, _locListener);
        }
    }


}
