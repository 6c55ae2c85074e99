/*
 * Bridges Flutter and the glasses. The constructor wires a DeviceManager, a BleBroadcaster, a
 * CommandManager and a WifiP2pController together: one listener receives the general packets and a
 * separate handler takes command 72. BLE intents enter through onBroadcast, where notifications go
 * to the command manager and every other action becomes a "bleState" event. The recording, speech
 * and media-sync state sits in public fields, which the start, stop and finish methods change
 * while their timers run on the main-thread handler. Scans feed the devices they find into a
 * ShareHandler, and finishScan ends each scan once.
 */
package app.glasses;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.ble.CommandManager;
import app.task.TaskRunner;
import app.wifi.WifiConnector;
import app.wifi.WifiP2pController;

import ble.glasses.BleBroadcaster;
import ble.glasses.DeviceManager;

import collections.MapUtils;

import com.google.android.gms.internal.auth.FrameBytes;

import core.LazyValue;
import core.NamedValue;

import functions.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import refs.CountRef;
import refs.FlagRef;

import util.Texts;

import wifi.TransferState;

/** The plugin object that Flutter creates and calls; every event goes back through the channel. */
public final class GlassesDevice implements FileCallback, SpeechListener {
    public final Application application;
    public final MethodChannel channel;
    /**
     * Uses the main looper, so the recording limit, the scan deadline and the demo steps posted on
     * it run on the main thread. stopWifiTransfer removes the transfer timeout from this same
     * handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DeviceManager deviceManager;
    public final BleBroadcaster broadcaster;
    /**
     * Building it makes it the manager that CommandManager.getInstance returns, because its
     * constructor records the newest instance.
     */
    public final CommandManager commandManager = new CommandManager();
    public final GlassesAudioListener audioListener = new GlassesAudioListener(this);
    public final WifiP2pController wifiP2p;
    /** The folder of the recorded PCM files. */
    public final LazyValue pcmDir;

    // audio: "pcm" or "wake" also forwards every PCM chunk to Flutter
    public String audioMode = "";
    public long pcmBytes;
    public long micStartMs;
    public FileOutputStream pcmStream;
    public boolean recording;
    /**
     * The DelayedAction of kind 1 that startRecording posts. stopRecording removes it, so it
     * cannot fire after a manual stop.
     */
    public DelayedAction recordingLimit;

    public int batteryLevel = -1;
    public int[] volumeLevels = new int[10];

    // media transfer; state -1 means none
    public int transferState = -1;
    public boolean transferActive;
    public boolean transferRequested;
    public boolean transferCancelled;
    /**
     * Starts true, and stopWifiTransfer sets it back to true.
     */
    public boolean transferFinished = true;
    /**
     * stopWifiTransfer removes this from the handler. It stays null until a timeout is assigned.
     */
    public DeviceTask transferTimeout;
    public boolean wifiSyncing;
    public boolean syncInProgress;

    /**
     * Kept so that finishScan stops the same scan that scan started. Each new scan replaces it.
     */
    public ScanCallback scanCallback;

    public GlassesDevice(Application application, MethodChannel channel) {
        this.application = application;
        this.channel = channel;
        deviceManager = new DeviceManager(application);
        broadcaster = new BleBroadcaster(deviceManager, this);
        // This listener receives each packet whose command id has no entry in handlers, because
        // onNotify falls back to the listener list.
        commandManager.listeners.add(new PacketHandler(0, this));
        wifiP2p = new WifiP2pController(application);
        // Published statically so other code reaches this same controller.
        WifiP2pController.instance = wifiP2p;
        // The controller reports sync failures and decoded PCM to the audio listener, and reports
        // speech start and stop to this object's onSpeechState.
        wifiP2p.syncListener = audioListener;
        wifiP2p.speechListener = this;
        // the speech and Wi-Fi messages of the glasses come as command 72
        commandManager.handlers.put(72, new PacketHandler(1, wifiP2p));
        // Runs on first use: it names the pcm folder under the app's files directory and creates
        // it with mkdirs when it is missing.
        pcmDir = new LazyValue(() -> {
            File dir = new File(application.getFilesDir(), "pcm");
            dir.mkdirs();
            return dir;
        });
    }

