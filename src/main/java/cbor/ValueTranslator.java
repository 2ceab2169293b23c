package cbor;

/**
 * Key or value translator kept by DecoderConfig. Nothing calls one yet, so it declares no method.
 */
interface ValueTranslator {
}
