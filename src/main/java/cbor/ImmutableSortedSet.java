/*
 * Base of immutable sorted sets ordered by a stored comparator. The public NavigableSet views
 * reject null bounds and then delegate to the abstract headSetImpl, tailSetImpl and subSetImpl;
 * each mutator throws UnsupportedOperationException. The descending view is built once and linked
 * back, so reversing twice returns the original instance.
 */
package cbor;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.SortedSet;

public abstract class ImmutableSortedSet extends ImmutableSetBase implements NavigableSet, SortedSetMarker {
    final transient Comparator comparator;
    transient ImmutableSortedSet descending;

    ImmutableSortedSet(Comparator comparator) {
        this.comparator = comparator;
    }

    static RegularSortedSet emptySet(Comparator comparator) {
        // Natural ordering shares the EMPTY instance; any other comparator gets a fresh empty set
        // over the empty list.
        return NaturalOrdering.INSTANCE.equals(comparator)?RegularSortedSet.EMPTY:new RegularSortedSet(RegularList.EMPTY, comparator);
    }

    public final void addFirst(Object element) {
        throw new UnsupportedOperationException();
    }

    public final void addLast(Object element) {
        throw new UnsupportedOperationException();
    }

    public final Comparator comparator() {
        return this.comparator;
    }

    public final Object getFirst() {
        // On an empty set these behave exactly as first() and last() do.
        return this.first();
    }

    public final Object getLast() {
        return this.last();
    }

    /**
     * As SortedSet requires, headSet excludes its bound.
     */
    public final SortedSet headSet(Object toElement) {
        Objects.requireNonNull(toElement);
        return this.headSetImpl(toElement, false);
    }

    public final ImmutableSortedSet descendingSet() {
        ImmutableSortedSet result = this.descending;
        // Linking both directions means descendingSet().descendingSet() returns this instance
        // instead of building a second set.
        if(result == null) {
            result = this.descending = this.createDescending();
            result.descending = this;
        }

        return result;
    }

    public final ImmutableSortedSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        Objects.requireNonNull(fromElement);
        Objects.requireNonNull(toElement);
        // A lower bound above the upper one is rejected; equal bounds pass and give an empty or
        // one-element range depending on inclusivity.
        ArgumentChecks.checkArgument(this.comparator.compare(fromElement, toElement) <= 0);
        return this.subSetImpl(fromElement, fromInclusive, toElement, toInclusive);
    }

    public final Object pollFirst() {
        throw new UnsupportedOperationException();
    }

    public final Object pollLast() {
        throw new UnsupportedOperationException();
    }

    public final Object removeFirst() {
        throw new UnsupportedOperationException();
    }

    public final Object removeLast() {
        throw new UnsupportedOperationException();
    }

    /**
     * Half-open by default: subSet(2, 5) over 1 to 6 covers 2, 3 and 4.
     */
    public final SortedSet subSet(Object fromElement, Object toElement) {
        return this.subSet(fromElement, true, toElement, false);
    }

    public final SortedSet tailSet(Object fromElement) {
        // Unlike headSet, tailSet includes its bound.
        Objects.requireNonNull(fromElement);
        return this.tailSetImpl(fromElement, true);
    }

    public final NavigableSet headSet(Object toElement, boolean inclusive) {
        Objects.requireNonNull(toElement);
        return this.headSetImpl(toElement, inclusive);
    }

    public final NavigableSet tailSet(Object fromElement, boolean inclusive) {
        Objects.requireNonNull(fromElement);
        return this.tailSetImpl(fromElement, inclusive);
    }

    public abstract Object first();

    public abstract Object last();

    abstract ImmutableSortedSet createDescending();

    abstract ImmutableSortedSet headSetImpl(Object toElement, boolean inclusive);

    abstract ImmutableSortedSet subSetImpl(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive);

    abstract ImmutableSortedSet tailSetImpl(Object fromElement, boolean inclusive);
}
