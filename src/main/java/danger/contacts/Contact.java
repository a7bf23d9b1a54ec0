package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

/**
 * Represents a contact.
 * 
 */
public abstract class Contact extends Dialable {
    /**
     * Indicates a change in a Contact object.
     */
    public static final int CHANGETYPE_MODIFICATION = 1;

    /**
     * Indicates a deletion of a Contact object.
     */
    public static final int CHANGETYPE_DELETION = 2;

    /**
     * Value representing the first name in a formatted
     * name.
     */
    public static final int NAME_FORMAT_FIRST = 0x1;

    /**
     * Value representing the last name in a formatted
     * name.
     */
    public static final int NAME_FORMAT_LAST = 0x2;

    /**
     * Value representing the first and last names in a formatted
     * name.
     */
    public static final int NAME_FORMAT_BOTH = NAME_FORMAT_FIRST | NAME_FORMAT_LAST;

    /**
     * Value representing the nick name or first/last name in a formatted
     * name.
     */
    public static final int NAME_FORMAT_USE_NICKNAME = 0x4;

    /**
     * Mask bit indicating a match on the first name.
     */
    public static final int FIELD_FIRSTNAME = 0x00000800;

    /**
     * Mask bit indicating a match on the last name.
     */
    public static final int FIELD_LASTNAME = 0x00001000;

    /**
     * Mask bit indicating a match on the nickname.
     */
    public static final int FIELD_NICKNAME = 0x00002000;

    /**
     * Mask bit indicating a match on the company name.
     */
    public static final int FIELD_COMPANY = 0x00004000;

    /**
     * Mask bit indicating a match on the first email address.
     */
    public static final int FIELD_EMAIL_1 = 0x00008000;

    /**
     * Mask bit indicating a match on the second email address.
     */
    public static final int FIELD_EMAIL_2 = 0x00010000;

    /**
     * Mask bit indicating a match on the third email address.
     */
    public static final int FIELD_EMAIL_3 = 0x00020000;

    /**
     * Mask bit indicating a match on the fourth email address.
     */
    public static final int FIELD_EMAIL_4 = 0x00040000;

    /**
     * Mask bit indicating a match on the fifth email address.
     */
    public static final int FIELD_EMAIL_5 = 0x00080000;

    /**
     * Mask bit indicating a match on the first phone number.
     */
    public static final int FIELD_PHONE_1 = 0x00100000;

    /**
     * Mask bit indicating a match on the second phone number.
     */
    public static final int FIELD_PHONE_2 = 0x00200000;

    /**
     * Mask bit indicating a match on the third phone number.
     */
    public static final int FIELD_PHONE_3 = 0x00400000;

    /**
     * Mask bit indicating a match on the fourth phone number.
     */
    public static final int FIELD_PHONE_4 = 0x00800000;

    /**
     * Mask bit indicating a match on the fifth phone number.
     */
    public static final int FIELD_PHONE_5 = 0x01000000;

    /**
     * Mask bit indicating a match on the sixth phone number.
     */
    public static final int FIELD_PHONE_6 = 0x02000000;

    /**
     * Mask bit indicating a match on the seventh phone number.
     */
    public static final int FIELD_PHONE_7 = 0x04000000;

    /**
     * Mask bit indicating a match on the eighth phone number.
     */
    public static final int FIELD_PHONE_8 = 0x08000000;

    /**
     * Mask bit indicating a match on the ninth phone number.
     */
    public static final int FIELD_PHONE_9 = 0x10000000;

    /**
     * Mask bit indicating a match on the tenth phone number.
     */
    public static final int FIELD_PHONE_10 = 0x20000000;

    /**
     * Value to get/check for all email addresses.
     */
    public static final int FIELD_EMAIL_ALL = FIELD_EMAIL_1 | FIELD_EMAIL_2
            | FIELD_EMAIL_3 | FIELD_EMAIL_4 | FIELD_EMAIL_5;

    /**
     * Value to get/check for all phone numbers.
     */
    public static final int FIELD_PHONE_ALL = FIELD_PHONE_1 | FIELD_PHONE_2
            | FIELD_PHONE_3 | FIELD_PHONE_4 | FIELD_PHONE_5 | FIELD_PHONE_6
            | FIELD_PHONE_7 | FIELD_PHONE_8 | FIELD_PHONE_9 | FIELD_PHONE_10;

