// Stand-in for Play services' sign-in client: a() disconnects.
package c1;

public interface g_2 {
    void a();
}
