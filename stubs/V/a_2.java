// Stand-in for androidx's ModernAsyncTask: status e, cancelled f, loader h.
package V;

import java.util.concurrent.atomic.AtomicBoolean;

public final class a_2 {
    public volatile int e = 1;
    public final AtomicBoolean f = new AtomicBoolean();
    public final Z0.d_2 h;

    public a_2(Z0.d_2 h) { this.h = h; }
}
