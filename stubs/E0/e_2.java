// Stand-in for Play services' package-added receiver.
package E0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class e_2 extends BroadcastReceiver {
    public final Runnable a;
    public Context b;

    public e_2(Runnable a) { this.a = a; }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || !"com.google.android.gms".equals(data.getSchemeSpecificPart())) return;
        a.run();
        synchronized (this) {
            if (b != null) b.unregisterReceiver(this);
            b = null;
        }
    }
}
