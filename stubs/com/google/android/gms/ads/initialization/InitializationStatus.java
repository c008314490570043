// Stand-in for Google Mobile Ads: the (empty) status handed to the initialization listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
