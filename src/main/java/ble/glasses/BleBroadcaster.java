package ble.glasses;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.glasses.GlassesDevice;

import callback.ManagerCallback;

import transfer.FileTransfer;

/** Hands what the GATT callback reports to the plugin and tracks when an operation is done. */
public final class BleBroadcaster {
    public static BleBroadcaster instance;
    public static DeviceManager bleManager;

    /** Held while one operation runs; also the device manager's lock. */
    public final Object lock = new Object();
    public volatile boolean operationDone;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BroadcasterTask discoveryTimeout = new BroadcasterTask(this, 0);
    public final BroadcasterTask syncTask = new BroadcasterTask(this, 2);
    /** Holds the file transfer of the link. */
    public final ManagerCallback callback = new ManagerCallback(0, this);
    public final GlassesDevice device;
    public volatile boolean notificationsEnabled;

    public BleBroadcaster(DeviceManager deviceManager, GlassesDevice device) {
        this.device = device;
        callback.transfer = new FileTransfer(device);
        deviceManager.broadcaster = this;
        deviceManager.lock = lock;
        bleManager = deviceManager;
        instance = this;
    }

    public void send(Intent intent) {
        if (intent.getAction().endsWith("characteristic_notification_qc")) {
            notificationsEnabled = true;
        }
        device.onBroadcast(intent);
    }

    /** A dropped link also ends the wait of the operation in progress, which will get no answer. */
    public void onDisconnected(BluetoothDevice gone) {
        notificationsEnabled = false;
        notifyIdle();
        send(new Intent("gatt_disconnected").putExtra("ADDRESS", gone.getAddress()));
    }

    /** Ends the wait of the running operation. */
    public void notifyIdle() {
        synchronized (lock) {
            operationDone = true;
            lock.notifyAll();
        }
    }
}
