// Stand-in for Play services' Task implementation.
package v1;

public final class l_2 extends e_2 {
    public final Object a = new Object();
    public final k_2 b = new k_2();
    public boolean c;
    public boolean d;
    public Object e;
    public Exception f;

    @Override
    public Exception b() { synchronized (a) { return f; } }

    /**
     * An incomplete task gives null here, whereas Play services' getResult throws
     * IllegalStateException.
     */
    @Override
    public Object c() {
        synchronized (a) {
            if (f != null) throw new d_2(f);
            return e;
        }
    }

    public void g(Exception exception) { complete(null, exception); }

    public void h(Object result) { complete(result, null); }

    private void complete(Object result, Exception exception) {
        synchronized (a) {
            if (c) throw new IllegalStateException("Task is already complete");
            c = true;
            e = result;
            f = exception;
        }
        b.c(this);
    }
}
