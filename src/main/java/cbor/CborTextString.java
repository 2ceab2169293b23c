/*
 * CBOR text-string value holding a Java String, major type 3 (from 96 >> 5). compareTo orders by
 * type, then by String.length(), then by String.compareTo, so a shorter string sorts first;
 * toString wraps the text in double quotes without escaping.
 */
package cbor;

import java.util.Arrays;

public final class CborTextString extends CborValue {
    private final String value;

    CborTextString(String value) {
        this.value = value;
    }

    protected final int majorType() {
        return extractMajorType((byte) 96);
    }

    public final int compareTo(Object o) {
        CborValue other = (CborValue) o;
        int otherType = other.majorType();
        int thisLength;
        int otherLength;
        // Differing types return 3 minus the other type, e.g. 3 against an integer of type 0.
        if (otherType != extractMajorType((byte) 96)) {
            otherType = other.majorType();
            return extractMajorType((byte) 96) - otherType;
        } else {
            CborTextString that = (CborTextString) other;
            String thisString = this.value;
            String thatString = that.value;
            otherLength = thatString.length();
            thisLength = thisString.length();
            // Length counts UTF-16 units, not encoded bytes: "ab" sorts before "abc", and equal
            // lengths fall back to character order.
            if (thisLength == otherLength) {
                return thisString.compareTo(thatString);
            } else {
                return thisString.length() - thatString.length();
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
        Class thisClass = this.getClass();
        Class otherClass = o.getClass();
        // Class identity is required, so no other value type can be equal.
        if (thisClass != otherClass) {
            return false;
        }
        CborTextString that = (CborTextString) o;
        return this.value.equals(that.value);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(extractMajorType((byte) 96)), this.value});
    }

    public final String toString() {
        return new StringBuilder(this.value.length() + 2).append('\"').append(this.value).append('\"').toString();
    }
}
