/*
 * Drains the controller's audio queue into the Opus decoder until an empty frame arrives. The
 * finally block releases decoderDone on every exit, including an interrupt, so stopDecoding's
 * two-second wait ends.
 */
package app.glasses;

import app.wifi.WifiP2pController;

/** Kind 3: the Opus consumer, decoding queued frames until the empty end marker. */
public final class WorkerTask implements Runnable {
    public final int kind;
    public final Object owner;

    public WorkerTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        WifiP2pController controller = (WifiP2pController) owner;
        try {
            for (byte[] frame; (frame = controller.audioQueue.take()).length > 0; ) {
                controller.opusManager.writeAudioStream(frame);
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so the thread's owner can still see it.
            Thread.currentThread().interrupt();
        } finally {
            controller.decoderDone.release();
        }
    }
}
