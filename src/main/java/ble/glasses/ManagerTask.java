/*
 * A Runnable for the manager's handler that runs one of three actions. Action 0 disconnects the
 * stored address. Action 1 treats a missing system callback as a dropped link and broadcasts
 * BLE_NO_CALLBACK. Any other value attempts a bounded reconnect.
 */
package ble.glasses;

import android.content.Intent;
import android.util.Log;

public final class ManagerTask implements Runnable
{
    public final int action;
    public final DeviceManager deviceManager;

    public ManagerTask(DeviceManager deviceManager, int action)
    {
        this.action = action;
        this.deviceManager = deviceManager;
    }

    public final void run()
    {

        switch (this.action)
        {
            case 0:
                deviceManager.disconnect(deviceManager.address);

                break;

            case 1:
                deviceManager.connected = false;
                deviceManager.busy=false;
                Log.i("GLASSES_LOG","没有收到系统回调，直接断开");
                deviceManager.disconnect(deviceManager.address);
                BleBroadcaster broadcaster = deviceManager.broadcaster;
                if (broadcaster != null) {
                    Intent flowIntent = new Intent("com.swatchdevice.pro.sdk.ble.BLE_NO_CALLBACK");
                    broadcaster.send(flowIntent);
                }

                break;
            default:

                // The counter is incremented before connect, so with maxRetries 3 the task
                // reconnects on its first three runs and on the fourth only clears busy and logs.
                if(deviceManager.retryCount.get()<deviceManager.maxRetries){
                    deviceManager.retryCount.incrementAndGet();
                    Log.i("GLASSES_LOG","正在重连,重连次数："+deviceManager.retryCount.get());
                    deviceManager.connect(deviceManager.address);
                }else{
                    deviceManager.busy=false;
                    Log.i("GLASSES_LOG","超出了重连次数:"+deviceManager.retryCount.get());
                }

                break;
        }

    }
}
