package javax.microedition.lcdui;

/**
 * Receives the changes the user makes to the interactive Items of a Form.
 */
public interface ItemStateListener {

    /**
     * Called with the Item whose value the user changed, once per change.
     */
    public void itemStateChanged(Item item);
}
