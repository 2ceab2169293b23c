/*
 * Constant holder, never instantiated, with the default encoder flag word.
 */
package cbor;

abstract class EncoderDefaults {
    /**
     * No encoder flag is set by default.
     */
    static final int FLAGS = 0;
}
