/*
 * An IOException subclass carrying only the message passed to its constructor.
 */
package danger.io;

import java.io.IOException;

public class ObjectFormatException extends IOException {
    public ObjectFormatException(String string) {
        super(string);
    }

}
