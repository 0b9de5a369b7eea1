package com.jaldavan.cnwmobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.GeoLocationData;
import com.jaldavan.cnwmobile.lib.LocationUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;

import java.util.Calendar;

/**
 * Sends the driver's position to the server once a minute while the driver is signed in. The
 * first alarm is armed at sign-in; each broadcast arms the next one. After sign-out nothing is
 * sent and the chain stops.
 */
public class GeoLocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!LoginManager.getIsLoggedIn())
            return;

        // Same message as the task list's ping: "latitude,longitude", or null without a location.
        // No loader, since no screen may be showing.
        Location l = LocationUtils.getLastKnownLocationCached();
        TaskManager.Ping(context, l != null ? Double.toString(l.getLatitude()) + "," + Double.toString(l.getLongitude()) : null, new Callback<GeoLocationData>()
        {
            @Override
            public void call(GeoLocationData result)
            {
            }

            @Override
            public void callError(VolleyError error)
            {
            }
        }, false);

        // setExact fires once, so the next minute is armed here. Older versions already repeat.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Intent geoLocIntent = new Intent(context.getApplicationContext(), GeoLocationReceiver.class);
            PendingIntent locPendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), 0, geoLocIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager geoLocAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            geoLocAlarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis() + 60000, locPendingIntent);
        }
    }
}
