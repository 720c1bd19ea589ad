/*
 * Holds state for a mediated ad behind getters: the flags a and b, extras in the Bundle c, the
 * Views d and e, and an i value in f. The View callbacks a(View), b(View) and c(View), and also
 * e(), have empty bodies that subclasses can override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bjm;

@bjm
public class f {
  protected boolean a;
  protected boolean b;
  private View e;
  private com.google.android.gms.ads.i f;
  private boolean g;
  protected View d;
  /**
   * This Bundle is built with each instance, so c() returns a non-null Bundle unless a subclass
   * reassigns the field.
   */
  protected Bundle c = new Bundle();


  public void a(View view) {
  }

  public final void a(com.google.android.gms.ads.i f) {
    this.f = f;
  }

  public final void a(boolean a) {
    this.a = a;
  }

  public final boolean a() {
    return a;
  }

  public void b(View view) {
  }

  public final void b(boolean b) {
    this.b = b;
  }

  public final boolean b() {
    return b;
  }

  public final Bundle c() {
    return c;
  }

  public void c(View view) {
  }

  public View d() {
    return d;
  }

  public void e() {
  }

  public final View f() {
    return e;
  }

  public final com.google.android.gms.ads.i g() {
    return f;
  }

  public boolean h() {
    return g;
  }
}
