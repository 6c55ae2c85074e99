// Stand-in for JieLi's OpusOption (their SDK is not served by any registry here): the stream decoder's settings.
package com.jieli.jl_audio_decode.opus.model;

public class OpusOption {
    public boolean hasHead;
    public int sampleRate;
    public int packetSize;
    public int channel;

    public void setHasHead(boolean hasHead) {
        this.hasHead = hasHead;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
