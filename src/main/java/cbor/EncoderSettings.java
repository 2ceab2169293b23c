package cbor;

/**
 * Settings handed to CborEncoder, which does not read them, so they hold nothing.
 */
final class EncoderSettings {
}
