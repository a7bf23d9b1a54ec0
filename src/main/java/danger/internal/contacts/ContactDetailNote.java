/*
 * Shows a contact's free-text note as a detail row with a pop-up menu whose only item copies the
 * full note to the pasteboard. The menu title is a shortened copy of the note. initiateContact
 * acts only on the copy code and ignores any other action.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.Pasteboard;
import danger.util.StringUtils;

class ContactDetailNote extends ContactDetail
{
    private String mNote;

    public ContactDetailNote(LabeledContactData labeledContactData, Listener l)
    {
        setIcon(sIcon_Note);
        
        String note = labeledContactData.mData;
        final int copyIndex = kEventWhat_Copy;
        // The note text and the selection event are set only for a non-empty note; otherwise mNote
        // stays null.
        if (!StringUtils.isEmpty(note))
        {
            mNote = note;
            setContent(note);
            
            mSelectionEvent = new Event(l, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT,
                                        0, 0, this);
        }
        
        // The note is shortened to the screen width less 20 in the menu font so it fits as the
        // title, while mNote keeps the full text for copying.
        String truncated = StringUtils.truncate(mNote, Screen.getWidth() - 20,
                                                Style.getSystemStyle().getMenuFont(true),
                                                2);
        Menu m = new Menu(truncated, true);
        m.addDivider();
        m.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_COPY),
                               ResourceEvents.EVENT_CONTACTDETAIL_COPY,
                               copyIndex, this, l));
        mMenu = m;
    }

    @Override
    public void initiateContact(int action)
    {
        switch (action)
        {
            case kEventWhat_Copy: // copy
                Pasteboard.setString(mNote);
                break;
        }
    }
}
