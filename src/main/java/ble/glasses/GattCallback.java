/*
 * Receives the platform's GATT callbacks for one DeviceManager and turns them into connection
 * bookkeeping, broadcast intents and parsed transfer results. Each connection change cancels
 * pending timeouts and queued commands. It then schedules a delayed reconnect, starts service
 * discovery under a 40-second timeout, or resets state; a successful discovery cancels that
 * timeout and posts the notification request and follow-up broadcaster tasks. Characteristic reads
 * and writes become intents, and these and the descriptor and RSSI callbacks call notifyIdle on
 * the broadcaster. Notified values are reassembled into the shared FileTransfer buffer over
 * several frames and dispatched to its FileCallback by the second byte of frames that start with
 * 0xbc.
 */
package ble.glasses;

import app.glasses.FileCallback;
import app.task.TaskRunner;
import callback.ManagerCallback;
import command.CommandQueue;
import command.QueuedCommand;
import profile.GattUuids;
import operation.BleOperation;
import transfer.FileTransfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.internal.auth.TransferIo;
import com.google.android.gms.internal.auth.FrameBytes;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps no field besides the manager: connection flags, counters, handler and timeouts all live on
 * DeviceManager, and transfer progress lives on the FileTransfer reached through the broadcaster's
 * callback.
 */
public final class GattCallback extends BluetoothGattCallback
{
    public final DeviceManager deviceManager;

    public GattCallback(DeviceManager deviceManager)
    {
        this.deviceManager = deviceManager;
    }

