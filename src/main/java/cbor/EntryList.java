/*
 * Entry view over a SortedEntryMap: both iterator methods start at position 0 of the list from
 * asList(), createView wraps this view in an EntryAsList, and getMap returns the backing map.
 */
package cbor;

import java.util.Iterator;

final class EntryList extends EntryListBase {
    final SortedEntryMap map;

    EntryList(SortedEntryMap map) {
        this.map = map;
    }

    public final ListIteratorBase entryListIterator() {
        return asList().listIterator(0);
    }

    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    final ImmutableList createView() {
        return new EntryAsList(this);
    }

    final ReadOnlyMap getMap() {
        return this.map;
    }
}
