// Stand-in for Play services' RuntimeExecutionException.
package v1;

public final class d_2 extends RuntimeException {
    public d_2(Throwable cause) { super(cause); }
}
