/*
 * Alert shown on top of the key guard. It is built with a bitmap, no buttons and an extra unlock
 * text box below the message. It forwards every key and widget event, and hinge changes, to its
 * KeyGuardWindow, so that window's exit and backlight rules still apply while the alert is up.
 * layout() sizes the unlock text to the message area and centers the alert in the parent.
 * setParentWindow must be called before any event or layout reaches the alert, because both use
 * mParentWindow; KeyGuardWindow.updateAlert does this before it calls layout.
 */
package danger.lock;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

/**
 * This is the KeyGuard alert.
 * It adds an "Unlock" message below the alert message.
 * All events are rerouted to the KeyGuardWindow to enable
 * proper handling of "unlocks" and alpha keys.
 */
class KeyGuardAlert extends AlertWindow 
{
    /**
     * Set only through setParentWindow and null until then.
     */
    KeyGuardWindow mParentWindow;    
    private StaticTextBox mUnlockMsgView;
    
    KeyGuardAlert(String title, CharSequence message, 
            Bitmap bitmap, int flags)
    {
        super(title, message, false, flags);
        setBitmap(bitmap);
        setForceNoButtons(true);
        
        String unlockMsg = Strings.get(SystemStrings.ID_SLEEP_ALERT_POST_MESSAGE);
        mUnlockMsgView = new StaticTextBox();
        // Provisional width; layout() replaces it with the width of the message area.
        mUnlockMsgView.setWidth(getWidth() - 4);
        mUnlockMsgView.setHasBorder(false);
        mUnlockMsgView.setAutoResize(true);
        mUnlockMsgView.setText(unlockMsg);
        addChildBelowMessageArea(mUnlockMsgView, 0, 0);
    }
    
    /*
     * All event processing is rerouted to the parent window.
     */
    public boolean eventWidgetUp(int widget, Event e)
    {
        // Forwarding means that, for example, a menu press with back held reaches
        // BaseKeyGuardWindow and requests an exit while the alert is shown.
        return mParentWindow.eventWidgetUp(widget, e);
    }
    
    public boolean eventWidgetDown(int widget, Event e)
    {
        return mParentWindow.eventWidgetDown(widget, e);
    }
    
    public boolean eventWidgetHeld(int widget, Event e)
    {
        return mParentWindow.eventWidgetHeld(widget, e);
    }
    
    public boolean eventKeyUp(char c, Event e)
    {
        return mParentWindow.eventKeyUp(c, e);
    }

    public boolean eventKeyDown(char c, Event e)
    {
        return mParentWindow.eventKeyDown(c, e);
    }
    
    public boolean eventKeyHeld(char c, Event e)
    {
        return mParentWindow.eventKeyHeld(c, e);
    }
    
    public boolean eventKeyRepeat(char c, Event e)
    {
        return mParentWindow.eventKeyRepeat(c, e);
    }
    
    public boolean eventShortcut(char c, Event e)
    {
        return mParentWindow.eventShortcut(c, e);
    }
    
    public boolean eventRawKeyUp(char rawKey, Event e)
    {
        return mParentWindow.eventRawKeyUp(rawKey, e);
    }
    
    public boolean eventRawKeyDown(char rawKey, Event e)
    {
        return mParentWindow.eventRawKeyDown(rawKey, e);
    }
    
    public boolean eventRawKeyHeld(char rawKey, Event e)
    {
        return mParentWindow.eventRawKeyHeld(rawKey, e);
    }
    
    public boolean eventRawKeyRepeat(char rawKey, Event e)
    {
        return mParentWindow.eventRawKeyRepeat(rawKey, e);
    }
    
    /**
     * Only hinge changes go to the parent, so opening the hinge exits through BaseKeyGuardWindow;
     * every other event keeps the normal alert handling.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case EventType.EVENT_HINGE_CHANGED:
                return mParentWindow.receiveEvent(e);
            default:
                return super.receiveEvent(e);    
        }    
    }    
    
    /**
     * Layout is centered below the title bar.
     */
    protected boolean layout()
    {
        super.layout();
        
        View messageArea;
        // The unlock text lines up with whichever view holds the message: the scroll view when
        // there is one, otherwise the message view.
        if (getScrollView() != null)
            messageArea = getScrollView();
        else
            messageArea = getMessageView();
        
        mUnlockMsgView.setWidth(messageArea.getWidth());
        mUnlockMsgView.setLeft(messageArea.getLeft());
        
        // Fitting to the children first makes getWidth and getHeight include the unlock text
        // before the alert is centered.
        snapToChildren();
        int x = (mParentWindow.getWidth() - getWidth()) / 2;
        // Centered in the parent, then moved down by the title bar height less 10; e.g. parent
        // height 320, alert height 100 and title bar 20 give y = 110 - 10 + 20 = 120.
        int y = (mParentWindow.getHeight() - getHeight()) / 2 - 10 + Screen.getTitleBarHeight();
        setPosition(x, y);
        
        ScrollView scrollView = getScrollView();
        if (scrollView != null && scrollView.getHasScrollbar())
            scrollView.setHasScrollbar(false);
            
        return true;
    }
    
    void setParentWindow(KeyGuardWindow parentWindow)
    {
        mParentWindow = parentWindow;
    }
    
    public void show()
    {       
        SystemLockManager.debug("KeyGuardAlert.show()");
        // Reached from KeyGuardWindow.showAlert only while the system is in key guard.
        showInternal();
    }
}
