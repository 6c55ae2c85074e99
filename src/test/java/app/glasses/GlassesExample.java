package app.glasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Does Flutter's part: creates the plugin, connects it to glasses, and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class GlassesExample {

    @Test
    public void run() {
        GlassesRig rig = new GlassesRig().connect();
        rig.send(0xBC, 0x01, 2, 0, 0, 0, 0x05, 87, 1);   // battery 87 %, charging
        rig.send(0xBC, 0x01, 1, 0, 0, 0, 0x09, 1);       // worn
        rig.send(0xBC, 0x01, 1, 0, 0, 0, 0x7F, 0);       // a type the app does not know
        rig.idle(100);
    }
}
