package danger.messaging.mms;

import danger.messaging.ReferenceID;

/**
 * MMSReferenceID
 *
 * A MMSReferenceID contains a reference to a particular message published by the
 * messaging server and is used to identify a particular message in Get/Put calls to the
 * messaging server.
 */
public class MMSReferenceID extends ReferenceID<String>
{
    /**
     * The value is a String, and MMSServices.showMessage casts the reference value to String to
     * build its request.
     */
    public MMSReferenceID(String referenceID)
    {                          
        super(referenceID);
    }
}
