/*
 * CBOR byte-string value wrapping an EncodedBytes payload, with ordering, equality, hashing and a
 * hex rendering. Its major type comes from the initial-byte constant 64 through extractMajorType,
 * which yields 2. compareTo orders by major type first, then by payload length, then bytewise, so
 * a shorter payload always sorts before a longer one.
 */
package cbor;

import java.util.Arrays;

public final class CborByteString extends CborValue {
    private final EncodedBytes encoded;

    CborByteString(EncodedBytes encoded) {
        this.encoded = encoded;
    }

    protected final int majorType() {
        return extractMajorType((byte) 64);
    }

    public final int compareTo(Object o) {
        CborValue other = (CborValue) o;
        int otherType = other.majorType();
        int thisType = extractMajorType((byte) 64);
        int thisLength;
        int otherLength;
        // When the types differ, both locals are refilled in swapped order, so the result is this
        // type minus the other's; against a text string (type 3) it gives 2 - 3 = -1.
        if (thisType != otherType) {
            thisType = other.majorType();
            otherType = extractMajorType((byte) 64);
            return otherType - thisType;
        } else {
            CborByteString that = (CborByteString) other;
            thisLength = this.encoded.size();
            otherLength = that.encoded.size();
            // Length decides before content: a 2-byte string sorts before any 3-byte string,
            // whatever the bytes.
            if (thisLength != otherLength) {
                return this.encoded.size() - that.encoded.size();
            } else {
                byte[] thisBytes = this.encoded.toByteArray();
                byte[] thatBytes = that.encoded.toByteArray();
                return BytewiseComparators.lexicographical().compare(thisBytes, thatBytes);
            }
        }
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        Class c = o.getClass();
        // Exact class match rather than instanceof, so only another CborByteString can be equal.
        if (CborByteString.class != c) {
            return false;
        }
        CborByteString that = (CborByteString) o;
        return this.encoded.equals(that.encoded);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(extractMajorType((byte) 64)), this.encoded});
    }

    public final EncodedBytes getEncoded() {
        return this.encoded;
    }

    public final String toString() {
        // Renders as h'...' around the hex text; the builder is sized for the three added
        // characters.
        HexEncoder hexEncoder = HexEncoder.hex().alternateCase();
        byte[] bytes = this.encoded.toByteArray();
        String encoded = hexEncoder.encode(bytes, 0, bytes.length);
        return new StringBuilder(encoded.length() + 3).append("h'").append(encoded).append('\'').toString();
    }
}
