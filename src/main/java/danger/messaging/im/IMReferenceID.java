package danger.messaging.im;

import danger.messaging.ReferenceID;

/**
 * Reference ID for IM messaging, wrapping an IM address
 * (the destination address in an outgoing message).
 *
 * @see danger.messaging.ReferenceID
 */
public class IMReferenceID extends ReferenceID<IMAddress> {

    // ----------------------- public constructors --------------------------------

    public IMReferenceID( IMAddress theIPCAddress ) {
        // The address is the one the reply or destination refers to; in outgoing messages this is
        // the recipient.
        super(theIPCAddress);
    }

}