    /**
     * Subclasses must define equality, since callers compare contacts with equals.
     */
    public abstract boolean equals(Object obj);
    
    /**
     * Returns the specific field that matched your search, in the form
     * of a string array.
     * 
     * @param match -- The field returned by a <code>ContactSearchResult</code>
     * @return String[] -- null, if the match was invalid. Otherwise an array of
     * two strings containing the field's value and its label.
     */
    public abstract String[] getMatchFieldAndLabel(int match);

    /**
     * Given a parameter defined in Contact, return the correct constant needed
     * for getXXXLabel and getXXXAddress in Contact.
     * 
     * @param match
     * @return int containing the constant
     */
    public abstract int convertMatchFieldToIndex(int match);

    /**
     * Gets the information represented by the contact as
     * a vCard string.
     *
     * @return The vCard version of the <code>Contact</code>
     */
    public abstract String toVCard();

    /**
     * Obtains a string that contains pertinent information about the contact.
     * 
     * @return The info string of the <code>Contact</code>. <code>null</code> is
     *         returned if there is no info.
     */
    public abstract String getDisplayInfoString();

    /**
     * Obtains the formatted name of the contact. The user may specify how to
     * format the contact name.
     * 
     * @param format -- The type of format the user wants to retrieve. Should
     *          use NAME_FORMAT_FIRST, NAME_FORMAT_LAST or NAME_FORMAT_BOTH
     * @return The name of the <code>Contact</code>. An empty string is
     *         returned if the <code>Contact</code> does not have a name.
     *         <code>null</code> is returned if <code>format</code> is invalid.
     */
    public abstract String getFormattedName(int format);

    /**
     * Obtains the first name of the contact.
     * 
     * @return The first name of the <code>Contact</code>. <code>null</code>
     *         is returned if a first name does not exist.
     */
    public abstract String getFirstName();

    /**
     * Obtains the last name of the contact.
     * 
     * @return The last name of the <code>Contact</code>. <code>null</code>
     *         is returned if a last name does not exist.
     */
    public abstract String getLastName();

    /**
     * Obtains the middle name of the contact.
     * 
     * @return The middle name of the <code>Contact</code>. <code>null</code>
     *         is returned if a middle name does not exist.
     */
    public abstract String getMiddleName();

    /**
     * Obtains the nickname of the contact
     * 
     * @return The nickname of the <code>Contact</code>. <code>null</code>
     *         is returned if a nickname does not exist.
     */
    public abstract String getNickname();

    /**
     * Obtains the company name associated with the contact.
     * 
     * @return The company name of the <code>Contact</code>. <code>null</code>
     *         is returned if a company name does not exist.
     */
    public abstract String getCompany();
    
    /**
     * Obtains the title of the contact
     * 
     * @return The title of the <code>Contact</code>. <code>null</code>
     *         is returned if a title does not exist.
     */
    public abstract String getTitle();

    /**
     * Returns flags used to identify a contact's properties.
     * 
     * @return The flags of the <code>Contact</code>.
     *         <p>
     *         These are the available flag values:
     *         <ul>
     *         <li><code>ContactsService.CONTACT_PERSONAL</code><br>
     *         Indicates a personal contact
     *         <li><code>ContactsService.CONTACT_FAVORITE</code><br>
     *         Indicates a favorited contact
     *         <li><code>ContactsService.CONTACT_DELETED</code><br>
     *         Indicates a contact that is marked as deleted
     *         <li><code>ContactsService.CONTACT_STRIPPED</code><br>
     *         Indicates a stripped off version of the contact
     *         </ul>
     */
    public abstract int getFlags();

    /**
     * Returns whether or not this Contact is in the trash can.
     * 
     * @return <code>true</code> if this <code>Contact</code> is marked as
     *         deleted. <code>false</code> otherwise.
     */
    public abstract boolean isInTrash();

    /**
     * Obtains whether this <code>Contact</code> is stored on a SIM card.
     * 
     * @return <code>true</code> if the <code>Contact</code> is on a SIM card;
     *         <code>false</code> otherwise.
     */
    public abstract boolean isOnSIM();

