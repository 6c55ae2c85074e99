/*
 * Runnable that defers one call on a GlassesDevice: action 0 connects to a fixed address, and any
 * other action value stops recording with the reason duration_reached.
 */
package app.glasses;

public final class DelayedAction implements Runnable {
    public final int action;
    public final GlassesDevice target;

    public DelayedAction(GlassesDevice target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.target.connect("AA:BB:CC:DD:EE:FF");
                return;
            default:
                this.target.stopRecording("duration_reached");
                return;
        }
    }
}
