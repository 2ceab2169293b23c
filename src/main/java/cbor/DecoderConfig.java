/*
 * Decoder settings holder; of the constructor arguments only the allowed-key set and the key and
 * value translators are stored, and the five boolean options are dropped.
 */
package cbor;

import java.util.Set;

public final class DecoderConfig {

    private final Set allowedKeys;

    private final ValueTranslator keyTranslator;

    private final ValueTranslator valueTranslator;

    DecoderConfig(boolean shouldAllowUnsupportedTempFix, boolean shouldReadOneByteValueNoTempFix, boolean shouldPreserve, boolean shouldNotValidate, boolean shouldCheckOverlap, Set allowedKeys, ValueTranslator keyTranslator, ValueTranslator valueTranslator) {
        this.allowedKeys = allowedKeys;
        this.keyTranslator = keyTranslator;
        this.valueTranslator = valueTranslator;
    }
}
