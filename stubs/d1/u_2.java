// Stand-in for Play services' Preconditions.
package d1;

public final class u_2 {
    public static <T> T g(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
