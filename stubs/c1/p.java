// Stand-in for Play services' connection-failure lifecycle helper.
package c1;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.concurrent.atomic.AtomicReference;

public class p extends LifecycleCallback {
    public volatile boolean e;
    public final AtomicReference<H_2> f = new AtomicReference<>();
    public final a1.f_2 h;
    public final e_2 j;

    public p(i_2 d, e_2 j, a1.f_2 h) { super(d); this.j = j; this.h = h; }

    @Override
    public void f() { e = true; }

    @Override
    public void g() { e = false; }
}
