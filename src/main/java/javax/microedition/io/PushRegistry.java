package javax.microedition.io;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.jsr120.ServerMessageConnectionImpl;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.Services;
import danger.messaging.sms.SMSEventTypes;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.midlet.MIDletSecurityManager;
import danger.midlet.Manifest;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The MIDP 2.0 push registry, for SMS connections ("sms://:port").
 * <p>
 * A registered connection is held open as a push ServerMessageConnectionImpl, which queues what
 * arrives on its port; a message for it launches the suite that registered it. When the MIDlet
 * opens the same port itself, its connection takes the queue over (see ServerMessageConnectionImpl).
 * Every incoming SMS that carries a destination port reaches handleIncoming from here, whether the
 * port is held by a push connection or by a running MIDlet.
 */
public class PushRegistry
{
    private PushRegistry() { }

    private static final String SMS_SERVER_PREFIX = "sms://:";

    // PERMISSION_NAMES index of "javax.microedition.io.PushRegistry" in MIDletSecurityManager
    private static final int PERM_PUSH = 9;

    /**
     * The listener registration and the type check in receiveEvent must use this same value, or
     * messages never reach deliver().
     */
    private static final int EVENT_SMS_INCOMING =
        SMSEventTypes.EVENT_SMS_INCOMING_MESSAGE_COMMAND;

    /**
     * One registration: what launches, for which senders, and the push connection that holds
     * the port until the MIDlet opens it.
     */
    private static final class Entry
    {
        final String mConnection;
        final String mMIDlet;
        final String mFilter;
        final Bundle mSuite;
        final int mPort;
        final ServerMessageConnectionImpl mPushConnection;

        Entry(String connection, String midlet, String filter, Bundle suite, int port,
              ServerMessageConnectionImpl pushConnection)
        {
            mConnection = connection;
            mMIDlet = midlet;
            mFilter = filter;
            mSuite = suite;
            mPort = port;
            mPushConnection = pushConnection;
        }
    }

    // connection string -> Entry
    private static final Hashtable sEntries = new Hashtable();

    /**
     * Made when the class loads. MIDletServiceUI preloads this class, so the receiver runs on the
     * MIDP service's dispatcher and keeps working while no suite is running.
     */
    private static final Listener sReceiver = new Listener() {
        public boolean receiveEvent(Event e) {
            // Consumed SMS events return true; everything else goes to the default handling.
            if (e.type == EVENT_SMS_INCOMING && e.argument instanceof SMSMessage) {
                deliver((SMSMessage) e.argument);
                return true;
            }
            return super.receiveEvent(e);
        }
    };

    static {
        // Runs once, when the class loads; from then on every matching SMS event reaches
        // sReceiver.
        Services.registerListener(new SMSListenerSpecification(
            EVENT_SMS_INCOMING, sReceiver, MessageType.INCOMING, MessageStatus.UNKNOWN));
    }

    //------------------------------------------------------------------------
    // MIDP 2.0 API
    //------------------------------------------------------------------------

    public static void registerConnection(String connection, String midlet, String filter)
        throws ClassNotFoundException, IOException
    {
        // Null arguments fail before any lookup, permission check or port opening.
        if (connection == null || midlet == null || filter == null) {
            throw new IllegalArgumentException("null argument");
        }
        if (!connection.startsWith(SMS_SERVER_PREFIX)) {
            throw new ConnectionNotFoundException("push not supported for " + connection);
        }

        // The MIDlet must be declared in the calling suite's manifest.
        Application app = Application.getCurrentApp();
        Manifest manifest = Manifest.getManifest(app);
        if (manifest.getMIDlet(midlet) == null) {
            throw new ClassNotFoundException(midlet);
        }

        // Checked before the port is opened, so a refused permission leaves no connection behind.
        MIDletSecurityManager.verifyPermission(PERM_PUSH, connection);

        // Check, open and put happen under one lock, so two registrations of the same string
        // cannot both succeed.
        synchronized (sEntries) {
            if (sEntries.containsKey(connection)) {
                throw new IOException("connection already registered");
            }
            // The constructor checks the port and refuses one that is already open.
            ServerMessageConnectionImpl conn =
                new ServerMessageConnectionImpl(connection, Connector.READ, true);
            int port = Integer.parseInt(connection.substring(SMS_SERVER_PREFIX.length()));
            // The suite recorded here is the one brought forward when a message for this port
            // arrives.
            sEntries.put(connection, new Entry(connection, midlet, filter, app.getBundle(),
                                               port, conn));
        }
    }

    /**
     * Also called by ServerMessageConnectionImpl when a MIDlet's own connection takes over the
     * port, after it has taken the queued messages.
     */
    public static boolean unregisterConnection(String connection)
    {
        Entry entry;
        synchronized (sEntries) {
            entry = (Entry) sEntries.remove(connection);
        }
        // An unknown connection string returns false and changes nothing.
        if (entry == null) {
            return false;
        }
        // Launcher unregisters a MIDlet's push right before starting it, so a connection that holds
        // messages (the one that launched the suite) stays open until the MIDlet's own connection
        // to the port takes them over. An empty one frees its port now.
        if (!entry.mPushConnection.hasPendingMessages()) {
            try {
                entry.mPushConnection.close();
            } catch (IOException e) {
                // already closed
            }
        }
        return true;
    }

