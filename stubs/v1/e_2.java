// Stand-in for Play services' Task.
package v1;

public abstract class e_2 {
    public abstract Exception b();

    public abstract Object c();
}
