// Stand-in for Play services' LocationResult.
package com.google.android.gms.location;

import java.util.List;

public final class LocationResult {
    public final List d;

    public LocationResult(List d) { this.d = d; }
}
