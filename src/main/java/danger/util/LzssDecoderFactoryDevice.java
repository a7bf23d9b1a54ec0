/*
 * Factory that builds the native-backed LzssStringDecoderImpl for each requested encoding.
 */
package danger.util;

/**
 * Device implementation of LzssDecoderFactory.
 */
public class LzssDecoderFactoryDevice extends LzssDecoderFactory {

    public LzssStringDecoder makeLzssStringDecoder (String enc) {
        return new LzssStringDecoderImpl(enc);
    }
}
