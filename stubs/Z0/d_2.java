// Stand-in for androidx's AsyncTaskLoader: LiveData a, abandoned c, task g, cancelling h.
package Z0;

public abstract class d_2 {
    public final U.b_2 a;
    public boolean c;
    public V.a_2 g;
    public V.a_2 h;

    public d_2(U.b_2 a) { this.a = a; }

    // What follows a cancelled load (the library's subclass starts the pending one).
    public abstract void b();
}
