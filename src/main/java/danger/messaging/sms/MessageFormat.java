package danger.messaging.sms;

/**
 * MessageFormat
 *
 * This file defines interface used in communication with sms queue.
 */
public interface MessageFormat
{
    /**
     * Send message in a String format.
     */
    public static final short MESSAGE_FORMAT_STRING     = 0;

    /**
     * Send message in a byte array format.
     */
    public static final short MESSAGE_FORMAT_BYTE_ARRAY = 1;

    /**
     * Send message in a int array format.
     */
    public static final short MESSAGE_FORMAT_INT_ARRAY  = 2;

    /**
     * Send message in a char array format.
     */
    public static final short MESSAGE_FORMAT_CHAR_ARRAY = 3;
}
