package javax.microedition.lcdui;

/**
 * Receives the commands invoked on an Item.
 */
public interface ItemCommandListener {

    /**
     * Called with the command that was invoked and the Item it was invoked on.
     */
    public void commandAction(Command c, Item item);
}