    /**
     * Obtains whether the <code>Contact</code> has phone numbers.
     * 
     * @return <code>true</code> if the <code>Contact</code> has phone
     *         numbers; <code>false</code> otherwise.
     */
    public abstract boolean hasPhoneNumbers();

    /**
     * Returns whether or not this contact has a user selected ringtone for
     * incoming calls.
     */
    public abstract boolean hasCustomRingTone();

    /**
     * Obtains the day of the month of the contact's birthday.
     *
     * @return The day of the month of the contact's birthday. Return value is
     *         between 1 and 31. The value -1 is returned if the contact's birth
     *         date is not set.
     */
    public abstract int getBirthDate();

    /**
     * Obtains the month of the contact's birthday.
     *
     * @return The month of the contact's birthday. Return value is between 1 and
     *         12. The value -1 is returned if the contact's birth month is not
     *         set.
     */
    public abstract int getBirthMonth();

    /**
     * Obtains the year of the contact's birthday.
     *
     * @return The year of the contact's birthday. The value -1 is returned if
     *         the contact's birth year is not set.
     */
    public abstract int getBirthYear();

    /**
     * Obtains the uid of the category containing the contact.
     * 
     * @return The UID of the category.
     */
    public abstract int getCategoryID();
    
    /**
     * Obtains the note contained in  the contact.
     * 
     * @return The note contained in  the contact. 
     */
    public abstract String getNote();

    /**
     * Returns the index of the icon associated with this contact.
     *
     * @return the index of the icon or -1 for the default icon
     */
    public abstract int getIconIndex();

    /**
     * Returns a bitmap representation of the custom icon of this <code>Contact</code>.
     *
     * @param width the desired width of the icon
     * @param grayscale whether a grayscale version of the icon is wanted
     * @return a <code>Bitmap</code> containing the contents of the picture, or <code>null</code>
     *         if the contact does not have an icon assigned to it
     * @see #getCustomIconData
     */
    public abstract Bitmap getIconAsBitmap(int width, boolean grayscale);

    /**
     * Finds and returns the icon associated with a given phone number.  The
     * category-based contact icons from the content of the customer icon pack
     * are used if the icon associated with this number is one of the default
     * icons.
     *
     * @param number the phone number to find the icon for
     * @param iconOption specifies which icon to use (can be <code>ICON_OPTION_UNKNOWN</code>,
     *        <code>ICON_OPTION_SHADED</code>, or {@link danger.global.Constants.CONTACTS#DEFAULT_ICON_OPTION}).
     *
     * @return the bitmap icon for this phone number
     */
    public abstract Bitmap getIconForPhoneNumber(String number, int iconOption);
    
    /**
     * Obtains whether the contact has a custom icon assigned to it.
     * The custom icon for a contact may be retrieved via <code>getCustomIconData</code>.
     * @return <code>true</code> if the contact has a custom icon;
     *         <code> false</code> otherwise
     */
    public abstract boolean hasCustomIcon();

    /**
     * Obtains the custom icon data.
     * <p>
     * The icon is in a sniffable data format. Callers are advised to use
     * the <code>ImageDecoder</code> class to determine the data type. For
     * on the fly decoding by the Java application, callers can use
     * <code>ImageDecoder.readImage</code> or one of its companion topics.
     *
     * @return the custom icon data or <code>null</code> if the file cannot be read
     */
    public abstract byte[] getCustomIconData();

    /**
     * Returns the number of e-mail addresses for the contact.
     * 
     * @return the number of e-mail addresses for this contact. 
     */
    public abstract int getEmailCount();

    /**
     * Obtains the Email UID.
     * 
     * @param entry
     *            The index whose uid should be returned. Must be in <br>
     * @return The Email UID is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range 
     * @see danger.contacts.Contact#getEmailCount
     */
    public abstract int getEmailUID(int entry);

    /**
     * Obtains the Email Label that is currently set for this contact.
     * <p>
     * This label can be used by the application to display information to the
     * user, for instance, when the contact is selected.
     * 
     * @param entry
     *            The index whose label should be returned. Must be in <br>
     * @return The Email label is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getEmailAddress
     */
    public abstract String getEmailLabel(int entry);

