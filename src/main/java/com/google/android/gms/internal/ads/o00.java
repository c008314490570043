/*
 * Provider implementing at3. On each zzb call it reads a Context from the first provider, cast to
 * tr2, and a scheduler from the second, then builds a new n00 with a newly created p00 and null.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class o00 implements at3 {
    private final ot3<Context> a;
    private final ot3<ScheduledExecutorService> b;
    private final ot3<p00> c;

    public o00(ot3<Context> contextProvider, ot3<ScheduledExecutorService> schedulerProvider, ot3<p00> p00Provider) {
        this.a = contextProvider;
        this.b = schedulerProvider;
        this.c = p00Provider;
    }

    @Override
    public final Object zzb() {
        Context context = ((tr2) this.a).a();
        return new n00(context, this.b.zzb(), new p00(), null);
    }
}
