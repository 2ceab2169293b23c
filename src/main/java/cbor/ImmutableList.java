/*
 * Base for index-based read-only lists: subclasses give size and get, and listIterator builds a
 * forward iterator on top of them.
 */
package cbor;

import java.util.NoSuchElementException;

/**
 * Immutable list read by index. Its iterators walk the indexes upwards and cannot remove.
 */
abstract class ImmutableList {

    abstract int size();

    abstract Object get(int index);

    final ListIteratorBase listIterator(final int index) {
        return new ListIteratorBase() {
            private int position = index;

            public boolean hasNext() {
                return this.position < size();
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The iterator rechecks size() on each call and starts at the given index, so
                // listIterator(size()) is empty from the start.
                return get(this.position++);
            }
        };
    }
}
