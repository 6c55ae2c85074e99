// Stand-in for androidx core's minified ContextCompat (Google's repository is not reachable here): the permission check.
package k1;

import android.content.Context;
import android.os.Process;

public final class a_2 {

    public static int h(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
