package app.glasses;

import util.Texts;

/** Kind 4: the media transfer took too long, so the sync is cancelled. */
public final class DeviceTask implements Runnable {
    public final GlassesDevice device;
    public final int kind;

    public DeviceTask(GlassesDevice device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    public void run() {
        device.cancelSync();
        Texts.sendEvent("hex", "transfer timeout", device, "deviceEvent");
    }
}
