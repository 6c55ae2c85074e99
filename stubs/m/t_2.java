// Stand-in for androidx's font callback.
package m;

import android.graphics.Typeface;

public interface t_2 {
    void b(Typeface typeface);
}
