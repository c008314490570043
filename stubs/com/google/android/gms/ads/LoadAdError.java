// Stand-in for Google Mobile Ads: why a load failed (code 3 is no fill).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class LoadAdError {

    private final int code;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // Posts a no-fill answer; the listener is read when it runs, so one set right after loadAd gets it.
    static void postNoFill(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) {
                l.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
