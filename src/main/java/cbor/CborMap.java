/*
 * CBOR map value backed by a SortedEntryMap, whose entry order drives comparison and printing. The
 * constructor scans every key and value for its depth, stores one more than the deepest, and
 * rejects deeper structures, so nesting is tracked through depth(). compareTo orders by major
 * type, then entry count, then pairwise key and value comparison in entry order. toString builds
 * an indented multi-line form.
 */
package cbor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class CborMap extends CborValue {
    private final SortedEntryMap map;
    private final int maxDepth;

    CborMap(SortedEntryMap map) throws CborStructureException {
        Objects.requireNonNull(map);
        this.map = map;
        Iterator iterator = map.entries().entryListIterator();
        // Leaves report depth 0, so a map of only scalars ends with depth 1 and a map holding such
        // a map with depth 2.
        int maxDepth = 0;

        while (iterator.hasNext()) {
            Map.Entry<CborValue, CborValue> entry = (Map.Entry) iterator.next();
            int depth = entry.getKey().depth();
            if (maxDepth < depth) {
                maxDepth = depth;
            }

            depth = entry.getValue().depth();
            if (maxDepth < depth) {
                maxDepth = depth;
            }
        }

        // The map itself adds one level on top of its deepest key or value.
        this.maxDepth = maxDepth + 1;
        // Nesting deeper than 8 levels is rejected.
        if (maxDepth + 1 > 8) {
            throw new CborStructureException("Exceeded cutoff limit for max depth of cbor value");
        }
    }

    protected final int majorType() {
        return extractMajorType((byte) -96);
    }

    protected final int depth() {
        return this.maxDepth;
    }

    public final int compareTo(Object o) {
        CborValue that = (CborValue) o;
        int thatType = that.majorType();
        // -96 is the byte 0xA0; the arithmetic shift gives -3 and masking with 7 yields major type
        // 5.
        int thisType = extractMajorType((byte) -96);
        // Locals are refilled, so the result is this type minus the other's; against a byte string
        // (2) it gives 5 - 2 = 3.
        if (thisType != thatType) {
            thatType = that.majorType();
            thisType = extractMajorType((byte) -96);
            return thisType - thatType;
        }

        CborMap otherMap = (CborMap) that;
        // A map with fewer entries sorts first, before any entry is looked at.
        if (this.map.size() != otherMap.map.size()) {
            return this.map.size() - otherMap.map.size();
        }

        Iterator thisIterator = this.map.entries().entryListIterator();
        Iterator thatIterator = otherMap.map.entries().entryListIterator();

        int result;
        // Both iterators advance together; equal sizes mean they run out at the same step. The
        // first nonzero key comparison, otherwise value comparison, decides.
        do {
            if (!thisIterator.hasNext() && !thatIterator.hasNext()) {
                return 0;
            }

            Map.Entry thisEntry = (Map.Entry) thisIterator.next();
            Map.Entry thatEntry = (Map.Entry) thatIterator.next();
            result = ((CborValue) thisEntry.getKey()).compareTo(thatEntry.getKey());
            if (result != 0) {
                return result;
            }

            result = ((CborValue) thisEntry.getValue()).compareTo(thatEntry.getValue());
        } while (result == 0);

        return result;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else {
            Class c = o.getClass();
            if (CborMap.class != c) {
                return false;
            } else {
                CborMap that = (CborMap) o;
                return this.map.equals(that.map);
            }
        }
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{extractMajorType((byte) -96), this.map});
    }

    public final SortedEntryMap getMap() {
        return this.map;
    }

    public final String toString() {
        if (this.map.isEmpty()) {
            return "{}";
        }

        // LinkedHashMap keeps the sorted entry order for printing.
        Map<String, String> eMap = new LinkedHashMap();
        Iterator iterator = this.map.entries().entryListIterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Nested renderings are indented by turning each newline into a newline plus two
            // spaces, so inner lines sit under this map's entries; {1: "a"} prints as three lines,
            // the middle one being 1 : "a".
            eMap.put(((CborValue) entry.getKey()).toString().replace("\n", "\n  "),
                    ((CborValue) entry.getValue()).toString().replace("\n", "\n  "));
        }

        Separator separator = Separator.on(",\n  ");
        StringBuilder result = new StringBuilder("{\n  ");

        try {
            EntryAppender.appendTo(result, eMap.entrySet().iterator(), separator, " : ");
        } catch (IOException e) {
            // Appending to a StringBuilder does not raise IOException, so reaching this catch is
            // treated as impossible.
            throw new AssertionError(e);
        }

        return result.append("\n}").toString();
    }
}
