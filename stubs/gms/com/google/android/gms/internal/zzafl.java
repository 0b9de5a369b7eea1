/*
 * Stand-in, compile only: the Play services internal class whose access$6600 zzafm calls. The
 * real one is in play-services-ads, which is not served here.
 */
package com.google.android.gms.internal;

class zzafl {

    static void access$6600(zzafl dispatcher, zzkk request, zzwi data) {
    }
}
