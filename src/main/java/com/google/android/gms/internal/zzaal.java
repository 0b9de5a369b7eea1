/*
 * A global-layout listener that, on every layout pass, calls zzaaf.access$6600 with the stored
 * zzaaf and WeakReference and false; the scroll listener passes true instead.
 */
package com.google.android.gms.internal;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

final class zzaal implements ViewTreeObserver.OnGlobalLayoutListener {
    private zzaaf zzcqd;
    private WeakReference zzcqe;

    zzaal(zzaaf owner, WeakReference viewRef) {
        this.zzcqd = owner;
        this.zzcqe = viewRef;
    }

    @Override
    public final void onGlobalLayout() {
        zzaaf.access$6600(this.zzcqd, this.zzcqe, false);
    }
}
