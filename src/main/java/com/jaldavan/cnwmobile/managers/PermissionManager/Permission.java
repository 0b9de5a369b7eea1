/*
 * Snapshots five runtime permission flags once, at construction, each through
 * PermissionManager.isGranted. The getters only return those stored flags, so a permission granted
 * or refused later is seen only by a new instance, such as the one PermissionManager builds after
 * each request.
 */
package com.jaldavan.cnwmobile.managers.PermissionManager;

import android.content.Context;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Which permissions the app holds at the moment it was built.
 */
public class Permission
{
    private boolean _permCall;
    private boolean _permCamera;
    private boolean _permRecordAudio;
    private boolean _permExternalStorage;
    private boolean _permFineLocation;

    Permission(Context context)
    {
        _permCall = PermissionManager.isGranted(context, CALL_PHONE);
        _permCamera = PermissionManager.isGranted(context, CAMERA);
        _permRecordAudio = PermissionManager.isGranted(context, RECORD_AUDIO);
        // Storage counts as held only when both read and write are held. isGranted reports write
        // as held from API 29 and read as held from API 33, so on 29 to 32 only the read check
        // decides.
        _permExternalStorage = PermissionManager.isGranted(context, READ_EXTERNAL_STORAGE)
                && PermissionManager.isGranted(context, WRITE_EXTERNAL_STORAGE);
        _permFineLocation = PermissionManager.isGranted(context, ACCESS_FINE_LOCATION);
    }

    public boolean getPermCall()
    {
        return _permCall;
    }

    public boolean getPermCamera()
    {
        return _permCamera;
    }

    public boolean getPermRecordAudio()
    {
        return _permRecordAudio;
    }

    public boolean getPermExternalStorage()
    {
        return _permExternalStorage;
    }

    public boolean getPermFineLocation()
    {
        return _permFineLocation;
    }
}
