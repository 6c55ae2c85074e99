// Stand-in for Play services' isPlayServicesPossiblyUpdating.
package a1;

import android.content.Context;
import android.content.pm.PackageInstaller;

public final class j_2 {
    // True while an install session for the Play services package is open.
    public static boolean b(Context context) {
        for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
            if ("com.google.android.gms".equals(session.getAppPackageName())) return true;
        }
        return false;
    }
}
