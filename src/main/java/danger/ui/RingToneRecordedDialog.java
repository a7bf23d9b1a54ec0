/*
 * Loads a ring-tone naming dialog from the system resources and reports how it ended to a listener
 * chosen by the caller. createAndShow builds the dialog through a factory that makes this class,
 * stores the listener and the two event types, and then shows it. onDecoded finds the button and
 * the name field by their resource IDs. The cancel resource event forwards the caller's cancel
 * event with no argument, and the done resource event forwards the done event with the field's
 * text.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;

/**
  * @hide
 */
class RingToneRecordedDialog extends DialogWindow
{
    private static class RingToneRecordedDialogFactory extends Factory
    {
        public RingToneRecordedDialogFactory() {}

        public View createView(String className)
        {
            // Matching is by name suffix, so any class name ending in RingToneRecordedDialog maps
            // to this class; all other views come from the base factory.
            if (className.endsWith("RingToneRecordedDialog")) {
                return new RingToneRecordedDialog();
            }
            return super.createView(className);
        }
    }
    
    // Create and show a save-as dialog.
    public static RingToneRecordedDialog createAndShow(Listener owner,
                                                       int saveEventType,
                                                       int cancelEventType)
    {
        // The cast holds only if the dialog resource's root view is built by the factory as this
        // class.
        RingToneRecordedDialog dialog = (RingToneRecordedDialog) 
            ResourceDatabase.getSystemResources().
            getDialog(ResourceIDs.ID_RINGTONE_RECORDED_DIALOG, null,
                      new RingToneRecordedDialogFactory());
        // The events are set before show, so the owner and event types are in place before the
        // user can press either button.
        dialog.setEvents(owner, saveEventType, cancelEventType);
        dialog.show();
        return dialog;
    }

    public RingToneRecordedDialog()
    {
    }
    
    private void setEvents(Listener owner, 
                           int saveEventType, 
                           int cancelEventType)
    {
        mDoneListener = owner;
        mDoneEventType = saveEventType;
        mCancelEventType = cancelEventType;
    }
    
    public void onDecoded()
    {
        // IDs 1 and 5 must match the views in the dialog resource. The done handler reads the
        // field, so a missing view would fail there.
        mDoneButton = (Button)getDescendantWithID(1);
        mNameField = (TextField)getDescendantWithID(5);
        disableBottomRightButtonOnEmptyField(mNameField);
    }

    public boolean receiveEvent(Event inEvent)
    {
        boolean result = false;
        switch (inEvent.type) {
        case ResourceEvents.EVENT_RINGTONE_RECORDED_CANCEL:
            // cancelled
            sendEventToWindow(new Event(mDoneListener, 
                                        mCancelEventType,
                                        0,
                                        0,
                                        null));
            result = true;
            break;

        case ResourceEvents.EVENT_RINGTONE_RECORDED_DONE:
            // done, pass the entered name
            sendEventToWindow(new Event(mDoneListener, 
                                        mDoneEventType, 
                                        0,
                                        0,
                                        mNameField.getText()));
            result = true;
            break;
            
        default:
            result = super.receiveEvent(inEvent);
            break;
        }
        return result;
    }

    private Button mDoneButton;
    private TextField mNameField;
    private Listener mDoneListener;
    private int mDoneEventType;
    private int mCancelEventType;
}
