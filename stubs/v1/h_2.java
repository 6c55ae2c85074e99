// Stand-in for Play services' continuation: the task a it completes.
package v1;

public final class h_2 {
    public final l_2 a;

    public h_2(l_2 a) { this.a = a; }
}
