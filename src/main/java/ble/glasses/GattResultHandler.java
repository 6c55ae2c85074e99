/*
 * Decides what follows the result of a connection attempt for a DeviceManager. A found device gets
 * retryTask posted after 200 ms, while a null device or a failure clears busy, counts one more
 * retry and calls retry(). Both branches of each type switch run identical steps, so type does not
 * change the outcome.
 */
package ble.glasses;

import android.bluetooth.BluetoothDevice;

public final class GattResultHandler
{

    public final int type;

    public final DeviceManager deviceManager;

    public GattResultHandler(DeviceManager deviceManager, int type)
    {
        this.type = type;
        this.deviceManager = deviceManager;
    }

    public final void handleConnected(BluetoothDevice device)
    {
        switch (this.type)
        {
            case 0:
                // A counter already at maxRetries is reset to 0 first, starting a fresh round;
                // with maxRetries 3 and retryCount 3, a null device leaves retryCount at 1.
                if(deviceManager.retryCount.get()>=deviceManager.maxRetries){
                    deviceManager.retryCount.getAndSet(0);
                }

                if(device!=null){
                    deviceManager.handler.postDelayed(deviceManager.retryTask, 200);
                }else{
                    deviceManager.busy=false;
                    deviceManager.retryCount.incrementAndGet();
                    deviceManager.retry();
                }

                break;

            default:

                if(deviceManager.retryCount.get()>=deviceManager.maxRetries){
                    deviceManager.retryCount.getAndSet(0);
                }

                if(device!=null){
                    deviceManager.handler.postDelayed(deviceManager.retryTask, 200);
                }else{
                    deviceManager.busy=false;
                    deviceManager.retryCount.incrementAndGet();
                    deviceManager.retry();
                }

                break;
        }
    }

    /**
     * No reset happens here, unlike handleConnected, so retryCount can climb past maxRetries.
     */
    public final void handleFailure()
    {
        switch (this.type)
        {
            case 0:
                deviceManager.busy=false;
                deviceManager.retryCount.incrementAndGet();
                deviceManager.retry();

            break;

            default:
                deviceManager.busy=false;
                deviceManager.retryCount.incrementAndGet();
                deviceManager.retry();
            break;
        }
    }
}
