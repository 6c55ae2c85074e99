/*
 * Receives audio and sync callbacks for one GlassesDevice and keeps its recording state in fields
 * on that device. Mic-on resets the byte counter and start time and opens a new PCM file; each
 * chunk adds to the counter and the file; mic-off closes the file and reports the byte rate. The
 * other callbacks relay TWS status and tear down a failed sync.
 */
package app.glasses;

import android.os.SystemClock;
import android.util.Log;

import collections.MapUtils;

import core.NamedValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Objects;

import util.Texts;

public final class GlassesAudioListener {

    /** 所属设备 */
    public final GlassesDevice glasses;

    public GlassesAudioListener(GlassesDevice glasses) {
        this.glasses = glasses;
    }

    // 1 = mic on, 2 = mic off
    public void onVoiceStatus(final int statusCode) {
        // Each mic-on opens a fresh file named from the wall clock. A failure to open it is
        // rethrown unchecked through sneakyThrow.
        if (statusCode == 1) {
            glasses.pcmBytes = 0L;
            glasses.micStartMs = SystemClock.elapsedRealtime();
            File f = new File((File) glasses.pcmDir.value(), "lab_" + System.currentTimeMillis()
                + ".pcm");
            try {
                glasses.pcmStream = new FileOutputStream(f);
            } catch (FileNotFoundException ex) {
                throw sneakyThrow(ex);
            }
            Texts.sendEvent("status", Texts.concat2("glasses mic ON → ", f.getName()), glasses, "audio");
        } else if (statusCode == 2) {
            double sec = (SystemClock.elapsedRealtime() - glasses.micStartMs) / 1000.0;
            // Below 0.2 s the rate is reported as 0, which avoids a huge figure from a tiny
            // duration. For example, 32000 B in 1.0 s gives 32000 B/s and about 16000 Hz, taking 2
            // bytes per 16-bit mono sample.
            int bps = sec > 0.2 ? (int) (glasses.pcmBytes / sec) : 0;
            try {
                if (glasses.pcmStream != null) {
                    glasses.pcmStream.close();
                }
            } catch (Exception ex) {
                Texts.logError("pcm close: ", ex, "GlassesLab");
            }
            glasses.pcmStream = null;
            Texts.sendEvent("status", "glasses mic OFF — " + glasses.pcmBytes + " B in " + String.format("%.1f", sec) + "s = " + bps + " B/s"
                + " (≈" + (bps / 2) + " Hz if 16-bit mono)", glasses, "audio");
        } else {
            Texts.sendEvent("status", Texts.appendInt(statusCode, "voiceStatus="), glasses, "audio");
        }
    }

    public void onPcmChunk(final byte[] pcm) {
        // Bytes are counted even when no file is open, so the mic-off total can exceed what was
        // written. Chunks are forwarded to listeners only in the pcm or wake audio mode.
        glasses.pcmBytes += pcm.length;
        try {
            if (glasses.pcmStream != null) {
                glasses.pcmStream.write(pcm);
            }
        } catch (Exception e) {
            Texts.logError("pcm write: ", e, "GlassesLab");
        }
        if (Objects.equals(glasses.audioMode, "pcm") || Objects.equals(glasses.audioMode, "wake")) {
            NamedValue[] pairs = new NamedValue[]{new NamedValue("bytes", pcm.length), new NamedValue("data", pcm)
            };
            glasses.emit(MapUtils.mapOf(pairs), "pcmChunk");
        }
    }

    public void onTwsStatus(final int status) {
        Log.i("GlassesLab", "tws status=" + status);
        glasses.emit(MapUtils.mapOf(new NamedValue[]{new NamedValue("status", Texts.appendInt(status, "tws status=")), new NamedValue("twsStatus", status)
        }), "audio");
    }

    public void onSyncError(final int type, final int err) {
        glasses.cancelSync();
        Texts.sendEvent("hex", "sync error type=" + type + " err=" + err, glasses, "deviceEvent");
    }

    /**
     * Stops the transfer, drops the WiFi link and clears both sync flags, then emits a last
     * syncProgress at 100% so a progress view can close with the error text.
     */
    public void onWifiFailed(final int errCode) {
        glasses.stopWifiTransfer();
        glasses.disconnectWifi();
        glasses.wifiSyncing = false;
        glasses.syncInProgress = false;
        Texts.sendEvent("hex", Texts.appendInt(errCode, "wifi glassesFail err="), glasses, "deviceEvent");
        glasses.emit(MapUtils.mapOf(new NamedValue[]{new NamedValue("file", Texts.wrapInt(errCode, "sync failed (err=", ")")), new NamedValue("pct", 100), new NamedValue("speedKbps", 0.0)
        }), "syncProgress");
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
