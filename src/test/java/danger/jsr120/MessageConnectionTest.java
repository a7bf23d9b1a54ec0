package danger.jsr120;

import danger.io.TestApp;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.system.DesktopDevice;
import danger.telephony.PhoneNumber;

import java.util.concurrent.Callable;

import javax.microedition.io.Connector;
import javax.microedition.io.ConnectorTest;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import junit.framework.TestCase;

/**
 * M7: a MIDlet's MessageConnection on sms://:port receives an SMS broadcast as incoming on the
 * device, through PushRegistry's SMS listener; one for another port does not reach it.
 */
public class MessageConnectionTest extends TestCase {

    private static final int PORT = 5432;

    static Message sReceived;
    static boolean sPortTaken;

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    public void testReceiveOnAPort() throws Exception {
        // On the device the MIDP service application loads PushRegistry, whose SMS listener then
        // runs on its thread; that application is not on the desktop, so a running one does it.
        TestApp.get().run(new Callable() {
            public Object call() {
                return PushRegistry.listConnections(false);
            }
        });
        Thread prompts = ConnectorTest.answerPrompts("Allow messaging?");
        Thread sender = new Thread() {
            public void run() {
                try {
                    long end = System.currentTimeMillis() + 30000;
                    while (!ServerMessageConnectionImpl.isListening(PORT)
                            && System.currentTimeMillis() < end)
                        Thread.sleep(20);
                    Address ann = new Address(new PhoneNumber("+14155550100"));
                    SMSServices.broadcastMessage(new SMSMessage(new Address[] { ann }, new Address[0],
                        "not for this port", MessageType.INCOMING, MessageStatus.UNREAD, null,
                        new Integer(PORT + 1)));
                    SMSServices.broadcastMessage(new SMSMessage(new Address[] { ann }, new Address[0],
                        "hello port", MessageType.INCOMING, MessageStatus.UNREAD, null,
                        new Integer(PORT)));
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
        assertEquals("sms://4155550100", sReceived.getAddress());
        // the sender's address is one a reply can be sent to
        MessageConnectionImpl.verifyAddress(sReceived.getAddress());
        assertNotNull(sReceived.getTimestamp());
        assertFalse("closed connections free their port", ServerMessageConnectionImpl.isListening(PORT));
    }
}
