/*
 * Shows a dialog that lets the user pick an existing custom ring tone from a popup menu, then
 * reports the choice to a listener and to optional callbacks. createAndShow loads the dialog
 * through a factory that builds this class, calls init, then shows it. onDecoded fills the menu,
 * and init relies on that menu already existing. Both the select path and the cancel path send
 * mCallbackResult to the target, carrying either the chosen MenuItem or null.
 */
package danger.audio;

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

import java.util.Vector;

class DeleteRingToneDialog extends DialogWindow 
{
    private Event m_successCallback;
    private Event m_failureCallback;
    private Listener mTarget;
    private int mCallbackResult;
    private PopupMenu mMenu;
    private MenuItem mCancelItem;
    
    /**
     * The loaded resource must decode into a DeleteRingToneDialog, or the cast throws
     * ClassCastException. The nested factory is what makes that class get built.
     */
    static DeleteRingToneDialog createAndShow(
        String currentToneName,
        Listener target, int callbackResult,
        Event successCallback, Event failureCallback
        )
    {
        ResourceDatabase resourcesForSystem =
            ResourceDatabase.getSystemResources();
        // -8000: delete ring tone dialog resource
        DeleteRingToneDialog dialog = (DeleteRingToneDialog)
            resourcesForSystem.getDialog(
                ResourceIDs.ID_DELETE_RING_TONE_DIALOG, null,
                new DeleteRingToneDialogFactory());
        // init runs before show so the message text, callbacks and cancel item are in place when
        // the dialog appears.
        dialog.init(currentToneName, target, callbackResult,
            successCallback, failureCallback);
        dialog.show();
        return dialog;
    }

    public void onDecoded()
    {
        // 3: the ring tone menu
        mMenu = (PopupMenu) getDescendantWithID(3);
 
        // ring tones only (type 8, compare type only)
        Vector groups = ToneGallery.getGroupNames(ToneClass.CUSTOM, 0);
        int group_count = groups.size();
        for (int group_i = 0; group_i < group_count; group_i++)
        {
            String group = (String) groups.elementAt(group_i);
            Vector names_from_group = ToneGallery.getNamesFromGroup(group,
                ToneClass.CUSTOM, 0);
            int name_count = names_from_group.size();
            for (int name_i = 0; name_i < name_count; name_i++)
            {
                // Each item's label is a tone name and its user data is the group that name came
                // from. The listener that receives the MenuItem can recover both, and a name
                // repeated across groups gives separate items.
                MenuItem mi = new MenuItem((String) names_from_group.
                    elementAt(name_i));
                mi.setUserData(group);
                mMenu.addItem(mi);
            }
        }
    }
    
    /**
     * Appends to mMenu, so onDecoded must have run first; if mMenu is still null, this throws
     * NullPointerException.
     */
    void init(String name, Listener target, int callbackResult,
        Event successCallback, Event failureCallback)
    {
        // 2: the dialog's message text
        StaticTextBox text = (StaticTextBox) getDescendantWithID(2);
        String label;
        // A null or empty name falls back to a system string. For example, name "" puts the
        // your-new-ringtone string into the message.
        if ((name != null) && (name.length() != 0))
            label = name;
        else
            label = ResourceDatabase.getSysString(ResourceIDs.ID_YOUR_NEW_RINGTONE_STRING);
        // The resource text serves as a format pattern with the label as its argument. The result
        // also becomes the sleep-screen message.
        String message = StringFormat.withFormat(text.getText(), label);
        text.setText(message);
        setSleepScreenMessage(message);
        
        mTarget = target;
        mCallbackResult = callbackResult;
        m_successCallback = successCallback;
        m_failureCallback = failureCallback;
        
        // The divider and cancel item go after the tone names added in onDecoded, so they always
        // sit at the end of the menu.
        mMenu.addDivider();
        
        String cancelLabel;
        if ((name != null) && (name.length() != 0))
            cancelLabel = name;
        else
            cancelLabel = ResourceDatabase.getSysString(ResourceIDs.ID_NEW_RINGTONE_STRING);
        // receiveEvent compares against this item by identity. Choosing it counts as cancel even
        // though it shows a tone name.
        mCancelItem = new MenuItem(cancelLabel);
        mMenu.addItem(mCancelItem);
    }
    
    public boolean receiveEvent( Event event )
    {
        switch (event.type)
        {
        case ResourceEvents.EVENT_CANCEL_REPLACE_RING_TONE: // dialog cancelled
            {
                cancel();
                return true;
            }
        
        case ResourceEvents.EVENT_REPLACE_RING_TONE: // dialog applied
            {
                int index = mMenu.getValue();
                MenuItem mi = mMenu.getItem(index);
                // Choosing the stored cancel item goes to cancel(), which sends a null argument
                // and fires the failure callback instead of reporting a selection.
                if (mi == mCancelItem)
                {
                    cancel();
                    return true;
                }
        
                // If getItem returns null, no selection event reaches the target, yet the success
                // callback below still fires with error 0.
                if (mi != null)
                    mTarget.sendEvent(new Event(mCallbackResult, 0, 0, mi));
        
                if (m_successCallback != null)
                    ToneGallery.pSendEventWithError(m_successCallback, 0);
                
                return true;
            }
        default:
            return super.receiveEvent(event);
        }
    }
    
    /**
     * Both cancel routes end here: the target gets mCallbackResult with a null argument, and the
     * failure callback, when given, gets error code -8.
     */
    private void cancel()
    {
        mTarget.sendEvent(new Event(mCallbackResult, 0, 0, null));
        if (m_failureCallback != null)
            ToneGallery.pSendEventWithError(m_failureCallback, -8);
    }
    
    /**
     * Subclass to get correct dialog window object.
     */
    private static class DeleteRingToneDialogFactory extends Factory
    {
        public DeleteRingToneDialogFactory ()
        {
        }
        
        public View createView (String name)
        {
            // Matching is by suffix, so any view name ending in DeleteRingToneDialog yields this
            // class; all other names go to the default Factory.
            if (name.endsWith("DeleteRingToneDialog"))
                return new DeleteRingToneDialog();
            return super.createView(name);
        }
    }
}
