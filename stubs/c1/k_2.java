// Stand-in for Play services' ListenerHolder: listener b, key c.
package c1;

public final class k_2 {
    public volatile Object b;
    public final j_2 c;

    public k_2(Object b, j_2 c) { this.b = b; this.c = c; }
}
