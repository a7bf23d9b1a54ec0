package danger.ui;

/**
 Interface to allow a ToolTipHandler to show its tooltip.
 */

public interface ToolTipOwner
{
    /**
     * Called by ToolTipHandler when its timer event reaches it.
     */
    void showToolTip();
}
