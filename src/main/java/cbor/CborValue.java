/*
 * Abstract base of the CBOR value types, giving factories for integers and strings, decode entry
 * points that hand a stream and a CborReader over it to CborParser, and checked downcasts.
 * Subclasses supply majorType(), derived from an initial byte via extractMajorType, and containers
 * override depth(), which is 0 for leaves.
 */
package cbor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

public abstract class CborValue implements Comparable {

    private CborValue cast(Class c) throws CborTypeException {
     // A wrong type raises CborTypeException naming both classes instead of a ClassCastException.
     if(!c.isInstance(this)) {
        String expectedName = c.getName();
        String actualName = getClass().getName();
        throw new CborTypeException((new StringBuilder(26 + expectedName.length() + actualName.length())).append("Expected a ").append(expectedName).append(" value, but got ").append(actualName).toString());
     } else {
        return (CborValue)c.cast(this);
     }
  }

    protected abstract int majorType();

    // The major type is held in the top three bits of the initial byte.
    static int extractMajorType(byte b) {
        // The shift sign-extends negative bytes, so the mask is needed: -96 >> 5 is -3, and -3 & 7
        // is 5.
        int majorType = b >> 5;
        return majorType & 7;
    }

    public static CborInteger ofLong(long value) {
        return new CborInteger(value);
    }

    public static CborTextString ofString(String value) {
        return new CborTextString(value);
    }

    public static CborValue decodeBytes(byte... bytes) throws CborDecodeException {
        Objects.requireNonNull(bytes);
        // The caller's array is copied first, so later writes to it cannot change what is parsed.
        bytes = Arrays.copyOf(bytes, bytes.length);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        return CborParser.parse(stream, new CborReader(stream));
    }

    public static CborValue decodeStream(InputStream stream) throws CborDecodeException {
        // The same stream goes to the parser both directly and wrapped in the reader.
        return CborParser.parse(stream, new CborReader(stream));
    }

    protected int depth() {
        return 0;
    }

    public final CborByteString asByteString() throws CborTypeException {
        return (CborByteString) cast(CborByteString.class);
    }

    public final CborInteger asInteger() throws CborTypeException {
        return (CborInteger) cast(CborInteger.class);
    }

    public final CborMap asMap() throws CborTypeException {
        return (CborMap) cast(CborMap.class);
    }

}
