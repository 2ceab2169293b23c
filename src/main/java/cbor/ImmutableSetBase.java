package cbor;

import java.util.AbstractSet;

/**
 * Set whose contents never change: add throws, and so do remove and clear, because the iterators
 * they go through cannot remove.
 */
abstract class ImmutableSetBase extends AbstractSet {
}
