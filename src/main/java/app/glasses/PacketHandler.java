/*
 * Parses incoming BLE packets in one of two ways, chosen by kind. With kind 0 the owner is a
 * GlassesDevice: the status byte at offset 6 becomes a labelled device event, a battery or
 * wear-state event, or the start of a media transfer over Wi-Fi P2P. With any other kind the owner
 * is a WifiP2pController: the same offset selects speech start and stop (Opus decoding plus
 * timeouts), receipt of the peer's IPv4 address, or an error code. dispatch only forwards to
 * handlePacket.
 */
package app.glasses;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import app.ble.CommandManager;
import app.ble.PacketListener;
import app.checks.NullCheck;
import app.collections.ByteArrayUtils;
import collections.MapUtils;
import core.NamedValue;
import util.Texts;
import app.protocol.Packet;
import command.CommandQueue;
import command.QueuedCommand;
import app.util.ByteUtils;
import app.wifi.TimeoutTask;
import app.wifi.WifiConnector;
import app.wifi.WifiP2pController;

import com.google.android.gms.internal.auth.FrameBytes;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OpusOption;

import java.util.Arrays;

// Parses incoming packets for the glasses device (kind 0) or for the Wi-Fi P2P controller (any other kind).
public final class PacketHandler extends PacketListener {

    /**
     * Selects the parsing branch. The owner's runtime type must match it, GlassesDevice for 0 and
     * WifiP2pController otherwise, because each branch casts owner without a check.
     */
    public final int kind;
    public final Object owner;

