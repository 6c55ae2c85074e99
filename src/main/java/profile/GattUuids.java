/*
 * UUIDs that BleOperation and the test rig use to find the glasses' service, its two
 * characteristics and the notification descriptor.
 */
package profile;

import java.util.UUID;

/** The glasses' GATT profile. */
public final class GattUuids {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The rig sends the glasses' notifications on this characteristic.
     */
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** The standard client characteristic configuration descriptor. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
