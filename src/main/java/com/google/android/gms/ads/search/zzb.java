package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.internal.ads.lx;

/**
 * Each mutator returns this so calls can be chained.
 */
public final class zzb {
    private final lx a = new lx();
    private String b;

    /**
     * 添加一个自定义事件 {@link CustomEvent} 及其附加数据。
     *
     * @param customEventClass 接收附加数据的 {@link CustomEvent} 类
     * @param options          附加数据
     * @return This instance of the builder
     */
    public final zzb zzb(Class<? extends CustomEvent> customEventClass,
                         Bundle options) {
        // This call does not read or change this builder's fields.
        app.customtabs.E(customEventClass, options);
        return this;
    }

    /**
     * 设置网络附加数据。
     *
     * @param networkExtras 网络附加数据
     * @return This instance of the builder
     */
    public final zzb zzc(NetworkExtras networkExtras) {
        app.customtabs.I(networkExtras);
        return this;
    }

    /**
     * 添加广告网络适配器及其选项。
     *
     * @param mediationAdapterClass 广告网络适配器类
     * @param options               适配器的选项
     * @return This instance of the builder
     */
    public final zzb zzd(
            Class<? extends MediationAdapter> mediationAdapterClass, Bundle options) {
        app.customtabs.H(mediationAdapterClass, options);
        return this;
    }

    public final zzb zze(String query) {
        // Stored as given. The accessor b returns null if zze was never called.
        this.b = query;
        return this;
    }

    /**
     * Returns the lx created with this builder. There is one per instance, and it is never
     * replaced.
     */
    static lx a(zzb builder) {
        return builder.a;
    }

    static String b(zzb builder) {
        return builder.b;
    }
}
