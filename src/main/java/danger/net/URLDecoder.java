/*
 * Static URL decoding that delegates each call to java.net.URLDecoder; the private constructor
 * blocks instances.
 */
package danger.net;

import java.io.UnsupportedEncodingException;

/**
 * Trivial wrapper around the jdk version.
 */
public final class URLDecoder {
    private URLDecoder() {
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String decode(String str) {
        return java.net.URLDecoder.decode(str);
    }

    public static String decode(String str, String enc) throws UnsupportedEncodingException {
        return java.net.URLDecoder.decode(str, enc);
    }
}
