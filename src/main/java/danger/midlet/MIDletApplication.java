/*
 * Base class for the platform application that hosts a Launcher: it keeps the launcher and the
 * MIDlet currently active, and leaves starting, pausing and destroying that MIDlet to subclasses.
 */
package danger.midlet;

import danger.app.Application;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class MIDletApplication extends Application {

    private final Launcher mMIDletLauncher;
    // The currently active child of mMIDletLauncher (or mMIDletLauncher
    // itself).
    private MIDlet mCurrentMIDlet;

    public MIDletApplication(Launcher launcher) {
        mMIDletLauncher = launcher;
    }

    public Launcher getLauncher() {
        return mMIDletLauncher;
    }

    public MIDlet getCurrentMIDlet() {
        return mCurrentMIDlet;
    }

    public void setCurrentMIDlet(MIDlet midlet) {
        // Launcher passes itself here whenever its child is cleared.
        mCurrentMIDlet = midlet;
    }

    ////////////////////////////////////////////////////////////////////////////

    public abstract void startCurrent() throws MIDletStateChangeException;

    /**
     * Launcher calls these three only while it has a child; if startCurrent throws, Launcher
     * treats the child as ended and returns to its menu.
     */
    public abstract void pauseCurrent();
    
    public abstract void destroyCurrent(boolean forcePause)
            throws MIDletStateChangeException;
    ////////////////////////////////////////////////////////////////////////////
}
