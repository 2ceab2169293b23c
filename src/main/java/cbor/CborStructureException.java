/*
 * Checked exception for map structure errors; CborParser rewraps it as a CborDecodeException that
 * keeps its message.
 */
package cbor;

/**
 * Thrown when a map breaks a structural rule: nesting past depth 8, or the same key twice.
 */
public final class CborStructureException extends Exception {

    CborStructureException(String message) {
        super(message);
    }
}
