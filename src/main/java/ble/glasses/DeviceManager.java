/*
 * Owns the GATT links to the glasses, keyed by MAC address in gatts. connect looks the device up
 * and opens a link, retry repeats the lookup while retries are left, and disconnect drops the
 * stored link and posts the close step. BLE operations go through execute onto a single-thread
 * executor, each wrapped in a TaskRunner with the broadcaster, so they run off the caller's
 * thread. BleBroadcaster's constructor replaces the lock and broadcaster fields, so both classes
 * share one monitor.
 */
package ble.glasses;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.task.TaskRunner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import operation.BleOperation;

/** The GATT connection to the glasses: connect, retry, disconnect and one operation at a time. */
public final class DeviceManager {
    public static DeviceManager instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BleBroadcaster broadcaster;
    /** The broadcaster's lock. */
    public Object lock = new Object();
    public final GattCallback gattCallback = new GattCallback(this);
    /**
     * Holds one entry for each address that connectGatt returned a link for. disconnect removes
     * the entry.
     */
    public final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /** Runs the operations one after another, off the main thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final ManagerTask stateTask = new ManagerTask(this, 0);
    public final ManagerTask connectTimeout = new ManagerTask(this, 1);
    public final ManagerTask retryTask = new ManagerTask(this, 2);
    /**
     * retry gives up once this count reaches maxRetries.
     */
    public final AtomicInteger retryCount = new AtomicInteger();
    public final AtomicInteger failureCount = new AtomicInteger();
    public int maxRetries = 3;
    public boolean waitForCompletion = true;
    public volatile boolean connected;
    public volatile boolean connecting;
    public volatile boolean busy;
    public String address;
    public BluetoothDevice currentDevice;

    public DeviceManager(Context context) {
        this.context = context;
        instance = this;
    }

    private BluetoothDevice lookUp(String address) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
    }

    @SuppressWarnings("MissingPermission")
    public void connect(String address) {
        this.address = address;
        busy = true;
        connecting = true;
        BluetoothDevice device;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. That case
            // goes to the failure handler instead of opening a link.
            device = lookUp(address);
        } catch (IllegalArgumentException e) {
            new GattResultHandler(this, 0).handleFailure();
            return;
        }
        currentDevice = device;
        // autoConnect is false, which makes a direct connection attempt. Results arrive on
        // gattCallback.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        // A null link means no attempt started, so control goes straight to retry.
        if (gatt == null) {
            retry();
            return;
        }
        // Stored so that getGatt, getCharacteristic and disconnect can find the link.
        gatts.put(address, gatt);
    }

    /** Looks the device up again while retries are left; the handler reconnects or retries. */
    public void retry() {
        // With maxRetries at 3, a count of 3 clears busy and connecting, and no further lookup is
        // made.
        if (retryCount.get() >= maxRetries) {
            busy = false;
            connecting = false;
            Log.i("GLASSES_LOG", "retries used up: " + retryCount.get());
            return;
        }
        GattResultHandler result = new GattResultHandler(this, 1);
        try {
            result.handleConnected(lookUp(address));
        } catch (IllegalArgumentException e) {
            result.handleFailure();
        }
    }

    @SuppressWarnings("MissingPermission")
    public void disconnect(String address) {
        // The link is removed before it is used, so a second disconnect for the same address finds
        // nothing and returns. A null address returns the same way.
        BluetoothGatt gatt = address == null ? null : gatts.remove(address);
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        // The closing step runs later on the main thread with the same link.
        handler.post(new TaskRunner(3, gatt, this));
    }

    public BluetoothGatt getGatt(BluetoothDevice device) {
        return device == null ? null : gatts.get(device.getAddress());
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGatt gatt = getGatt(currentDevice);
        // Each missing step (no current device, no stored link, no such service) yields null
        // instead of throwing.
        BluetoothGattService found = gatt == null ? null : gatt.getService(service);
        return found == null ? null : found.getCharacteristic(characteristic);
    }

    public void execute(BleOperation operation) {
        executor.execute(new TaskRunner(4, operation, broadcaster));
    }

    /** The short wait the stack needs between steps of a connection. */
    public static void scheduleStep(DeviceManager manager, long millis) {
        // Blocks the calling thread for the given milliseconds. On the main thread it would stall
        // the UI for that long.
        SystemClock.sleep(millis);
    }

    public static void resetState(DeviceManager manager) {
        manager.connected = false;
        manager.connecting = false;
        manager.busy = false;
        // Also drops any runnables still waiting in the queue.
        manager.queue.clear();
    }
}