    /**
     * Runs for every connection change whatever the status; a non-success status is handled first
     * regardless of newState, and a successful newState other than connected or disconnected gets
     * only the status broadcast and the cancellations below.
     */
    public final void onConnectionStateChange(BluetoothGatt g, int status, int newState)
    {
        Log.i("GLASSES_LOG","onConnectionStateChange-->status = ["+status+"]"+", newState = ["+ newState + "]");

        BleBroadcaster statusBroadcaster = this.deviceManager.broadcaster;
        // The status intent goes out before any branching, so listeners see the raw status and
        // newState even for transitions that are otherwise ignored.
        if (statusBroadcaster != null) {
            Intent flowIntent = new Intent("com.swatchdevice.pro.sdk.ble.BLE_STATUS");
            flowIntent.putExtra("EXTRA_STATUS", status);
            flowIntent.putExtra("EXTRA_BLE_NEW_STATE", newState);
            statusBroadcaster.send(flowIntent);
        }

        final String address = g.getDevice().getAddress();
        BluetoothDevice device=g.getDevice();
        deviceManager.handler.removeCallbacks(deviceManager.connectTimeout); // cancel any timeouts

        deviceManager.handler.removeCallbacks(deviceManager.stateTask); // remove any state updates
        // Empties the process-wide CommandQueue singleton, not only this manager's queue, so
        // commands still waiting from the previous link are dropped on every state change.
        CommandQueue.getInstance().queue.clear();

        // Any non-success status counts as a failure even when newState says connected; the
        // connected and disconnected branches below are reached only with GATT_SUCCESS.
        if(status!=BluetoothGatt.GATT_SUCCESS){
            // Wakes every thread waiting on the manager's lock so none stays blocked on a link
            // that has just failed.
            synchronized (deviceManager.lock) {
                deviceManager.lock.notifyAll();
            }
            deviceManager.connected = false;
            BleBroadcaster broadcaster = deviceManager.broadcaster;
            if(broadcaster!=null){
                broadcaster.onDisconnected(device);
            }

            deviceManager.disconnect(address);
            deviceManager.failureCount.incrementAndGet();
            // Posts ManagerTask action 2, which falls into its default branch and reconnects after
            // 2 seconds only while retryCount is below maxRetries; failureCount is counted
            // separately and does not gate that retry.
            deviceManager.handler.postDelayed(new ManagerTask(deviceManager, 2), 2000);

            return;
        }
        if (newState == BluetoothGatt.STATE_CONNECTED)
        {
            deviceManager.queue.clear(); // clear any remaining state updates

            deviceManager.handler.removeCallbacks(deviceManager.retryTask);
            DeviceManager.scheduleStep(deviceManager, 500); // give it a little time
            // If discoverServices refuses to start, one more attempt follows a 1000 ms step; a
            // second refusal disconnects and returns before the counters are reset, so the link is
            // never marked connected.
            boolean discovery = g.discoverServices();
            if(discovery){
                // run connect timeout
                deviceManager.handler.removeCallbacks(deviceManager.connectTimeout);
                // Arms the 40-second connect timeout that onServicesDiscovered cancels; if
                // discovery never reports back, connectTimeout fires on the manager's handler.
                deviceManager.handler.postDelayed(deviceManager.connectTimeout, 40000);
            }else{
                DeviceManager.scheduleStep(deviceManager, 1000); // give it a little time
                discovery = g.discoverServices();
                Log.i("GLASSES_LOG","-------1---"+discovery);
                if(discovery==false){
                    deviceManager.disconnect(address);
                    return;
                }
                deviceManager.handler.removeCallbacks(deviceManager.connectTimeout);
                deviceManager.handler.postDelayed(deviceManager.connectTimeout, 40000);
            }

            // The counters are reset only once discovery has started, so a link that connects but
            // cannot start discovery keeps its retry history.
            deviceManager.retryCount.getAndSet(0);
            deviceManager.failureCount.getAndSet(0);
            deviceManager.connected = true;
            deviceManager.connecting = false;
            deviceManager.handler.removeCallbacks(deviceManager.retryTask);

            BleBroadcaster broadcaster = deviceManager.broadcaster;

            if(broadcaster!=null){
                device = g.getDevice();
                // The connected intent carries both the BluetoothDevice and its address, and is
                // sent only after discovery has been started.
                Intent intent = new Intent("com.swatchdevice.pro.sdk.ble.gatt_connected");
                intent.putExtra("DEVICE", device);
                intent.putExtra("ADDRESS", device.getAddress());
                broadcaster.send(intent);
            }

        }
        else if (newState == BluetoothGatt.STATE_DISCONNECTED)
        {
            // A clean disconnect wakes lock waiters and resets manager state but, unlike the
            // failure path, schedules no reconnect and leaves failureCount unchanged.
            deviceManager.connected = false;
            synchronized (deviceManager.lock) {
                deviceManager.lock.notifyAll();
            }
            deviceManager.disconnect(address);
            DeviceManager.resetState(deviceManager);

            BleBroadcaster broadcaster = deviceManager.broadcaster;
            if(broadcaster!=null){
                broadcaster.onDisconnected(g.getDevice());
            }

        }

    }

