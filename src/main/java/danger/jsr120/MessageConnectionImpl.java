package danger.jsr120;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.midlet.MIDletSecurityManager;
import danger.parsing.SMSPDUEncoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Implementation of the MessageConnection interface.
 */
public class MessageConnectionImpl implements MessageConnection
{
    static final String INVALID_ADDRESS = "invalid address";
    static final String CLIENT_MODE = "client mode MessageConnection";
    static final String CLOSED = "connection closed";
    static final String UNKNOWN_TYPE = "unknown message type";
    static final String NOT_OPEN_READING = "connection not open for reading";
    static final String NOT_OPEN_WRITING = "connection not open for writing";

    /**
     * Every address helper drops this many leading characters, 6, before it looks for the host and
     * port.
     */
    static final int SMS_PREFIX_LEN = "sms://".length();

    final String mAddress;
    final int mMode;
    /**
     * Set by close and turned into an IOException by checkClosed. The server subclass reads it
     * under its class lock to end waiting receives.
     */
    boolean mClosed = false;

    public MessageConnectionImpl(String address, int mode)
    {
        // A malformed address is rejected before any field is set, so every constructed connection
        // holds an address that passed verifyAddress.
        verifyAddress(address);
        mAddress = address;
        mMode = mode;
    }

    //------------------------------------------------------------------------
    // API
    //------------------------------------------------------------------------

    public String getAddress()
    {
        return mAddress;
    }

    public Message newMessage(String type)
    {
        // If this connection is opened for receiving
        // (e.g. "sms://:12345") then we make an anonymous message, which
        // has a null address
        if (getAddress().charAt(SMS_PREFIX_LEN) == ':') {
            return newMessage(type, null);
        } else {
            return newMessage(type, getAddress());
        }
    }

    public Message newMessage(String type, String address)
    {
        if (MessageConnection.BINARY_MESSAGE.equals(type)) {
            // Both kinds of message start stamped with the current time and a null payload, which
            // the caller fills in before sending or counting segments.
            return new BinaryMessageImpl(new Date(), address, null);
        } else if (MessageConnection.TEXT_MESSAGE.equals(type)) {
            return new TextMessageImpl(new Date(), address, null);
        } else {
            throw new IllegalArgumentException(UNKNOWN_TYPE);
        }
    }

    public int numberOfSegments(Message msg)
    {
        // Counts segments by giving the whole payload, from offset 0, to an SMSPDUEncoder and
        // taking the size of the list of parts it builds.
        SMSPDUEncoder encoder = new SMSPDUEncoder();

        if (msg instanceof BinaryMessage) {
            byte[] data = ((BinaryMessage) msg).getPayloadData();
            encoder.setUserData(0, data, data.length);
        } else if (msg instanceof TextMessage) {
            String text = ((TextMessage) msg).getPayloadText();
            encoder.setUserData(0, text);
        } else {
            throw new IllegalArgumentException(UNKNOWN_TYPE);
        }

        return encoder.getUserDataMessageParts().size();
    }

    public void send(Message msg) throws IOException, InterruptedIOException
    {
        send(msg, null);
    }

    // Send a message.  Optional sourcePort for server message connections.
    final void send(Message msg, String sourcePort)
            throws IOException, InterruptedIOException
    {
        // Closed state is checked before mode, so a closed read-only connection reports CLOSED.
        checkClosed();

        if (mMode == Connector.WRITE || mMode == Connector.READ_WRITE) {
            // flow thru
        } else {
            throw new IOException(NOT_OPEN_WRITING);
        }

        int port = 0;
        int senderPort = 0;
        String address = msg.getAddress();
        String host = hostPortion(address);
        String strPort = portPortion(address);

        // validate the address
        verifyHost(host, false);

        if (strPort != null) {
            port = verifyPort(strPort);

            // A port in this list is refused with SecurityException before the permission check.
            // Any other port from 0 to 65535 goes on.
            switch (port) {
                case 2805:
                case 2923:
                case 2948:
                case 2949:
                case 5502:
                case 5503:
                case 5508:
                case 5511:
                case 5512:
                case 9200:
                case 9201:
                case 9202:
                case 9203:
                case 9207:
                case 49996:
                case 49999:
                    throw new SecurityException("secure port");
            }
        }

        // verify that the destination address is accessible
        MIDletSecurityManager.verifyPermission(13, address);

        // Only the server subclass passes a source port. A plain send leaves src-port at 0, just
        // as dst-port is 0 when the address has no port.
        if (sourcePort != null) {
            senderPort = verifyPort(sourcePort);
        }

        // The body item below is a byte array for a binary message and a String for a text
        // message, chosen by the runtime type of the message.
        IPCMessage sendMsg = new IPCMessage();
        sendMsg.addItem("action", "send-noui");
        sendMsg.addItem("recipients", host);
        sendMsg.addItem("message-class", 1);
        sendMsg.addItem("src-port", senderPort);
        sendMsg.addItem("dst-port", port);

        if (msg instanceof BinaryMessage) {
            sendMsg.addItem("body", ((BinaryMessage) msg).getPayloadData());
        } else if (msg instanceof TextMessage) {
            sendMsg.addItem("body", ((TextMessage) msg).getPayloadText());
        } else {
            throw new IllegalArgumentException(UNKNOWN_TYPE);
        }

        Registrar.sendMessage("SMS", sendMsg, null);
    }

