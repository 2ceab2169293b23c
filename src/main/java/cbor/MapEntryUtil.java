/*
 * Returns an entry's key, or null when the entry itself is null.
 */
package cbor;

import java.util.Map;

public abstract class MapEntryUtil {
    static Object keyOrNull(Map.Entry entry) {
        return entry == null ? null : entry.getKey();
    }

}
