// Stand-in for Play services' ListenerKey.
package c1;

public final class j_2 {
}
