// Stand-in for Play services' fused location client: its callbacks a.
package z0;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class b_2 {
    public final Set<Object> a = new CopyOnWriteArraySet<>();

    public void e(Object callback) { a.remove(callback); }
}
