// Stand-in for LiveData's post-value runnable (androidx).
package D;

public final class b_2 implements Runnable {
    public final U.b_2 a;

    public b_2(U.b_2 a) { this.a = a; }

    @Override
    public void run() {
        Object value;
        synchronized (a.a) {
            value = a.f;
            a.f = androidx.lifecycle.A.k;
        }
        a.h(value);
    }
}
