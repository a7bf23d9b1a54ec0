/*
 * Runs a MIDlet suite under one platform application, either starting its only MIDlet directly or
 * showing a list of the suite's MIDlets to launch one at a time. Construction picks one of two
 * strategies by the manifest's MIDlet count. The chosen strategy creates children, removes and
 * restores their push registrations, and records the active child both here and in the
 * MIDletApplication. The lifecycle callbacks forward to the application's current-MIDlet
 * operations only while a child is active. returnToMenu undoes a launch, restoring the child's
 * push registration when the child ended from inside.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Launcher extends MIDlet {

    // Abstract away some of the details.
    private interface LauncherImpl {
        boolean returnToMenu(boolean fromInside);
        void setCurrentChildNum(int i);
    }

    /**
     * Field initializers run in declaration order, so mManifest and mApp must stay above mImpl:
     * both strategy constructors read them at once.
     */
    private final Manifest mManifest = Manifest.getCurrentManifest();
    private final MIDletApplication mApp
            = (MIDletApplication) Application.getCurrentApp();

    private final LauncherImpl mImpl = mManifest.getNumMIDlets() == 1
            ? (LauncherImpl) new PassThroughLauncherImpl()
            : (LauncherImpl) new MenuLauncherImpl();

    /**
     * Set as a side effect of building mImpl, so it must keep having no initializer; an explicit
     * one, even = null, would run after mImpl's and overwrite the child chosen there.
     */
    private MIDlet mCurrentChild;

    // The field initializers above already set up the child or the menu.
    public Launcher() { }

    ////////////////////////////////////////////////////////////////////////////

    public boolean returnToMenu(boolean fromInside) {
        // True only when a menu was shown again; the single-MIDlet strategy always answers false.
        return mImpl != null ? mImpl.returnToMenu(fromInside) : false;
    }

    protected void startApp() {
        if (mCurrentChild != null) {
            try {
                mApp.startCurrent();
            } catch (MIDletStateChangeException exc) {
                // A child that refuses to start is handled like one that ended from inside: its
                // push registration is restored and, in the menu strategy, the menu reappears.
                returnToMenu(true);
            }
        }
    }

    protected void pauseApp() {
        if (mCurrentChild != null) {
            mApp.pauseCurrent();
        }
    }

    protected void destroyApp(boolean forcePause)
            throws MIDletStateChangeException {
        if (mCurrentChild != null) {
            mApp.destroyCurrent(forcePause);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    // Switches to the child MIDlet with the given index.
    public void setCurrentChildNum(int i) {
        // Only the menu strategy acts on this; indexes are manifest numbers starting at 1.
        mImpl.setCurrentChildNum(i);
    }

    private void setCurrentChild(MIDlet midlet) {
        mCurrentChild = midlet;
        // With no child, the launcher itself becomes the application's current MIDlet.
        mApp.setCurrentMIDlet(midlet != null ? midlet : this);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Definitions of the LauncherImpls
    ////////////////////////////////////////////////////////////////////////////

    // For a one-MIDlet suite. The entire suite is launched and suspended as
    // if it were a single MIDlet.
    private final class PassThroughLauncherImpl implements LauncherImpl {

        PassThroughLauncherImpl() {
            // Manifest MIDlets are numbered from 1, so this is the suite's only MIDlet; its push
            // registration is removed while it runs and restored in returnToMenu.
            Manifest.MIDletInfo midletInfo = mManifest.getMIDlet(1);
            mManifest.unregisterPushForMIDlet(midletInfo.midletClassName);
            setCurrentChild(midletInfo.newInstance());
        }

        public boolean returnToMenu(boolean fromInside) {
            // Re-register the push connection for the child.
            if (fromInside) {
                mManifest.registerPushForMIDlet(
                                      mManifest.getMIDlet((1)).midletClassName);
            }
            // There is no menu to show, so callers are always told none was displayed.
            return false;
        }

        public void setCurrentChildNum(int i) { }
    }

    // For MIDlet suites with more than one launchable MIDlet. Includes a menu
    // for launching child MIDlets individually.
    private final class MenuLauncherImpl implements LauncherImpl {

        private final Display mDisplay;
        private final List mMIDletList;
        // This is a hack to force a screen update when we return to the menu.
        private final Canvas mCanvasHack;

        /**
         * Indexed by manifest number, hence one slot more than the MIDlet count; slot 0 stays
         * unused and a mCurrentChildIndex of 0 means no child selected. Entries survive returns to
         * the menu unless the child ended from inside.
         */
        private final MIDlet[] mActiveChildren;
        private int mCurrentChildIndex;

        MenuLauncherImpl() {
            mDisplay = Display.getDisplay(Launcher.this);

            Bundle b = Bundle.findByName("apps.midp");
            ResourceDatabase rd = b.getResources();
            final String preferences = rd.getString(MIDPResources.ID_PREFERENCES);
            final String security = rd.getString(MIDPResources.ID_SECURITY);

            final int numMIDlets = mManifest.getNumMIDlets();
            mActiveChildren = new MIDlet[numMIDlets + 1];

            String[] names = new String[numMIDlets];
            Image[] icons = new Image[numMIDlets];
            // List rows are 0-based while manifest numbers start at 1, so row i shows MIDlet i+1.
            for (int i = 0; i < numMIDlets; ++i) {
                Manifest.MIDletInfo child = mManifest.getMIDlet(i + 1);
                names[i] = child.name;
                icons[i] = child.icon;
            }

            mMIDletList = new List(mManifest.getStringAttribute("MIDlet-Name"),
                                   List.IMPLICIT, names, icons);
            mCanvasHack = new Canvas() {
                public void paint(Graphics g) { }
            };

            // Preferences and security labels come from the apps.midp bundle's strings, the back
            // command has an empty label, and priorities 0 to 2 fix their order.
            final Command prefCmd = new Command(preferences, preferences, Command.SCREEN, 0);
            final Command secCmd = new Command(security, security, Command.SCREEN, 1);
            final Command doneCmd = new Command("", "", Command.BACK, 2);
            mMIDletList.addCommand(prefCmd);
            mMIDletList.addCommand(secCmd);
            mMIDletList.addCommand(doneCmd);

            mMIDletList.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    if (d != mMIDletList) {
                        return;
                    }

                    if (c == List.SELECT_COMMAND) {
                        // Turns the 0-based row back into a manifest number: with three MIDlets,
                        // picking the second row gives index 1 and launches manifest MIDlet 2.
                        setCurrentChildNum(mMIDletList.getSelectedIndex() + 1);
                    } else if (c == prefCmd || c == secCmd) {
                        // Asks the registrar to launch the preferences or security screen for this
                        // suite, identified by its bundle ID.
                        IPCMessage ipc = new IPCMessage();
                        ipc.addItem("action", "launch");
                        ipc.addItem("bundle_id", mApp.getBundle().getID());
                        Registrar.sendMessage(c == prefCmd ? "midlet_preferences"
                                                           : "midlet_security",
                                              ipc, null);
                    } else if (c == doneCmd) {
                        // Tells the platform the launcher has paused itself rather than opening a
                        // child.
                        notifyPaused();
                    }
                }
            });
            // The menu is visible as soon as the launcher is constructed.
            mDisplay.setCurrent(mMIDletList);
        }

        public boolean returnToMenu(boolean fromInside) {
            // If we aren't currently inside a child and we aren't in a state
            // where we just came back from one, bail.
            if (mCurrentChild == null && mCurrentChildIndex == 0) {
                return false;
            }

            // Re-register the push connection and drop the child.
            if (fromInside) {
                // Only a child that ended from inside is forgotten. Otherwise its instance and
                // index survive, so reselecting it reuses the same object without unregistering
                // push again, and a later returnToMenu(true) still finds it through the index even
                // though mCurrentChild is already null.
                mManifest.registerPushForMIDlet(
                                  mManifest.getMIDlet(mCurrentChildIndex).midletClassName);
                mActiveChildren[mCurrentChildIndex] = null;
                mCurrentChildIndex = 0;
            }

            // Take away the ticker.
            TickerManager.setMarquee(mApp, null);
            // After an inside return both the child and the index are cleared, so a second call
            // right away bails out with false.
            setCurrentChild(null);
            // Force a screen update before changing screens.
            mDisplay.setCurrent(mCanvasHack);
            // Show the menu again.
            mDisplay.setCurrent(mMIDletList);
            return true;
        }

        public void setCurrentChildNum(int i) {
            // Valid indexes run from 1 to the MIDlet count; values below 0 or above the count
            // throw ArrayIndexOutOfBoundsException at the array lookup.
            mCurrentChildIndex = i;
            // Construct the child on first use.
            if (mActiveChildren[mCurrentChildIndex] == null) {
                Manifest.MIDletInfo child = mManifest.getMIDlet(mCurrentChildIndex);
                mManifest.unregisterPushForMIDlet(child.midletClassName);
                mActiveChildren[mCurrentChildIndex] = child.newInstance();
            }
            setCurrentChild(mActiveChildren[mCurrentChildIndex]);
            // The launcher's own startApp now sees the child set above and starts it through the
            // application.
            startApp();
        }
    }
}
