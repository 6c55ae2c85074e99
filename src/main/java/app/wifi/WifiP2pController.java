package app.wifi;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.ble.PacketListener;
import app.glasses.GlassesAudioListener;
import app.glasses.ShareHandler;
import app.glasses.SpeechListener;
import app.protocol.Packet;

import collections.MapUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.google.android.gms.internal.auth.FrameBytes;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OpusOption;

import core.NamedValue;

import download.DownloadTask;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import refs.CountRef;

import wifi.TransferState;

/** The glasses' speech stream and the Wi-Fi media sync with the glasses. */
public final class WifiP2pController {
    public static WifiP2pController instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // speech
    public final TimeoutTask audioStartTimeout = new TimeoutTask(this, 0);
    public final TimeoutTask speechTimeout = new TimeoutTask(this, 1);
    public final OpusOption opusOption = new OpusOption();
    public volatile OpusManager opusManager;
    /** Opus stream bytes waiting for the consumer; an empty array ends the speech. */
    public final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();
    public final Semaphore decoderDone = new Semaphore(0);
    /** True from a speech's start to its end. */
    public final AtomicBoolean speaking = new AtomicBoolean();
    public SpeechListener speechListener;
    /** Receives failures of the sync and the decoded speech. */
    public GlassesAudioListener syncListener;
    public final OpusManager.DecodeCallback decodeCallback = pcm -> syncListener.onPcmChunk(pcm);
    /** Command 89: the speech's Opus stream, queued for the consumer; dropped while no speech runs. */
    public final PacketListener audioCallback = new PacketListener() {
        @Override
        public void dispatch(int event, FrameBytes packet) {
            handlePacket(event, (Packet) packet);
        }

        @Override
        public void handlePacket(int type, Packet pkt) {
            if (!speaking.get()) {
                return;
            }
            handler.removeCallbacks(audioStartTimeout);
            // A packet with no stream bytes must not become the empty end marker.
            if (pkt.data.length > 6) {
                audioQueue.offer(Arrays.copyOfRange(pkt.data, 6, pkt.data.length));
            }
        }
    };

    // media sync
    public String peerAddress;
    public boolean addressReceived;
    /** The port of the glasses' HTTP server. */
    public int httpPort = 80;
    public String deviceIp;
    public TransferState state = TransferState.IDLE;
    public LinkedBlockingDeque<DownloadTask> downloadQueue = new LinkedBlockingDeque<>();
    public int totalFiles;
    public int doneFiles;
    public final Runnable retryTask = () -> changeState(TransferState.DOWNLOAD_FILES, this);

    public WifiP2pController(Context context) {
        this.context = context;
    }

    /** Opens the phone's Wi-Fi P2P group for the glasses to join. */
    public void startP2p() {
        WifiConnector.INSTANCE.createGroup(context, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.i("WifiP2pManager", "p2p group created");
            }

            @Override
            public void onFailure(int reason) {
                syncListener.onWifiFailed(reason);
            }
        });
    }

    /** The glasses sent their address: fetch their media list. */
    public void connectToPeer() {
        deviceIp = peerAddress + ":" + httpPort;
        changeState(TransferState.DOWNLOAD_LIST, this);
    }

    public File downloadDir() {
        return new File(context.getFilesDir(), "media");
    }

    public static void changeState(TransferState state, WifiP2pController controller) {
        if (state == TransferState.DOWNLOAD_FILES && controller.state == TransferState.IDLE) {
            // a list that arrives after the sync ended starts no downloads
            return;
        }
        controller.state = state;
        controller.handler.removeCallbacks(controller.retryTask);
        if (state == TransferState.IDLE) {
            controller.downloadQueue.clear();
        } else if (state == TransferState.DOWNLOAD_LIST) {
            String dir = controller.downloadDir().getPath();
            String url = "http://" + controller.deviceIp + "/photo.txt";
            AndroidNetworking.download(url, dir, "photo.txt").setTag("photo.txt").setPriority(Priority.MEDIUM).build()
                .startDownload(new ShareHandler(controller, dir, "photo.txt", new CountRef(), url));
        } else {
            controller.downloadNext();
        }
    }

    private void downloadNext() {
        DownloadTask task = downloadQueue.peekFirst();
        if (task == null) {
            Log.i("WifiP2pManager", "sync done: " + doneFiles + "/" + totalFiles);
            syncListener.glasses.updateMediaCounts(0, 0, 0);
            syncListener.glasses.finishSync();
            return;
        }
        long start = SystemClock.elapsedRealtime();
        AndroidNetworking.download(task.url, downloadDir().getPath(), task.name).setTag(task.name).setPriority(Priority.MEDIUM).build()
            .startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    if (state != TransferState.DOWNLOAD_FILES) {
                        return;
                    }
                    downloadQueue.remove(task);
                    doneFiles++;
                    double seconds = Math.max(1, SystemClock.elapsedRealtime() - start) / 1000.0;
                    double kbps = new File(downloadDir(), task.name).length() * 8 / 1000.0 / seconds;
                    syncListener.glasses.emit(MapUtils.mapOf(new NamedValue("file", task.name),
                        new NamedValue("pct", doneFiles * 100 / Math.max(1, totalFiles)), new NamedValue("speedKbps", kbps)), "syncProgress");
                    changeState(TransferState.DOWNLOAD_FILES, WifiP2pController.this);
                }

                @Override
                public void onError(ANError anError) {
                    if (state != TransferState.DOWNLOAD_FILES) {
                        return;
                    }
                    // One retry a second later, as for the list; a second failure ends the sync.
                    if (++task.failures > 1) {
                        syncListener.onSyncError(2, anError.getErrorCode());
                        return;
                    }
                    handler.postDelayed(retryTask, 1000);
                }
            });
    }

    /** Ends a speech: both deadlines removed and the listener told. */
    public void endSpeech() {
        handler.removeCallbacks(speechTimeout);
        handler.removeCallbacks(audioStartTimeout);
        if (speechListener != null) {
            speechListener.onSpeechState(2);
        }
    }

    /** Decodes what is still queued, then stops the decoder; nothing to do when no speech runs. */
    public void stopDecoding() {
        if (!speaking.getAndSet(false)) {
            return;
        }
        audioQueue.offer(new byte[0]);
        try {
            decoderDone.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (opusManager != null) {
            opusManager.stopDecodeStream();
        }
    }
}
