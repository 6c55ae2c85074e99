/*
 * Holds one GATT request for a characteristic named by service and characteristic UUID, with the
 * ManagerCallback that handles its result. The caller sets enableNotify or data, then calls
 * execute with the gatt and the resolved characteristic. execute starts exactly one request and
 * returns whether the stack accepted it.
 */
package operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import callback.ManagerCallback;

import java.util.UUID;

import profile.GattUuids;

/** One GATT operation on a characteristic: enable notifications, write data, or else read. */
public final class BleOperation {
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final ManagerCallback callback;
    public boolean enableNotify;
    public byte[] data;

    public BleOperation(UUID serviceUuid, UUID characteristicUuid, ManagerCallback callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    /** Starts the operation; false when the stack refused it, so no callback will come. */
    @SuppressWarnings("deprecation")
    public boolean execute(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            return false;
        }
        // Notification setup wins: when enableNotify and data are both set, data is not written.
        if (enableNotify) {
            BluetoothGattDescriptor config = characteristic.getDescriptor(GattUuids.CLIENT_CONFIG);
            // Notifications need both the local registration and the descriptor write to the
            // glasses, so a characteristic without the config descriptor fails here.
            if (!gatt.setCharacteristicNotification(characteristic, true) || config == null) {
                return false;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(config);
        }
        if (data != null) {
            characteristic.setValue(data);
            return gatt.writeCharacteristic(characteristic);
        }
        return gatt.readCharacteristic(characteristic);
    }
}
