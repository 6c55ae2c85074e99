package app.ble;

import app.protocol.Packet;

import com.google.android.gms.internal.auth.FrameBytes;

/** Receives the packets that CommandManager dispatches. */
public abstract class PacketListener {

    public abstract void dispatch(int event, FrameBytes packet);

    public abstract void handlePacket(int type, Packet pkt);
}
