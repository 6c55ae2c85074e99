/*
 * Tests the glasses' BLE link under Robolectric, with a GlassesRig that connects the plugin to
 * shadow GATT objects. Each test drives connection-state callbacks, queued command writes or idle
 * time through the rig. It then checks the plugin through the recorded bleState event actions,
 * DeviceManager's flags and counters, and the shadow GATT's written bytes. Every test builds its
 * own rig.
 */
package ble.glasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import app.ble.CommandManager;
import app.glasses.GlassesRig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import profile.GattUuids;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    /**
     * Keeps only the action of each bleState event, in recorded order, so tests can compare the
     * whole sequence of link steps or search it.
     */
    private static List<Object> actions(GlassesRig rig) {
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> event : rig.events("bleState")) {
            actions.add(event.get("action"));
        }
        return actions;
    }

    @Test
    public void connectEnablesNotificationsAndDisconnectCloses() {
        GlassesRig rig = new GlassesRig().connect();
        DeviceManager manager = rig.plugin.deviceManager;
        assertTrue(manager.connected);
        // The order is checked as well as the content: the QC notification is reported before
        // service_discovered.
        assertEquals(List.of("BLE_STATUS", "gatt_connected", "characteristic_notification_qc", "service_discovered"), actions(rig));
        // The client configuration descriptor must hold the standard enable value, which shows
        // that notifications were switched on through the descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, rig.notify.getDescriptor(GattUuids.CLIENT_CONFIG).getValue());

        rig.plugin.disconnect();
        rig.idle(0);
        assertFalse(manager.connected);
        assertTrue(actions(rig).contains("gatt_disconnected"));
        // Disconnecting alone is not enough: the GATT must also be closed, as the shadow records.
        assertTrue(shadowOf(rig.gatt).isClosed());
    }

    @Test
    public void queuedCommandsAreWrittenInOrder() {
        GlassesRig rig = new GlassesRig().connect();
        CommandManager.getInstance().send(new byte[]{1, 2}, null);
        CommandManager.getInstance().send(new byte[]{2, 1, 15}, null);
        // Waits until two characteristic writes have been reported, so the second command has gone
        // out before its bytes are checked.
        assertTrue(rig.await(() -> actions(rig).stream().filter("characteristic_write_qc"::equals).count() == 2));
        // The latest bytes are those of the second send, so the queue kept the order of the sends.
        assertArrayEquals(new byte[]{2, 1, 15}, shadowOf(rig.gatt).getLatestWrittenBytes());
    }

    @Test
    public void aLinkThatDropsDuringAWriteWorksAgainAfterTheReconnect() {
        GlassesRig rig = new GlassesRig().connect();
        BluetoothGattCallback stack = shadowOf(rig.gatt).getGattCallback();
        // An empty callback takes the real one's place, so the write of {5, 5} never gets its
        // write confirmation and stays in flight.
        shadowOf(rig.gatt).setGattCallback(new BluetoothGattCallback() { });
        CommandManager.getInstance().send(new byte[]{5, 5}, null);
        assertTrue(rig.await(() -> Arrays.equals(new byte[]{5, 5}, shadowOf(rig.gatt).getLatestWrittenBytes())));
        shadowOf(rig.gatt).setGattCallback(stack);
        // Restoring the callback and then reporting STATE_DISCONNECTED with status 0 drops the
        // link while that write is still unanswered.
        stack.onConnectionStateChange(rig.gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        rig.connect();
        // After the reconnect, notifications must be on again and a new command must still be
        // written, so the unanswered write must not block the queue.
        assertTrue(rig.plugin.broadcaster.notificationsEnabled);
        CommandManager.getInstance().send(new byte[]{6}, null);
        assertTrue(rig.await(() -> Arrays.equals(new byte[]{6}, shadowOf(rig.gatt).getLatestWrittenBytes())));
    }

    @Test
    public void noSystemCallbackTimesOut() {
        GlassesRig rig = new GlassesRig().connect();
        // An idle of 40000 is taken to outlast the plugin's wait for a system callback, which must
        // end in BLE_NO_CALLBACK and a disconnected manager.
        rig.idle(40000);
        assertTrue(actions(rig).contains("BLE_NO_CALLBACK"));
        assertFalse(rig.plugin.deviceManager.connected);
    }

    @Test
    public void failedConnectionsAreRetriedUpToTheLimit() {
        GlassesRig rig = new GlassesRig();
        DeviceManager manager = rig.plugin.deviceManager;
        rig.plugin.connect(GlassesRig.MAC);
        int attempts = 0;
        // Each pass fails the current GATT with status 133 and idles 2000 so that a retry can open
        // a new one. The loop ends when no GATT is registered for the MAC, or after 10 passes as a
        // guard.
        for (BluetoothGatt gatt; (gatt = manager.gatts.get(GlassesRig.MAC)) != null && attempts < 10; attempts++) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            rig.idle(2000);
        }
        // The first attempt plus each retry counts, so maxRetries 3 would give 4 passes and 4
        // failures; busy must be cleared at the limit.
        assertEquals(1 + manager.maxRetries, attempts);
        assertEquals(1 + manager.maxRetries, manager.failureCount.get());
        assertFalse(manager.busy);
    }

    @Test
    public void anUnknownAddressRetriesTheLookUpUntilTheLimit() {
        GlassesRig rig = new GlassesRig();
        DeviceManager manager = rig.plugin.deviceManager;
        rig.plugin.connect("not an address");
        rig.idle(5000);
        // A failed look-up counts only the retries, unlike failed connections, which also count
        // the first attempt, and no GATT is opened.
        assertEquals(manager.maxRetries, manager.retryCount.get());
        assertFalse(manager.busy);
        assertTrue(manager.gatts.isEmpty());
    }
}
