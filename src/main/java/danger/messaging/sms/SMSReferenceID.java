package danger.messaging.sms;

import danger.messaging.ReferenceID;

/** Abstraction for a SMS message reference ID. */
public class SMSReferenceID extends ReferenceID<Integer> {
    /**
     * The wrapped value is an Integer; SMSMessage.getMsgRefId relies on this when it unboxes it.
     */
    public SMSReferenceID(Integer value) {
        super(value);
    }
}
