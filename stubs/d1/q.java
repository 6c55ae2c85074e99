// Stand-in for Play services' ResolveAccountResponse.
package d1;

import android.os.IBinder;

public final class q {
    public final IBinder e;
    public final a1.b_2 f;

    public q(IBinder e, a1.b_2 f) { this.e = e; this.f = f; }
}
