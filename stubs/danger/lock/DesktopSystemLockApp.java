// Stands in for the device's system-lock application, which is not in the tree: launched at boot
// like the device's boot applications, it starts the system lock (SystemLockManager.init, which
// makes it the "system-lock" provider) and, for each "system-lock" message, does the host's part
// for the queue's current event: it shows the lock windows (the key guard with a plain custom
// view and its alert, the screen saver, a privacy unlock window that hands the keys typed to
// Security), hides them when the lock is left (then sends the lock's exit event, if one is set,
// and brings back the application used last), and marks the event handled. Nothing more: it
// does not act on the lock's timers, choose among registered views or show the wrong-passcode
// window.
package danger.lock;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.system.Security;
import danger.ui.Color;
import danger.ui.Pen;

import java.util.Vector;

public class DesktopSystemLockApp extends Application {

	private BaseSystemLockWindow mCurrent;
	private PasscodeWindow mPrivacyUnlock;

	public DesktopSystemLockApp() {
		SystemLockManager.init();
	}

	public boolean receiveEvent(Event e) {
		// the queue's message: what 0, the provider's registered what
		if (e.type == EventType.EVENT_MESSAGE && e.what == 0) {
			Event current = SystemLockManager.getCurrentEvent();
			try {
				handle(current);
			} finally {
				synchronized (current) {
					SystemLockManager.setQueueEventHandled(true);
					current.notifyAll();
				}
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	private void handle(Event e) {
		switch (e.type) {
		case SystemLockManager.EVENT_ENTER_KEYGUARD:
			KeyGuardWindow kg = KeyGuardWindow.getInstance();
			// Unlike the device's lock application, no choice is made among registered views: a
			// view already set stays, and otherwise a plain black one fills the window.
			if (kg.mCustomView == null)
				kg.setCustomView(new PlainKeyGuardView());
			enter(kg);
			break;
		case SystemLockManager.EVENT_ENTER_SCREEN_SAVER:
			ScreenSaverWindow ss = ScreenSaverWindow.getInstance();
			if (ss.mCustomView == null)
				ss.setCustomView(new PlainScreenSaverView());
			enter(ss);
			break;
		case SystemLockManager.EVENT_ENTER_PRIVACY_UNLOCK:
			if (mPrivacyUnlock == null)
				mPrivacyUnlock = new PasscodeWindow();
			enter(mPrivacyUnlock);
			break;
		case SystemLockManager.EVENT_EXIT_SYSTEM_LOCK:
			if (mCurrent == null)
				break;
			mCurrent.onExit();
			mCurrent.hide();
			mCurrent = null;
			SystemLockManager.clearSystemLockFlags();
			Event exit = SystemLockManager.getExitEvent();
			SystemLockManager.setExitEvent(null);
			if (exit != null)
				exit.sendToTarget();
			// back to the application used last (the lock's own bundle is never among them)
			Vector recent = Registrar.getRecentlyUsedApps();
			if (!recent.isEmpty())
				Registrar.bringToForeground((Bundle) recent.elementAt(0));
			break;
		case SystemLockManager.EVENT_UPDATE_KEYGUARD_ALERT:
			KeyGuardWindow.getInstance().updateAlert();
			break;
		}
	}

	/** Leaves the lock window shown for the one given and brings this application to the front. */
	private void enter(BaseSystemLockWindow w) {
		if (w == mCurrent)
			return;
		if (mCurrent != null) {
			mCurrent.onExit();
			mCurrent.hide();
		}
		mCurrent = w;
		w.show();
		w.onEnter();
		Registrar.bringToForeground(getBundle());
	}

	static class PlainKeyGuardView extends CustomKeyGuardView {
		public void paint(Pen p) {
			p.setColor(Color.BLACK);
			p.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	static class PlainScreenSaverView extends CustomScreenSaverView {
		public void paint(Pen p) {
			p.setColor(Color.BLACK);
			p.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/** Digits typed go to Security; the third one is checked, and the right code leaves the lock. */
	static class PasscodeWindow extends PrivacyUnlockWindow {
		private final Security mSecurity = new Security();

		public void onEnter() {
			mSecurity.clearPasscode();
			super.onEnter();
		}

		public boolean eventKeyDown(char c, Event e) {
			if (c >= '0' && c <= '9') {
				if (mSecurity.keyEntry(c - '0')) {
					if (mSecurity.verifyCode()) {
						mSecurity.reset();
						SystemLockManager.exitSystemLockFromPrivacyUnlock();
					} else {
						mSecurity.clearPasscode();
					}
				}
				return true;
			}
			if (c == '\b') {
				mSecurity.removeLastChar();
				return true;
			}
			return super.eventKeyDown(c, e);
		}
	}
}
