/*
 * Holds the text EntryAppender puts between entries; on creates a new instance on every call.
 */
package cbor;

/**
 * The text written between two joined parts.
 */
final class Separator {
    final String text;

    private Separator(String text) {
        this.text = text;
    }

    static Separator on(String text) {
        return new Separator(text);
    }
}
