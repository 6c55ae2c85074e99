// Stand-in for Play services' GoogleApiManager: runners j, handler n.
package c1;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class e_2 {
    public final Map<Object, Object> j = new ConcurrentHashMap<>();
    public final Handler n;

    public e_2(Handler n) { this.n = n; }

    // A failure for a client goes to the handler as message 5.
    public void h(a1.b_2 result, int clientId) { n.sendMessage(n.obtainMessage(5, clientId, 0, result)); }
}
