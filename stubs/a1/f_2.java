// Stand-in for Play services' GoogleApiAvailability.
package a1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class f_2 {
    // The store page for a missing, old or disabled Play services (1 to 3); other codes have none.
    public Intent a(Context context, int errorCode, String trackingId) {
        return errorCode >= 1 && errorCode <= 3 ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")) : null;
    }

    public void g(Activity activity, c1.i_2 fragment, int errorCode, c1.p listener) {
        e(activity, new AlertDialog.Builder(activity).setMessage(d1.m_2.b(activity, errorCode)).create(), "GooglePlayServicesErrorDialog", listener);
    }

    // Shows the dialog; the library wraps it in a tagged dialog fragment.
    public static void e(Activity activity, Dialog dialog, String tag, c1.p listener) { dialog.show(); }
}
