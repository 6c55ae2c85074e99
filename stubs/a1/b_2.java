// Stand-in for Play services' ConnectionResult: code e, resolution f.
package a1;

import android.app.PendingIntent;

public final class b_2 {
    public final int e;
    public PendingIntent f;

    public b_2(int e) { this.e = e; }
}
