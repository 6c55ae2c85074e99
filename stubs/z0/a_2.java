// Stand-in for geolocator's LocationOptions.
package z0;

public final class a_2 {
    public final boolean d;

    public a_2(boolean d) { this.d = d; }
}
