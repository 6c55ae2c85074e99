// Stand-in for geolocator's LocationCallback.
package z0;

import android.content.Context;

public final class c_2 {
    public final a_2 a;
    public final Context b;
    public final d_2 c;

    public c_2(a_2 a, Context b, d_2 c) { this.a = a; this.b = b; this.c = c; }
}
