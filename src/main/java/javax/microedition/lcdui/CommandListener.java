package javax.microedition.lcdui;

/**
 * Receives the high-level commands invoked on a Displayable.
 */
public interface CommandListener {

    /**
     * Receives the Displayable along with the command, so one listener can serve several screens.
     */
    public void commandAction(Command c, Displayable d);
}
