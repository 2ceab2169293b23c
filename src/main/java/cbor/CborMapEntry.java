/*
 * Immutable key/value pair of CBOR values; neither part is checked for null.
 */
package cbor;

public final class CborMapEntry {

    private final CborValue key;

    private final CborValue value;

    public CborMapEntry(CborValue key, CborValue value) {
        this.key = key;
        this.value = value;
    }

    public final CborValue getKey() {
        return this.key;
    }

    public final CborValue getValue() {
        return this.value;
    }
}
