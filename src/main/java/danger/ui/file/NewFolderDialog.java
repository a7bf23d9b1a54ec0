package danger.ui.file;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.io.File;

/**
 * Asks the user for a folder name and creates the folder inside a given parent folder.
 * When the folder was made, the OK event is sent with the new folder (a <tt>File</tt>) as
 * its argument; if the user cancels, the cancel event is sent.
 */
public class NewFolderDialog extends DialogWindow
{

/// View IDs

    private static final int sFolderNameTextFieldID = 1;
    private static final int sDoneButtonID = 0;

/// Resource IDs

    private static final int sNewFolderDialogViewID = -8180;
    private static final int sDoneButtonTitleID = -8176;
    private static final int sErrorTitleID = -8177;
    private static final int sNameExistsID = -8178;
    private static final int sCreationErrorID = -8179;

/// Instance Fields

    private File mParentFolder;
    private Event mOKEvent;
    private Event mCancelEvent;
    private TextField mFolderNameTextField;
    private Button mDoneButton;

/// Strings Cached ///

    private static final String sDoneButtonTitle;
    private static final String sErrorTitle;
    private static final String sNameExists;
    private static final String sCreationError;


    /**
     * Private constructor: instances come only from NewFolderDialogFactory while the dialog
     * resource is read.
     */
    private NewFolderDialog() {}


/**
 * Creates and shows a NewFolderDialog.
 *
 * @param initialName Initial folder name to display in the text field.
 * @param parentFolder The folder in which the new folder is created.
 * @param okEvent Event to be triggered (with the new folder as the argument) once the folder is made
 * @param cancelEvent Event to be triggered if cancel is pressed
 * @param factory Factory used to create the Dialog
 */
    public static NewFolderDialog createAndShow (String initialName,
                                                 File parentFolder,
                                                 Event okEvent,
                                                 Event cancelEvent,
                                                 Factory factory)
    {
        NewFolderDialog dialog = NewFolderDialog.create(
                initialName, parentFolder, okEvent, cancelEvent, factory);

        dialog.show();

        return dialog;
    }

/**
 * Creates a NewFolderDialog <bold>without showing it</bold>.
 */
    public static NewFolderDialog create (String initialName,
                                          File parentFolder,
                                          Event okEvent,
                                          Event cancelEvent,
                                          Factory factory)
    {
        // A caller's factory must return a NewFolderDialog for this resource, or the cast below
        // throws ClassCastException.
        if (factory == null)
            factory = new NewFolderDialogFactory();

        NewFolderDialog dialog = (NewFolderDialog) ResourceDatabase.getSystemResources().
                                                    getDialog(sNewFolderDialogViewID, null, factory);

        // initialize writes into mFolderNameTextField, so onDecoded must already have looked it
        // up.
        dialog.initialize(initialName, parentFolder, okEvent, cancelEvent);

        return dialog;
    }

/// View hooks ///

    public void onDecoded ()
    {
        super.onDecoded();

        mFolderNameTextField = (TextField) getDescendantWithID(sFolderNameTextFieldID);
        mDoneButton = getFrameButtonWithID(sDoneButtonID);

        // Separators and the other characters a FAT name cannot hold never reach the name.
        mFolderNameTextField.attachInputFilter(new FATFilenameFilter());
        mDoneButton.setTitle(sDoneButtonTitle);

        // The Done button is off while the field is empty. receiveEvent still checks the name
        // itself.
        disableBottomRightButtonOnEmptyField(mFolderNameTextField);

        // Stay up when the name is refused
        setHideOnButtonEvent(false);

        // Cancel button has unique id
        setCancelButtonEvent(new Event(this, ResourceEvents.ID_NEW_FOLDER_CANCEL_EVENT));
    }

    private void initialize (String initialName,
                             File parentFolder,
                             Event okEvent,
                             Event cancelEvent)
    {
        mParentFolder = parentFolder;
        mOKEvent = okEvent;
        mCancelEvent = cancelEvent;

        // A null name leaves the field as the resource made it.
        if (initialName != null)
        {
            mFolderNameTextField.setText(initialName);
            // Selecting the whole name lets the first keystroke replace it.
            mFolderNameTextField.selectAll();
        }
    }

/// MC Methods ///

    public File getParentFolder () { return mParentFolder; }
    public TextField getFolderNameTextField () { return mFolderNameTextField; }
    public Button getDoneButton () { return mDoneButton; }

/// Event Handling ////

    public boolean receiveEvent (Event event)
    {
        switch (event.type)
        {
            // Done button
            case ResourceEvents.ID_NEW_FOLDER_DONE_EVENT:
            {
                String name = mFolderNameTextField.getText();
                // An empty or null name does nothing, and the dialog stays up.
                if (name != null && name.length() > 0)
                {
                    createFolder(new File(mParentFolder, name));
                }
                return true;
            }
            // Cancel button
            case ResourceEvents.ID_NEW_FOLDER_CANCEL_EVENT:
            {
                // The dialog hides itself here because setHideOnButtonEvent(false) stops the
                // button from doing so.
                hide();
                triggerEvent(mCancelEvent);
                return true;
            }
            default:
            {
                return super.receiveEvent(event);
            }
        }
    }

    //
    // Make the folder, or tell the user why it could not be made
    //

    private void createFolder (File folder)
    {
        // Any existing entry with that name is refused, whether it is a file or a folder.
        if (folder.exists())
        {
            showError(sNameExists, folder.getName());
        }
        else if (!folder.mkdir())
        {
            // mkdir makes only the last level. Every failure, whatever its cause, shows this one
            // message.
            showError(sCreationError, folder.getName());
        }
        else
        {
            // The dialog closes only once the folder exists. After an error it stays up so another
            // name can be tried.
            hide();
            triggerEventWithArg(mOKEvent, folder);
        }
    }

    private static void showError (String format, String name)
    {
        AlertWindow alert = new AlertWindow(sErrorTitle,
                                            StringFormat.withFormat(format, name), false);
        alert.show();
    }

/// Event Triggers ///

    private static void triggerEventWithArg (Event event, Object arg)
    {
        // A null event or an event without a target sends nothing, so callers may pass null for
        // either event.
        if (event != null && event.target != null) {
            // A copy is sent, so the caller's event keeps no argument and can be sent again.
            Event e = new Event(event);
            e.argument = arg;
            e.target.sendEvent(e);
        }
    }

    private static void triggerEvent (Event event)
    {
        if (event != null && event.target != null) {
            Event e = new Event(event);
            e.target.sendEvent(e);
        }
    }

/// DynamicUI Stuff ///

    private static class NewFolderDialogFactory extends Factory
    {
        public NewFolderDialogFactory () {}

        public View createView (String id)
        {
            // Any view id ending in NewFolderDialog gets this class. Every other id goes to the
            // base Factory.
            if (id.endsWith("NewFolderDialog"))
            {
                return new NewFolderDialog();
            }
            return super.createView(id);
        }
    }

/// Initialization ///

    static
    {
        // The strings are read once, when the class loads, and all dialogs share them.
        sDoneButtonTitle = Strings.get(sDoneButtonTitleID);
        sErrorTitle = Strings.get(sErrorTitleID);
        sNameExists = Strings.get(sNameExistsID);
        sCreationError = Strings.get(sCreationErrorID);
    }
}
