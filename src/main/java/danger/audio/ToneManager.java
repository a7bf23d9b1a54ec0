/*
 * Runs tone playback on one dedicated thread. The static add, start, stop and destroy calls wrap
 * the Tone in a ControlTone and post an event to a Dispatcher, whose thread delivers it to
 * receiveEvent. Tones that start are kept in sTonesPlayed, and on each timer tick that list is
 * swept to destroy finished tones and to re-mute master volume where a tone had unmuted it.
 * receiveEvent, stop() and displayState all lock on the single instance sMe, so the list is only
 * touched under that lock. initializeFromSysApp must run first; until it does, the posting methods
 * do nothing.
 */
package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.util.DEBUG;

import java.util.Vector;

class ToneManager extends Listener {

    /**
     * Private event codes, posted only to sDispatcher and handled in receiveEvent.
     */
    static private final int EVENT_LOAD_AND_START = 1000;
    static private final int EVENT_START          = 1001;
    static private final int EVENT_STOP           = 1002;
    static private final int EVENT_DESTROY        = 1003;
    static private final int EVENT_TONE_CALLBACK  = 2000;
    /**
     * Period handed to the Timer that drives the sweep of finished tones.
     */
    static private final int TONE_RELEASE_TIMER   = 750;

    static Timer      sTimer;
    static Dispatcher sDispatcher;
    static Vector     sTonesPlayed;
    static Thread     sThread;
    static ToneManager sMe;

    /**
     * The dispatcher's default listener is this object, and its events run on the thread started
     * here, named ToneManager.
     */
    private ToneManager() {

	sDispatcher = new Dispatcher();
	sDispatcher.setDefaultListener(this);
	sTonesPlayed = new Vector();
	sThread = new Thread(sDispatcher, "ToneManager");
	sThread.start();
    }

    static public void initializeFromSysApp() {

	DEBUG.p("AUDIO:ToneManager.Initialize");

	// Guarded on sDispatcher so that repeated calls create no second thread.
	if (sDispatcher == null) sMe = new ToneManager();
    }

    /**
     * Returns at once; loading and starting happen later on the ToneManager thread.
     */
    static public void add(Tone aTone) {

	if (aTone != null && sDispatcher != null) {
	    sDispatcher.sendEvent(new Event(EVENT_LOAD_AND_START, 0, 0,
					    new ControlTone(aTone)));
	}
    }

    /**
     * The volume is applied after a successful load, and only when it is not -1.
     */
    static public void add(Tone aTone, int volume) {

	if (aTone != null && sDispatcher != null) {
	    sDispatcher.sendEvent(new Event(EVENT_LOAD_AND_START, 0, 0,
					    new ControlTone(aTone, volume)));
	}
    }

    /**
     * Each call posts a new ControlTone; EVENT_STOP and EVENT_DESTROY remove it from the list
     * through Vector.removeElement, which matches entries with ControlTone.equals.
     */
    static public void destroy(Tone aTone) {

	if (aTone != null && sDispatcher != null) {
	    sDispatcher.sendEvent(new Event(EVENT_DESTROY, 0, 0,
					    new ControlTone(aTone)));
	}
    }

    static public void start(Tone aTone) {

	if (aTone != null && sDispatcher != null) {
	    sDispatcher.sendEvent(new Event(EVENT_START, 0, 0,
					    new ControlTone(aTone)));
	}
    }

    /**
     * Blocks the caller until the ToneManager thread has handled EVENT_START and set mStarted. The
     * loop waits again after an interrupt or a wakeup that came too early. Calling this on the
     * ToneManager thread would wait for an event that the same thread has to handle.
     */
    static public void startSync(Tone aTone) {

	if (aTone != null && sDispatcher != null) {
	
	    ControlTone controlTone = new ControlTone(aTone, true);
	    sDispatcher.sendEvent(new Event(EVENT_START, 0, 0, controlTone));
	    synchronized(controlTone) {
		while (!controlTone.mStarted) {
		    try {
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.startSync() calling ControlTone.wait()");
			controlTone.wait();
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.startSync() after ControlTone.wait()");
		    } catch (InterruptedException ie) {
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.startSync() ControlTone.wait() exception");
		    }
		}
	    }
	}
    }

