/*
 * Returns one fixed int that callers XOR with their own constants.
 */
package app.lua.bridge;

/** The high bits shared by the key constants XORed with this mask, so each key char is a byte. */
final class MaskHolder {

    static int value() {
        return 0x4ef71d00;
    }
}
