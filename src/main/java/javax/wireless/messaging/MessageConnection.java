/*
 * Declares a connection that creates, sends and receives text or binary messages and can notify a
 * listener when a message arrives.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends and receives messages (JSR-120).
 */
public interface MessageConnection extends Connection {
    /**
     * These strings are the type argument to newMessage. Text gives a TextMessage and binary gives
     * a BinaryMessage.
     */
    public static final String TEXT_MESSAGE = "text";
    public static final String BINARY_MESSAGE = "binary";

    public Message newMessage(String type);

    public Message newMessage(String type, String address);

    public void send(Message msg) throws IOException, InterruptedIOException;

    public Message receive() throws IOException, InterruptedIOException;

    public void setMessageListener(MessageListener l) throws IOException;

    /**
     * Under JSR-120, a count of 0 means the message cannot be sent.
     */
    public int numberOfSegments(Message msg);
}
