package functions;

/** Receives the result of an operation once. */
public interface ResultCallback {
    void onResult(Object result);
}
