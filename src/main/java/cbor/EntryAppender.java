/*
 * Joins map entries into any Appendable as text, turning each key and value into a string with
 * String.valueOf.
 */
package cbor;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

abstract class EntryAppender {

    /**
     * Writes each entry as key, keyValueSeparator, value, with the separator between entries and
     * none after the last one.
     */
    static void appendTo(Appendable out, Iterator entries, Separator separator, String keyValueSeparator) throws IOException {
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            // String.valueOf writes a null key or value as the text "null" rather than failing.
            out.append(String.valueOf(entry.getKey())).append(keyValueSeparator).append(String.valueOf(entry.getValue()));
            if (entries.hasNext()) {
                out.append(separator.text);
            }
        }
    }
}
