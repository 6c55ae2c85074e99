// Stand-in for Play services' failed connection: client id a, result b.
package c1;

public final class H_2 {
    public final int a;
    public final a1.b_2 b;

    public H_2(int a, a1.b_2 b) { this.a = a; this.b = b; }
}
