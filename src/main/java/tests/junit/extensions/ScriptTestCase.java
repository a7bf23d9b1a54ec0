/*
 * Runs test scripts by expanding their #include lines, sending the text to the "script" service
 * over IPC, and collecting replies posted to this test's own service. runBare registers a
 * listener, served by a dedicated dispatcher thread, before setUp and removes it after tearDown.
 * Replies can therefore be awaited with waitForMessage during runTest, and each reply's usb_data
 * is queued in arrival order.
 */
package tests.junit.extensions;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * A TestCase that sends scripts to the "script" service
 * and waits for a "DONE" message before terminating
 * the test.
 *
 */
public class ScriptTestCase extends TestCase {

	public final static String SERVICE_NAME = "scripttestcase"; 
	
	private Dispatcher dispatcher;

	private ResultListener resultListener;

	private Thread dispatcherThread;

	public void runBare() throws Throwable {		
		startListener();
	    setUp();
	    try {
	        runTest();
	    }
	    finally {
	        tearDown();
			stopListener();
	    }
	}
	
	/**
	 * Copies each line to ps, replacing an #include line with the recursively processed contents
	 * of the named resource. The second space-separated token loses its first and last characters
	 * and gains a resources/ prefix, so #include <common.txt> loads resources/common.txt relative
	 * to ScriptTestCase. Any other opening character resolves the name relative to the running
	 * subclass.
	 */
	private void processScript(InputStream is, PrintStream ps) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		
		try {
			String str;
			while ((str = reader.readLine()) != null) {
				if (str.startsWith("#include")) {
					String[] els = str.split(" ");					
					String fn = "resources/" + els[1].substring(1, els[1].length()-1);					
					Class clz = ScriptTestCase.this.getClass();
					if (els[1].charAt(0) == '<') {
						// Load relative to ScriptTestCase itself
						clz = ScriptTestCase.class;
					}
					
					InputStream url = clz.getResourceAsStream(fn);						
					processScript(url, ps);					
				} else {
					ps.println(str);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void runScript(String scriptName) {
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(str);
		
		processScript(getClass().getResourceAsStream(scriptName), ps);		
		ps.close();
		
		runScriptString(str.toString());
	}
	
	public void runScriptString(String str) {
		IPCMessage m = new IPCMessage();
		Event replyEvent = null;
		Listener replyReplyTo = null;
		
		// The script travels as bytes in the platform's default charset; no reply event or
		// listener is given, so answers come only through the registered service.
		m.addItem("usb_data", str.getBytes());
		m.addItem("usb_method", "upload");
		
    	Registrar.sendMessage("script", m, replyEvent, replyReplyTo);	
	}
	
	public void runScriptAndWaitForDone(String scriptName) {
		runScriptAndWaitForDone(scriptName, 60000);
	}
	
	public void runScriptAndWaitForDone(String scriptName, int waitTime) {		
		runScript(scriptName);		
		// A timeout yields null, and the test then fails with that null as the reason.
		String result = waitForMessage(waitTime);
		System.out.println("Got [" + result + "]");
		if (!"DONE".equals(result)) {
			fail(scriptName + " script did not complete: " + result);
		}
	}
	
	private void startListener() {		
		dispatcher = new Dispatcher(); 
		resultListener = new ResultListener(dispatcher);
        dispatcherThread = new Thread(dispatcher, "ScriptTestCase result dispatcher");
        dispatcherThread.start();
        
        Registrar.registerProvider(SERVICE_NAME, resultListener, 0);
	}
	
	private void stopListener() {
		// Deregisters first so no new replies are routed here, then aborts the dispatcher and
		// joins its thread.
		Registrar.deregisterProvider(SERVICE_NAME);
		dispatcher.abort();
		try {
			dispatcherThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private class ResultListener extends Listener {
		private Vector messages = new Vector();
		public ResultListener(Dispatcher d) {
			super(d);
		}
		
		public boolean receiveEvent(Event e) {			
			IPCIncoming incoming = (IPCIncoming) e.argument;
			IPCMessage message = incoming.getMessage();
			
			byte[] vals = message.findByteArray("usb_data");
			String val = new String(vals);		
			
			synchronized (this) {
				messages.add(val);
				notify();				
			}
			
			return true;
		}
		
		private synchronized String waitForMessage() {
			return waitForMessage(0);
		}
		
		/**
		 * Waits at most once, and only when the queue is empty; a timeout of 0 waits without
		 * limit. Returns the oldest queued reply, or null if none arrived.
		 */
		private synchronized String waitForMessage(long timeout) {
			if (messages.size() == 0) {
				try {
					wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return (messages.size() > 0) ? ((String) messages.remove(0)) : null; 
		}
	}

	public String waitForMessage() {
		return resultListener.waitForMessage();
	}

	public String waitForMessage(long timeout) {
		return resultListener.waitForMessage(timeout);
	}
}
