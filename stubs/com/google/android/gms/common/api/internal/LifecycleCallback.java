// Stand-in for Play services' LifecycleCallback.
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.os.Bundle;

public class LifecycleCallback {
    public final c1.i_2 d;

    public LifecycleCallback(c1.i_2 d) { this.d = d; }

    public Activity a() { return d.a; }

    public void c(Bundle savedState) {}

    public void f() {}

    public void d() {}

    public void g() {}
}
