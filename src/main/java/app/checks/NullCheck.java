/*
 * Throws NullPointerException through Objects.requireNonNull when the value is null, and otherwise
 * returns.
 */
package app.checks;

import java.util.Objects;

public final class NullCheck {

    public static void require(Object value) {
        Objects.requireNonNull(value);
    }
}
