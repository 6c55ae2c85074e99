// Stand-in for Play services' registered task listener.
package v1;

import java.util.concurrent.Executor;

public final class i_2 {
    public final Executor a;
    public final int b;
    public final Object c = new Object();
    public final Object d;

    public i_2(Executor a, int b, Object d) { this.a = a; this.b = b; this.d = d; }
}
