/*
 * Represents a contact's instant-messaging address as a detail row. When selected, it either
 * starts a chat through IMServices or shows a system alert instead. The label also serves as the
 * service name, so it is checked before any chat is attempted.
 */
package danger.internal.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.messaging.im.IMServices;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ContactDetailIM extends ContactDetail
{
    public ContactDetailIM(LabeledContactData lcd, Listener l)
    {
        String label = extractLabel(lcd);
        setLabel(label);
        setIcon(getIconForLabel(label));
        setContent(lcd.mData);

        mSelectionEvent = new Event(l, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT,
                                    0, 0, this);
    }

    @Override
    public void initiateContact(int action)
    {
        try
        {
            // With an empty label there is no service to chat on, so the alert is formatted with
            // the address alone.
            if (StringUtils.isEmpty(mLabel))
            {
                AlertWindow alw = ResourceDatabase.getSysAlert(ResourceIDs.ID_UNLABELED_IM_ADDRESS_ALERT);
                alw.setMessageFormatText(mContent);
                alw.show();
            }
            else if (!IMServices.isValidServiceLabel(mLabel))
            {
                // The label is present but not a recognised service, so this alert is formatted
                // with both the address and that label.
                AlertWindow alw = ResourceDatabase.getSysAlert(ResourceIDs.ID_UNSUPPORTED_IM_SERVICE_ALERT);
                alw.setMessageFormatText(mContent, mLabel);
                alw.show();
            }
            else
            {
                IMServices.chat(mContent, null, mLabel);
            }
        }
        catch (Exception e)
        {
            DEBUG.p("Exception in IMServices.chat: "+e);
            e.printStackTrace();
        }
    }
}
