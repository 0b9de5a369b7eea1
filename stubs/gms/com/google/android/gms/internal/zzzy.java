/*
 * Stand-in, compile only: the Play services internal class whose access$6600 zzaaa calls. The
 * real one is in play-services-ads, which is not served here.
 */
package com.google.android.gms.internal;

class zzzy {

    static void access$6600(zzzy owner, zzpo target, String asset) {
    }
}
