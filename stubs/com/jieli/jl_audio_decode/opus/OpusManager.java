// Stand-in for JieLi's OpusManager (their SDK is not served by any registry here): a stream of headerless Opus packets of a fixed size decoded by concentus into 16-bit PCM.
package com.jieli.jl_audio_decode.opus;

import com.jieli.jl_audio_decode.opus.model.OpusOption;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class OpusManager {
    private OpusDecoder decoder;
    private OpusOption option;
    private DecodeCallback callback;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Receives each decoded chunk of PCM. */
    public interface DecodeCallback {
        void onPcm(byte[] pcm);
    }

    public synchronized void startDecodeStream(OpusOption option, DecodeCallback callback) {
        try {
            decoder = new OpusDecoder(option.sampleRate, option.channel);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
        this.option = option;
        this.callback = callback;
        pending.reset();
    }

    /** Takes stream bytes and decodes every whole packet of packetSize bytes. */
    public synchronized void writeAudioStream(byte[] data) {
        if (decoder == null) {
            return;
        }
        pending.write(data, 0, data.length);
        byte[] bytes = pending.toByteArray();
        int at = 0;
        // 120 ms is the longest Opus frame.
        byte[] pcm = new byte[option.sampleRate * 120 / 1000 * option.channel * 2];
        for (; at + option.packetSize <= bytes.length; at += option.packetSize) {
            try {
                int samples = decoder.decode(bytes, at, option.packetSize, pcm, 0, pcm.length / 2 / option.channel, false);
                callback.onPcm(Arrays.copyOf(pcm, samples * option.channel * 2));
            } catch (OpusException e) {
                // A corrupt packet is dropped; the stream goes on with the next one.
            }
        }
        pending.reset();
        pending.write(bytes, at, bytes.length - at);
    }

    public synchronized void stopDecodeStream() {
        decoder = null;
        pending.reset();
    }
}
