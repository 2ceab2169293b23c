/*
 * CBOR integer value holding a signed long. Non-negative values take major type 0 and negative
 * ones type 1 (from 32 >> 5), so compareTo places every non-negative before every negative and
 * orders by absolute value within one sign.
 */
package cbor;

import java.util.Arrays;

public final class CborInteger extends CborValue {

    private final long value;

    CborInteger(long value) {
        this.value = value;
    }

    protected final int majorType() {
        // Zero counts as non-negative and takes type 0.
        byte majorType = this.value >= 0L ? (byte)0 : (byte)32;
        return extractMajorType(majorType);
    }

    public final int compareTo(Object o) {
        CborValue other = (CborValue) o;
        int otherType = other.majorType();
        if (this.majorType() != otherType) {
            return this.majorType() - other.majorType();
        } else {
            CborInteger that = (CborInteger) other;
            // Within a type, magnitude decides: -1 sorts before -5 because 1 < 5, and 3 sorts
            // before 7.
            long absThis = Math.abs(this.value);
            long absThat = Math.abs(that.value);
            if (absThis < absThat) {
                return -1;
            } else if (absThis > absThat) {
                return 1;
            } else {
                return 0;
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
        if (CborInteger.class != c) {
            return false;
        }
        CborInteger that = (CborInteger) o;
        return this.value == that.value;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.majorType()), Long.valueOf(this.value)});
    }

    public final long getValue() {
        return this.value;
    }

    public final String toString() {
        return Long.toString(this.value);
    }
}
