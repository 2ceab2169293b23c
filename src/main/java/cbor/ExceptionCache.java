/*
 * Static holder of two lazily created CachedException instances and a disabled flag. Each init
 * method creates its instance only while the field is still null; isLocked takes the lock but
 * always reports false.
 */
package cbor;

abstract class ExceptionCache {
    static boolean isLocked() {
        synchronized(lock) {
           return false;
        }
    }

    static void disable() {
        disabled = true;
    }

    static void initSecondCache() {
        if(secondCached == null) {
            secondCached = new CachedException(null);
        }

    }

    static void initFirstCache() {
        if(firstCached == null) {
            firstCached = new CachedException(null);
        }

    }

    private static volatile CachedException firstCached;
    private static volatile boolean disabled;
    private static volatile CachedException secondCached;

    private static final Object lock = new Object();
}