    static public void stop(Tone aTone) {

	if (aTone != null && sDispatcher != null) {
	    sDispatcher.sendEvent(new Event(EVENT_STOP, 0, 0,
					    new ControlTone(aTone)));
	}
    }

    // Synchronized
    static public void stop() {

	// Stops every listed tone directly on the calling thread, re-mutes where needed, and posts a
	// destroy for each; the list is emptied before those destroy events are handled.
	synchronized (sMe) {
	    int max = sTonesPlayed.size();
	    ControlTone localControlTone;

	    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() enter - max = " + max);

	    for(int i = 0;i < max; i++) {

		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() stopping tone # " + (i+1));

		localControlTone = (ControlTone)sTonesPlayed.elementAt(i);

		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() stopping tone " + localControlTone.mTone.getRuntimeID());

		localControlTone.mTone.stop();

		if (localControlTone.mMuteAfterPlay == true) {
		    localControlTone.mMuteAfterPlay = false;
		    if (VolumeManager.isMuted(VolumeSelector.MASTER) == false) {
			VolumeManager.mute(VolumeSelector.MASTER);
		    }
		    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:mute, tone stopped");
		}
		destroy(localControlTone.mTone);
	    }

	    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() setting sTonesPlayed size to zero");

	    // Empties the list in one step once every tone has been stopped.
	    sTonesPlayed.setSize(0);
	    max = sTonesPlayed.size();
	    if (max != 0) {
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() sTonesPlayed size nonzero!!! " + max);
	    } else {
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.stop() exit");
	    }
	}
    }

    public boolean receiveEvent(danger.app.Event e) {

	boolean handled = false;

	synchronized (sMe) {

	    switch (e.type) {
	    case EVENT_LOAD_AND_START:
		ControlTone controlTone = (ControlTone)e.argument;
		if (controlTone != null) {
		    // A nonzero load result ends handling right away and reports it as handled, so the
		    // tone is never started.
		    if (controlTone.mTone.load()!=0) {
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Tone failed to load");
			return true;
		    }
		    if (controlTone.mVolume != -1) {
			controlTone.mTone.setVolume(controlTone.mVolume);
		    }
		}
		// DROP THROUGH
	    case EVENT_START:
		controlTone = (ControlTone)e.argument;
		if (controlTone != null) {

		    boolean play = true;
		    controlTone.mMuteAfterPlay = false;

		    int toneClass   = controlTone.mTone.getToneClass();

		    // While master volume is muted, a tone whose class has bit 0x20 set unmutes it and is
		    // flagged so it re-mutes later. Any other tone plays only if it has a buzzer or a
		    // flasher.
		    if (VolumeManager.isMuted(VolumeSelector.MASTER)) {
			if ((toneClass & 0x20) != 0) {
			    VolumeManager.unmute(VolumeSelector.MASTER);
			    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:unmute because tone demands it");
			    controlTone.mMuteAfterPlay = true;
			} else if (!controlTone.mTone.hasBuzzer() && !controlTone.mTone.hasFlasher()) {
			    play = false;
			}
		    }
		    if (play) {
			controlTone.mTone.pStart();
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Load and play tone " +
				controlTone.mTone.getRuntimeID());
			// Duplicates are found by runtime ID. For example, if the list holds IDs 4 and 7 and
			// tone 7 starts again, it is restarted but the list keeps two entries.
			boolean add = true;
			int max = sTonesPlayed.size();
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:sTonesPlayed has " + max + " elements:");
			for (int i = 0; i < max; i++) {
			    ControlTone listControlTone = (ControlTone)sTonesPlayed.elementAt(i);
			    Tools.debugPrint(AudioManager.DEBUG_TONE, "    AUDIO:sTonesPlayed[" + i + "] = " +
				    listControlTone.mTone.getRuntimeID());
			    if (controlTone.mTone.getRuntimeID() == listControlTone.mTone.getRuntimeID()) {
				Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.receiveEvent(EVENT_START) tone " +
					controlTone.mTone.getRuntimeID() + " being added twice!!!!!!");
				add = false;
			    }
			}
			if (add) {
			    sTonesPlayed.addElement(controlTone);
			}
			// The sweep timer is started on every start that plays, even when it is already
			// running.
			pStartTimer();
		    } else {
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:tone " +
				controlTone.mTone.getRuntimeID() + " not played because its muted");
		    }
		}
		{
		    // notify in case someone waiting on tone to start
		    synchronized(controlTone) {
			if (controlTone.mSync == true) {
			    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.receiveEvent(EVENT_START) calling tone.notify()");
			    controlTone.notify();
			    controlTone.mStarted = true;
			    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.receiveEvent(EVENT_START) after tone.notify()");
			}
		    }
		    handled = true;
		}
		break;
	    case EVENT_STOP:
		controlTone = (ControlTone)e.argument;
		if (controlTone != null) {
		    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.receiveEvent(EVENT_STOP) calling removeElement(" +
			    controlTone.mTone.getRuntimeID() + ")");
		    sTonesPlayed.removeElement(controlTone);
		    controlTone.mTone.pStop();
		}
		break;
	    case EVENT_DESTROY:
		controlTone = (ControlTone)e.argument;
		if (controlTone != null) {
		    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager.receiveEvent(EVENT_DESTROY) calling removeElement(" +
			    controlTone.mTone.getRuntimeID() + ")");
		    sTonesPlayed.removeElement(controlTone);
		    controlTone.mTone.pDestroy();
		}
		break;
	    case Event.EVENT_TIMER: // timer tick

