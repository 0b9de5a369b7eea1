package com.jaldavan.cnwmobile.managers.PermissionManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Asks for runtime permissions on behalf of an activity. The listener is told at once when every
 * permission is already held; otherwise the system is asked and the listener is told from
 * handlePermissionResult, which the activity calls with the answer.
 */
public class PermissionManager
{
    private BaseActivity _activity;

    // The listeners waiting for the answer to each request code
    private SparseArray<List<OnCheckPermissionCompletedListener>> _listeners = new SparseArray<>();

    public static PermissionManager createInstance(BaseActivity activity)
    {
        PermissionManager permMngr = new PermissionManager();
        permMngr.attachActivity(activity);
        return permMngr;
    }

    public void attachActivity(BaseActivity activity)
    {
        _activity = activity;
    }

    public void checkPermissions(String[] permissions, int requestCode, OnCheckPermissionCompletedListener listener)
    {
        for (String permission : permissions)
        {
            if (!isGranted(_activity, permission))
            {
                if (_listeners.get(requestCode) == null)
                    _listeners.put(requestCode, new ArrayList<OnCheckPermissionCompletedListener>());
                _listeners.get(requestCode).add(listener);
                ActivityCompat.requestPermissions(_activity, permissions, requestCode);
                return;
            }
        }

        listener.onCheckPermissionCompleted(new Permission(_activity));
    }

    /**
     * A permission that is still refused and for which the system will no longer show its dialog
     * sends the listener to onPermissionSettings; any other answer to onCheckPermissionCompleted,
     * where the listener checks the permission it needs.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        List<OnCheckPermissionCompletedListener> listeners = _listeners.get(requestCode);
        if (listeners == null)
            return;

        _listeners.remove(requestCode);
        Permission permission = new Permission(_activity);
        boolean toSettings = false;

        for (String perm : permissions)
            toSettings |= !isGranted(_activity, perm) && !ActivityCompat.shouldShowRequestPermissionRationale(_activity, perm);

        for (OnCheckPermissionCompletedListener listener : listeners)
        {
            if (toSettings)
                listener.onPermissionSettings(permission);
            else
                listener.onCheckPermissionCompleted(permission);
        }
    }

    public static boolean hasLocationPermissionGranted()
    {
        return isGranted(AppContext.getLoadedInstance(), ACCESS_FINE_LOCATION);
    }

    /**
     * The app keeps its files in its own folders, which need no storage permission. Android 10 no
     * longer grants write access to shared storage and Android 13 no longer grants read access,
     * so from those versions on these count as held.
     */
    static boolean isGranted(Context context, String permission)
    {
        if ((WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 29)
                || (READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 33))
            return true;

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
