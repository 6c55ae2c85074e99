// Stand-in for a library's callback (kind 14): ends case 11's update wait.
package H0;

import android.app.Dialog;
import android.os.Handler;

import app.task.TaskRunner;

public final class c_2 implements Runnable {
    public final TaskRunner a;
    public final Dialog b;

    // kind is always 14 here; the flag is unused.
    public c_2(TaskRunner a, Dialog b, int kind, boolean flag) { this.a = a; this.b = b; }

    @Override
    public void run() {
        c1.p helper = (c1.p) a.payload;
        helper.f.set(null);
        Handler handler = helper.j.n;
        handler.sendMessage(handler.obtainMessage(3));
        if (b.isShowing()) b.dismiss();
    }
}
