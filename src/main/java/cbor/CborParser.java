/*
 * Turns a CBOR byte stream into a CborValue tree: parse reads one item through CborReader, then
 * requires the stream to be at its end. readValue takes the initial byte, splits it into major
 * type and five-bit additional information, lets the reader decode the argument, and dispatches on
 * the type. Maps recurse into readValue for every key and value and pass the nesting level down.
 * Structure errors raised while building a map come out as CborDecodeException, so callers see one
 * exception type.
 */
package cbor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decodes one CBOR data item (RFC 8949) that must use up the whole input. Only definite-length
 * items of major types 0 and 1 (integers that fit a long), 2 (byte string), 3 (UTF-8 text string)
 * and 5 (map) are read; any other item is a CborDecodeException.
 */
final class CborParser {

    private CborParser() {
    }

    static CborValue parse(InputStream stream, CborReader reader) throws CborDecodeException {
        // Level 0 because the top item sits in no map, so a top-level map enters readMap at level
        // 1.
        CborValue value = readValue(reader, 0);
        int next;
        try {
            // The reader must read from this same stream; any byte left after the item means the
            // input was longer than the item.
            next = stream.read();
        } catch (IOException e) {
            throw new CborDecodeException("Error in reading cbor input", e);
        }
        if (next != -1) {
            throw new CborDecodeException("Trailing bytes after the cbor value");
        }
        return value;
    }

    /**
     * Reads one item. level is the number of maps that hold it.
     */
    private static CborValue readValue(CborReader reader, int level) throws CborDecodeException {
        int initial = reader.readByte();
        int majorType = CborValue.extractMajorType((byte) initial);
        // Major types 4 (array), 6 (tag) and 7 (simple values and floats) are refused before their
        // argument is read.
        if (majorType == 4 || majorType > 5) {
            throw new CborDecodeException("Unsupported cbor major type " + majorType);
        }

        long argument = reader.readArgument(initial & 31);
        switch (majorType) {
            case 0:
                return CborValue.ofLong(toLong(argument));
            // For example 0x38 0x63 is major type 1 with info 24 and a one-byte argument 99,
            // giving -100; toLong refuses arguments past Long.MAX_VALUE first, so the subtraction
            // cannot overflow.
            case 1:
                // Major type 1 encodes -1 - n.
                return CborValue.ofLong(-1L - toLong(argument));
            case 2:
                return new CborByteString(new EncodedBytes(reader.readBytes(toLength(argument))));
            case 3:
                return CborValue.ofString(decodeUtf8(reader.readBytes(toLength(argument))));
            default:
                // Only major type 5 reaches here; its argument counts key-value pairs, not single
                // items.
                return readMap(reader, toLength(argument), level + 1);
        }
    }

    /**
     * level is this map's own depth, 1 for the outermost map.
     */
    private static CborMap readMap(CborReader reader, int size, int level) throws CborDecodeException {
        try {
            // A map held by 8 others makes the outermost one deeper than CborMap allows. Refusing
            // it here, before reading on, keeps deeply nested input from exhausting the stack.
            if (level > 8) {
                throw new CborStructureException("Exceeded cutoff limit for max depth of cbor value");
            }

            // Pairs are read in input order; SortedEntryMap then sorts them and throws
            // CborStructureException on a repeated key, which the catch below rewraps.
            List<Map.Entry> entries = new ArrayList();
            for (int i = 0; i < size; ++i) {
                CborValue key = readValue(reader, level);
                entries.add(new AbstractMap.SimpleImmutableEntry(key, readValue(reader, level)));
            }
            return new CborMap(new SortedEntryMap(entries.toArray(new Map.Entry[0])));
        } catch (CborStructureException e) {
            throw new CborDecodeException(e.getMessage(), e);
        }
    }

    /**
     * readArgument returns an 8-byte argument above Long.MAX_VALUE as a negative number, so a sign
     * check is enough to catch it.
     */
    private static long toLong(long argument) throws CborDecodeException {
        if (argument < 0L) {
            throw new CborDecodeException("Cbor integer does not fit a long");
        }
        return argument;
    }

    private static int toLength(long argument) throws CborDecodeException {
        // A length must also fit a Java array; it is printed unsigned so the message shows the
        // value as it was encoded.
        if (argument < 0L || argument > Integer.MAX_VALUE) {
            throw new CborDecodeException("Cbor length too large: " + Long.toUnsignedString(argument));
        }
        return (int) argument;
    }

    private static String decodeUtf8(byte[] bytes) throws CborDecodeException {
        try {
            // A fresh decoder reports malformed input instead of replacing it.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new CborDecodeException("Invalid UTF-8 in cbor text string", e);
        }
    }
}
