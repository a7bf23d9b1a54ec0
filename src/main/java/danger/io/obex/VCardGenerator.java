/*
 * Collects vCard field objects in order and renders them as one version 2.1 vCard text. Name, full
 * name, nickname, birthday, organization, title and note go through replaceField, which drops the
 * first stored field with that tag and appends the new one at the end. Phone, email, URL, address
 * and IM fields are appended each time, so repeats build up. The primary flag is applied after the
 * field is stored, which works because the vector holds the same object that toString later
 * renders.
 */
package danger.io.obex;

import java.util.Vector;

//======================================================================
//================================================== VCardGenerator
//======================================================================
public class VCardGenerator
{
    /** the list of fields we generate */
    private Vector mFields;

    public VCardGenerator()
        {
        mFields = new Vector();
        }

    public final void addName(String prefix, String given, String middle, String family, String suffix)
        {
        // Both the structured N line and the FN line are replaced from the same parts, so the two
        // stay in step.
        replaceField(VCardField.kNameTag, new NameField(prefix, given, middle, family, suffix));
        replaceField(VCardField.kFullNameTag, new FullNameField(prefix, given, middle, family, suffix));
        }

    public final void addNickname(String nickname)
        {
        replaceField(VCardField.kNicknameTag, new NicknameField(nickname));
        }

    public final void addBirthday(int month, int day, int year)
        {
        replaceField(VCardField.kBirthdayTag, new BirthdayField(month, day, year));
        }

    public final void addOrganization(String organization)
        {
        replaceField(VCardField.kOrganizationTag, new OrganizationField(organization));
        }

    public final void addTitle(String title)
        {
        replaceField(VCardField.kTitleTag, new TitleField(title));
        }

    public final void addPhoneNumber(String number, String label, boolean isPrimary)
        {
        VCardField field = new PhoneNumberField(number, label);
        // Appends rather than replaces, so each call adds another TEL line; makePrimary then
        // changes the stored object.
        addField(field);
        if (isPrimary)
            field.makePrimary();
        }
    
    public final void addEmailAddress(String emailAddress, String label, boolean isPrimary)
        {
        VCardField field = new EmailField(emailAddress, label);
        addField(field);
        if (isPrimary)
            field.makePrimary();
        }

    public final void addIMAccount(String handle, String imName)
        {
        addField(new IMField(handle, imName));
        }
    
    public final void addURL(String url, String label, boolean isPrimary)
        {
        VCardField field = new URLField(url, label);
        addField(field);
        if (isPrimary)
            field.makePrimary();
        }
    
    public final void addAddress(String postBox,
        String extended,
        String street,
        String city,
        String state,
        String zip,
        String country,
        String label,
        boolean isPrimary)
        {
        VCardField field = new AddressField(postBox, extended, street, city, state, zip, country, label);
        addField(field);
        if (isPrimary)
            field.makePrimary();
        }
    
    public final void addNote(String notes)
        {
        replaceField(VCardField.kNoteTag, new NoteField(notes));
        }
    
    private final void addField(VCardField field)
        {
        mFields.addElement(field);
        }
    
    private final void replaceField(String tag, VCardField field)
        {
        int size = mFields.size();
        int i;
        VCardField f;

        // Linear scan for the first field with a matching tag; only that one is removed.
        for (i = 0; i < size; i++)
            {
            f = (VCardField) mFields.elementAt(i);
            if (f.mTag.equals(tag))
                break;
            }
        // i equals size only when the loop found no match.
        if (i != size)
            mFields.removeElementAt(i);
        // The new field always goes to the end, so replacing a field moves it after all the
        // others.
        mFields.addElement(field);
        }

    //------------------------------------------------------------

    @Override
    public final String toString()
        {
        StringBuilder out = new StringBuilder();
        int size = mFields.size();

        out.append("BEGIN:VCARD");
        out.append("\r\n");
        out.append("VERSION:2.1");
        out.append("\r\n");
        // Each field's toString already ends in CRLF, so the lines are simply joined between the
        // BEGIN and VERSION header and the END footer.
        for (int i = 0; i < size; i++)
            out.append(((VCardField) mFields.elementAt(i)).toString());
        out.append("END:VCARD");
        out.append("\r\n");
        return out.toString();
        }
}
