// Stand-in for Play services' service callbacks of a client.
package c1;

import java.util.Set;

public final class u_2 {
    public final b1.c_2 a;
    public final Object b;
    public d1.f_2 c;
    public Set d;
    public boolean e;
    public final e_2 f;

    public u_2(e_2 f, b1.c_2 a, Object b) { this.f = f; this.a = a; this.b = b; }

    // A failed sign-in goes to the runner of key b.
    public void b(a1.b_2 result) {
        s_2 runner = (s_2) f.j.get(b);
        if (runner != null) runner.o(result, null);
    }
}
