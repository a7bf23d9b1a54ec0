package javax.wireless.messaging;

import java.util.Date;

/**
 * The base of all messages (JSR-120).
 */
public interface Message {
    /**
     * The destination of an outgoing message, the sender of an incoming one.
     */
    public String getAddress();

    public void setAddress(String addr);

    public Date getTimestamp();
}
