/*
 * Base comparator type whose subclasses can hand out their own reverse ordering.
 */
package cbor;

import java.util.Comparator;

/**
 * Comparator that knows its own reverse.
 */
abstract class Ordering implements Comparator {

    public abstract Ordering reverse();
}
