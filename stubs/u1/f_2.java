// Stand-in for Play services' SignInResponse.
package u1;

public final class f_2 {
    public final a1.b_2 e;
    public final d1.q f;

    public f_2(a1.b_2 e, d1.q f) { this.e = e; this.f = f; }
}
