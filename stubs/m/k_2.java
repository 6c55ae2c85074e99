// Stand-in for a library's holder: kind d, value e.
package m;

public final class k_2 {
    public final int d;
    public final Object e;

    public k_2(int d, Object e) { this.d = d; this.e = e; }
}
