// Stand-in for geolocator's ErrorCallback.
package y0;

public interface a_2 {
    void onError(int errorCode);
}
