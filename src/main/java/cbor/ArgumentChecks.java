/*
 * Precondition helper: a false check throws an IllegalArgumentException that carries no message.
 */
package cbor;

abstract class ArgumentChecks {

    static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
