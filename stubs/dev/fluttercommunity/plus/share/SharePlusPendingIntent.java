// Stand-in for share_plus' SharePlusPendingIntent (a Flutter plugin, not served here): the receiver the chooser reports the picked target to.
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SharePlusPendingIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
