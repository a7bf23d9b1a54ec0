package javax.wireless.messaging;

/**
 * Notified when a message arrives on a MessageConnection (JSR-120).
 */
public interface MessageListener {
    /**
     * Called when a message arrives; the message itself is fetched with conn.receive().
     */
    public void notifyIncomingMessage(MessageConnection conn);
}