    public static String[] listConnections(boolean available)
    {
        Vector list = new Vector();
        synchronized (sEntries) {
            for (Enumeration e = sEntries.elements(); e.hasMoreElements();) {
                Entry entry = (Entry) e.nextElement();
                // With available true, only entries holding queued messages are listed; otherwise
                // every entry is.
                if (!available || entry.mPushConnection.hasPendingMessages()) {
                    list.addElement(entry.mConnection);
                }
            }
        }
        // An empty array, not null, when nothing matches.
        String[] ret = new String[list.size()];
        list.copyInto(ret);
        return ret;
    }

    public static String getMIDlet(String connection)
    {
        // Returns null for an unregistered connection.
        Entry entry = (Entry) sEntries.get(connection);
        return entry != null ? entry.mMIDlet : null;
    }

    public static String getFilter(String connection)
    {
        Entry entry = (Entry) sEntries.get(connection);
        return entry != null ? entry.mFilter : null;
    }

    /**
     * Timer based launch is not offered; the spec's answer for that is ConnectionNotFoundException.
     */
    public static long registerAlarm(String midlet, long time)
        throws ClassNotFoundException, ConnectionNotFoundException
    {
        throw new ConnectionNotFoundException("alarm launch not supported");
    }

    //------------------------------------------------------------------------
    // incoming messages
    //------------------------------------------------------------------------

    /**
     * Hands an incoming SMS with a destination port to the connection on that port. A push
     * connection that takes it launches its suite, if the sender passes the filter.
     */
    static void deliver(SMSMessage msg)
    {
        // Messages without a destination port are dropped; no connection here is addressed without
        // one.
        Integer port = msg.getDestinationPort();
        if (port == null) {
            return;
        }

        // Filtering uses the first sender's canonical number; with no usable sender the filter is
        // applied to an empty string.
        Address[] senders = msg.getSenders();
        String from = (senders != null && senders.length > 0 && senders[0].getPhoneNumber() != null)
            ? senders[0].getPhoneNumber().getCanonicalNumber() : "";

        // No entry means no push registration on this port; the message is still handed on, but
        // nothing launches.
        Entry entry = findEntry(port.intValue());
        // A sender that fails the filter is dropped entirely, not even queued.
        if (entry != null && !matchesFilter(entry.mFilter, from)) {
            return;
        }

        Object body = msg.getBody();
        // Binary bodies go across as hex, two lowercase digits per byte.
        boolean binary = body instanceof byte[];
        String text = binary ? toHex((byte[]) body) : (String) body;
        // The timestamp's getTime() is taken as seconds and scaled to milliseconds, so 1000
        // becomes 1000000; with no timestamp the arrival time is now.
        Date timestamp = msg.getTimestamp() != null
            ? new Date(msg.getTimestamp().getTime() * 1000L) : new Date();

        // The suite comes forward only when handleIncoming accepted the message and a push entry
        // holds this port.
        if (ServerMessageConnectionImpl.handleIncoming(timestamp, from, port.intValue(),
                                                       text, binary)
            && entry != null) {
            // Launches the suite, or brings it forward; its Launcher starts the MIDlet, and the
            // MIDlet's own connection to the port takes over the queued message.
            Registrar.bringToForeground(entry.mSuite);
        }
    }

    /**
     * Returns the first entry registered on the port, or null.
     */
    private static Entry findEntry(int port)
    {
        synchronized (sEntries) {
            for (Enumeration e = sEntries.elements(); e.hasMoreElements();) {
                Entry entry = (Entry) e.nextElement();
                if (entry.mPort == port) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * The MIDP push filter: '*' matches any run of characters, '?' any one character.
     */
    static boolean matchesFilter(String filter, String sender)
    {
        // The whole sender must match: "+1555*" matches "+15551234", and "12?4" matches "1234" but
        // not "124".
        return matches(filter, 0, sender, 0);
    }

    private static boolean matches(String p, int pi, String s, int si)
    {
        // The pattern is used up, so this matches only if the sender is too.
        if (pi == p.length()) {
            return si == s.length();
        }
        char c = p.charAt(pi);
        if (c == '*') {
            // Tries every length for the '*' run, from empty up to the whole rest of the sender.
            for (int i = si; i <= s.length(); i++) {
                if (matches(p, pi + 1, s, i)) {
                    return true;
                }
            }
            return false;
        }
        // A '?' or an equal character consumes exactly one sender character; a used-up sender
        // fails.
        if (si < s.length() && (c == '?' || c == s.charAt(si))) {
            return matches(p, pi + 1, s, si + 1);
        }
        return false;
    }

    // handleIncoming takes a binary payload as a hex string
    private static String toHex(byte[] data)
    {
        // Masking with 0xF undoes sign extension, so byte 0x1F gives "1f" and (byte) 0xF0 gives
        // "f0", not a negative digit.
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(data[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
