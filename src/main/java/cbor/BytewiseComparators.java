/*
 * Provides one shared comparator that orders byte arrays as unsigned byte sequences, first by the
 * earliest differing byte, then by length.
 */
package cbor;

import java.util.Comparator;

abstract class BytewiseComparators {

    /**
     * Bytes compare as unsigned values, so 0xff sorts after 0x01. When one array is a prefix of the
     * other, the shorter sorts first.
     */
    private static final Comparator<byte[]> LEXICOGRAPHICAL = (left, right) -> {
        int length = Math.min(left.length, right.length);
        for (int i = 0; i < length; ++i) {
            // Masking with 255 turns a signed byte into 0 to 255, so 0xff (-1) becomes 255; the
            // difference of two such values fits an int and cannot overflow.
            int result = (left[i] & 255) - (right[i] & 255);
            if (result != 0) {
                return result;
            }
        }

        return left.length - right.length;
    };

    static Comparator<byte[]> lexicographical() {
        return LEXICOGRAPHICAL;
    }
}
