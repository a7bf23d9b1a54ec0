/*
 * Holds one process-wide decoder factory. The first non-null installFactory call wins and later
 * calls are ignored, getFactory returns null until then, and the no-argument maker asks for utf8.
 */
package danger.util;

/**
 * Factory for obtaining LzssStringDecoder objects.
 */
public abstract class LzssDecoderFactory {
    static private LzssDecoderFactory factory = null;

    /**
     * Returns the installed LzssDecoderFactory
     */
    static public LzssDecoderFactory getFactory() {
        return factory;
    }

    static public void installFactory(LzssDecoderFactory f) {
        if (factory == null) {
            factory = f;
        }
    }

    public LzssStringDecoder makeLzssStringDecoder () {
        return makeLzssStringDecoder("utf8");
    }

    public abstract LzssStringDecoder makeLzssStringDecoder (String enc);

}
