/*
 * Lets a scanner report a BLE scan's start, found devices, batches and failure to one listener,
 * ending with reportDone.
 */
package scan;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/** Receives what a BLE scan reports. */
public interface BleScanListener {
    void onStart();

    void onDeviceFound(BluetoothDevice device, int rssi);

    void onBatchResults(List list);

    void onScanFailed(int code);

    void reportDone();
}
