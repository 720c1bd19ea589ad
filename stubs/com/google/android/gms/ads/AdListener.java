// Stand-in for Google Mobile Ads' AdListener (no registry serves the SDK). c() is the callback
// fired when an interstitial closes; the stand-ins never fire any of them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
