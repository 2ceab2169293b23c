/*
 * Backs CborMap with an entry array sorted by key and refuses duplicate keys when built; entrySet
 * views that same array through EntryList.
 */
package cbor;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Immutable map from CborValue to CborValue. Entries are kept sorted by key in canonical order
 * (CborValue.compareTo), whatever order they came in, and a key may appear only once.
 */
public final class SortedEntryMap extends ReadOnlyMap<CborValue, CborValue> {
    final Map.Entry[] entries;

    SortedEntryMap(Map.Entry[] entries) throws CborStructureException {
        // Sorts the caller's array in place and then keeps it, so the caller must not change the
        // array afterwards.
        Arrays.sort(entries, (left, right) -> NaturalOrdering.INSTANCE.compare(left.getKey(), right.getKey()));
        // After sorting, equal keys sit next to each other.
        for (int i = 1; i < entries.length; ++i) {
            // Checking each neighbouring pair finds any duplicate in one pass; for example keys 1,
            // 2, 2 fail at i = 2.
            if (NaturalOrdering.INSTANCE.compare(entries[i - 1].getKey(), entries[i].getKey()) == 0) {
                throw new CborStructureException("Duplicate key in cbor map: " + entries[i].getKey());
            }
        }

        this.entries = entries;
    }

    final EntryList entries() {
        return new EntryList(this);
    }

    public final Set entrySet() {
        return entries();
    }

    public final int size() {
        return this.entries.length;
    }
}