    /**
     * Obtains the Email Address that is currently set for this contact.
     * 
     * @param entry
     *            The index whose address should be returned. Must be in <br>
     * @return The Email address is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getEmailLabel
     */
    public abstract String getEmailAddress(int entry);

    /**
     * Returns the number of IM accounts for the contact.
     * 
     * @return the number of IM accounts for this contact. 
     */
    public abstract int getIMCount();
    
    /**
     * Obtains the IM UID.
     * 
     * @param entry
     *            The index whose uid should be returned. Must be in <br>
     * @return The IM UID is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range 
     * @see danger.contacts.Contact#getIMCount
     */
    public abstract int getIMUID(int entry);
    
    /**
     * Obtains the IM Account that is currently set for this contact.
     * 
     * @param entry
     *            The index whose address should be returned. Must be in <br>
     * @return The IM address is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getIMLabel
     */
    public abstract String getIMAccount(int entry);

    /**
     * Obtains the IM Label that is currently set for this contact.
     * <p>
     * This label can be used by the application to display information to the
     * user, for instance, when the contact is selected.
     * 
     * @param entry
     *            The index whose label should be returned. Must be in <br>
     * @return The IM label is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getIMAccount
     */
    public abstract String getIMLabel(int entry);
    
    /**
     * Obtains the phone UID.
     * 
     * @param entry
     *            The index whose uid should be returned. Must be in <br>
     * @return The phone UID is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range 
     * @see danger.contacts.Contact#getPhoneCount
     */
    public abstract int getPhoneUID(int entry);
    /**
     * Obtains the phone label that is currently set for this contact.
     * <p>
     * This label can be used by the application to display information to the
     * user, for instance, when the contact is selected.
     * 
     * @param entry
     *            The index whose label should be returned. Must be in <br>
     * @return The phone label is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneNumber
     */
    public abstract String getPhoneLabel(int entry);

    /**
     * Obtains the phone number that is currently set for this contact.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in <br>
     * @return The phone number is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneLabel
     */
    public abstract String getPhoneNumber(int entry);

    /**
     * Obtains the PhoneNumber object for the entry at index entryAt.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in the range 1<= index <= 10;<br>
     * @return The phone number object is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneLabel
     */
    public abstract PhoneNumber getPhoneNumberObject(int entry);

    /**
     * Obtains the SMS ringtone flags for the entry at index entryAt.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in the range 1<= index <= 10;<br>
     * @return The ring tone flags are returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneLabel
     *      danger.contacts.Contact#getPhoneNumber
     *      danger.contacts.DefaultContact#getSMSRingToneUID
     *      danger.contacts.ContactsService#PROFILES_ITEM
     */
    public abstract int getSMSRingToneFlags(int entry);

    /**
     * Obtains the SMS ringtone ID for the entry at index entryAt.
     * <p>
     * Ring tone UIDs can be obtained using APIs provided by the
     * <code>ProfileEditor</code> class.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in the range 1<= index <= 10;<br>
     * @return The ring tone uid is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneLabel
     *      danger.contacts.Contact#getPhoneNumber
     *      danger.contacts.DefaultContact#getPhoneRingToneFlags
     *      danger.contacts.ContactsService#PROFILES_ITEM
     */
    public abstract int getSMSRingToneID(int entry);

    /**
     * Obtains the ringtone flags for the entry at index entryAt.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in the range 1<= index <= 10;<br>
     * @return The ring tone flags are returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getPhoneLabel
     *      danger.contacts.Contact#getPhoneNumber
     *      danger.contacts.DefaultContact#getPhoneRingToneUID
     *      danger.contacts.ContactsService#PROFILES_ITEM
     */
    public abstract int getRingToneFlags(int entry);

    /**
     * Obtains the ring tone ID for the entry at index entryAt.
     * <p>
     * Ringtone UIDs can be obtained using APIs provided by the
     * <code>ProfileEditor</code> class.
     * 
     * @param entry
     *            The index whose number should be returned. Must be in the range 1<= index <= 10;<br>
     * @return The ring tone uid is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see App.Profiles.Profile.ProfileEditor
     *      danger.contacts.Contact#getPhoneLabel
     *      danger.contacts.Contact#getPhoneNumber
     *      danger.contacts.DefaultContact#getPhoneRingToneFlags
     *      danger.contacts.ContactsService#PROFILES_ITEM
     */
    public abstract int getRingToneID(int entry);

