// Stand-in for androidx's DefaultTaskExecutor: lock d, main handler f.
package n;

import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    public final Object d = new Object();
    public volatile Handler f;

    public static Handler M(Looper looper) { return Handler.createAsync(looper); }
}
