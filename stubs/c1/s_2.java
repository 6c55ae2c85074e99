// Stand-in for Play services' API runner: o() takes a failed connection.
package c1;

public interface s_2 {
    void o(a1.b_2 result, Exception exception);
}
