/*
 * Unit tests for the CBOR value model: decoding from a byte array or a stream, typed access,
 * equality and hashing, ordering, text rendering and the limits the decoder enforces. Inputs are
 * written as hex and turned into bytes by hex(), then decoded by decode(). Each test either reads
 * the result back through the as… accessors or checks that decoding throws CborDecodeException, in
 * some cases with a CborStructureException as its cause.
 */
package cbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class CborValueTest {

    /**
     * Reads two hex digits per byte, so an odd trailing digit is dropped and "" gives an empty
     * array, which the truncated-input case relies on; "ff" parses to 255 and the cast stores it
     * as -1.
     */
    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static CborValue decode(String s) throws CborDecodeException {
        return CborValue.decodeBytes(hex(s));
    }

    /** n maps, each holding the next under key 0: {0: {0: ... {0: 0}}}. */
    private static String nested(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            s.append("a100");
        }
        return s.append("00").toString();
    }

    @Test
    public void decodesMapOfTextKeysToIntegersAndReadsItBackTyped() throws Exception {
        // {"b": -2, "a": 1}
        CborMap map = decode("a2616221616101").asMap();
        // Keys are looked up with values made by ofString, so map lookup depends on CborValue
        // equality, not on identity.
        assertEquals(1L, map.getMap().get(CborValue.ofString("a")).asInteger().getValue());
        assertEquals(-2L, map.getMap().get(CborValue.ofString("b")).asInteger().getValue());
        // The map was encoded with "b" first, yet the text shows "a" first, with two-space
        // indentation and " : " between key and value.
        assertEquals("{\n  \"a\" : 1,\n  \"b\" : -2\n}", map.toString());
        // Same entries encoded in the other order; equal values and equal hash codes show that
        // encoding order does not affect equality.
        CborValue sameFromStream = CborValue.decodeStream(new ByteArrayInputStream(hex("a2616101616221")));
        assertEquals(map, sameFromStream);
        assertEquals(map.hashCode(), sameFromStream.hashCode());
    }

    @Test
    public void ordersByMajorTypeThenLengthThenContent() throws Exception {
        CborValue[] sorted = {CborValue.ofLong(0), CborValue.ofLong(1000), CborValue.ofLong(-1), CborValue.ofLong(-2),
                decode("4101"), decode("41ff"), decode("420000"),
                CborValue.ofString("zz"), CborValue.ofString("aaa"), CborValue.ofString("aab"),
                decode("a0"), decode("a10000"), decode("a10001"), decode("a2000001a0")};
        for (int i = 0; i < sorted.length; ++i) {
            for (int j = 0; j < sorted.length; ++j) {
                // Comparing every pair, i with itself included, requires compareTo to return 0 on
                // equality and to agree in sign with the array order. For example, 1000 sorts
                // before -1 because the major type is compared first, and "zz" sorts before "aaa"
                // because the shorter length wins before content.
                assertEquals(sorted[i] + " vs " + sorted[j], Integer.signum(i - j), Integer.signum(sorted[i].compareTo(sorted[j])));
            }
        }

        // {"aaa": 0, "zz": 0, h'00': 0, -1: 0, 10: 0} iterates in canonical key order.
        CborMap map = decode("a56361616100627a7a0041000020000a00").asMap();
        // keySet() order follows the same ordering as compareTo: 10 before -1 by major type, and
        // "zz" before "aaa" by length.
        assertEquals(Arrays.asList(CborValue.ofLong(10), CborValue.ofLong(-1), decode("4100"), CborValue.ofString("zz"),
                CborValue.ofString("aaa")), new ArrayList<>(map.getMap().keySet()));
        // Byte strings are shown as h'…' with lowercase hex.
        assertEquals("h'01ff'", decode("4201ff").toString());
    }

    @Test
    public void typedAccessToAnotherTypeThrows() throws Exception {
        CborTypeException e = assertThrows(CborTypeException.class, () -> CborValue.ofString("x").asInteger());
        // The message names both classes fully qualified, expected first and actual second.
        assertEquals("Expected a cbor.CborInteger value, but got cbor.CborTextString", e.getMessage());
        assertThrows(CborTypeException.class, () -> CborValue.ofLong(1).asMap());
        assertThrows(CborTypeException.class, () -> decode("a0").asByteString());
        // getEncoded() holds only the content bytes, so the two-byte string gives a size of 2.
        assertEquals(2, decode("420102").asByteString().getEncoded().size());
    }

    @Test
    public void mapsRefuseNestingPastDepthEightAndDuplicateKeys() throws Exception {
        // Eight levels is the deepest map accepted; nested(9) is refused below.
        assertEquals(8, decode(nested(8)).asMap().depth());
        // The second input nests an eight-deep map inside one more map, so it is too deep as well;
        // nested(100000) must fail with the same structure error rather than by exhausting the
        // stack; the last input is the duplicate-key case.
        String[] refused = {nested(9), "a1" + nested(8) + "00", nested(100000), "a3010002000101"};
        for (String input : refused) {
            CborDecodeException e = assertThrows(CborDecodeException.class, () -> decode(input));
            // Depth and duplicate-key refusals come wrapped, with the CborStructureException as
            // the cause.
            assertTrue(e.getCause() instanceof CborStructureException);
        }
    }

    @Test
    public void malformedTruncatedAndTrailingInputIsRefused() throws Exception {
        String[] refused = {
                "80", "c000", "f5", "f97e00", "ff", // array, tag, true, half float, break
                "1c", "5f4100ff", "7f6161ff", "bf0000ff", // reserved info, indefinite lengths
                "1b8000000000000000", "3bffffffffffffffff", "5b0000000100000000", // too large
                "62c328", // invalid UTF-8
                "", "18", "1a0000", "4301", "6261", "a101", "5a7fffffff00", // truncated
                "0100", "a0a0"}; // trailing bytes
        for (String input : refused) {
            try {
                decode(input);
                fail(input);
            } catch (CborDecodeException expected) {
            }
        }
        // The stream decoder also refuses bytes left after the first item.
        assertThrows(CborDecodeException.class, () -> CborValue.decodeStream(new ByteArrayInputStream(hex("0100"))));
        // These are the largest positive and smallest negative values that fit a long; they
        // decode, while the too-large cases above are refused.
        assertEquals(CborValue.ofLong(Long.MAX_VALUE), decode("1b7fffffffffffffff"));
        assertEquals(CborValue.ofLong(Long.MIN_VALUE), decode("3b7fffffffffffffff"));
    }
}
