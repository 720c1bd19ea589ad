// Stand-in for Google Mobile Ads' AdListener (no registry serves the SDK): the stand-ins never
// fire any of its callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
