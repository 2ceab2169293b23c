/*
 * Index view that reads straight from the entry array of the map behind an EntryList, so size and
 * get make no copy.
 */
package cbor;

/**
 * The entries of an EntryList by index, in the map's sorted order.
 */
final class EntryAsList extends ImmutableList {
    private final EntryList entries;

    EntryAsList(EntryList entries) {
        this.entries = entries;
    }

    final int size() {
        return this.entries.map.entries.length;
    }

    final Object get(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return this.entries.map.entries[index];
    }
}
