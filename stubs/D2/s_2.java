// Stand-in for coroutines' CoroutineDispatcher.
package D2;

import java.util.concurrent.Executor;

public class s_2 {
    public final Executor a;

    public s_2(Executor a) { this.a = a; }

    // isDispatchNeeded: true unless a dispatcher says otherwise.
    public boolean A(Object context) { return true; }

    public void z(Object context, Runnable block) { a.execute(block); }
}
