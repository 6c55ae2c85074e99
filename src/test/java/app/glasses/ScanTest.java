/*
 * Tests GlassesDevice.scan against a shadow BLE scanner. start reports five devices: the two
 * glasses, one of them twice, a phone and an unnamed device. Each test checks the single result
 * list that reaches the callback after either the timeout or a scan failure.
 */
package app.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    static final String G1 = "AA:00:00:00:00:01", G2 = "AA:00:00:00:00:02";
    final GlassesRig rig = new GlassesRig();
    final BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
    final List<Object> got = new ArrayList<>();
    /**
     * Expected result: each pair of glasses once, in first-seen order, with its latest RSSI (-50
     * replaces -70 for G1). The phone and the unnamed device are left out.
     */
    final List<Map<String, Object>> glasses = List.of(
        Map.of("name", "My Glasses", "mac", G1, "rssi", -50),
        Map.of("name", "GLASSES 2", "mac", G2, "rssi", -60));
    BluetoothLeScanner sc;
    ScanCallback cb;

    void start() {
        shadowOf(ad).setEnabled(true);
        // got collects every delivered result, so its size shows how many times the callback
        // fired.
        rig.plugin.scan(5000, got::add);
        sc = ad.getBluetoothLeScanner();
        // The callback the plugin registered with the scanner, used to inject results.
        cb = shadowOf(sc).getScanCallbacks().iterator().next();
        see(G1, "My Glasses", -70);
        see(G2, "GLASSES 2", -60);
        see(G1, "My Glasses", -50);
        see("AA:00:00:00:00:03", "Phone", -40);
        see("AA:00:00:00:00:04", null, -30);
    }

    void see(String mac, String name, int rssi) {
        BluetoothDevice d = ad.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        // Feeds one result as callback type 1 with no scan record.
        cb.onScanResult(1, new ScanResult(d, null, rssi, 0));
    }

    @Test
    public void timeoutReportsEachGlassesOnceWithLatestRssi() {
        start();
        // Nothing is reported at 4999 ms; the next millisecond reaches the 5000 ms timeout,
        // delivers the list and unregisters the scan callback.
        rig.idle(4999);
        assertEquals(0, got.size());
        rig.idle(1);
        assertEquals(List.of(glasses), got);
        assertTrue(shadowOf(sc).getScanCallbacks().isEmpty());
    }

    @Test
    public void failureAfterTimeoutGivesNoSecondResult() {
        start();
        rig.idle(5000);
        // A failure after the timeout must not deliver a second list.
        cb.onScanFailed(2);
        rig.idle(5000);
        assertEquals(List.of(glasses), got);
    }

    @Test
    public void failureReportsCodeAndEndsWithWhatWasFound() {
        start();
        // A failure reports its code as a deviceEvent right away and ends the scan with the
        // devices found so far; the later timeout adds nothing.
        cb.onScanFailed(3);
        assertEquals(List.of(Map.of("hex", "scanFailed code=3")), rig.events("deviceEvent"));
        assertEquals(List.of(glasses), got);
        rig.idle(5000);
        assertEquals(1, got.size());
    }
}
