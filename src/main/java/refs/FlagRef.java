package refs;

/** A mutable boolean shared between callbacks. */
public final class FlagRef {
    public boolean value;
}
