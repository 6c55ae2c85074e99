// Stand-in for geolocator's FusedLocationClient.
package z0;

public final class d_2 {
    public c_2 b;
    public final b_2 c = new b_2();
    public e_2 d;
    public y0.a_2 g;
    public e_2 h;
}
