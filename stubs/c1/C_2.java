// Stand-in for Play services' sign-in coordinator.
package c1;

import java.util.Set;

public final class C_2 {
    public final Set g;
    public final g_2 i;
    public final u_2 j;

    public C_2(Set g, g_2 i, u_2 j) { this.g = g; this.i = i; this.j = j; }
}
