/*
 * Iterator over exactly one element. A private sentinel marks exhaustion, so even a null element
 * is returned once before hasNext turns false.
 */
package cbor;

import java.util.NoSuchElementException;

final class SingletonIterator extends ListIteratorBase {
    private static final Object SENTINEL = new Object();
    private Object next;

    SingletonIterator(Object next) {
        this.next = next;
    }

    public final boolean hasNext() {
        return next != SENTINEL;
    }

    public final Object next() {
        Object value = this.next;
        if (value == SENTINEL) {
            throw new NoSuchElementException();
        } else {
            this.next = SENTINEL;
            return value;
        }
    }
}
