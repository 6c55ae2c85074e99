/*
 * Robolectric tests that feed notification frames through GlassesRig and check what GlassesDevice
 * sends to Flutter. They look at typed events, the plugin's stored battery and volume state, and
 * the hex log text of deviceEvent. Each frame is 0xBC, command 1, a little-endian length that
 * counts the type byte, two CRC bytes left at zero, then the type byte and its data.
 */
package app.glasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlassesDeviceTest {

    /**
     * Reads the hex text of the newest deviceEvent and fails if none has been sent.
     */
    private static String lastHex(GlassesRig rig) {
        List<Map<String, Object>> events = rig.events("deviceEvent");
        return (String) events.get(events.size() - 1).get("hex");
    }

    @Test
    public void notificationsBecomeEvents() {
        GlassesRig rig = new GlassesRig().connect();
        // Type 0x05 with data 87, 1 gives battery 87 % and charging, and also sets batteryLevel.
        rig.send(0xBC, 1, 3, 0, 0, 0, 0x05, 87, 1);
        assertEquals(Map.of("pct", 87, "charging", true), rig.events("battery").get(0));
        assertEquals(87, rig.plugin.batteryLevel);
        rig.send(0xBC, 1, 2, 0, 0, 0, 0x09, 0);
        assertEquals(Map.of("worn", false), rig.events("wearState").get(0));
        // Media-count data 5, 0, 2 gives five photos and two videos, with rec 0. The deviceEvent
        // text then ends with the frame's hex.
        rig.send(0xBC, 1, 4, 0, 0, 0, 0x01, 5, 0, 2);
        assertEquals(Map.of("img", 5, "vid", 2, "rec", 0), rig.events("mediaCount").get(0));
        assertEquals("photoStored photos=5 videos=2 BC 01 04 00 00 00 01 05 00 02", lastHex(rig));
        rig.send(0xBC, 1, 2, 0, 0, 0, 0x03, 1);
        assertEquals("TOUCH long-press → glasses mic ON BC 01 02 00 00 00 03 01", lastHex(rig));
        rig.send(0xBC, 1, 1, 0, 0, 0, 0x0B);
        assertEquals("heartbeat BC 01 01 00 00 00 0B", lastHex(rig));
    }

    @Test
    public void shortAndPartialPacketsKeepWhatTheyLack() {
        GlassesRig rig = new GlassesRig().connect();
        // A frame with only the header still produces a deviceEvent holding its hex.
        rig.send(0xBC, 1, 0, 0, 0, 0);
        assertEquals("BC 01 00 00 00 00", lastHex(rig));
        // A battery frame without data reports a null percentage and not charging, and
        // batteryLevel stays at -1.
        rig.send(0xBC, 1, 1, 0, 0, 0, 0x05);
        Map<String, Object> battery = rig.events("battery").get(0);
        assertEquals(null, battery.get("pct"));
        assertEquals(false, battery.get("charging"));
        assertEquals(-1, rig.plugin.batteryLevel);
        rig.send(0xBC, 1, 1, 0, 0, 0, 0x03);
        assertEquals("glasses mic state=null BC 01 01 00 00 00 03", lastHex(rig));
        rig.send(0xBC, 1, 1, 0, 0, 0, 0x01);
        assertEquals(Map.of("img", 0, "vid", 0, "rec", 0), rig.events("mediaCount").get(0));

        // Volume type 0x12 with thirteen data bytes fills all ten stored levels. The shorter frame
        // that follows leaves them unchanged and logs only what it carried.
        rig.send(0xBC, 1, 14, 0, 0, 0, 0x12, 0, 1, 2, 3, 0, 4, 5, 6, 0, 7, 8, 9, 10);
        int[] levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        assertArrayEquals(levels, rig.plugin.volumeLevels);
        rig.send(0xBC, 1, 5, 0, 0, 0, 0x12, 0, 11, 12);
        assertArrayEquals(levels, rig.plugin.volumeLevels);
        assertEquals("TOUCH slide → volume music=null/12 system=null/null BC 01 05 00 00 00 12 00 0B 0C", lastHex(rig));
    }

    @Test
    public void aFailureWhileParsingBecomesAnEvent() {
        // This channel throws only for wearState, so the worn-state event fails partway through
        // handling.
        GlassesRig rig = new GlassesRig(new MethodChannel() {
            @Override
            public synchronized void invokeMethod(String method, Object arguments) {
                if (method.equals("wearState")) {
                    throw new IllegalStateException("channel closed");
                }
                super.invokeMethod(method, arguments);
            }
        }).connect();
        rig.send(0xBC, 1, 2, 0, 0, 0, 0x09, 1);
        // The exception does not escape send; it is reported as a deviceEvent carrying its
        // toString.
        assertEquals("notifyParseError: java.lang.IllegalStateException: channel closed", lastHex(rig));
    }
}
