/*
 * Base class for MIDlets that routes every public lifecycle and platform call through one of two
 * delegates chosen at construction. When the running application's current MIDlet is a Launcher,
 * the new MIDlet becomes a child that forwards all calls to that launcher. Otherwise it runs
 * stand-alone inside its own ApplicationWrapper application. The stand-alone delegate and the
 * wrapper share running and quit flags, which govern foreground, chooser and quit transitions. The
 * delegate also tracks outstanding platform requests until their completion events arrive, and it
 * dispatches platform requests by URL scheme to messages, the dialler, the LED or marquee alerts.
 */
package javax.microedition.midlet;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.midlet.ExtensionManager;
import danger.midlet.Launcher;
import danger.midlet.MIDletApplication;
import danger.midlet.MIDletSecurityManager;
import danger.midlet.Manifest;
import danger.midlet.TickerManager;
import danger.system.Hardware;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;

import java.net.URLDecoder;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class MIDlet {
    /**
     * Construction is allowed only when the security manager's thread-local holds exactly this
     * runtime class. Clearing it afterwards consumes the approval, so a second construction on the
     * same thread fails until it is set again.
     */
    protected MIDlet() {
        final ThreadLocal approvedMIDletClass =
            MIDletSecurityManager.getApprovedMIDletClass();
        if (approvedMIDletClass.get() != getClass()) {
            throw new SecurityException(
                "only the system software can create a MIDlet");
        }
        approvedMIDletClass.set(null);
        
        MIDletApplication a;
        {
            final Application app = Application.getCurrentApp();
            a = app instanceof MIDletApplication ? (MIDletApplication)app : null;
        }
        
        // A child delegate is chosen only if the current application is a MIDletApplication whose
        // current MIDlet is a Launcher. A non-MIDlet app, a missing current MIDlet or a
        // non-launcher one all give a stand-alone delegate.
        MIDlet firstMIDlet;
        mImpl = (
            a == null ||
            (firstMIDlet = a.getCurrentMIDlet()) == null ||
            !(firstMIDlet instanceof Launcher)
        ) ?
            new StandAloneMIDletImpl() :
            (MIDletImpl)new ChildMIDletImpl(a);
    }
    
    protected abstract void startApp() throws
        MIDletStateChangeException;
    protected abstract void pauseApp();
    protected abstract void destroyApp(boolean unconditional) throws
        MIDletStateChangeException;
    
    public final void notifyPaused() {
        mImpl.notifyPaused();
    }
    
    public final void resumeRequest() {
        mImpl.resumeRequest();
    }
    
    public final void notifyDestroyed() {
        mImpl.notifyDestroyed();
    }
    
    public final int checkPermission(String name) {
        return mImpl.checkPermission(name);
    }
    
    public final String getAppProperty(String key) {
        return mImpl.getAppProperty(key);
    }
    
    public final boolean platformRequest(String url)
            throws ConnectionNotFoundException {
        return mImpl.platformRequest(url);
    }
    
    /**
     * Delegate contract mirroring the public final methods, so the MIDlet class itself holds no
     * mode-specific logic.
     */
    private interface MIDletImpl {
        void notifyPaused();
        void resumeRequest();
        void notifyDestroyed();
        int checkPermission(String name);
        String getAppProperty(String key);
        boolean platformRequest(String url) throws ConnectionNotFoundException;
    }
    
    private final class ChildMIDletImpl implements MIDletImpl {
        /**
         * The parent is read before this MIDlet is made current, so mParent is the launcher that
         * was current and not this MIDlet. Swapping the two lines would make every call forward to
         * itself.
         */
        ChildMIDletImpl(MIDletApplication a) {
            mParent = a.getCurrentMIDlet();
            a.setCurrentMIDlet(MIDlet.this);
        }
        
        /**
         * Each call is passed unchanged to the parent launcher, so a child shares its permissions,
         * properties and lifecycle handling.
         */
        public void notifyPaused() {
            mParent.notifyPaused();
        }
        
        public void resumeRequest() {
            mParent.resumeRequest();
        }
        
        public void notifyDestroyed() {
            mParent.notifyDestroyed();
        }
        
        public int checkPermission(String name) {
            return mParent.checkPermission(name);
        }
        
        public String getAppProperty(String key) {
            return mParent.getAppProperty(key);
        }
        
        public boolean platformRequest(String url)
                throws ConnectionNotFoundException {
            return mParent.platformRequest(url);
        }
        
        private final MIDlet mParent;
    }
    
    private final class StandAloneMIDletImpl implements MIDletImpl {
        StandAloneMIDletImpl() {
            // Creating the wrapper also makes this MIDlet the wrapper's current MIDlet. The
            // manifest is then looked up from that wrapper, so both fields are set once here.
            mManifest = Manifest.getManifest(mWrapper = new ApplicationWrapper(this));
        }
        
        public void notifyPaused() {
            // A launcher may take the pause by returning to its menu. If there is no launcher or
            // it returns false, the app itself goes back to the chooser.
            final Launcher ll = mWrapper.getLauncher();
            if (ll == null || !ll.returnToMenu(false)) {
                mWrapper.publicReturnToLauncher();
            }
        }
        
        public void resumeRequest() {
            mWrapper.bringToForeground();
        }
        
        public void notifyDestroyed() {
            // Same pattern with returnToMenu(true): only when no launcher handles it is a quit
            // posted for the whole application.
            final Launcher ll = mWrapper.getLauncher();
            if (ll == null || !ll.returnToMenu(true)) {
                mWrapper.postQuitEvent();
            }
        }
        
        public int checkPermission(String name) {
            // Null is rejected here, before the security manager is consulted.
            if (name == null) {
                throw new NullPointerException("null permission");
            }
            return MIDletSecurityManager.checkPermission(name);
        }
        
        public String getAppProperty(String key) {
            // The bundle ID key is answered from the running bundle rather than the manifest. Any
            // other key is a manifest lookup, and a null key throws from equals.
            if (key.equals("Danger-Bundle-ID")) {
                return String.valueOf(mWrapper.getBundle().getID());
            } else {
                return mManifest.getStringAttribute(key);
            }
        }
        
        /**
         * Synchronized with requestCompleted because both change mCurrentRequests. Returns true
         * only when Registrar.sendMessage returns 0 for a message or dial request; every other
         * handled path returns false.
         */
        public synchronized boolean platformRequest(String url)
                throws ConnectionNotFoundException {
            boolean doAction = false;
            // Mail, SMS and MMS URLs need no permission check. The schemes below each pass their
            // own code to verifyPermission before anything is sent.
            if (url.startsWith("mailto:") ||
                url.startsWith("sms:") ||
                url.startsWith("mms:")
            )  {
                doAction = true;
            } else if (
                url.startsWith("http:") ||
                url.startsWith("feed:") 
            ) {
                MIDletSecurityManager.verifyPermission(0, url);
                doAction = true;
            } else if (url.startsWith("https:")) {
                MIDletSecurityManager.verifyPermission(1, url);
                doAction = true;
            } else if (
                url.startsWith("aim:") ||
                url.startsWith("im:")
            ) {
                // For aim: and im: only the part after the first colon is checked, so im:buddy
                // checks buddy.
                MIDletSecurityManager.verifyPermission(
                    33,
                    url.substring(url.indexOf(':') + 1));
                doAction = true;
            } else if (url.startsWith("date:")) {
                MIDletSecurityManager.verifyPermission(24, null);
                doAction = true;
            } else if (url.startsWith("todo:")) {
                MIDletSecurityManager.verifyPermission(25, null);
                doAction = true;
            }

            if (doAction) {
                final IPCMessage message = new IPCMessage();
                message.addItem("url", url);
                final int scheme = url.indexOf(':');
                final int request;
                if ((request = Registrar.sendMessage(
                        "url." + url.substring(0, scheme + 1), message,
                        new Event(EVENT_REQUEST_COMPLETED, 0, 0, message), null
                    )) == 0
                ) {
                    return true;
                }
                // A nonzero result is a pending request id, kept so that an empty URL can cancel
                // it later.
                mCurrentRequests.addElement(new Integer(request));
            } else if (
                url.startsWith("tel:") ||
                url.startsWith("phone:")
            ) {
                // A URL such as tel:5551234 gives index 3 and number 5551234. Only the number is
                // checked, and it is sent with a dial-return-to-sender action.
                final int index = url.indexOf(':');
                final String phoneNumber = url.substring(index + 1);
                
                MIDletSecurityManager.verifyPermission(2, phoneNumber);

                final IPCMessage message = new IPCMessage();
                message.addItem("action", "dial-return-to-sender");
                message.addItem("number", phoneNumber);
                final int request;
                if ((request = Registrar.sendMessage(
                    "telephone", 
                    message, 
                    new Event(EVENT_REQUEST_COMPLETED, 0, 0, message),
                    null
                )) == 0) {
                    return true;
                }
                mCurrentRequests.addElement(new Integer(request));
            } else if (url.startsWith("led:")) {
                final String paramsString = url.substring("led://".length());
                Thread ledThread = new Thread() {
                    public void run() {
                        synchronized (lockLed) {
                            // Only three or four comma-separated integers are accepted. Any other
                            // count, or a non-number, changes nothing.
                            String[] params = paramsString.split("[,]");
                            if (params.length == 3 || params.length == 4) {
                                try {
                                    int r = Integer.parseInt(params[0].trim());
                                    int g = Integer.parseInt(params[1].trim());
                                    int b = Integer.parseInt(params[2].trim());
                                    int seconds = 0;
                                    if (params.length == 4) {
                                        seconds = Integer.parseInt(params[3].trim());
                                    }
                                    if (seconds <= 0 || seconds > LED_SHUTODOWN_TIME) {
                                        seconds = LED_SHUTODOWN_TIME;
                                    }
                                    Hardware.setLEDRGB(r,g,b);
                                    // An all-zero colour just switches the LED off without
                                    // waiting.
                                    if (r != 0 || g != 0 || b != 0) {
                                        boolean dummy = false;
                                        try {
                                            // The wait can end by timeout or by notify from a
                                            // later led request, and either way the LED is then
                                            // switched off. An interrupt leaves it lit.
                                            lockLed.wait(seconds);
                                        } catch (InterruptedException e) {								
                                            dummy = true;
                                        }
                                        if (!dummy) {
                                            Hardware.setLEDRGB(0,0,0);
                                        }
                                    }
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                };
                // Waking a thread still waiting on lockLed cuts its timed wait short, so a new
                // colour request ends the previous one's wait.
                synchronized (lockLed) {
                    lockLed.notify();
                }
                ledThread.start();
            } else if (url.startsWith("marquee:")) {
                final String text = url.substring("marquee://".length());
                new Thread(){
                    public void run() {
                        // Holding lockMarquee makes concurrent marquee requests post their alerts
                        // one at a time.
                        synchronized (lockMarquee) {
                            int cut = text.lastIndexOf('?');
                            if (cut != -1) {
                                String s = text.substring(cut);
                                int loop = 0;
                                if (s.startsWith("?loop=")) {
                                    try {
                                        loop = Integer.parseInt(s.substring("?loop=".length()));
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                                if (loop < 1) {
                                    loop = 1;
                                }
                                NotificationManager.marqueeAlertNotify(new MarqueeAlert(URLDecoder.decode(text.substring(0, cut)), loop));
                            } else {
                                cut = text.length();
                                NotificationManager.marqueeAlertNotify(new MarqueeAlert(URLDecoder.decode(text.substring(0, cut)), 1));
                            }
                        }
                    }
                }.start();
            } else {
                // An unknown non-empty scheme throws. An empty URL instead cancels every pending
                // request and clears the list.
                if (url.length() != 0) {
                    throw new ConnectionNotFoundException();
                } else {
                    for (int count = mCurrentRequests.size() - 1; count >= 0; count--) {
                        Registrar.cancelMessage((Integer)mCurrentRequests.elementAt(count));
                    }
                    mCurrentRequests.removeAllElements();
                }
            }
            return false;
        }
        
        /**
         * Called from the wrapper's event handler with the id taken from the event's data. An id
         * that is not in the list leaves the list as it is.
         */
        synchronized void requestCompleted(int request) {
            mCurrentRequests.removeElement(new Integer(request));
        }
        
        private final ApplicationWrapper mWrapper;
        private final Manifest mManifest;
        private final Vector mCurrentRequests = new Vector();
        
        /**
         * Event type of the completion events attached to the Registrar messages above.
         */
        static final int EVENT_REQUEST_COMPLETED = -20202;
        
        private final Object lockMarquee = new Object();
        private final Object lockLed = new Object();
        private static final int LED_SHUTODOWN_TIME = 2000;
    }
    
    /**
     * Application that hosts a stand-alone MIDlet and forwards lifecycle callbacks to it. It
     * passes this MIDlet to the superclass as launcher only when the MIDlet is a Launcher.
     */
    private final class ApplicationWrapper extends MIDletApplication {
        ApplicationWrapper(StandAloneMIDletImpl impl) {
            super(MIDlet.this instanceof Launcher ? (Launcher)MIDlet.this : null);
            mImpl = impl;
            setCurrentMIDlet(MIDlet.this);
        }
        
        /**
         * Completion events and matched alarms are consumed here. Datastore, sync and message
         * events go to ExtensionManager and then, like all other events, to the superclass.
         */
        public boolean receiveEvent(Event event) {
            switch (event.type) {
            case StandAloneMIDletImpl.EVENT_REQUEST_COMPLETED:
                mImpl.requestCompleted(event.data);
                return true;
                
            case Event.EVENT_ALARM:
                // An alarm whose argument names a MIDlet in the manifest switches the launcher to
                // that child. Any other alarm goes to the superclass.
                if (event.argument instanceof String) {
                    final Manifest.MIDletInfo midletInfo =
                        Manifest.getManifest(this).getMIDlet((String)event.argument);
                    if (midletInfo != null) {
                        getLauncher().setCurrentChildNum(midletInfo.num);                        
                        return true;
                    }
                }
                break;

            case Event.EVENT_DATASTORE_RESTORED:
		ExtensionManager.dataStoreRestoredNotify(event.argument);
		break;

            case Event.EVENT_AUTO_SYNC_DONE:
		ExtensionManager.autoSyncDoneNotify(event.argument);
		break;

	    case Event.EVENT_MESSAGE:
		ExtensionManager.messageNotify(event.argument);
		break;
            }
            
            return super.receiveEvent(event);
        }
        
        public void networkEvent(Object o) {
            ExtensionManager.funnelNotify(o);
        }
        
        /**
         * Pausing hides the ticker before pauseApp and marks the app as not running.
         */
        public void suspend() {
            TickerManager.hide(this);
            MIDlet.this.pauseApp();
            mIsRunning = false;
        }
        
        public void resume() {
            // The flag is set before startApp so that, if startApp throws, publicReturnToLauncher
            // sees a running app and does show the chooser.
            mIsRunning = true;
            
            try {
                MIDlet.this.startApp();
                MIDletSecurityManager.show(this);
                TickerManager.show(this);
            } catch (MIDletStateChangeException ex) {
                publicReturnToLauncher();
            }
        }
        
        /**
         * This method and publicReturnToLauncher act only when the running flag changes, so
         * repeated calls have no effect.
         */
        public void bringToForeground() {
            if (!mIsRunning) {
                Registrar.bringToForeground(getBundle(), true);
                mIsRunning = true;
            }
        }
        
        public void publicReturnToLauncher() {
            if (mIsRunning) {
                Registrar.showChooser(getBundle());
                mIsRunning = false;
            }
        }
        
        public void quit() {
            // The first quit runs destroyApp(true). The finally block posts the quit even when
            // destroyApp throws and the method returns. Once a quit is posted, later calls go
            // straight to super.quit().
            if (mQuitPosted) {
                super.quit();
            } else {
                try {
                    MIDlet.this.destroyApp(true);
                } catch (MIDletStateChangeException ex) {
                    return;
                } finally {
                    postQuitEvent();
                }
            }
        }
        
        void postQuitEvent() {
            // Guarded by mQuitPosted so the teardown below runs at most once, whether it starts
            // from notifyDestroyed or from quit.
            if (mQuitPosted) {
                return;
            }
            mQuitPosted = true;
            MIDletSecurityManager.setForcedCurrent(this, null);
            TickerManager.setMarquee(this, null);
            getBundle().quitApp(5);
            publicReturnToLauncher();
        }
        
        /**
         * These three act on the wrapper's current MIDlet, which setCurrentMIDlet may have changed
         * from the MIDlet that built this wrapper.
         */
        public void startCurrent() throws MIDletStateChangeException {
            getCurrentMIDlet().startApp();
        }

        public void pauseCurrent() {
            getCurrentMIDlet().pauseApp();
        }
        
        public void destroyCurrent(boolean unconditional)
                throws MIDletStateChangeException {
            getCurrentMIDlet().destroyApp(unconditional);
        }
        
        private final StandAloneMIDletImpl mImpl;
        
        /**
         * Both flags start false. mIsRunning tracks foreground state for the toggles above, and
         * mQuitPosted records that teardown has begun.
         */
        private boolean mQuitPosted;
        private boolean mIsRunning;
    }
    
    private final MIDletImpl mImpl;
}
