package cbor;

/**
 * Marks a set whose iteration order follows its comparator.
 */
interface SortedSetMarker {
}
