// Stand-in for Play services' LocationAvailability: >= 1000 is unavailable.
package com.google.android.gms.location;

public final class LocationAvailability {
    public final int g;

    public LocationAvailability(int g) { this.g = g; }
}
