package danger.jsr120;

import danger.app.Bundle;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.midlet.LauncherTest;
import danger.system.DesktopDevice;
import danger.telephony.PhoneNumber;

import javax.microedition.io.Connector;
import javax.microedition.io.ConnectorTest;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import junit.framework.TestCase;

/**
 * M7, from the boot (the MIDP runtime started there holds PushRegistry's SMS listener): a
 * MIDlet's MessageConnection on sms://:port receives an SMS broadcast as incoming on the device,
 * one for another port does not reach it; an SMS for a port a suite registered for push, after
 * the suite quit, starts it again and its MIDlet takes the message.
 */
public class MessageConnectionTest extends TestCase {

    private static final int PORT = 5432;

    /**
     * These statics are written on MIDlet threads and read by the test thread.
     */
    static Message sReceived;
    static boolean sPortTaken;

    private static final String PUSH = "sms://:5433";

    /**
     * sPushStarts counts starts across launches. 0 means the registering run, and later values
     * mean a start caused by the push.
     */
    static int sPushStarts;
    static String[] sWaiting;
    static Message sPushed;

    /** First run: registers a push for its port and quits. Started by the push: takes the message. */
    public static class PushMIDlet extends MIDlet {
        private boolean mStarted;

        protected void startApp() {
            // a prompt pauses and resumes the MIDlet: only the first start of each launch acts
            if (mStarted)
                return;
            mStarted = true;
            final boolean pushed;
            synchronized (MessageConnectionTest.class) {
                // Only the first start of the suite registers; any later start receives. The lock
                // is the class because starts and the test run on different threads.
                pushed = sPushStarts++ > 0;
            }
            // off the suite's thread: the permission prompts need it
            new Thread() {
                public void run() {
                    try {
                        if (!pushed) {
                            // The "*" filter accepts any sender.
                            PushRegistry.registerConnection(PUSH, PushMIDlet.class.getName(), "*");
                            // The suite quits, so the message sent later has to start it again.
                            notifyDestroyed();
                            return;
                        }
                        // With true, only connections that have input waiting are listed. It is
                        // read before open takes the message.
                        sWaiting = PushRegistry.listConnections(true);
                        MessageConnection c = (MessageConnection) Connector.open(PUSH);
                        Message m = c.receive();
                        c.close();
                        // Unregistering is why the test expects getMIDlet(PUSH) to be null
                        // afterwards.
                        PushRegistry.unregisterConnection(PUSH);
                        synchronized (MessageConnectionTest.class) {
                            sPushed = m;
                        }
                    } catch (Exception e) {
                        // A failure leaves sPushed null, and the test then times out waiting for
                        // it.
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    private static SMSMessage incoming(String text, int port) {
        Address ann = new Address(new PhoneNumber("+14155550100"));
        return new SMSMessage(new Address[] { ann }, new Address[0], text, MessageType.INCOMING,
            MessageStatus.UNREAD, null, new Integer(port));
    }

    public void testPushStartsQuitSuite() throws Exception {
        // Both prompts are answered by their own threads, which are stopped in finally.
        Thread autoStart = ConnectorTest.answerPrompts("Allow auto start?");
        Thread messaging = ConnectorTest.answerPrompts("Allow messaging?");
        try {
            final Bundle b = LauncherTest.launchSuite("push", "MIDlet-Name: push\nMIDlet-Vendor: Tests\n"
                + "MIDlet-Version: 1.0\nMIDlet-1: push, , " + PushMIDlet.class.getName() + "\n", "");
            LauncherTest.waitFor("the push registered and the suite quit", new LauncherTest.Condition() {
                public boolean holds() { return PushRegistry.getMIDlet(PUSH) != null && !b.isRunning(); }
            });
            // This is sent only after the suite has quit, so the push is what starts it.
            SMSServices.broadcastMessage(incoming("wake up", 5433));
            LauncherTest.waitFor("the message taken", new LauncherTest.Condition() {
                public boolean holds() { synchronized (MessageConnectionTest.class) { return sPushed != null; } }
            });
        } finally {
            autoStart.interrupt();
            messaging.interrupt();
        }
        // Two starts are expected: the one that registered and the one the push caused.
        assertEquals(2, sPushStarts);
        // the push connection held the message for the MIDlet it started
        assertEquals(PUSH, sWaiting[0]);
        assertEquals("wake up", ((TextMessage) sPushed).getPayloadText());
        assertNull(PushRegistry.getMIDlet(PUSH));
    }

    public void testReceiveOnAPort() throws Exception {
        Thread prompts = ConnectorTest.answerPrompts("Allow messaging?");
        Thread sender = new Thread() {
            public void run() {
                try {
                    long end = System.currentTimeMillis() + 30000;
                    // The sender waits up to 30 s for the port to listen, so the messages are not
                    // broadcast to nobody.
                    while (!ServerMessageConnectionImpl.isListening(PORT)
                            && System.currentTimeMillis() < end)
                        Thread.sleep(20);
                    // The message for the wrong port goes first, so a receive that took any
                    // message would get the wrong text.
                    SMSServices.broadcastMessage(incoming("not for this port", PORT + 1));
                    SMSServices.broadcastMessage(incoming("hello port", PORT));
                } catch (InterruptedException e) {
                }
            }
        };
        sender.setDaemon(true);
        sender.start();
        try {
            ConnectorTest.runInMIDletThread("sms", new Runnable() {
                public void run() {
                    try {
                        MessageConnection c = (MessageConnection) Connector.open("sms://:" + PORT);
                        try {
                            // A second open on a port already held must fail with IOException.
                            Connector.open("sms://:" + PORT);
                        } catch (java.io.IOException expected) {
                            // the port is taken
                            sPortTaken = true;
                        }
                        sReceived = c.receive();
                        c.close();
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            prompts.interrupt();
        }
        assertTrue(sPortTaken);
        assertTrue(sReceived instanceof TextMessage);
        assertEquals("hello port", ((TextMessage) sReceived).getPayloadText());
        // The sender +14155550100 comes back without its plus sign.
        assertEquals("sms://4155550100", sReceived.getAddress());
        // the sender's address is one a reply can be sent to
        MessageConnectionImpl.verifyAddress(sReceived.getAddress());
        assertNotNull(sReceived.getTimestamp());
        // Closing the connection must release its port.
        assertFalse("closed connections free their port", ServerMessageConnectionImpl.isListening(PORT));
    }
}
