// Stand-in for Play services' IAccountAccessor proxy.
package d1;

import android.os.IBinder;

public final class F_2 implements f_2 {
    public final IBinder a;

    public F_2(IBinder a) { this.a = a; }

    @Override
    public IBinder asBinder() { return a; }
}
