// Stand-in for Play services' registration carrier.
package q1;

public final class h_2 {
    public a_2 d;
}
