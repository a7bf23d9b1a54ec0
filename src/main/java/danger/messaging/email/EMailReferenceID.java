package danger.messaging.email;

import danger.messaging.ReferenceID;

/**
 * This class wraps ID references Integers targeted to Email Messages.
 */
public class EMailReferenceID extends ReferenceID<Integer> {

    /**
     * @see danger.messaging.ReferenceID#ReferenceID(Object)
     */
    public EMailReferenceID(Integer aValue) {
        super(aValue);
    }
}
