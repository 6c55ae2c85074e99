/*
 * Computes its supplier's value on the first value() call and keeps it.
 */
package core;

import java.io.Serializable;
import java.util.function.Supplier;

/** A value computed on first use and kept. */
public final class LazyValue implements Serializable {
    private transient Supplier<?> initializer;
    private Object value;

    public LazyValue(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object value() {
        if (initializer != null) {
            value = initializer.get();
            // Cleared only after get() returns, so a throwing supplier is retried on the next
            // call.
            initializer = null;
        }
        return value;
    }
}
