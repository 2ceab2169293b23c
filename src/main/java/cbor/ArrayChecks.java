/*
 * Null checks over arrays: checkAll passes each of the first length slots to checkNotNull, which
 * throws NullPointerException naming the failing index.
 */
package cbor;

public abstract class ArrayChecks {

    static Object checkNotNull(Object o, int index) {
        if (o == null) {
            throw new NullPointerException("at index " + index);
        } else {
            return o;
        }
    }

    static Object[] checkAll(Object[] data, int length) {
        for (int i = 0; i < length; ++i) {
            checkNotNull(data[i], i);
        }

        return data;
    }
}
