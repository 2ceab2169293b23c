/*
 * Value wrapper for a byte array whose equality and hash code follow the bytes' contents, so two
 * instances holding the same bytes are equal and hash alike.
 */
package cbor;

import java.util.Arrays;

/**
 * Immutable byte sequence. The array passed in is owned from then on, and toByteArray hands out
 * copies.
 */
public final class EncodedBytes {
    private final byte[] bytes;

    EncodedBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public final int size() {
        return this.bytes.length;
    }

    public final byte[] toByteArray() {
        // Returns a copy, so callers cannot change the held bytes through the array they get.
        return Arrays.copyOf(this.bytes, this.bytes.length);
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EncodedBytes)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((EncodedBytes) o).bytes);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
