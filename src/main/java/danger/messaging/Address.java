package danger.messaging;

import danger.contacts.Contact;
import danger.messaging.im.IMAddress;
import danger.telephony.PhoneNumber;

/**
 * The address class is used to specify a source or destination for a
 * message object.  An address holds a Contact, a PhoneNumber, an email
 * address or an IM address.
 */
public class Address
{

    private int mType = TYPE_UNKNOWN;

    public static final int TYPE_UNKNOWN = -1;

    /**
     * Create an Address object based on a {@link danger.contacts.Contact} object.
     *
     * @param c the Contact associated with this address
     */
    public Address(Contact c)
    {
        mContact = c;
        mType = TYPE_CONTACT;
    }

    /**
     * Create an Address object based on a {@link danger.telephony.PhoneNumber} object.
     *
     * @param p the PhoneNumber associated with this address
     */
    public Address(PhoneNumber p)
    {
        mPhoneNumber = p;
        mType = TYPE_PHONE_NUMBER;
    }

    /**
     * Create an Address object based on a <i>java.lang.String</i> representing
     * an email address.  There is no error checking done on the <i>String</i>.
     *
     * @param id the String containing the email address
     */
    public Address(String id)
    {
        mEmailAddress = id;
        mType = TYPE_EMAIL_ADDRESS;
    }

    /**
     * Create an Address object based on an {@link danger.messaging.im.IMAddress}
     * object.
     *
     * @param i the IMAddress associated with this address
     */
    public Address(IMAddress i)
    {
        mIMAddress = i;
        mType = TYPE_IM_ADDRESS;
    }

    /**
     * Retrieve the Contact part of the address.  <b>null</b> is returned if
     * the address is not an address based on a Contact.
     */
    public Contact getContact()
    {
        return mContact;
    }

    /**
     * Retrieve the PhoneNumber part of the address.  <b>null</b> is returned if
     * the address is not an address based on a PhoneNumber.
     */
    public PhoneNumber getPhoneNumber()
    {
        return mPhoneNumber;
    }

    /**
     * Retrieve the email address part of the address.  <b>null</b> is returned
     * if the address is not an address based on an email address.
     */
    public String getEmailAddress()
    {
        return mEmailAddress;
    }

    /**
     * Retrieve the IM address part of the address.  <b>null</b> is returned
     * if the address is not an address based on an IM address.
     */
    public IMAddress getIMAddress()
    {
        return mIMAddress;
    }

    /**
     * Retrieve the type of the contained address.  The returned value shoud
     * be one of the <i>TYPE_</i> constants defined in this class.
     */
    public int getType()
    {
        return mType;
    }

    /**
     * Checks whether two addresses represent the same destination or source
     * for a message.  This means that if an address is a Contact, we use
     * the equals method of the Contact class.  If the addresses are PhoneNumber,
     * we use the PhoneNumber matches() to determine that the two address
     * represent the same contact.  Addresses of unknown types are never equal
     * unless they are the same object.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Address other = (Address) o;

        // Check on the type of the two addresses
        if (mType != other.mType) return false;

        // Check by address type.
        switch (mType)
        {
            case TYPE_CONTACT:
                // Each field is read only when its type matches, so within a case the field is
                // non-null unless null was passed to the constructor.
                return (mContact.equals(other.mContact));

            case TYPE_PHONE_NUMBER:
                // Phone numbers compare with matches() rather than equals(), so differently
                // formatted numbers can still be equal.
                return (mPhoneNumber.matches(other.mPhoneNumber));

            case TYPE_EMAIL_ADDRESS:
                return (mEmailAddress.equals(other.mEmailAddress));

            case TYPE_IM_ADDRESS:
                // IM addresses are equal when both the buddy name and the provider match, ignoring
                // case.
                return (mIMAddress.getBuddyName().equalsIgnoreCase(
                        other.mIMAddress.getBuddyName()) &&
                        mIMAddress.getServiceProvider().equalsIgnoreCase(
                                other.mIMAddress.getServiceProvider()));
        }
        // TYPE_UNKNOWN reaches here, so such addresses equal only themselves.
        return false;
    }

    /**
     * Returns a hash code consistent with equals().  Phone numbers and IM
     * addresses compare loosely, so they hash by type alone.
     */
    public int hashCode()
    {
        switch (mType)
        {
            case TYPE_CONTACT:
                return mContact.hashCode();
            case TYPE_EMAIL_ADDRESS:
                return mEmailAddress.hashCode();
            case TYPE_PHONE_NUMBER:
            case TYPE_IM_ADDRESS:
                return mType;
        }
        return super.hashCode();
    }

    /**
     * Translate the address contents into a <i>String</i> for display.
     */
    public String toString()
    {
        // An unknown type yields an empty string and logs to stderr.
        String str = "";

        // Build string based on the address type.
        switch (mType)
        {
            case TYPE_CONTACT:
                str = mContact.toString();
                break;
            case TYPE_PHONE_NUMBER:
                str = mPhoneNumber.toString();
                break;
            case TYPE_EMAIL_ADDRESS:
                str = mEmailAddress;
                break;
            case TYPE_IM_ADDRESS:
                str = mIMAddress.getBuddyName() + ":" +
                        mIMAddress.getServiceProvider();
                break;
            default:
                System.err.println("Unknown type: " + mType);
                break;
        }
        return str;
    }

    /**
     * Exactly one of these four fields is set, chosen by the constructor and recorded in mType.
     */
    private Contact mContact;
    private PhoneNumber mPhoneNumber;
    private String mEmailAddress;
    private IMAddress mIMAddress;

    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_PHONE_NUMBER = 1;
    public static final int TYPE_EMAIL_ADDRESS = 2;
    public static final int TYPE_IM_ADDRESS = 3;
}
