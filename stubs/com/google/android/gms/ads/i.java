// Stand-in for a Google Mobile Ads internal type (no registry serves the SDK); mediation.f only
// holds a reference to it.
package com.google.android.gms.ads;

public class i {
}
