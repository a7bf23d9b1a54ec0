package javax.microedition.lcdui;

import danger.ui.View;

/**
 * Item that only takes up space; it has no label and no commands.
 */
public class Spacer extends Item {

    private final View mView = new View();

    public Spacer(int minWidth, int minHeight)
    {
        // Routed through setMinimumSize so the constructor gets the same negative-size check.
        setMinimumSize(minWidth, minHeight);
    }

    // override for special error message
    public void addCommand(Command cmd)
    {
        throw new IllegalStateException("Spacers do not support Commands");
    }

    // override for special error message
    public void setDefaultCommand(Command cmd)
    {
        throw new IllegalStateException("Spacers do not support Commands");
    }

    // override for special error message
    public void setLabel(String label)
    {
        throw new IllegalStateException("Spacers must have null labels");
    }

    public void setMinimumSize(int minWidth, int minHeight)
    {
        // Zero is allowed; only negative sizes are rejected, before any view changes.
        if (minWidth < 0 || minHeight < 0)
            throw new IllegalArgumentException("invalid width/height");

        synchronized(getDisplayLock()) {
            mView.setWidth(minWidth);
            mView.setHeight(minHeight);
            // Called under the lock once both sizes are set, so layout sees the new size in one
            // step.
            itemLayoutChanged();
        }
    }

    // /// impl methods

    View getDangerView()
    {
        // no need to set event default since commands unsupported
        return mView;
    }
}
