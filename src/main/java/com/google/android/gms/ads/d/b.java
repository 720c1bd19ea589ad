/*
 * Centers a single ad view inside this ViewGroup and sizes itself from that child, or from the
 * configured AdSize when there is no visible child. The listener, size and ad unit accessors all
 * hand off to the field a, so onMeasure reads the size back through getAdSize.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.avm;
import com.google.android.gms.internal.bjm;
import com.google.android.gms.internal.jn;

@bjm
public final class b extends ViewGroup {
  private avm a;

  public final AdListener getAdListener() {
    return a.b();
  }

  public final AdSize getAdSize() {
    return a.c();
  }

  public final String getAdUnitId() {
    return a.e();
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    View child = getChildAt(0);
    if (child != null && child.getVisibility() != GONE) {
      int width = child.getMeasuredWidth();
      int height = child.getMeasuredHeight();
      // The spare space is split evenly on both sides. For example, a 320-pixel box with a
      // 300-pixel child gives a left of 10, and a child larger than the box gets a negative
      // offset.
      int childLeft = (r - l - width) / 2;
      int childTop = (b - t - height) / 2;
      child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    View child = getChildAt(0);
    int width = 0;
    int height = 0;

    if (child != null && child.getVisibility() != GONE) {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
    } else {
      AdSize adSize = null;
      // A NullPointerException from getAdSize is logged and leaves width and height at 0, so only
      // the suggested minimums apply.
      try {
        adSize = getAdSize();
      } catch (NullPointerException e) {
        jn.b("Unable to retrieve ad size.", e);
      }
      if (adSize != null) {
        Context context = getContext();
        width = adSize.getWidthInPixels(context);
        height = adSize.getHeightInPixels(context);
      }
    }

    width = Math.max(width, getSuggestedMinimumWidth());
    height = Math.max(height, getSuggestedMinimumHeight());
    // resolveSize lets an EXACTLY spec override the wanted size, and caps it at the limit of an
    // AT_MOST spec.
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  public final void setAdListener(AdListener adListener) {
    a.a(adListener);
  }

  public final void setAdSize(AdSize adSize) {
    a.a(new AdSize[]{adSize});
  }

  public final void setAdUnitId(String adUnitId) {
    a.a(adUnitId);
  }

  protected b() {
    super(null);
  }
}
