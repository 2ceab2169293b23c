/*
 * Singleton comparator that puts Comparable objects in descending natural order and reverses back
 * to the natural one.
 */
package cbor;

import java.util.Objects;

/**
 * Natural ordering turned around: compare(a, b) is b.compareTo(a).
 */
final class ReverseNaturalOrdering extends Ordering {

    static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    private ReverseNaturalOrdering() {
    }

    public final Ordering reverse() {
        return NaturalOrdering.INSTANCE;
    }

    public final int compare(Object o1, Object o2) {
        Comparable right = (Comparable) o2;
        // Both arguments must be non-null; a null throws NullPointerException before compareTo
        // runs.
        Objects.requireNonNull(o1);
        Objects.requireNonNull(right);
        return right.compareTo(o1);
    }
}
