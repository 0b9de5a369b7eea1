/*
 * Stand-in, compile only: a Play services internal type that the first commit's internal classes
 * pass along. The real one is in play-services-ads, which is not served here.
 */
package com.google.android.gms.internal;

class zzkk {
}
