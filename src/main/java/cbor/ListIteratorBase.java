package cbor;

import java.util.Iterator;

/**
 * Read-only iterator. remove() keeps Iterator's default, which throws
 * UnsupportedOperationException.
 */
abstract class ListIteratorBase implements Iterator {
}
