package cbor;

import java.util.AbstractMap;

/**
 * Map that cannot change: put throws, and remove and clear throw through its entry iterators.
 */
abstract class ReadOnlyMap<K, V> extends AbstractMap<K, V> {
}
