package danger.messaging.sms;

import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;

/**
 * SMSDeliveryReport
 *
 * Derived class from SMSMessage that reports on whether the message
 * was transmitted by the network successfully.
 *
 */
public class SMSDeliveryReport extends SMSMessage
{
    /**
     * This is package-visible rather than private, so classes in the same package can read or
     * change it directly.
     */
    boolean mSuccess;

    /**
     * Constructor for SMSDeliveryReport
     *
     * @param recipients is an array of one element in the time of the
     * intended receiver of the original message.
     * @param subject is summary of the message that came in.
     * @param messageType is the type of the message that came in.
     * @param sourcePort is the UDH source port that came in for this
     * report.  Can be null.
     * @param destinationPort is the UDH destination port that came in for this
     * report.  Can be null.
     * @param success is whether the message was delivered successfully
     * or not.
     */
    public SMSDeliveryReport(Address[] recipients,
                             String subject,
                             MessageType messageType,
                             Integer sourcePort,
                             Integer destinationPort,
                             boolean success)
    {
        // The status is always UNKNOWN; the delivery outcome is carried only in mSuccess.
        super(recipients,
              subject,
              messageType,
              MessageStatus.UNKNOWN,
              sourcePort,
              destinationPort);

        mSuccess = success;
    }

    /**
     * Returns whether the delivery report was a success or not.
     *
     * @return true if a successful transmission of message, false if not.
     */
    public boolean      getSuccess()
    {
        return mSuccess;
    }

    /**
     * Prints contents of the object.
     */
    public void dump()
    {
        super.dump();

        // This is written to System.err directly and unconditionally, unlike the DEBUG-gated
        // output of the parent dump.
        System.err.println("      Success: " + mSuccess);
    }
}
