// Stand-in for geolocator's location receivers (NMEA, positions).
package z0;

import android.location.Location;

public interface e_2 {
    void a(Location location);
}
