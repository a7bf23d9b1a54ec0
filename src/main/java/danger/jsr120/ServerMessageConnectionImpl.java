/*
 * Server-mode SMS connection bound to one port. A static port-to-connection map lets
 * handleIncoming put incoming messages into each connection's FIFO queue, which receive and peek
 * read while the listener is notified. The map and every queue are guarded by the class object's
 * monitor, which the static synchronized methods also lock, so their notifyAll wakes receive calls
 * waiting there. Only one connection holds a port, but a non-push connection may take over a push
 * connection's port and inherit its queue.
 */
package danger.jsr120;

import danger.midlet.MIDletSecurityManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;

/**
 * Server mode MessageConnection.
 */
public final class ServerMessageConnectionImpl extends MessageConnectionImpl
{
    /**
     * Set and cleared under the class lock. handleIncoming calls it on its own thread, still
     * holding that lock.
     */
    MessageListener mListener;
    private final boolean mIsPushConnection;

    /**
     * Messages oldest first: handleIncoming appends, receive removes from the front, and close
     * sets the list to null.
     */
    private LinkedList mPendingMessages = new LinkedList();

    public ServerMessageConnectionImpl(
            String address, int mode, boolean isPushConnection) throws IOException
    {
        super(address, mode);
        mIsPushConnection = isPushConnection;

        // The port is the key for incoming messages, so an address without one is refused here
        // even though the superclass accepted it.
        String strPort = portPortion(address);

        if (strPort == null) {
            throw new IllegalArgumentException("server connections must specify a port");
        }

        Integer port = new Integer(verifyPort(strPort));

        synchronized (ServerMessageConnectionImpl.class) {
            ServerMessageConnectionImpl conn = (ServerMessageConnectionImpl)
                    sOpenServerConnections.get(port);

            if (conn != null) {
                // Only a non-push connection may replace a push one. It shares the old queue, so
                // messages already received are kept, and the old address loses its push
                // registration. Any other clash, push over push included, throws IOException.
                if (!isPushConnection && conn.mIsPushConnection) {
                    // Can take over for a push connection
                    mPendingMessages = conn.mPendingMessages;
                    PushRegistry.unregisterConnection(conn.mAddress);
                } else {
                    throw new IOException("port already open");
                }
            }

            sOpenServerConnections.put(port, this);
        }
    }

    public void send(Message msg) throws IOException, InterruptedIOException
    {
        send(msg, portPortion(mAddress));
    }

    //------------------------------------------------------------------------
    // receive calls
    //------------------------------------------------------------------------

    public Message receive() throws IOException, InterruptedIOException
    {
        // The lock is released for the permission check, so closed state is checked again once the
        // lock is retaken.
        synchronized (ServerMessageConnectionImpl.class) {
            checkClosed();

            if (mMode == Connector.READ ||
                mMode == Connector.READ_WRITE) {
                // flow thru
            } else {
                throw new IOException(NOT_OPEN_READING);
            }
        }

        // verify receive permission for this address
        MIDletSecurityManager.verifyPermission(14, mAddress);

        synchronized (ServerMessageConnectionImpl.class) {
            checkClosed();

            // wait releases the class monitor until handleIncoming or close calls notifyAll. Any
            // message or close on any connection wakes every waiter, hence the loop.
            while (!mClosed && mPendingMessages.isEmpty()) {
                try {
                    ServerMessageConnectionImpl.class.wait();
                } catch (InterruptedException ex) {
                    throw new InterruptedIOException("thread interrupted");
                }
            }

            // A close during the wait ends the call with InterruptedIOException instead of
            // returning a message.
            if (!mClosed) {
                return (Message) mPendingMessages.removeFirst();
            } else {
                throw new InterruptedIOException(CLOSED);
            }
        }
    }

    public Message peek() throws IOException
    {
        synchronized (ServerMessageConnectionImpl.class) {
            checkClosed();

            if (mMode == Connector.READ ||
                mMode == Connector.READ_WRITE) {
                // flow thru
            } else {
                throw new IOException(NOT_OPEN_READING);
            }

            Message msg;

            // Unlike receive, this never blocks: it returns the oldest message without removing
            // it, or null.
            if (mPendingMessages.isEmpty()) {
                msg = null;
            } else {
                msg = (Message) mPendingMessages.getFirst();
            }

            return msg;
        }
    }

    public void setMessageListener(MessageListener l) throws IOException
    {
        synchronized (ServerMessageConnectionImpl.class) {
            checkClosed();

            // Clearing with null is allowed in any mode, but installing a listener needs READ or
            // READ_WRITE.
            if (l == null || mMode == Connector.READ ||
                mMode == Connector.READ_WRITE) {
                // flow thru
            } else {
                throw new IOException(NOT_OPEN_READING);
            }

            mListener = l;
        }
    }

    public boolean hasPendingMessages()
    {
        synchronized (ServerMessageConnectionImpl.class) {
            return !mPendingMessages.isEmpty();
        }
    }

    public void close() throws IOException
    {
        synchronized (ServerMessageConnectionImpl.class) {
            // super.close throws if the connection is already closed, so a second close leaves the
            // map untouched.
            super.close();
            // The constructor already proved this port valid, so the key matches the stored one.
            Integer port = new Integer(verifyPort(portPortion(mAddress)));
            sOpenServerConnections.remove(port);

            // Wake up someone waiting for a receive, so they notice that
            // the connection was closed.
            ServerMessageConnectionImpl.class.notifyAll();

            mListener = null;
            mPendingMessages = null;
        }
    }

    //------------------------------------------------------------------------
    // NOT PART OF JSR-120
    //------------------------------------------------------------------------

    private static final HashMap sOpenServerConnections = new HashMap();

    public static synchronized boolean isListening(int port)
    {
        return sOpenServerConnections.containsKey(new Integer(port));
    }

    // Deliver a received message to the connection listening on this port.
    // Returns false if no connection is listening.
    public static synchronized boolean handleIncoming(
            Date timestamp, String from, int port,
            String msg, boolean binary)
    {
        // When no connection holds the port, it returns false and keeps nothing.
        ServerMessageConnectionImpl conn =
                (ServerMessageConnectionImpl) sOpenServerConnections.get(new Integer(port));

        if (conn == null) {
            return false;
        }

        // Message addresses are symmetric.  This means that from and to
        // are in the same format and interchangeable.
        String address = "sms://" + from;

        MessageImpl message;

        if (binary) {
            // binary payload arrives as a hex string; convert it to a
            // byte array
            char[] tmp = msg.toCharArray();
            // Hex text, two characters per byte: "0aff" becomes {10, -1}.
            byte[] data = new byte[tmp.length / 2];

            for (int i = 0, j = 0; i < tmp.length; i += 2) {
                String hex = new String(tmp, i, 2);
                byte b = (byte) Integer.parseInt(hex, 16);
                data[j++] = b;
            }

            message = new BinaryMessageImpl(timestamp, address, data);
        } else {
            message = new TextMessageImpl(timestamp, address, msg);
        }

        // Queued before the listener call and notifyAll, so both find the message already present.
        conn.mPendingMessages.addLast(message);

        if (conn.mListener != null) {
            // Notify the listener of the new message
            conn.mListener.notifyIncomingMessage(conn);
        }

        // Wake all waiters so that new messages are delivered
        ServerMessageConnectionImpl.class.notifyAll();
        return true;
    }
}
