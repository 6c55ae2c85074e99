package app.wifi;

import android.util.Log;

/** Ends a speech: kind 0 when audio never started, kind 1 when it ran too long. */
public final class TimeoutTask implements Runnable {
    public final WifiP2pController controller;
    public final int kind;

    public TimeoutTask(WifiP2pController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.i("WifiP2pManager", kind == 0 ? "speech audio never started" : "speech too long");
        controller.endSpeech();
    }
}
