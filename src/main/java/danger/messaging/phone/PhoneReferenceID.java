package danger.messaging.phone;

import danger.messaging.ReferenceID;

/**
 * PhoneReferenceID
 *
 * A PhoneReferenceID contains a reference to a particular message published by the
 * messaging server and is used to identify a particular message in Get/Put calls to the
 * messaging server.
 */
public class PhoneReferenceID extends ReferenceID<Integer>
{
    /**
     * The reference is an Integer, unlike MMS, which uses a String.
     */
    public PhoneReferenceID(Integer referenceID)
    {
        super(referenceID);
    }

    /**
     * Converts the reference ID into a string representation.
     */
    public String toString()
    {
        // This throws if the reference was built with a null value.
        return this.getValue().toString();
    }
}
