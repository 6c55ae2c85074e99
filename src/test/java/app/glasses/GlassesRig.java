/*
 * Drives a GlassesDevice under Robolectric without hardware. It grants the Bluetooth permissions,
 * sets up a shadow GATT with the glasses' service, and injects notifications by calling the
 * plugin's GATT callback directly. Work the plugin posts to the main looper runs only when idle or
 * await advances it, so send idles after each frame. Events sent to Flutter are read back from the
 * channel's recorded calls.
 */
package app.glasses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import profile.GattUuids;

/** Plays Flutter's part and the glasses' BLE stack for the tests and the example. */
public final class GlassesRig {
    public static final String MAC = "11:22:33:44:55:66";
    /**
     * The Robolectric application, used as the plugin's context and for the permission grants.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final MethodChannel channel;
    public final GlassesDevice plugin;
    public BluetoothGatt gatt;
    public final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(GattUuids.WRITE_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    public GlassesRig() {
        this(new MethodChannel());
    }

    public GlassesRig(MethodChannel channel) {
        // Granted before the plugin exists, so checks such as TransferIo.hasConnectPermission pass
        // on API 31 and later.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        this.channel = channel;
        plugin = new GlassesDevice(app, channel);
    }

    /** Connects the plugin to glasses that offer the glasses' service, and lets the link settle. */
    public GlassesRig connect() {
        plugin.connect(MAC);
        // plugin.connect has to run first because it creates the GATT object, keyed by MAC, that
        // the shadow is then set up on.
        gatt = plugin.deviceManager.gatts.get(MAC);
        BluetoothGattService service = new BluetoothGattService(GattUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Without the client config descriptor, BleOperation.execute would fail to enable
        // notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // Services and notification permission are set before notifyConnection, so the discovery
        // that follows the connection can find them.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(MAC);
        // Waits until notifications are on, then idles 3 s so that delayed start-up work posted by
        // the plugin runs before a test sends frames.
        await(() -> plugin.broadcaster.notificationsEnabled);
        idle(3000);
        return this;
    }

    /** The glasses notify these bytes. */
    public void send(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Taking ints keeps literals such as 0xBC readable, and the cast keeps the low 8 bits.
            value[i] = (byte) bytes[i];
        }
        notify.setValue(value);
        // Calls the callback the way the stack would on a notification, then runs what it posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(0);
    }

    public void idle(long millis) {
        // Advances the main looper's clock by millis and runs each task due by then; 0 runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for up to 5 s of real time. */
    public boolean await(BooleanSupplier condition) {
        // Polls with 10 ms sleeps between looper runs and returns false after 5 s of wall time
        // instead of failing.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            idle(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** The arguments of every event of that name so far. */
    public List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Locks the channel because GlassesDeviceTest's channel also synchronizes invokeMethod, so
        // calls is not read while a call is being added.
        synchronized (channel) {
            for (Object[] call : channel.calls) {
                // call[0] is the method name and call[1] its arguments, cast to a map.
                if (call[0].equals(name)) {
                    found.add((Map<String, Object>) call[1]);
                }
            }
        }
        return found;
    }
}
