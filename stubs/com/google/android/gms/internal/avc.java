// Stand-in for a Google Mobile Ads internal type (no registry serves the SDK): the video
// controller that mediation.l hands out.
package com.google.android.gms.internal;

public class avc {
}