    /**
     * Descriptor reads produce no intent; they only call notifyIdle when a broadcaster is set.
     */
    public final void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int st)
    {
        BleBroadcaster broadcaster = deviceManager.broadcaster;

        if(broadcaster!=null){
            broadcaster.notifyIdle();
        }

    }

    /**
     * Same as descriptor reads: the RSSI value is not forwarded, only notifyIdle is called.
     */
    public final void onReadRemoteRssi(BluetoothGatt g, int r, int st)
    {
        BleBroadcaster broadcaster = deviceManager.broadcaster;

        if(broadcaster!=null){
            broadcaster.notifyIdle();
        }

    }


    /**
     * Forwards the read bytes under the VALUE key together with address, characteristic UUID and
     * GATT status; with no broadcaster nothing is sent and notifyIdle is not called.
     */
    public final void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
    {
        BleBroadcaster broadcaster = deviceManager.broadcaster;
        if (broadcaster != null)
        {
            String address = g.getDevice().getAddress();
            String uuid = c.getUuid().toString();
            byte[] value = c.getValue();
            Intent intent = new Intent("com.swatchdevice.pro.sdk.ble.characteristic_read");
            intent.putExtra("ADDRESS", address);
            intent.putExtra("CHARACTER_UUID", uuid);
            intent.putExtra("STATUS", status);
            intent.putExtra("VALUE", value);
            broadcaster.send(intent);
            broadcaster.notifyIdle();
        }
    }


    /**
     * Write results put the bytes under the DATA key, where reads and notifications use VALUE, so
     * listeners must read the matching key.
     */
    public final void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
    {
        Log.i("GLASSES_LOG","a->w："+ FrameBytes.toHex(c.getValue()));
        BleBroadcaster broadcaster = this.deviceManager.broadcaster;
        if (broadcaster != null) {
            String address = g.getDevice().getAddress();
            String uuid = c.getUuid().toString();
            byte[] value = c.getValue();
            Intent intent = new Intent("com.swatchdevice.pro.characteristic_write_qc");
            intent.putExtra("ADDRESS", address);
            intent.putExtra("CHARACTER_UUID", uuid);
            intent.putExtra("STATUS", status);
            intent.putExtra("DATA", value);
            broadcaster.send(intent);
            broadcaster.notifyIdle();
        }
    }

    /**
     * Broadcasts each notified value first, then, when the broadcaster has a ManagerCallback,
     * feeds the bytes to the FileTransfer state machine. Header frames begin a stream; other
     * frames are appended to whichever stream is still incomplete, checked in the order file
     * names, temperatures, single temperature, file listing, and only then are command replies
     * matched.
     */
    public final void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c)
    {

        Log.i("GLASSES_LOG","w->a："+ FrameBytes.toHex(c.getValue()));
        BleBroadcaster broadcaster = this.deviceManager.broadcaster;

        if (broadcaster != null) {
            String address = g.getDevice().getAddress();
            String uuid = c.getUuid().toString();
            byte[] data = c.getValue();

            Intent intent = new Intent("com.swatchdevice.pro.characteristic_changed_qc");
            intent.putExtra("ADDRESS", address);
            intent.putExtra("CHARACTER_UUID", uuid);
            intent.putExtra("VALUE", data);
            broadcaster.send(intent);

            ManagerCallback cb = broadcaster.callback;
            if(cb!=null) {

                // The transfer is cast to FileTransfer; its buffer, totalCount and receivedCount
                // are shared by all four reassembly streams below, so each header frame replaces
                // whatever buffer another stream was filling.
                FileTransfer tr = (FileTransfer)cb.transfer;
                // A null or empty value stops here, after the intent has already been broadcast.
                if (data == null || data.length == 0) {
                    return;
                }

                // Masking with 0xff turns the signed byte into 0..255; without it a first byte of
                // 0xbc reads as -68 and would never equal 0xbc.
                final int b = 0xff & data[0];
                // Only 0xbc frames need a second byte, since every later data[1] read sits behind
                // a b == 0xbc test that short-circuits for other first bytes.
                if (b == 0xbc && data.length < 2) {
                    return;
                }
                FileCallback callback = tr.callback;
                ArrayList items = tr.items;
                // File-name header: readTotalCount takes the total from offset 2 and the payload
                // starts at offset 6. A 20-byte header announcing 40 copies 14 bytes; two 20-byte
                // continuations then add 20 and only 6, reaching 40 and finishing.
                if (b == 0xbc && data[1] == 0x35) {
                    //获取总长度
                    tr.totalCount = readTotalCount(data);
                    // A total of 0, which includes any header shorter than 6 bytes, skips
                    // allocation and leaves the previous buffer and finished flag as they were.
                    if (tr.totalCount > 0) {
                        tr.buffer = new byte[tr.totalCount];
                        tr.receivedCount = appendChunk(data, 6, tr.buffer, 0);
                        tr.plateReceivedFinished = tr.receivedCount >= tr.totalCount;
                        Log.i("FileHandle", "onReceivedData.. mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount
                                + ", mPlateReceivedFinished: " + tr.plateReceivedFinished);
                        if (tr.plateReceivedFinished) {
                            Log.i("FileHandle", "onReceiver All Temperature data: " + FrameBytes.toHex(tr.buffer));
                            // A completed buffer of two bytes or fewer is reported as an empty
                            // list instead of being parsed.
                            if (tr.buffer.length > 2) {
                                callback.onFiles(TransferIo.fileNames(tr.buffer));
                            } else {
                                callback.onFiles(new ArrayList<>());
                            }
                        }
                    }

                } else if (tr.plateReceivedFinished == false) {
                    try {
                        // appendChunk returns 0 for a null or full buffer, so surplus frames add
                        // nothing; the try block stops an exception from fileNames or the callback
                        // leaving this GATT callback, and only prints it.
                        tr.receivedCount += appendChunk(data, 0, tr.buffer, tr.receivedCount);
                        tr.plateReceivedFinished = tr.receivedCount >= tr.totalCount;

                        if (tr.plateReceivedFinished) {
                            if (tr.buffer.length > 2) {
                                callback.onFiles(TransferIo.fileNames(tr.buffer));
                            } else {
                                callback.onFiles(new ArrayList<>());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // 0x54 reports a send result: a third byte of 0 calls onFileSent, while a
                    // missing third byte or any other value cancels the transfer and queues
                    // command 0x33 under tr.sequence.
                    if (b == 0xbc && data[1] == 0x54) {
                        if (data.length < 3 || data[2] != 0) {
                            try {
                                tr.cancel();
                                // throw null raises a NullPointerException that the catch below
                                // takes, so the logging and queued 0x33 command follow the cancel,
                                // and also run if cancel itself throws.
                                throw null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i("FileHandle", "文件发送异常: " + e.getMessage());
                                Log.i("FileHandle", "向手环发送数据完毕, 包序: 0");
                                CommandQueue.getInstance().add(new QueuedCommand(tr.sequence, FileTransfer.buildCommand(0x33, null)));
                            }
                        } else {
                            callback.onFileSent();
                            return;
                        }
                    } else if (b == 0xbc && data[1] == 0x25) {
                        //获取总长度
                        tr.totalCount = readTotalCount(data);
                        // Temperature header: same layout and zero-total rule as the 0x35 header,
                        // but completion is tracked in temperatureReceivedFinished and reported
                        // through onTemperatures, with null for a buffer of two bytes or fewer.
                        if (tr.totalCount > 0) {
                            tr.buffer = new byte[tr.totalCount];
                            tr.receivedCount = appendChunk(data, 6, tr.buffer, 0);
                            tr.temperatureReceivedFinished = tr.receivedCount >= tr.totalCount;
                            Log.i("FileHandle", "onReceivedData.. mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount
                                    + ", mTemperatureReceivedFinished: " + tr.temperatureReceivedFinished);
                            if (tr.temperatureReceivedFinished) {
                                Log.i("FileHandle", "onReceiver All Temperature data: " + FrameBytes.toHex(tr.buffer));
                                if (tr.buffer.length > 2) {
                                    callback.onTemperatures(TransferIo.temperatures(tr.buffer));
                                } else {
                                    callback.onTemperatures(null);
                                }
                            }
                        }
                    } else {
                        // Temperature continuation; unlike the header path, a finished buffer of
                        // two bytes or fewer triggers no callback here.
                        if (tr.temperatureReceivedFinished == false) {
                            tr.receivedCount += appendChunk(data, 0, tr.buffer, tr.receivedCount);

                            tr.temperatureReceivedFinished = tr.receivedCount >= tr.totalCount;
                            Log.i("FileHandle", "onReceivedData.. mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount
                                    + ", mTemperatureReceivedFinished: " + tr.temperatureReceivedFinished);
                            if (tr.temperatureReceivedFinished) {
                                Log.i("FileHandle", "onReceiver All Temperature data: " + FrameBytes.toHex(tr.buffer));
                                if (tr.buffer.length > 2) {
                                    Log.i("FileHandle", "mCallback: " + callback + ", class: " + callback.getClass());
                                    callback.onTemperatures(TransferIo.temperatures(tr.buffer));
                                }
                            }
                        } else if (b == 0xbc && data[1] == 0x26) {

                            // 0x26 header for a single temperature reading, decoded by
                            // TransferIo.temperature into onTemperatureOnce; same offsets and
                            // zero-total rule as the other headers.
                            tr.totalCount = readTotalCount(data);
                            if (tr.totalCount > 0) {
                                tr.buffer = new byte[tr.totalCount];
                                tr.receivedCount = appendChunk(data, 6, tr.buffer, 0);
                                tr.temperatureOnceReceivedFinished = tr.receivedCount >= tr.totalCount;

                                Log.i("FileHandle", "onReceivedData.. mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount
                                        + ", mTemperatureOnceReceivedFinished: " + tr.temperatureOnceReceivedFinished);
                                if (tr.temperatureOnceReceivedFinished) {
                                    Log.i("FileHandle", "onReceiver All Temperature once data: " + FrameBytes.toHex(tr.buffer));
                                    if (tr.buffer.length > 2) {
                                        Log.i("FileHandle", "mCallback: " + callback + ", class: " + callback.getClass());
                                        callback.onTemperatureOnce(TransferIo.temperature(tr.buffer));
                                    } else {
                                        callback.onTemperatureOnce(null);
                                    }
                                }
                            }
                        } else {
                            // Continuation for the single reading, appended only while
                            // temperatureOnceReceivedFinished is false; a short finished buffer
                            // again triggers no callback.
                            if (tr.temperatureOnceReceivedFinished == false) {
                                tr.receivedCount += appendChunk(data, 0, tr.buffer, tr.receivedCount);

                                tr.temperatureOnceReceivedFinished = tr.receivedCount >= tr.totalCount;
                                Log.i("FileHandle", "onReceivedData.. mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount
                                        + ", mTemperatureOnceReceivedFinished: " + tr.temperatureOnceReceivedFinished);
                                if (tr.temperatureOnceReceivedFinished) {
                                    Log.i("FileHandle", "onReceiver All Temperature once data: " + FrameBytes.toHex(tr.buffer));
                                    if (tr.buffer.length > 2) {
                                        Log.i("FileHandle", "mCallback: " + callback + ", class: " + callback.getClass());
                                        callback.onTemperatureOnce(TransferIo.temperature(tr.buffer));
                                    }
                                }
                            } else {
                                // File-listing header. Its flag runs the other way: receiving
                                // stays true while bytes are still owed, instead of a finished
                                // flag turning true.
                                if (b == 0xbc && data[1] == 0x30) {

                                    tr.totalCount = readTotalCount(data);
                                    // A header under 6 bytes stops here with receiving false;
                                    // without this test its total would read as 0 and fall through
                                    // to an empty completion.
                                    if (data.length < 6 || tr.totalCount < 0) {
                                        tr.receiving = false;
                                        return;
                                    }
                                    // A total of 0 from a full header is accepted: the buffer is
                                    // empty, appendChunk copies nothing, receiving becomes 0 < 0,
                                    // which is false, and onReceiveComplete runs at once with an
                                    // empty buffer before onItems.
                                    tr.buffer = new byte[tr.totalCount];
                                    tr.receivedCount = appendChunk(data, 6, tr.buffer, 0);

                                    tr.receiving = tr.receivedCount < tr.totalCount;

                                    Log.i("FileHandle", "文件：-> 1mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount + ", mReceiving: " + tr.receiving);

                                    if (tr.receiving == false) {
                                        Log.i("FileHandle", "文件：->2" + "->" + FrameBytes.toHex(tr.buffer));
                                        FileTransfer.onReceiveComplete(tr, tr.buffer);
                                        // onReceiveComplete gets the assembled buffer first;
                                        // onItems then receives the list object that was read from
                                        // tr.items before this frame was parsed.
                                        callback.onItems(items);
                                    }

                                } else {
                                    // Listing continuation, appended raw from offset 0 while
                                    // receiving is true, until receivedCount reaches totalCount.
                                    if (tr.receiving) {
                                        tr.receivedCount += appendChunk(data, 0, tr.buffer, tr.receivedCount);

                                        tr.receiving = tr.receivedCount < tr.totalCount;

                                        Log.i("FileHandle", "文件：->3 mTotalCount: " + tr.totalCount + ", mReceivedCount: " + tr.receivedCount + ", mReceiving: " + tr.receiving);

                                        if (tr.receiving == false) {
                                            Log.i("FileHandle", "文件：->4 ->" + FrameBytes.toHex(tr.buffer));
                                            FileTransfer.onReceiveComplete(tr, tr.buffer);
                                            callback.onItems(items);
                                        }

                                    } else {
                                        // With no stream unfinished, frames are matched as single
                                        // command replies by their second byte; a 0xbc frame with
                                        // an unlisted second byte, or any frame not starting with
                                        // 0xbc, is ignored.
                                        if (b == 0xbc && data[1] == 0x31) {
                                            Log.i("FileHandle", "初始化完成，开始向手环发送实际文件");

                                            // 0x31 only cancels the transfer; unlike the 0x32 and
                                            // failed 0x54 replies, no command is queued.
                                            tr.cancel();

                                        } else {
                                            // 0x32 cancels and queues command 0x33 under
                                            // tr.sequence, the same recovery as a failed 0x54
                                            // reply.
                                            if (b == 0xbc && data[1] == 0x32) {

                                                try {
                                                    tr.cancel();
                                                    throw null;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.i("FileHandle", "文件发送异常: " + e.getMessage());
                                                    Log.i("FileHandle", "向手环发送数据完毕, 包序: 0");
                                                    CommandQueue.getInstance().add(new QueuedCommand(tr.sequence, FileTransfer.buildCommand(0x33, null)));
                                                }

                                            } else {
                                                // 0x33 ends the exchange through onComplete.
                                                if (b == 0xbc && data[1] == 0x33) {

                                                    Log.i("FileHandle", "===============回调 onComplete");
                                                    callback.onComplete();

                                                } else {
                                                    // 0x36 passes a positive seventh byte to onStatus.
                                                    // data[6] is a signed byte, so 0, any value from
                                                    // 0x80 up (0x90 reads as -112), or a frame shorter
                                                    // than 7 bytes cancels instead, with no command
                                                    // queued.
                                                    if (b == 0xbc && data[1] == 0x36) {
                                                        Log.i("FileHandle", "初始化完成，开始向手环发送实际文件");
                                                        if (data.length > 6 && data[6] > 0) {
                                                            callback.onStatus(data[6]);
                                                        } else {
                                                            try {
                                                                tr.cancel();
                                                                throw null;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Log.i("FileHandle", "文件发送异常: " + e.getMessage());
                                                            }
                                                        }

                                                    } else {
                                                        // 0x37 calls cancel twice, once before throw null
                                                        // and again in the catch, then queues command 0x38
                                                        // under tr.sequence.
                                                        if (b == 0xbc && data[1] == 0x37) {
                                                            try {
                                                                tr.cancel();
                                                                throw null;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Log.i("FileHandle", "文件发送异常: " + e.getMessage());
                                                                Log.i("FileHandle", "向手环发送数据完毕, 包序: 0");
                                                                tr.cancel();
                                                                CommandQueue.getInstance().add(new QueuedCommand(tr.sequence, FileTransfer.buildCommand(0x38, null)));
                                                            }
                                                        } else if (b == 0xbc && data[1] == 0x38) {
                                                            // 0x38 reply: a positive seventh byte is reported as
                                                            // the fixed status 666, not as the byte itself;
                                                            // otherwise onComplete is called.
                                                            if (data.length > 6 && data[6] > 0) {
                                                                callback.onStatus(666);
                                                            } else {
                                                                callback.onComplete();
                                                            }
                                                        } else if (b == 0xbc && data[1] == 0x39) {
                                                            // 0x39 reply: a positive seventh byte goes to
                                                            // onCode; a missing, zero or high-bit byte goes to
                                                            // onEmpty.
                                                            if (data.length > 6 && data[6] > 0) {
                                                                callback.onCode(data[6]);
                                                            } else {
                                                                callback.onEmpty();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Gives the length announced by a header frame: the unsigned 16-bit value at offset 2 when the
     * full 6-byte header is present, else 0, which the 0x35, 0x25 and 0x26 branches treat as
     * nothing to receive.
     */
    private static int readTotalCount(byte[] data)
    {
        return data.length >= 6 ? FrameBytes.uint16At(2, data) : 0;
    }

    /**
     * Copies data from offset into buffer at position and returns the count, clipped to the space
     * left, so an oversized frame cannot write past the announced total. For example, 20 bytes
     * from offset 6 into a 10-byte buffer at position 4 copies 6. It returns 0 without copying for
     * a null buffer, a negative position, an offset at or past the end of data, or a full buffer.
     */
    private static int appendChunk(byte[] data, int offset, byte[] buffer, int position)
    {
        if (buffer == null || position < 0 || offset >= data.length || position >= buffer.length) {
            return 0;
        }
        int length = Math.min(data.length - offset, buffer.length - position);
        System.arraycopy(data, offset, buffer, position, length);
        return length;
    }

    /**
     * notifyIdle runs for every descriptor write, success or not, before the filters below; a
     * write that passes them calls notifyIdle a second time after the notification intent.
     */
    public final void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
    {
        BleBroadcaster broadcaster = deviceManager.broadcaster;

        if(broadcaster!=null){
            broadcaster.notifyIdle();
        }

        // only a successful write of the client config descriptor enabling notifications is reported
        if (status != BluetoothGatt.GATT_SUCCESS)
        {

            return;

        }

        final UUID uuid = d.getUuid();
        if (uuid.compareTo(GattUuids.CLIENT_CONFIG) != 0)
        {

            return;

        }

        final byte[] value = d.getValue();
        // The value must be exactly {0x01, 0x00}, the standard client-configuration value that
        // enables notifications; {0x02, 0x00} for indications or {0x00, 0x00} for disabling sends
        // no intent.
        if(value==null|| value.length!=2){

            return;
        }
        final int first = value[1];
        if(first!=0){

            return;
        }
        final int second = value[0];
        boolean enabled= second == 1;
        if(enabled){
            broadcaster = deviceManager.broadcaster;

            if(broadcaster!=null){
                Intent intent = new Intent("com.swatchdevice.pro.sdk.ble.characteristic_notification_qc");
                broadcaster.send(intent);
                broadcaster.notifyIdle();
            }
        }
    }


    /**
     * Only logs the negotiated MTU; nothing here stores it.
     */
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.i("GLASSES_LOG",""+mtu);
    }

    /**
     * Cancels the 40-second timeout armed in onConnectionStateChange first, so a failed discovery
     * disconnects at once instead of waiting for that timeout.
     */
    public final void onServicesDiscovered(final BluetoothGatt g, int status)
    {

        final String address = g.getDevice().getAddress();
        deviceManager.handler.removeCallbacks(deviceManager.connectTimeout); // cancel any timeouts
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            deviceManager.disconnect(address);
            return;
        }

        for (BluetoothGattService service : g.getServices())
        {
            Log.i("GLASSES_LOG","servicesUUID:"+service.getUuid().toString());
        }
        // busy is cleared only on successful discovery.
        deviceManager.busy = false;

        BleBroadcaster broadcaster = deviceManager.broadcaster;
        if(broadcaster!=null){
            Log.e("DeviceOperateManager", "---------bleServiceDiscovered address");
            // Runs only with a broadcaster. It re-arms the broadcaster's discoveryTimeout for 4 s
            // and requests notifications on the notify characteristic. It then posts
            // BroadcasterTask action 1 at 500 ms, TaskRunner at 1000 ms, and syncTask at both 2000
            // and 2500 ms, so syncTask runs twice because the handler keeps both postings.
            Handler handler = broadcaster.handler;
            BroadcasterTask timeout = broadcaster.discoveryTimeout;
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 4000);
            BleOperation request = new BleOperation(GattUuids.SERVICE, GattUuids.NOTIFY_CHARACTERISTIC, new ManagerCallback(1, broadcaster));
            request.enableNotify = true;
            BleBroadcaster.bleManager.execute(request);
            handler.postDelayed(new BroadcasterTask(broadcaster, 1), 500);
            BroadcasterTask syncTask = broadcaster.syncTask;
            handler.postDelayed(syncTask, 2000);
            handler.postDelayed(syncTask, 2500);
            handler.postDelayed(new TaskRunner(broadcaster, address, 5, false), 1000);
        }


    }
}
