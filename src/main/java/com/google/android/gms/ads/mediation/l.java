/*
 * Declares one method, getVideoController, that returns an avc.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.avc;

public interface l {
  avc getVideoController();
}
