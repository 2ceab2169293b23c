/*
 * Turns byte ranges into hexadecimal text through one of two shared instances that differ only in
 * the case of the digits.
 */
package cbor;

/**
 * Base 16 encoder. hex() writes upper-case digits and alternateCase() switches to the other case.
 */
final class HexEncoder {
    private static final HexEncoder UPPER = new HexEncoder("0123456789ABCDEF");
    private static final HexEncoder LOWER = new HexEncoder("0123456789abcdef");

    private final String digits;

    private HexEncoder(String digits) {
        this.digits = digits;
    }

    static HexEncoder hex() {
        return UPPER;
    }

    final HexEncoder alternateCase() {
        return this == UPPER ? LOWER : UPPER;
    }

    final String encode(byte[] bytes, int offset, int length) {
        StringBuilder result = new StringBuilder(2 * length);
        for (int i = offset; i < offset + length; ++i) {
            // High nibble first.
            result.append(this.digits.charAt((bytes[i] >> 4) & 15)).append(this.digits.charAt(bytes[i] & 15));
        }

        return result.toString();
    }
}
