/*
 * Handles a message map by reading its "asset" entry, which is null if absent, and passing it with
 * the stored zzpo to zzzy.access$6600 on the stored zzzy.
 */
package com.google.android.gms.internal;

import java.util.Map;

final class zzaaa implements com.google.android.gms.ads.internal.gmsg.zzt<Object> {
    private zzzy zzcpf;
    private zzpo zzcpg;

    zzaaa(zzzy owner, zzpo target) {
        this.zzcpf = owner;
        this.zzcpg = target;
    }

    @Override
    public final void zza(Object obj, Map<String, String> map) {
        String str = map.get("asset");
        zzzy.access$6600(this.zzcpf, this.zzcpg, str);
    }
}
