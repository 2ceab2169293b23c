/*
 * Has no fields; the constructor reads EncoderDefaults.FLAGS into a local only.
 */
package cbor;

public final class CborEncoder {

    public CborEncoder(EncoderSettings settings) {
        int flags = EncoderDefaults.FLAGS;
    }
}
