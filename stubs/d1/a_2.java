// Stand-in for Play services' IAccountAccessor stub.
package d1;

public final class a_2 {
    public static int d;
}