    public PacketHandler(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void dispatch(int event, FrameBytes packet) {
        switch (kind) {
            case 0: handlePacket(event, (Packet) packet); return;
            default: handlePacket(event, (Packet) packet); return;
        }
    }

    @Override
    public final void handlePacket(int type, Packet pkt) {
        switch (kind) {
            case 0:
                try {
                    byte[] data = pkt.data;
                    if (data == null) return;
                    // A frame shorter than 7 bytes has no status byte at offset 6, so it is
                    // emitted whole as hex under "deviceEvent".
                    if (data.length < 7) {
                        GlassesDevice device = (GlassesDevice) owner;
                        String hex = GlassesDevice.toHex(device, data);
                        device.emit(MapUtils.mapOf(new NamedValue("hex", hex)), "deviceEvent");
                        return;
                    }

                    String hex;
                    byte status = data[6];
                    // Most cases only set a label and fall through to the shared "deviceEvent"
                    // emit at the end. Cases 0x02, 0x05 and 0x09 emit their own event and return
                    // early.
                    switch (status) {
                        case 0x01: {
                            Byte photos = ByteArrayUtils.getOrNull(7, data);
                            // When getOrNull yields null the count falls back to 0. The byte at
                            // index 8 is not read.
                            byte photoCount = photos != null ? photos.byteValue() : 0;
                            Byte videos = ByteArrayUtils.getOrNull(9, data);
                            byte videoCount = videos != null ? videos.byteValue() : 0;
                            GlassesDevice device = (GlassesDevice) owner;
                            device.updateMediaCounts(photoCount, videoCount, 0);
                            hex = "photoStored photos=" + photoCount + " videos=" + videoCount;
                        } break;
                        case 0x02: {
                            GlassesDevice device = (GlassesDevice) owner;
                            String photoTaken = "aiPhotoTaken " + GlassesDevice.toHex(device, data);
                            device.emit(MapUtils.mapOf(new NamedValue("hex", photoTaken)), "deviceEvent");
                            GlassesDevice.onAiPhotoTaken((GlassesDevice) owner);
                        }
                        return;
                        case 0x03: { // glasses mic state
                            Byte micState = ByteArrayUtils.getOrNull(7, data);
                            // Only 0x01 gives the mic-on label. Any other value, or a missing
                            // byte, is printed raw, so a missing byte shows as "null".
                            if (micState != null && micState.byteValue() == 0x01) {
                                hex = "TOUCH long-press → glasses mic ON";
                            } else {
                                hex = "glasses mic state=" + (micState != null ? Integer.valueOf(micState.byteValue()) : null);
                            }
                        } break;
                        case 0x04: hex = "otaProgress"; break;
                        case 0x05: { // battery
                            Byte pct = ByteArrayUtils.getOrNull(7, data);
                            // batteryLevel is changed only when byte 7 is present. Java bytes are
                            // signed, so 0x64 gives 100, while values above 0x7F would come out
                            // negative.
                            if (pct != null) ((GlassesDevice) owner).batteryLevel = pct.byteValue();
                            Integer percent = pct != null ? Integer.valueOf(pct.byteValue()) : null;

                            Byte chargingByte = ByteArrayUtils.getOrNull(8, data);
                            // Charging is true only for 0x01 at index 8. A missing byte counts as
                            // not charging.
                            boolean charging = chargingByte != null && chargingByte.byteValue() == 0x01;

                            GlassesDevice device = (GlassesDevice) owner;
                            device.emit(MapUtils.mapOf(new NamedValue[]{
                                    new NamedValue("pct", percent), new NamedValue("charging", charging)}), "battery");
                            return;
                        }
                        case 0x09: { // 戴脱状态 01佩戴 00脱落
                            Log.i("GlassesLab", "0x09 wear " + GlassesDevice.toHex((GlassesDevice) owner, data));
                            GlassesDevice device = (GlassesDevice) owner;
                            // Worn is true only for 0x01. The event goes out as "wearState" and
                            // the case returns, so no "deviceEvent" is sent for it.
                            Byte wornByte = ByteArrayUtils.getOrNull(7, data);
                            boolean worn = wornByte != null && wornByte.byteValue() == 0x01;
                            device.emit(MapUtils.mapOf(new NamedValue("worn", worn)), "wearState");
                            return;
                        }
                        case 0x0A: { // hwSensorDebug
                            hex = "hwSensorDebug (internal)";
                        } break;
                        case 0x0B: hex = "heartbeat"; break;
                        case 0x0C: hex = "TOUCH pause gesture (voice broadcast paused)"; break;
                        case 0x0D: hex = "unbindApp"; break;
                        case 0x0E: { // glasses storage FULL
                            GlassesDevice device = (GlassesDevice) owner;
                            // A transfer starts only when transferState is -1 and none is active.
                            // Repeated storage-full packets therefore do not restart it, but they
                            // still reach the label below.
                            if (device.transferState == -1 && !device.transferActive) {
                                device.transferRequested = true;
                                device.transferActive = true;
                                device.transferCancelled = false;
                                device.resetTransfer();
                                device.transferFinished = false;
                                // The timeout task is posted 240000 ms (4 minutes) ahead before
                                // startTransfer runs.
                                device.transferTimeout = new DeviceTask(device, 4);
                                device.handler.postDelayed(device.transferTimeout, 240000L);
                                device.startTransfer();
                                Application context = device.application;
                                // Creates the shared controller lazily with double-checked
                                // locking, passing the application context, then starts P2P on it.
                                if (WifiP2pController.instance == null) {
                                    synchronized (WifiP2pController.class) {
                                        if (WifiP2pController.instance == null) {
                                            WifiP2pController.instance = new WifiP2pController(context);
                                        }
                                    }
                                }
                                WifiP2pController controller = WifiP2pController.instance;
                                if (controller != null) {
                                    controller.startP2p();
                                }
                            }
                            hex = "glasses storage FULL";
                        } break;
                        case 0x10: hex = "translationPause"; break;
                        case 0x12: { // TOUCH slide → volume adjust
                            // data.length > 19 guarantees that index 19 exists. Indices 11 and 15
                            // are skipped, so ten values are stored.
                            if (data.length > 19) {
                                ((GlassesDevice) owner).volumeLevels = new int[]{data[8], data[9], data[10],
                                        data[12], data[13], data[14], data[16], data[17], data[18], data[19]};
                            }
                            // Music volume reads bytes 10 and 9, system volume reads bytes 18 and
                            // 17. For example data[10]=5 and data[9]=15 give "music=5/15". A
                            // missing byte prints "null".
                            Byte v1 = ByteArrayUtils.getOrNull(10, data), v2 = ByteArrayUtils.getOrNull(9, data);
                            Integer vol1 = v1 != null ? Integer.valueOf(v1.byteValue()) : null;
                            Integer vol2 = v2 != null ? Integer.valueOf(v2.byteValue()) : null;
                            Byte v3 = ByteArrayUtils.getOrNull(18, data), v4 = ByteArrayUtils.getOrNull(17, data);
                            Integer vol3 = v3 != null ? Integer.valueOf(v3.byteValue()) : null;
                            Integer vol4 = v4 != null ? Integer.valueOf(v4.byteValue()) : null;
                            hex = ("TOUCH slide → volume music=" + vol1 + "/"
                                    + vol2 + " system="
                                    + vol3 + "/" + vol4
                            );
                        } break;
                        // Unrecognised statuses are still emitted, labelled "unknown" and followed
                        // by the full hex.
                        default: hex = "unknown"; break;
                    }

                    GlassesDevice device = (GlassesDevice) owner;
                    device.emit(MapUtils.mapOf(new NamedValue("hex", hex + " " + GlassesDevice.toHex(device, data))), "deviceEvent");

                } catch (Exception e) {
                    // Any exception thrown while parsing is reported as a "notifyParseError"
                    // deviceEvent instead of propagating.
                    Texts.sendEvent("hex", "notifyParseError: " + e, (GlassesDevice) owner, "deviceEvent");
                }
                return;
            default: {
                WifiP2pController controller = (WifiP2pController) owner;
                // Both timeout tasks and the handler are read once here, so the start and stop
                // cases post and remove the same task instances.
                TimeoutTask audioStartTimeout = controller.audioStartTimeout;
                TimeoutTask speechTimeout = controller.speechTimeout;
                Handler handler = controller.handler;
                Log.i("WifiP2pManager", String.valueOf(type));

                byte[] data = pkt.data;
                // A packet too short for its type and status bytes (6 and 7) is not parsed.
                if (data == null || data.length < 8) return;
                switch (data[6]) {
                    case 3:
                        // Speech start applies only when byte 7 is 1. The queue is cleared before
                        // the consumer thread starts, so it never sees audio left over from an
                        // earlier session.
                        if (data[7] == 1) {
                            Log.i("WifiP2pManager", "开始说话。。。");

                            //开启消费者线程
                            OpusOption option = controller.opusOption;
                            controller.audioQueue.clear();
                            new Thread(new WorkerTask(3, controller), "OpusConsumer").start();

                            // The Opus manager is created once and reused on later speech starts.
                            if (controller.opusManager == null) {
                                controller.opusManager = new OpusManager();
                            }
                            option.setHasHead(false); //是否有帧头
                            option.setSampleRate(16000);
                            // The options are set before startDecodeStream because the stream is
                            // started with this option object: no header, 16 kHz, packets of 40,
                            // one channel.
                            option.setPacketSize(40);
                            option.setChannel(1);
                            OpusManager opusManager = controller.opusManager;
                            NullCheck.require(opusManager);
                            opusManager.startDecodeStream(option, controller.decodeCallback);
                            CommandManager manager = CommandManager.getInstance();
                            // Registers audioCallback under key 89 on the shared CommandManager,
                            // so frames with that key reach the controller's decoder.
                            manager.handlers.put(89, controller.audioCallback);
                            // Two watchdogs are posted, 3 s for audio to begin and 15 s for the
                            // whole utterance. Case 12 removes both.
                            handler.postDelayed(audioStartTimeout, 3000L);
                            handler.postDelayed(speechTimeout, 15000L);
                            SpeechListener listener = controller.speechListener;
                            if (listener != null) {
                                // State 1 tells the listener that speech has started. The listener
                                // is optional.
                                listener.onSpeechState(1);
                            }
                        }
                        return;
                    case 8:
                        // Bytes 7 to 10 hold the address, so at least 11 bytes are needed.
                        if (data.length < 11) return;
                        controller.peerAddress = (data[7] & 255) + "." + (data[8] & 255) + "." + (data[9] & 255) + "." + (data[10] & 255);
                        // The flag is set before connectToPeer so the connection step can see that
                        // an address has arrived.
                        controller.addressReceived = true;
                        controller.connectToPeer();
                        return;
                    case 9:
                        // Only the single byte at index 7 is converted. Every code is logged, but
                        // only 255 triggers any action.
                        int code = ByteUtils.toInt(Arrays.copyOfRange(data, 7, 8));
                        Log.i("WifiP2pManager", "蓝牙返回错误:" + code);
                        if (code == 255) {
                            // On code 255 this drops the Wi-Fi connection, sends the three-byte
                            // command with ResponseCallback(4) and cancels any pending retryTask.
                            WifiConnector.INSTANCE.disconnect(controller.context);
                            CommandManager.getInstance().send(new byte[]{2, 1, 15}, new ResponseCallback(4));
                            handler.removeCallbacks(controller.retryTask);
                            return;
                        }
                        return;
                    case 12:
                        // Speech end applies only when byte 7 is 1. Both watchdogs are removed
                        // first so neither fires after the session has closed.
                        if (data[7] == 1) {
                            handler.removeCallbacks(speechTimeout);
                            handler.removeCallbacks(audioStartTimeout);
                            CommandManager manager = CommandManager.getInstance();
                            byte[] payload = {2, 3};
                            CommandQueue queue = CommandQueue.getInstance();
                            // Builds command 72 with payload {2, 3} and queues it on the
                            // CommandManager's current channel instead of sending it directly.
                            byte[] command = CommandManager.buildCommand(72, payload);
                            int channel = manager.channel;
                            queue.add(new QueuedCommand(channel, command));
                            SpeechListener listener = controller.speechListener;
                            if (listener != null) {
                                // State 2 tells the optional listener that speech has ended.
                                listener.onSpeechState(2);
                                return;
                            }
                            return;
                        }
                        return;
                    // All other subtypes are ignored without logging.
                    default:
                        return;
                }
            }
        }
    }
}
