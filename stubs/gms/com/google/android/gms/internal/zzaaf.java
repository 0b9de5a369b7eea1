/*
 * Stand-in, compile only: the Play services internal class whose access$6600 the listeners zzaal
 * and zzaam call. The real one is in play-services-ads, which is not served here.
 */
package com.google.android.gms.internal;

import java.lang.ref.WeakReference;

class zzaaf {

    static void access$6600(zzaaf owner, WeakReference viewRef, boolean scrolled) {
    }
}
