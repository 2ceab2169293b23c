package cbor;

/**
 * Source handed to CachedException, which does not keep it.
 */
interface ExceptionSource {
}
