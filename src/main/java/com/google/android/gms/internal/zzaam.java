/*
 * A scroll-changed listener that calls zzaaf.access$6600 with the stored zzaaf and WeakReference
 * and true, where the matching layout listener passes false.
 */
package com.google.android.gms.internal;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

final class zzaam implements ViewTreeObserver.OnScrollChangedListener {
    private zzaaf zzcqd;
    private WeakReference zzcqe;

    zzaam(zzaaf owner, WeakReference viewRef) {
        this.zzcqd = owner;
        this.zzcqe = viewRef;
    }

    @Override
    public final void onScrollChanged() {
        zzaaf.access$6600(this.zzcqd, this.zzcqe, true);
    }
}
