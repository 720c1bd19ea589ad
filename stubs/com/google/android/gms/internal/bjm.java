// Stand-in for a Google Mobile Ads internal marker annotation (no registry serves the SDK).
package com.google.android.gms.internal;

public @interface bjm {
}
