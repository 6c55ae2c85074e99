package refs;

/** A mutable int shared between callbacks. */
public final class CountRef {
    public int value;
}
