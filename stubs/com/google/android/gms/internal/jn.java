// Stand-in for a Google Mobile Ads internal type (no registry serves the SDK): its logger.
package com.google.android.gms.internal;

import android.util.Log;

public class jn {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
