/*
 * Checked exception thrown when a CborValue is requested as a type it is not.
 */
package cbor;

public final class CborTypeException extends Exception {

    CborTypeException(String string) {
        super(string);
    }
}
