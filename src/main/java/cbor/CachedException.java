/*
 * Checked exception built from an ExceptionSource that the constructor ignores; it carries no
 * message.
 */
package cbor;

final class CachedException extends Exception {
    CachedException(ExceptionSource source) {
    }
}
