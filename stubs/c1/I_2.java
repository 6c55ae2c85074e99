// Stand-in for Play services' lifecycle fragment: level e, saved state f.
package c1;

import android.os.Bundle;

public final class I_2 {
    public final int e;
    public final Bundle f;

    public I_2(int e, Bundle f) { this.e = e; this.f = f; }
}
