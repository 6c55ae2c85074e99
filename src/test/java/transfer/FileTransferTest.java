/*
 * Feeds raw notifications through GlassesRig and checks the reply parsing of the file transfer.
 * Each reply is 0xBC, a command byte, a 16-bit little-endian payload length and two more bytes,
 * followed by the payload. A payload longer than one notification is held until later
 * notifications complete it. Results come back as named events, and some states make the code
 * queue a command, which the test finds among the GATT's written bytes.
 */
package transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.glasses.GlassesRig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Test
    public void repliesSplitOverNotificationsAreReassembledAndReported() {
        GlassesRig rig = new GlassesRig().connect();
        // file list: 2 names, "a.jpg" and "b.mp4", 14 payload bytes over two notifications
        rig.send(0xBC, 0x35, 14, 0, 0, 0, 2, 0, 5, 'a', '.', 'j');
        // Only 6 of the 14 payload bytes have arrived: the count 2,0, then length 5 and
        // 'a','.','j'. 1+5 + 1+5 names make up the rest, so nothing is reported yet.
        assertTrue(rig.events("files").isEmpty());
        rig.send('p', 'g', 5, 'b', '.', 'm', 'p', '4');
        assertEquals(List.of(Map.of("names", List.of("a.jpg", "b.mp4"))), rig.events("files"));
        // temperatures 36.5 and -1.2 °C
        rig.send(0xBC, 0x25, 6, 0, 0, 0, 2, 0, 0x6D, 0x01, 0xF4, 0xFF);
        // After the 16-bit count, each value is a signed 16-bit little-endian number of tenths:
        // 0x016D = 365 gives 36.5 and 0xFFF4 = -12 gives -1.2.
        assertEquals(Map.of("values", List.of(36.5f, -1.2f)), rig.events("temperatures").get(0));
        // Items carry no count: each is a one-byte length followed by its bytes (3 "abc", then 1
        // "z"), which makes 6 in all across the two notifications.
        rig.send(0xBC, 0x30, 6, 0, 0, 0, 3, 'a', 'b', 'c');
        rig.send(1, 'z');
        assertEquals(List.of(Map.of("items", List.of("abc", "z"))), rig.events("items"));
        rig.send(0xBC, 0x33, 0, 0, 0, 0);
        rig.send(0xBC, 0x39, 1, 0, 0, 0, 5);
        rig.send(0xBC, 0x39, 0, 0, 0, 0);
        // An empty 0x33 or 0x39 reply reports a state, while a single payload byte on 0x39 is
        // reported as a code.
        assertEquals(List.of(Map.of("state", "complete"), Map.of("code", 5), Map.of("state", "empty")), rig.events("fileTransfer"));
    }

    @Test
    public void errorStatesQueueTheClosingCommand() {
        GlassesRig rig = new GlassesRig().connect();
        rig.send(0xBC, 0x36, 0, 0, 0, 0);
        rig.send(0xBC, 0x32, 0, 0, 0, 0);
        byte[] close = FileTransfer.buildCommand(0x33, null);
        assertTrue(rig.await(() -> Arrays.equals(close, shadowOf(rig.gatt).getLatestWrittenBytes())));
        rig.send(0xBC, 0x37, 0, 0, 0, 0);
        assertTrue(rig.await(() -> shadowOf(rig.gatt).getLatestWrittenBytes()[1] == 0x38));
        // A 0x54 reply with payload 1 queues the closing command, while an empty one reports the
        // sent state.
        rig.send(0xBC, 0x54, 1, 0, 0, 0, 1);
        assertTrue(rig.await(() -> shadowOf(rig.gatt).getLatestWrittenBytes()[1] == 0x33));
        rig.send(0xBC, 0x54, 0, 0, 0, 0);
        assertEquals(Map.of("state", "sent"), rig.events("fileTransfer").get(0));
        // The built command has length 0 and 0xFF, 0xFF in the last two header bytes, where the
        // replies carry zeros.
        assertArrayEquals(new byte[]{(byte) 0xBC, 0x33, 0, 0, (byte) 0xFF, (byte) 0xFF}, close);
    }
}
