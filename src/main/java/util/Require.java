/*
 * Returns its argument unchanged; null throws IllegalStateException without a message.
 */
package util;

/** State checks. */
public final class Require {
    public static <T> T nonNull(T value) {
        if (value == null) {
            throw new IllegalStateException();
        }
        return value;
    }
}
