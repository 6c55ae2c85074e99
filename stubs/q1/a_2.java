// Stand-in for Play services' location listener registration.
package q1;

public final class a_2 {
    public boolean d;
    public c1.k_2 e;
    public b_2 f;
}
