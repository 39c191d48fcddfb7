/*
 * Returns one fixed int that callers XOR with their own constants.
 */
package app.lua.bridge;

/** The high bits shared by the key constants XORed with this mask, so each key char is a byte. */
final class MaskSupplier {

    static int value() {
        return 0x1311a300;
    }
}
