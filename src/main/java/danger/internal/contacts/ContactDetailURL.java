package danger.internal.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.net.URL;
import danger.net.URLException;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ContactDetailURL extends ContactDetail
{
    private String mURL;

    public ContactDetailURL(LabeledContactData labeledContactData, Listener l)
    {
        String label = extractLabel(labeledContactData);

        setLabel(label);
        setIcon(getIconForLabel(label));

        String url = labeledContactData.mData;
        // Null or empty data leaves mURL unset and creates no selection event, so initiateContact
        // returns at once.
        if (url != null && url.length() > 0)
        {
            String httpURL;
            String lowerURL = url.toLowerCase();
            if (lowerURL.startsWith("http://")) {
                httpURL = url;
                url = url.substring(7, url.length());
            } else if (lowerURL.startsWith("https://")) {
                httpURL = url;
                url = url.substring(8, url.length());
            } else {
                httpURL = "http://"+url;
            }
            setContent(url);
            mURL = httpURL;

            mSelectionEvent = new Event(l, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT,
                                        0, 0, this);
        }
    }

    @Override
    public void initiateContact(int action)
    {
        if (StringUtils.isEmpty(mURL)) {
            return;
        }

        try
        {
            URL.gotoURL(mURL);
        }
        catch (URLException e)
        {
            DEBUG.p("Exception in URL.gotoURL: "+e);
            e.printStackTrace();
        }
    }
}