    /**
     * Obtains the number of URLs contact information contains.
     * 
     * @return The total number of URLs records.
     * @see danger.contacts.Contact#getURLLabel
     */
    public abstract int getURLCount();

    /**
     * Obtains the Url uid.
     * 
     * @param entry
     *            The index whose uid should be returned. Must be between <
     *            getURLCount();<br>
     * @return The Url uid is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getURLCount
     *      danger.contacts.Contact#getURLAddress
     */
    public abstract int getURLUID(int entry);

    /**
     * Obtains the URL label that is currently set for this contact.
     * <p>
     * This label can be used by the application to display information to the
     * user, for instance, when the contact is selected.
     * 
     * @param entry
     *            The index whose label should be returned. Must be between < getURLCount();<br>
     * @return The URL label is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getURLCount
     *      danger.contacts.Contact#getURLAddress
     */
    public abstract String getURLLabel(int entry);

    /**
     * Obtains the URL address that is currently set for this contact.
     * 
     * @param entry
     *            The index whose address should be returned. Must be between < getURLCount();<br>
     * @return The URL address is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getURLCount
     *      danger.contacts.Contact#getURLLabel
     */
    public abstract String getURLAddress(int entry);

    /**
     * Obtains the number of postal addresses contact information contains.
     * 
     * @return The total number of postal addresses
     */
    public abstract int getAddressCount();

    /**
     * Obtains the address uid.
     * 
     * @param entry
     *            The index whose uid should be returned. Must be between <
     * @return The address uid is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getAddressLabel
     *       danger.contacts.Contact#getAddressCount
     */
    public abstract int getAddressUID(int entry);

    /**
     * Obtains the address label that is currently set for this contact.
     * <p>
     * This label can be used by the application to display information to the
     * user, for instance, when the contact is selected.
     * 
     * @param entry
     *            The index whose label should be returned. Must be between <
     * @return The address label is returned.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getAddressCount
     *       danger.contacts.Contact#getAddress
     */
    public abstract String getAddressLabel(int entry);

    /**
     * Obtains the street address of this contact.
     * 
     * @param entry
     *            The index whose address should be returned. Must be between <
     * @return The address of this contact.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getAddressLabel
     *       danger.contacts.Contact#getAddressCount
     */
    public abstract String getAddress(int entry);

    /**
     * Obtains the city of this contact.
     * 
     * @param entry
     *            The index whose city should be returned. Must be between < getURLCount();<br>
     * @return The city of this contact.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getAddressCount
     *      danger.contacts.Contact#getAddressLabel
     */
    public abstract String getCity(int entry);

    /**
     * Obtains the state of this contact.
     * 
     * @param entry
     *            The index whose data should be returned. Must be between <
     * @return The state name of this contact.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     * @see danger.contacts.Contact#getAddressCount
     *      danger.contacts.Contact#getAddressLabel
     */
    public abstract String getState(int entry);

    /**
     * Obtains the zip code of this contact.
     * <p>
     * This value is not validated, so the code may contain non-digit characters.
     * 
     * @param entry
     *            The index whose data should be returned. Must be between < getURLCount();<br>
     * @return The zip code of this contact.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getAddressCount
     *      danger.contacts.Contact#getAddressLabel
     */
    public abstract String getZipCode(int entry);

    /**
     * Obtains the country of this contact.
     * 
     * @param entry
     *            The index whose data should be returned. Must be between < getURLCount();<br>
     * @return The country of this contact.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             if <code>entry</code> is not in range
     *            0<=entry< getURLCount();
     * @see danger.contacts.Contact#getAddressCount
     *      danger.contacts.Contact#getAddressLabel
     */
    public abstract String getCountry(int entry);
    /**
     * Unique identifier of the contact; ContactsManager.getContactByUID looks contacts up by this
     * value.
     */
    public abstract int getUID();

    /**
     * Registers an Event to be sent when this contact changes.
     */
    public abstract void addObserver(Event e);
    /**
     * Unregisters by listener rather than by the Event that was added.
     */
    public abstract void removeObserver(Listener l);
}