    public void close() throws IOException
    {
        checkClosed();
        mClosed = true;
    }

    //------------------------------------------------------------------------
    // Receiving is not supported in client mode; ServerMessageConnectionImpl
    // overrides these.
    //------------------------------------------------------------------------

    public Message receive() throws IOException, InterruptedIOException
    {
        throw new IOException(CLIENT_MODE);
    }

    public void setMessageListener(MessageListener l) throws IOException
    {
        throw new IOException(CLIENT_MODE);
    }

    //------------------------------------------------------------------------
    // internal implementation
    //------------------------------------------------------------------------

    final void checkClosed() throws IOException
    {
        if (mClosed) {
            throw new IOException(CLOSED);
        }
    }

    static String hostPortion(String address)
    {
        if (address == null) {
            throw new IllegalArgumentException();
        }

        address = address.substring(SMS_PREFIX_LEN);
        int colon = address.lastIndexOf(':');
        return (colon >= 0) ? address.substring(0, colon) : address;
    }

    static String portPortion(String address)
    {
        if (address == null) {
            throw new IllegalArgumentException();
        }

        address = address.substring(SMS_PREFIX_LEN);
        int colon = address.lastIndexOf(':');
        return (colon >= 0) ? address.substring(colon + 1) : null;
    }

    // Verify an address has a valid format, otherwise throw
    // IllegalArgumentException.
    // address = sms://number:port or sms://number
    static void verifyAddress(String address)
    {
        if (address == null) {
            throw new IllegalArgumentException();
        }

        address = address.substring(SMS_PREFIX_LEN);
        int colon = address.lastIndexOf(':');

        if (colon >= 0) {
            String host = address.substring(0, colon);
            verifyHost(host, true);
            verifyPort(address.substring(colon + 1));
        } else {
            verifyHost(address, false);
        }
    }

    // Verify the host field of a URL to see that it is a valid phone number.
    // Valid formats are:
    //   <anon> = host is empty, only valid when isServerURL is true
    //   digit
    //   +digit
    //   digit[digit...]
    //   +digit[digit...]
    // A host consisting of just "+" is never valid.
    static String verifyHost(String host, boolean isServerURL)
    {
        int len = host.length();

        if (len > 0) {
            // verify first char is digit or '+'
            char c = host.charAt(0);
            // The first character may be '+' or a digit, and every later one must be a digit, so
            // "+123" passes and "1+23" fails.
            if ((c >= '0' && c <= '9') || c == '+') {
            } else {
                throw new IllegalArgumentException(INVALID_ADDRESS);
            }

            // verify remaining chars are digits
            for (int i = 1; i < len; i++) {
                c = host.charAt(i);
                if (c >= '0' && c <= '9') {
                } else {
                    throw new IllegalArgumentException(INVALID_ADDRESS);
                }
            }

        } else if (isServerURL) {
            // only accept empty string for the server URL format
        } else {
            throw new IllegalArgumentException(INVALID_ADDRESS);
        }

        // A lone "+" passes the character checks above because its length is 1, so it is rejected
        // here.
        if ("+".equals(host)) {
            throw new IllegalArgumentException(INVALID_ADDRESS);
        }

        return host;
    }

    // Verify and decode the port field of a URL.
    static int verifyPort(String value)
    {
        try {
            // Non-numeric text, including an empty port, and values outside 0..65535 all end as
            // IllegalArgumentException with INVALID_ADDRESS. For example, "65536" and "-1" fail
            // and "0" passes.
            int port = Integer.parseInt(value);
            if (port < 0 || port > 65535) {
                throw new IllegalArgumentException(INVALID_ADDRESS);
            }
            return port;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(INVALID_ADDRESS);
        }
    }
}
