/*
 * A Runnable that stores a CastRemoteDisplayLocalService and its NotificationSettings and, when
 * run, passes both to the service class's static access$6900 method.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzevk;
    private CastRemoteDisplayLocalService.NotificationSettings zzevn;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzevk = service;
        this.zzevn = settings;
    }

    @Override
    public final void run()
    {
        com.google.android.gms.cast.CastRemoteDisplayLocalService.access$6900(this.zzevk, this.zzevn);
    }
}
