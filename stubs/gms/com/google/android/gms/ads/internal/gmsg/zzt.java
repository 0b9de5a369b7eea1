/*
 * Stand-in, compile only: the Play services ads message handler interface that internal.zzaaa
 * implements. The real one is in play-services-ads, which is not served here.
 */
package com.google.android.gms.ads.internal.gmsg;

import java.util.Map;

public interface zzt<T> {
    void zza(T obj, Map<String, String> map);
}
