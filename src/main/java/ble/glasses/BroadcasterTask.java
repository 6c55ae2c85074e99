/*
 * Runs one of three jobs chosen by kind against the DeviceManager that BleBroadcaster holds
 * statically, so a broadcaster must already have been constructed. Any kind other than 0 or 1
 * writes the queue.
 */
package ble.glasses;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import command.CommandQueue;
import command.QueuedCommand;

import operation.BleOperation;

import profile.GattUuids;

/**
 * The broadcaster's tasks after services are discovered: 0 disconnects when notifications were
 * not confirmed in time, 1 asks for a larger MTU, 2 writes the queued commands in order.
 */
public final class BroadcasterTask implements Runnable {
    public final BleBroadcaster broadcaster;
    public final int kind;

    public BroadcasterTask(BleBroadcaster broadcaster, int kind) {
        this.broadcaster = broadcaster;
        this.kind = kind;
    }

    @Override
    public void run() {
        DeviceManager manager = BleBroadcaster.bleManager;
        switch (kind) {
            case 0:
                // The broadcaster sets this flag when a characteristic_notification_qc intent
                // passes through its send, and clears it on disconnect.
                if (!broadcaster.notificationsEnabled) {
                    Log.i("GLASSES_LOG", "notifications not confirmed, disconnecting");
                    manager.disconnect(manager.address);
                }
                return;
            case 1:
                BluetoothGatt gatt = manager.getGatt(manager.currentDevice);
                if (gatt != null) {
                    // Asks for an MTU of 247 bytes. The value actually granted arrives later
                    // through the GATT callback's onMtuChanged.
                    gatt.requestMtu(247);
                }
                return;
            default:
                // Each queued command becomes its own write operation on the manager's
                // single-thread executor, so the writes go out in queue order. The loop ends when
                // poll finds the queue empty.
                for (QueuedCommand command; (command = CommandQueue.getInstance().queue.poll()) != null; ) {
                    BleOperation write = new BleOperation(GattUuids.SERVICE, GattUuids.WRITE_CHARACTERISTIC, broadcaster.callback);
                    write.data = command.data;
                    manager.execute(write);
                }
        }
    }
}
