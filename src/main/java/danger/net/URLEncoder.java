/*
 * Static URL encoding that delegates each call to java.net.URLEncoder; the private constructor
 * blocks instances.
 */
package danger.net;

import java.io.UnsupportedEncodingException;

/**
 * Trivial wrapper around the jdk version.
 */
public final class URLEncoder {
    private URLEncoder() {
    }

    /**
     * Encodes with the platform default charset.
     */
    public static String encode(String str) {
        return java.net.URLEncoder.encode(str);
    }

    public static String encode(String str, String enc) throws UnsupportedEncodingException {
        return java.net.URLEncoder.encode(str, enc);
    }
}
