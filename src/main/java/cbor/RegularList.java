/*
 * Array-backed list; EMPTY is a shared zero-length instance, and elements is package-visible so
 * RegularSortedSet can copy ranges of it.
 */
package cbor;

/**
 * ImmutableList over an array it owns and never writes.
 */
final class RegularList extends ImmutableList {
    static final RegularList EMPTY = new RegularList(new Object[0]);

    final Object[] elements;

    RegularList(Object[] elements) {
        this.elements = elements;
    }

    final int size() {
        return this.elements.length;
    }

    final Object get(int index) {
        return this.elements[index];
    }
}
