/*
 * Represents a contact's email address as a detail row. The constructor sets the label, icon and
 * address, and builds the selection event that leads to initiateContact. initiateContact then asks
 * the provider registered as "Email" over IPC to start a message to that address.
 */
package danger.internal.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceEvents;
import danger.ui.Bitmap;
import danger.util.DEBUG;

class ContactDetailEmail extends ContactDetail
{
    public ContactDetailEmail(LabeledContactData labeledContactData, Listener l)
    {
        String label = extractLabel(labeledContactData);

        setLabel(label);
        setIcon(getIconForLabel(label));
        setContent(labeledContactData.mData);

        mSelectionEvent = new Event(l, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT,
                                    0, 0, this);
    }

    Bitmap getIcon()
    {
        return(sIcon_Email);
    }

    @Override
    public void initiateContact(int action)
    {
        try
        {
            // Any failure while building or sending the message is only logged, so selecting the
            // row never throws to the caller.
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", "send");
            msg.addItem("to", mContent);
            Registrar.sendMessage("Email", msg, null);
        }
        catch (Exception e)
        {
            DEBUG.p("Exception trying to send email: "+e);
            e.printStackTrace();
        }
    }
}
