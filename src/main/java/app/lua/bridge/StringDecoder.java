/*
 * Joins a prefix with two or three chars and interns the result. Equal results from any caller are
 * therefore one shared String object, and the same chars always give the same name.
 */
package app.lua.bridge;

/**
 * Keyed strings of the library. The text stays behind its keys: a keyed string is the given
 * prefix followed by its key chars, interned, so that names compare with ==.
 */
final class StringDecoder {

    static String decodePair(String prefix, char first, char second) {
        return (prefix + first + second).intern();
    }

    static String decodeTriple(String prefix, char first, char second, char third) {
        return (prefix + first + second + third).intern();
    }
}
