/*
 * Whether a keyset key is enabled or disabled.
 */
package keyproto;

public enum KeyState {
    ENABLED,
    DISABLED
}