		// When the list is empty the timer is stopped; the next start that plays starts it again.
		int max = sTonesPlayed.size();
		if (max == 0) {

		    pStopTimer();

		} else {

		    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneManager Vector size: " + max);

		    // Runs backwards so removeElementAt does not shift entries still to be visited; with 3
		    // entries it checks index 2, then 1, then 0.
		    for (int i = max-1; i >= 0; --i) {

			controlTone = (ControlTone)sTonesPlayed.elementAt(i);
			if (controlTone.mTone.isDone()) {
			    sTonesPlayed.removeElementAt(i);
			    if (controlTone.mMuteAfterPlay == true) {
				controlTone.mMuteAfterPlay = false;
				// Mutes again only if master volume is not already muted, so an existing mute is
				// not toggled.
				if (VolumeManager.isMuted(VolumeSelector.MASTER) == false) {
				    VolumeManager.mute(VolumeSelector.MASTER);
				}
				Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:mute, tone done");
			    }

			    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:tone " +
				    controlTone.mTone.getRuntimeID() + " done (vol = " +
				    controlTone.mTone.getVolume() + "); about to destroy...");
			    controlTone.mTone.pDestroy();
			} else {
			    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:tone " +
				    controlTone.mTone.getRuntimeID() + " still playing (vol = " +
				    controlTone.mTone.getVolume() + ")...");
			}
		    }

		    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneMgr sweep");
		}
		handled = true;
		break;
	    }
	}
	return handled;
    }

    /**
     * The timer is created once, on first use, with sMe as its listener; later calls only restart
     * it.
     */
    static private void pStartTimer() {

	if (sTimer == null) {
	    sTimer = new Timer(TONE_RELEASE_TIMER, true, sMe);
	}
	if (sTimer!=null) {
	    sTimer.start();
	}

    }

    static private void pStopTimer() {

	if (sTimer!=null) {
	    sTimer.stop();
	}

    }

    /**
     * Prints the list under the lock and reports it if the list size changed while printing.
     */
    static public void displayState() {

	synchronized(sMe) {

	    int max = sTonesPlayed.size();

	    System.out.println("#### ToneManager state ####");
	    System.out.println("     " + max + " Tones in the ToneManager.");
	    for (int i = 0; i < max; i++) {
		ControlTone listControlTone = (ControlTone)sTonesPlayed.elementAt(i);

		Tools.debugPrint(AudioManager.DEBUG_NONE, "    AUDIO:sTonesPlayed[" + i + "] = " +
			listControlTone.mTone.getRuntimeID());

		System.out.println("ControlTone.mMuteAfterPlay " +
			(listControlTone.mMuteAfterPlay ? "TRUE" : "FALSE"));

		listControlTone.mTone.displayState();
	    }
	    if (max != sTonesPlayed.size()) {
		Tools.debugPrint(AudioManager.DEBUG_NONE, "    AUDIO:sTonesPlayed size is now " +
			sTonesPlayed.size() + "!!!!!");
	    }
	}
    }

}
