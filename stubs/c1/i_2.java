// Stand-in for Play services' LifecycleFragment.
package c1;

import android.app.Activity;
import android.content.Intent;

public class i_2 {
    public final Activity a;

    public i_2(Activity a) { this.a = a; }

    public void startActivityForResult(Intent intent, int requestCode) { a.startActivityForResult(intent, requestCode); }
}
