// Stand-in for geolocator's location-service check.
package z0;

import android.content.Context;
import android.location.LocationManager;

public final class g_2 {
    public static boolean c(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
    }
}
