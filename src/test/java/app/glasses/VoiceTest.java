/*
 * Drives GlassesDevice's microphone handling through GlassesRig, which feeds it notification
 * packets and records the events it emits by name. A voice status packet opens a PCM file, and
 * Opus packets are decoded to 16 kHz mono PCM that is written to that file and forwarded as
 * pcmChunk events. A later status packet, the 3 s deadline or a recording's maximum length closes
 * the session, and each close posts a status line with the byte count, seconds and byte rate.
 */
package app.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.ble.CommandManager;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    final GlassesRig rig = new GlassesRig().connect();
    final GlassesDevice g = rig.plugin;

    List<Map<String, Object>> audio() {
        return rig.events("audio");
    }

    String status(int i) {
        return (String) audio().get(i).get("status");
    }

    File file() {
        // The ON status ends with an arrow and the file name; that name resolved in pcmDir is the
        // recording.
        return new File((File) g.pcmDir.value(), status(0).substring(status(0).indexOf("→ ") + 2));
    }

    // (a) frames 120 ms apart (empty ones between) keep the 3 s deadline off; all 25 reach file and Flutter
    @Test
    public void speechOfOpusFramesIsDecodedRecordedAndForwarded() throws Exception {
        g.audioMode = "pcm";
        // A fixed 16 kbit/s rate makes every 20 ms frame exactly 40 bytes (16000 / 8 × 0.02),
        // which the assertion and the packet length depend on.
        OpusEncoder enc = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        enc.setBitrate(16000);
        enc.setUseVBR(false);
        // 320 samples is one 20 ms frame at 16 kHz, which decodes to 640 bytes of 16-bit PCM.
        short[] pcm = new short[320];
        byte[] out = new byte[200];
        // This packet switches the mic on, as the first status shows; the same packet with 12 in
        // place of 3 switches it off.
        rig.send(0xBC, 72, 2, 0, 0, 0, 3, 1);
        assertTrue(status(0).startsWith("glasses mic ON → lab_"));
        for (int f = 0; f < 25; f++) {
            for (int i = 0; i < 320; i++) {
                // A 440 Hz tone at amplitude 8000, continuous across frames because the sample
                // index keeps running.
                pcm[i] = (short) (8000 * Math.sin((f * 320 + i) * 2 * Math.PI * 440 / 16000));
            }
            assertEquals(40, enc.encode(pcm, 0, 320, out, 0, out.length));
            // The packet is two lead bytes, the payload length 40, three zero bytes, then the Opus
            // frame starting at index 6.
            int[] p = new int[46];
            p[0] = 0xBC;
            p[1] = 89;
            p[2] = 40;
            for (int i = 0; i < 40; i++) {
                p[6 + i] = out[i];
            }
            rig.send(p);
            rig.send(0xBC, 89, 0, 0, 0, 0);
            rig.idle(120);
        }
        // 25 frames at 120 ms add up to 3000 ms of idling, yet only the ON status exists.
        assertEquals(1, audio().size());
        rig.send(0xBC, 72, 2, 0, 0, 0, 12, 1);
        // 25 frames × 640 bytes = 16000 bytes in the file.
        assertEquals(25 * 640, file().length());
        // 16000 B over the 3.0 s since ON is 5333.3, shown rounded down as 5333 B/s.
        assertTrue(status(1), status(1).startsWith("glasses mic OFF — 16000 B in 3.0s = 5333 B/s"));
        assertTrue(rig.await(() -> rig.events("pcmChunk").size() == 25));
        assertEquals(640, rig.events("pcmChunk").get(24).get("bytes"));
        assertEquals(640, ((byte[]) rig.events("pcmChunk").get(0).get("data")).length);
        // After the stop, the last write to the glasses is command 72 with bytes 2 and 3.
        byte[] ack = CommandManager.buildCommand(72, new byte[]{2, 3});
        assertTrue(rig.await(() -> Arrays.equals(ack, shadowOf(rig.gatt).getLatestWrittenBytes())));
    }

    // (b) a recording with a maximum length stops itself then, not before
    @Test
    public void recordingStopsAtItsMaximumLength() {
        g.startRecording(1000);
        // At 999 ms nothing has stopped; the stop falls exactly on 1000 ms.
        rig.idle(999);
        assertTrue(rig.events("recordingStopped").isEmpty());
        rig.idle(1);
        assertEquals("duration_reached", rig.events("recordingStopped").get(0).get("reason"));
        assertTrue(status(1).startsWith("glasses mic OFF — 0 B in 1.0s = 0 B/s"));
    }

    // (c) a speech whose audio never starts is ended by the 3 s deadline; a later Opus packet is dropped
    @Test
    public void speechWithoutAudioEndsAfterThreeSecondsAndLaterAudioIsDropped() {
        rig.send(0xBC, 72, 2, 0, 0, 0, 3, 1);
        rig.idle(2999);
        assertEquals(1, audio().size());
        rig.idle(1);
        assertTrue(status(1).startsWith("glasses mic OFF — 0 B in 3.0s"));
        // After the deadline, a late Opus packet adds no channel call and leaves no transfer or
        // queued audio.
        int calls = rig.channel.calls.size();
        rig.send(0xBC, 89, 4, 0, 0, 0, 0x0E, 0x21, 7, 9);
        assertEquals(calls, rig.channel.calls.size());
        assertFalse(g.transferActive);
        assertTrue(g.wifiP2p.audioQueue.isEmpty());
    }

    // (d) tws status; a rate over 0.2 s or less is 0; chunks with no open file are counted, not written
    @Test
    public void twsStatusRateRuleAndChunksWithoutFile() {
        g.audioListener.onTwsStatus(3);
        assertEquals(3, audio().get(0).get("twsStatus"));
        assertEquals("tws status=3", status(0));
        g.audioListener.onVoiceStatus(1);
        g.audioListener.onPcmChunk(new byte[640]);
        rig.idle(200);
        g.audioListener.onVoiceStatus(2);
        // Without that rule, 640 B in 0.2 s would read 3200 B/s.
        assertTrue(status(2), status(2).startsWith("glasses mic OFF — 640 B in 0.2s = 0 B/s"));
        g.audioListener.onPcmChunk(new byte[100]);
        // The 100-byte chunk after OFF still counts toward pcmBytes (640 + 100 = 740), but the
        // file keeps 640 bytes.
        assertEquals(740, g.pcmBytes);
        File f = new File((File) g.pcmDir.value(), status(1).substring(status(1).indexOf("→ ") + 2));
        assertEquals(640, f.length());
        assertTrue(rig.events("pcmChunk").isEmpty());
    }
}
