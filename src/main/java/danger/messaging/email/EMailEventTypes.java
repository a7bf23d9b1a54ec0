/*
 * Holds three distinct int event codes, named for incoming, outgoing and deleted email commands.
 */
package danger.messaging.email;

public interface EMailEventTypes
{
    public static final int EVENT_EMAIL_INCOMING_COMMAND = 0x8000;
    public static final int EVENT_EMAIL_OUTGOING_COMMAND = 0x7FFF;
    public static final int EVENT_EMAIL_DELETED_COMMAND = 0x7FFE;
   
}
