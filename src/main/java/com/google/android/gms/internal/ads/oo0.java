/*
 * Runnable that calls zza() on the value vo0.H returns for its owner, and does nothing when that
 * value is null.
 */
package com.google.android.gms.internal.ads;

final class oo0 implements Runnable {
    final vo0 n;

    @Override
    public final void run() {
        if (vo0.H(this.n) != null) {
            vo0.H(this.n).zza();
        }
    }

    oo0(vo0 owner) {
        this.n = owner;
    }
}
