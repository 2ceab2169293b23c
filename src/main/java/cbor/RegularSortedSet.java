/*
 * Answers sorted-set queries from one sorted array. countBelow runs a binary search that counts
 * the elements below a probe, and lower, floor, ceiling, higher and the range views all turn that
 * count into an index. Range views and the descending set are new instances over copied arrays, so
 * this set never changes. The comparator must match the order of the list, or the searches give
 * wrong answers.
 */
package cbor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ImmutableSortedSet over a RegularList already sorted by the comparator. Lookups find their place
 * by binary search, and range views copy the slice they cover.
 */
final class RegularSortedSet extends ImmutableSortedSet {
    static final RegularSortedSet EMPTY = new RegularSortedSet(RegularList.EMPTY, NaturalOrdering.INSTANCE);

    private final RegularList elements;

    RegularSortedSet(RegularList elements, Comparator comparator) {
        super(comparator);
        this.elements = elements;
    }

    public final int size() {
        return this.elements.size();
    }

    public final Iterator iterator() {
        return this.elements.listIterator(0);
    }

    public final Iterator descendingIterator() {
        return this.descendingSet().iterator();
    }

    public final Object first() {
        if (this.isEmpty()) {
            throw new NoSuchElementException();
        }
        return this.elements.get(0);
    }

    public final Object last() {
        if (this.isEmpty()) {
            throw new NoSuchElementException();
        }
        return this.elements.get(this.size() - 1);
    }

    public final Object lower(Object element) {
        // With elements 10, 20, 30: lower(20) counts 1 exclusively and returns index 0, 10;
        // floor(20) counts 2 inclusively and returns index 1, 20; ceiling(20) gives index 1, 20;
        // higher(20) gives index 2, 30.
        return this.getOrNull(this.countBelow(element, false) - 1);
    }

    public final Object floor(Object element) {
        return this.getOrNull(this.countBelow(element, true) - 1);
    }

    public final Object ceiling(Object element) {
        return this.getOrNull(this.countBelow(element, false));
    }

    public final Object higher(Object element) {
        return this.getOrNull(this.countBelow(element, true));
    }

    final ImmutableSortedSet createDescending() {
        Object[] reversed = new Object[this.size()];
        // Copies the elements back to front and reverses the comparator, so the new set is still
        // sorted by its own comparator.
        for (int i = 0; i < reversed.length; ++i) {
            reversed[i] = this.elements.get(reversed.length - 1 - i);
        }

        return new RegularSortedSet(new RegularList(reversed), Collections.reverseOrder(this.comparator));
    }

    final ImmutableSortedSet headSetImpl(Object toElement, boolean inclusive) {
        return this.slice(0, this.countBelow(toElement, inclusive));
    }

    final ImmutableSortedSet tailSetImpl(Object fromElement, boolean inclusive) {
        // A tail starts after the elements to drop: leaving fromElement out means counting it
        // inclusively, so elements equal to it fall before the cut.
        return this.slice(this.countBelow(fromElement, !inclusive), this.size());
    }

    final ImmutableSortedSet subSetImpl(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        // Cuts at the top first, then at the bottom of that slice; each step copies its range.
        return this.headSetImpl(toElement, toInclusive).tailSetImpl(fromElement, fromInclusive);
    }

    /**
     * Counts the elements that sort before the given one, and those equal to it too when
     * inclusive.
     */
    private int countBelow(Object element, boolean inclusive) {
        int low = 0;
        int high = this.size();
        while (low < high) {
            // The unsigned shift keeps the midpoint right even if low + high passes
            // Integer.MAX_VALUE.
            int middle = (low + high) >>> 1;
            int result = this.comparator.compare(this.elements.get(middle), element);
            if (result < 0 || (inclusive && result == 0)) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }

        return low;
    }

    private Object getOrNull(int index) {
        // Indexes -1 and size() lie outside the set, which is how lower, floor, ceiling and higher
        // report that no element fits.
        return index >= 0 && index < this.size() ? this.elements.get(index) : null;
    }

    private RegularSortedSet slice(int from, int to) {
        return new RegularSortedSet(new RegularList(Arrays.copyOfRange(this.elements.elements, from, to)), this.comparator);
    }
}