    /** Hands the event to Flutter, on the main thread as Flutter requires. */
    public void emit(Map map, String event) {
        // On the main looper the call is made directly, which keeps events in order. Otherwise it
        // is posted so that it runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.invokeMethod(event, map);
        } else {
            handler.post(() -> channel.invokeMethod(event, map));
        }
    }

    public static String toHex(GlassesDevice device, byte[] bytes) {
        return FrameBytes.toHex(bytes);
    }

    /** What the BLE link reports: notifications go to the command manager, the rest to Flutter. */
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        // Only the suffix is matched. The VALUE extra carries the raw notification bytes, which
        // onNotify reads as 0xBC followed by the command id.
        if (action.endsWith("characteristic_changed_qc")) {
            commandManager.onNotify(intent.getByteArrayExtra("VALUE"));
            return;
        }
        // Flutter gets the last dot-separated segment of the action, so "a.b.gatt_connected"
        // becomes "gatt_connected". An action with no dot is sent whole, because lastIndexOf
        // returns -1 and the substring starts at 0.
        emit(MapUtils.mapOf(new NamedValue("action", action.substring(action.lastIndexOf('.') + 1)),
            new NamedValue("address", intent.getStringExtra("ADDRESS"))), "bleState");
    }

    public void connect(String mac) {
        deviceManager.connect(mac);
    }

    public void disconnect() {
        // Posts the manager's stateTask to its main-thread handler, so that work runs later and
        // not inside this call.
        deviceManager.handler.post(deviceManager.stateTask);
    }

    /** The demo: connects to the demo address and plays a simulated sync. */
    public void demo() {
        // Both tasks are posted to the same main-looper handler, so the DelayedAction runs before
        // the TaskRunner.
        handler.post(new DelayedAction(this, 0));
        handler.post(new TaskRunner(2, new CountRef(), this));
    }

    public void updateMediaCounts(int photos, int videos, int recordings) {
        emit(MapUtils.mapOf(new NamedValue("img", photos), new NamedValue("vid", videos), new NamedValue("rec", recordings)), "mediaCount");
    }

    public static void onAiPhotoTaken(GlassesDevice device) {
        device.emit(MapUtils.mapOf(), "aiPhotoTaken");
    }

    /** Records the glasses' speech to a PCM file; a positive maxMs stops it after that long. */
    public void startRecording(long maxMs) {
        // The flag is set before the voice status so that stopRecording's guard sees it. When
        // maxMs is 0 or less, no limit is posted and only stopRecording ends the recording.
        recording = true;
        audioListener.onVoiceStatus(1);
        if (maxMs > 0) {
            recordingLimit = new DelayedAction(this, 1);
            handler.postDelayed(recordingLimit, maxMs);
        }
    }

    public void stopRecording(String reason) {
        // A repeated stop does nothing, so "recordingStopped" is sent at most once for each
        // recording.
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(recordingLimit);
        audioListener.onVoiceStatus(2);
        Texts.sendEvent("reason", reason, this, "recordingStopped");
    }

    @Override
    public void onSpeechState(int state) {
        // State 1 marks the controller as speaking, so its audio callback starts queueing the
        // command-89 stream bytes. State 2 first flushes the queue and stops the decoder, and
        // stopDecoding can block for up to two seconds while it waits for the consumer. Every
        // state, including any other value, is then passed to the audio listener.
        if (state == 1) {
            wifiP2p.speaking.set(true);
        } else if (state == 2) {
            wifiP2p.stopDecoding();
        }
        audioListener.onVoiceStatus(state);
    }

    public void resetTransfer() {
        // These counters feed the syncProgress percentage, which is doneFiles * 100 / max(1,
        // totalFiles).
        wifiP2p.totalFiles = 0;
        wifiP2p.doneFiles = 0;
    }

    public void startTransfer() {
        // 0 replaces the -1 that means no transfer.
        transferState = 0;
        syncInProgress = true;
        wifiSyncing = true;
    }

    public void stopWifiTransfer() {
        // The check is needed because no timeout may have been assigned yet.
        if (transferTimeout != null) {
            handler.removeCallbacks(transferTimeout);
        }
        // Setting the controller to IDLE clears its download queue and removes its retry. A file
        // list that arrives later then starts no downloads, because changeState ignores
        // DOWNLOAD_FILES while the state is IDLE.
        WifiP2pController.changeState(TransferState.IDLE, wifiP2p);
        transferState = -1;
        transferActive = false;
        transferRequested = false;
        transferFinished = true;
    }

    public void disconnectWifi() {
        WifiConnector.INSTANCE.disconnect(application);
    }

    /** Ends the sync: transfer stopped, Wi-Fi dropped, flags cleared. */
    public void finishSync() {
        // The controller's downloadNext also calls this once its queue is empty.
        stopWifiTransfer();
        disconnectWifi();
        wifiSyncing = false;
        syncInProgress = false;
    }

    public void cancelSync() {
        // finishSync does not clear this flag, so it stays true after the sync ends. DeviceTask
        // calls cancelSync when the transfer runs too long.
        transferCancelled = true;
        finishSync();
    }

    /** Scans for glasses; the callback gets the list of {name, mac, rssi} once. */
    @SuppressWarnings("MissingPermission")
    public void scan(long timeoutMs, ResultCallback callback) {
        BluetoothLeScanner scanner = scanner();
        // Each scan gets a fresh done flag, a LinkedHashMap that keeps results in the order they
        // were found, and a HashSet, all held by the listener.
        ShareHandler listener = new ShareHandler(new FlagRef(), this, new LinkedHashMap(), callback, new HashSet());
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                listener.onDeviceFound(result.getDevice(), result.getRssi());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                listener.onBatchResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailed(errorCode);
            }
        };
        // onStart runs before the scan begins. After timeoutMs the listener's reportDone runs on
        // the main thread.
        listener.onStart();
        scanner.startScan(scanCallback);
        handler.postDelayed(listener::reportDone, timeoutMs);
    }

    private BluetoothLeScanner scanner() {
        return ((BluetoothManager) application.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
    }

    /**
     * The match is a case-insensitive substring test, so "My GLASSES 2" matches.
     */
    public static boolean isGlassesName(String name) {
        return name.toLowerCase(Locale.ROOT).contains("glasses");
    }

    /** Ends a scan once: the scan stops and the callback gets what was found. */
    @SuppressWarnings("MissingPermission")
    public static void finishScan(FlagRef done, GlassesDevice device, LinkedHashMap found, ResultCallback callback) {
        // The shared flag means that a second end for the same scan, from the timer or elsewhere,
        // does nothing.
        if (done.value) {
            return;
        }
        done.value = true;
        BluetoothLeScanner scanner = device.scanner();
        // getBluetoothLeScanner returns null while Bluetooth is off. In that case stopScan is
        // skipped, but the results are still reported.
        if (scanner != null && device.scanCallback != null) {
            scanner.stopScan(device.scanCallback);
        }
        // The caller gets a copy of the found values in insertion order, so later changes to the
        // map do not reach it.
        callback.onResult(new ArrayList<>(found.values()));
    }

    @Override
    public void onFiles(List<String> names) {
        Texts.sendEvent("names", names, this, "files");
    }

    @Override
    public void onTemperatures(List<Float> temperatures) {
        Texts.sendEvent("values", temperatures, this, "temperatures");
    }

    @Override
    public void onTemperatureOnce(Float temperature) {
        Texts.sendEvent("value", temperature, this, "temperature");
    }

    @Override
    public void onItems(List<String> items) {
        // The list is copied here, while the other callbacks pass theirs on as received.
        Texts.sendEvent("items", new ArrayList<>(items), this, "items");
    }

    @Override
    public void onFileSent() {
        Texts.sendEvent("state", "sent", this, "fileTransfer");
    }

    @Override
    public void onComplete() {
        Texts.sendEvent("state", "complete", this, "fileTransfer");
    }

    @Override
    public void onStatus(int status) {
        Texts.sendEvent("status", status, this, "fileTransfer");
    }

    @Override
    public void onCode(int code) {
        Texts.sendEvent("code", code, this, "fileTransfer");
    }

    @Override
    public void onEmpty() {
        Texts.sendEvent("state", "empty", this, "fileTransfer");
    }
}
