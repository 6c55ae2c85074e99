package app.wifi;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

/** The phone's Wi-Fi P2P group, which the glasses join for the media sync. */
public enum WifiConnector {
    INSTANCE;

    private WifiP2pManager.Channel channel;
    /** The context the channel was opened for; another context opens its own. */
    private Context channelContext;

    private WifiP2pManager manager(Context context) {
        WifiP2pManager manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (channel == null || channelContext != context) {
            channel = manager.initialize(context, Looper.getMainLooper(), null);
            channelContext = context;
        }
        return manager;
    }

    @SuppressWarnings("MissingPermission")
    public void createGroup(Context context, WifiP2pManager.ActionListener listener) {
        manager(context).createGroup(channel, listener);
    }

    public void disconnect(Context context) {
        manager(context).removeGroup(channel, null);
    }
}
