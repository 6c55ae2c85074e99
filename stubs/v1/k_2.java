// Stand-in for Play services' task listener queue.
package v1;

import app.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public final class k_2 {
    public final List<i_2> a = new ArrayList<>();

    // Complete listeners (16) always; failure (17) and success (18) ones when the task ended that way.
    public void c(l_2 task) {
        List<i_2> listeners;
        synchronized (a) {
            listeners = new ArrayList<>(a);
            a.clear();
        }
        for (i_2 l : listeners) {
            if (l.b == 16 || !task.d && (l.b == 17) == (task.f != null)) l.a.execute(new TaskRunner(l.b, task, l));
        }
    }
}
