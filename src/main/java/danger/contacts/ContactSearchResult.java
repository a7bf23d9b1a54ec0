package danger.contacts;

/**
 * Stores the information after a search is performed. Contains the Contact that
 * matched your search and the field that caused the match. The field is one of
 * the static <code>FIELD_</code> parameters in Contact.
 * 
 */
public class ContactSearchResult
{
    /**
     * Holds the matched contact and a mask of Contact.FIELD_ bits for the fields that matched;
     * several bits may be set at once.
     */
    public final Contact getContact()
    {
        return mContact;
    }

    public final void setContact(Contact contact)
    {
        mContact = contact;
    }

    public final int getMatchingFields()
    {
        return mMatchingFields;
    }

    public final void setMatchingFields(int newValue)
    {
        mMatchingFields = newValue;
    }

    /**
     * Fields are public, so they can be changed without going through the setters.
     */
    public Contact mContact;
    public int     mMatchingFields;
}
