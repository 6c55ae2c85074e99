// Stand-in for androidx's MutableLiveData: value e, lock a, pending f.
package U;

import androidx.lifecycle.A;

public class b_2 {
    public final Object a = new Object();
    public volatile Object f = A.k;
    public volatile Object e = A.k;
    public final D.b_2 j = new D.b_2(this);

    // setValue, on the main thread.
    public void h(Object value) { e = value; }
}
