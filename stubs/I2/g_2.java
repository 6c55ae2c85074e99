// Stand-in for coroutines' LimitedDispatcher: parent g, the queue C() drains.
package I2;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class g_2 {
    public final D2.s_2 g;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public g_2(D2.s_2 g) { this.g = g; }

    public Runnable C() { return queue.poll(); }
}
