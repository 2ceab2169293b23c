/*
 * Singleton ordering that compares elements by their own compareTo, rejecting nulls; its reverse
 * is the shared reverse-natural instance.
 */
package cbor;

import java.io.Serializable;
import java.util.Objects;

final class NaturalOrdering extends Ordering implements Serializable {

    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    public final Ordering reverse() {
        return ReverseNaturalOrdering.INSTANCE;
    }

    public final int compare(Object o1, Object o2) {
        // The casts come before the null checks, so a non-Comparable argument fails with
        // ClassCastException while a null reaches requireNonNull.
        Comparable left = (Comparable) o1;
        Comparable right = (Comparable) o2;
        Objects.requireNonNull(left);
        Objects.requireNonNull(right);
        return left.compareTo(right);
    }

    public final String toString() {
        return "Ordering.natural()";
    }
}
