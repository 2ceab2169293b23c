/*
 * Base for entry sets: subclasses supply the backing map and a list view, and each asList call
 * builds a fresh view.
 */
package cbor;

/**
 * Entry set of a ReadOnlyMap. Its size is the map's, and asList() gives the entries by index.
 */
abstract class EntryListBase extends ImmutableSetBase {

    abstract ImmutableList createView();

    abstract ReadOnlyMap getMap();

    final ImmutableList asList() {
        return createView();
    }

    public final int size() {
        return getMap().size();
    }
}
