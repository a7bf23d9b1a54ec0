package danger.net;

import java.io.IOException;

/*
* Any URL error from a phone Handler should throw a URLException.
*
* @see URLConnection
*
*/
public class URLException extends IOException {

    /* Constructs a URLException with no detail message. */
    public URLException() {
    }

    /*Constructs a URLException with the specified detail message. */
    public URLException(String message) {
        // Keeps the detail message for callers.
        super(message);
    }

}
