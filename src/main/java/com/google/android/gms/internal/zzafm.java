/*
 * A Runnable that, when run, calls zzafl.access$6600 with the zzafl, zzkk and zzwi given to its
 * constructor.
 */
package com.google.android.gms.internal;

final class zzafm implements Runnable {
    private zzafl zzdaj;
    private zzkk zzaps;
    private zzwi zzdai;

    zzafm(zzafl dispatcher, zzkk request, zzwi data) {
        this.zzdaj = dispatcher;
        this.zzaps = request;
        this.zzdai = data;
    }

    @Override
    public final void run()
    {
        zzafl.access$6600(this.zzdaj, this.zzaps, this.zzdai);
    }
}
