/*
 * Tests GlassesDevice's Wi-Fi sync: a storage-full packet opens a P2P transfer, an address packet
 * points it at the glasses' HTTP server, here a local HttpServer, and the device fetches a list,
 * then each listed file into its download folder, posting syncProgress and finally mediaCount
 * events. The gate semaphore lets a test hold every HTTP response back, while the default of nine
 * permits lets requests through at once. Other tests cover a failing list, the 240 s transfer
 * timeout, a P2P group that cannot be created, which reply codes write back to the glasses, and
 * the demo progress run.
 */
package app.wifi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

import app.glasses.DeviceTask;
import app.glasses.GlassesDevice;
import app.glasses.GlassesRig;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSyncTest {
    final GlassesRig rig = new GlassesRig().connect();
    final GlassesDevice g = rig.plugin;
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer srv;
    /**
     * Each request takes a permit and returns it, so with zero permits every response waits until
     * a release.
     */
    Semaphore gate = new Semaphore(9);

    // the glasses' HTTP server: the list, else each file's own path as its content
    void serve(int status, String list) throws Exception {
        // Port 0 lets the system choose a free port, which is then given to the device through
        // httpPort.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            asked.add(p);
            gate.acquireUninterruptibly();
            gate.release();
            // /photo.txt answers with the list text and any other path with the path itself, so a
            // downloaded file's content names the request that fetched it.
            byte[] b = (p.equals("/photo.txt") ? list : p).getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no body, which the 404 test's empty list
            // needs.
            x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        g.wifiP2p.httpPort = srv.getAddress().getPort();
    }

    @After
    public void stop() {
        if (srv != null) {
            // Stops with no delay so the port is freed for the next test.
            srv.stop(0);
        }
    }

    void full() {
        rig.send(0xBC, 1, 1, 0, 0, 0, 0x0E);
    }

    void address() {
        rig.send(0xBC, 72, 5, 0, 0, 0, 8, 127, 0, 0, 1);
    }

    List<Map<String, Object>> prog() {
        return rig.events("syncProgress");
    }

    boolean hex(String s) {
        // Matches the whole hex text, so both the message and the packet bytes are checked.
        return rig.events("deviceEvent").stream().anyMatch(e -> s.equals(e.get("hex")));
    }

    // (a) list then each file into the app's folder; "../x" skipped; a second FULL starts nothing
    @Test
    public void fullThenAddressDownloadsEveryListedFile() throws Exception {
        serve(200, "a.jpg\n../x\nb.mp4");
        full();
        assertTrue(hex("glasses storage FULL BC 01 01 00 00 00 0E"));
        DeviceTask timeout = g.transferTimeout;
        address();
        full();
        // A second full packet during the sync keeps the same timeout task in place.
        assertSame(timeout, g.transferTimeout);
        assertTrue(rig.await(() -> !rig.events("mediaCount").isEmpty()));
        // ../x is never requested, and the files are fetched in list order.
        assertEquals(Arrays.asList("/photo.txt", "/files/a.jpg", "/files/b.mp4"), asked);
        File dir = g.wifiP2p.downloadDir();
        assertEquals("/files/b.mp4", Files.readString(new File(dir, "b.mp4").toPath()));
        assertTrue(new File(dir, "a.jpg").isFile());
        // Two downloads give 50 and then 100 percent, so the skipped entry does not count toward
        // the total.
        assertEquals(Arrays.asList(50, 100), prog().stream().map(m -> m.get("pct")).toList());
        assertEquals("b.mp4", prog().get(1).get("file"));
        assertEquals(List.of(Map.of("img", 0, "vid", 0, "rec", 0)), rig.events("mediaCount"));
        assertFalse(g.syncInProgress || g.transferActive);
        assertEquals(-1, g.transferState);
    }

    // (b) the list is asked twice, then the sync is cancelled
    @Test
    public void aListFailingTwiceCancelsTheSync() throws Exception {
        serve(404, "");
        full();
        address();
        // A 404 list is asked for once more, then the error is posted and the sync cancelled.
        assertTrue(rig.await(() -> hex("sync error type=1 err=404")));
        assertEquals(Arrays.asList("/photo.txt", "/photo.txt"), asked);
        assertTrue(g.transferCancelled);
        assertFalse(g.syncInProgress || g.wifiSyncing || g.transferActive);
    }

    // the 240 s timeout cancels the sync; the list that comes after starts nothing
    @Test
    public void aListAfterTheTimeoutStartsNothing() throws Exception {
        // With no permits, the list request hangs until released, past the timeout.
        gate = new Semaphore(0);
        serve(200, "a.jpg");
        full();
        address();
        // 239990 + 10 = 240000 ms, so the timeout fires exactly at 240 s.
        rig.idle(239990);
        assertFalse(hex("transfer timeout"));
        rig.idle(10);
        assertTrue(hex("transfer timeout") && g.transferCancelled);
        gate.release();
        // The late list still fills the download queue, but the state stays IDLE.
        assertTrue(rig.await(() -> !g.wifiP2p.downloadQueue.isEmpty()));
        assertEquals(wifi.TransferState.IDLE, g.wifiP2p.state);
    }

    // (e) the P2P group cannot be created
    @Test
    public void aFailedP2pGroupEndsTheSync() {
        // BUSY on the next P2P action makes group creation fail, reported as err=2.
        shadowOf((WifiP2pManager) rig.app.getSystemService(Context.WIFI_P2P_SERVICE)).setNextActionFailure(WifiP2pManager.BUSY);
        full();
        assertEquals(List.of(Map.of("file", "sync failed (err=2)", "pct", 100, "speedKbps", 0.0)), prog());
        assertFalse(g.syncInProgress || g.wifiSyncing || g.transferActive);
        assertEquals(-1, g.transferState);
    }

    // (c) only code 255 answers the glasses; packets too short for their type are ignored
    @Test
    public void type9Code255AloneWritesToTheGlasses() throws Exception {
        byte[] before = shadowOf(rig.gatt).getLatestWrittenBytes();
        // A packet with no payload, a type-8 packet too short for an address and a type-9 packet
        // with code 1 all leave the last write unchanged.
        rig.send(0xBC, 72, 0, 0, 0, 0);
        rig.send(0xBC, 72, 2, 0, 0, 0, 8, 127);
        rig.send(0xBC, 72, 2, 0, 0, 0, 9, 1);
        // Waiting for an empty task on the device executor lets work already queued there run
        // before the comparison.
        g.deviceManager.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertArrayEquals(before, shadowOf(rig.gatt).getLatestWrittenBytes());
        rig.send(0xBC, 72, 2, 0, 0, 0, 9, 255);
        // Code 255 is answered with the bytes 2, 1, 15.
        assertTrue(rig.await(() -> Arrays.equals(new byte[]{2, 1, 15}, shadowOf(rig.gatt).getLatestWrittenBytes())));
    }

    // (d) ten ticks 300 ms apart, then one "mediaCount"
    @Test
    public void demoReaches100InTenTicks() {
        g.demo();
        // Nine ticks by 2699 ms puts the tenth at about 2700 ms.
        rig.idle(2699);
        assertEquals(9, prog().size());
        assertTrue(rig.events("mediaCount").isEmpty());
        rig.idle(3000);
        assertEquals(10, prog().size());
        assertEquals(100, prog().get(9).get("pct"));
        // mediaCount arrives once, after the tenth tick.
        assertEquals(1, rig.events("mediaCount").size());
    }
}
