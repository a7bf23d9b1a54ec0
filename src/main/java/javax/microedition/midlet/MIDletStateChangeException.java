package javax.microedition.midlet;

/**
 * Signals that a requested MIDlet state change failed (MIDP 2.0).
 */
public class MIDletStateChangeException extends Exception {
    public MIDletStateChangeException() {
        super();
    }

    /**
     * s becomes the exception message returned by getMessage.
     */
    public MIDletStateChangeException(String s) {
        super(s);
    }
}
