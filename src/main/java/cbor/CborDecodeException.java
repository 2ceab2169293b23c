/*
 * Checked IOException signalling that CBOR input could not be decoded.
 */
package cbor;

import java.io.IOException;

public final class CborDecodeException extends IOException {
    public CborDecodeException(String message) {
        super(message);
    }

    /**
     * This form drops the given message and stores a fixed text, keeping only the cause.
     */
    public CborDecodeException(String message, Throwable cause) {
        super("Error in decoding CborValue from bytes", cause);
    }
}
