/*
 * Dialog that lists the installable themes in a popup menu and reports the user's choice to a
 * target listener through events. createAndShow builds it from the system dialog resource with the
 * nested factory. init then fills in the label and stores the target and callbacks before the
 * dialog is shown. onDecoded fills the menu, and receiveEvent turns replace or cancel events into
 * result, removal, success or failure events sent to the target.
 */
package danger.internal.theme;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.format.StringFormat;

/**
* Asks the user which installed theme to delete.
*/
public class DeleteThemeDialog extends DialogWindow {

    /**
     * The nested factory makes the resource loader build a DeleteThemeDialog, which the cast
     * relies on; init runs before show so the label and callbacks are in place before any event
     * arrives.
     */
    public static DeleteThemeDialog createAndShow(String title, Listener target, int callbackResult, Event successCallback, Event failureCallback, Event removalCallback) {
        DeleteThemeDialog	theDialog = (DeleteThemeDialog)ResourceDatabase.getSystemResources().getDialog(ResourceIDs.ID_DELETE_THEME_DIALOG, null, new DeleteThemeDialogFactory() );
        theDialog.init(title, target, callbackResult, successCallback, failureCallback, removalCallback);
        theDialog.show();
        
        return theDialog;
    }

    DeleteThemeDialog() {
    }

    // implementation of DialogWindow

    public void onDecoded() {
        // Child view ID 3 is the popup menu; each installable theme becomes one item whose user
        // data is the theme object, which receiveEvent reads back.
        mMenu = (PopupMenu)getDescendantWithID(3);
        int num = ThemeManager.getNumInstallableThemes();
        for(int i=0; i<num; i++) {
            InstallableTheme theTheme = (InstallableTheme)ThemeManager.getInstallableTheme(i);
            String name = theTheme.getName();
            MenuItem item = new MenuItem(name);
            item.setUserData(theTheme);
            mMenu.addItem(item);
        }
    }
    
    void init(String themeName, Listener target, int callbackResult, Event successCallback, Event failureCallback, Event removalCallback) {
        StaticTextBox label = (StaticTextBox)getDescendantWithID(2);
        // A null or empty name falls back to a system string; any other name is wrapped in double
        // quotes and put into the label's existing text, used as a format, and the result also
        // becomes the sleep screen message.
        if (themeName == null || themeName.length()==0) {
            themeName = ResourceDatabase.getSysString(ResourceIDs.ID_YOUR_NEW_THEME_STRING);
        } else {
            themeName = "\""+themeName+"\"";
        }
        String message = StringFormat.withFormat(label.getText(), themeName);
        label.setText(message);
        setSleepScreenMessage(message);
        mTarget = target;
        mCallbackResult = callbackResult;
        m_successCallback = successCallback;
        m_failureCallback = failureCallback;
        m_removalCallback = removalCallback;
    }
    
    public boolean receiveEvent(Event ev) {
        switch (ev.type) {
            case ResourceEvents.EVENT_REPLACE_THEME: {
                // The selected index picks the menu item; a chosen theme is sent to the target as
                // the argument of a callbackResult event, followed by an event of the removal
                // callback's type when one was given.
                int index = mMenu.getValue();
                MenuItem mi = mMenu.getItem(index);
                if (mi == mCancelItem) {
                    cancel();
                    return true;
                } else if (mi != null) {
                    InstallableTheme theme = (InstallableTheme)mi.getUserData();
                    Event e = new Event(mTarget, mCallbackResult, 0, 0, theme);
                    mTarget.sendEvent(e);
                    if (m_removalCallback != null) {
                        e = new Event(mTarget, m_removalCallback.type, 0, 0, theme);
                        mTarget.sendEvent(e);
                    }
                }
                // Reached for every selection except the cancel item, after any result and removal
                // events; only the success callback's type is passed on.
                if (m_successCallback != null) {
                    Event e = new Event(mTarget, m_successCallback.type, 0, 0, 0);
                    mTarget.sendEvent(e);
                }
                return true;
            }
            case ResourceEvents.EVENT_CANCEL_REPLACE_THEME :
                cancel();
                return true;
        }
        return super.receiveEvent(ev);
    }
    
    /**
     * Cancelling sends a callbackResult event with a null argument, then reports DELETE_CANCELLED
     * through the failure callback when one exists.
     */
    private void cancel() {
        mTarget.sendEvent(new Event(mCallbackResult, 0, 0, null));
        if(m_failureCallback!=null) {
            ThemeManager.sendEventWithError(m_failureCallback, ThemeManager.Errors.DELETE_CANCELLED);
        }
    }
    
    // Nested classes
    
    private static class DeleteThemeDialogFactory extends Factory {
        public DeleteThemeDialogFactory() {
            super();
        }
        
        public View createView(String viewName) {
            // Matches the view name by suffix so that the dialog resource yields this class; other
            // names go to the default factory.
            if (viewName.endsWith("DeleteThemeDialog")) {
                return new DeleteThemeDialog();
            } else {
                return super.createView(viewName);
            }
        }
    }
    
    // members
    
    private Listener 	mTarget;
    private int 		mCallbackResult;
    private Event 	m_successCallback;
    private Event 	m_failureCallback;
    private Event	m_removalCallback;
    private PopupMenu mMenu;
    private MenuItem mCancelItem;
}
