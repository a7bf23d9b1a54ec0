package danger.app;

import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.lock.SystemLockManager;
import danger.midlet.MIDletsSecuritySettings;
import danger.midlet.Manifest;
import danger.net.URL;
import danger.system.QuickAccessWindow;
import danger.system.Security;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.Shadow;
import danger.ui.Style;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
	Base class for the main entry point of DangerOS applications.

	The constructor attaches the application to the dispatcher of
	its startup bundle, and system events are delivered through
	receiveEvent().

	Your application should override the launch() method.
*/
public class Application extends Listener {
	/**
		Constructs a new Application object and associates it
		with the Danger system.
	*/
	public Application() {
		super(false);
		mBundle = Bundle.getStartupAI();
		Dispatcher dispatcher = mBundle.mDispatcher;
		setDispatcher(dispatcher);
		dispatcher.setDefaultListener(this);
		// sAppMap is inheritable, so threads started from this one also see this application
		// through getCurrentApp().
		sAppMap.set(this);
		mShadow = new Shadow();
		// splashScreenSizeChanged() reads mBundle and may message the launcher, so it has to come
		// after mBundle is assigned.
		WindowManager.attach(this);
		splashScreenSizeChanged(); // Initialize the preview size
		Style.registerForChanges(this);
	}


	public boolean hasAppHelp() {
		// The string lookup happens once. After that, the cached result is returned even if
		// resources change.
		if (!mAppHelpInitted) {
			mHasAppHelp = (getString(AppResources.ID_APP_HELP) != null);
			mAppHelpInitted = true;
		}
		return mHasAppHelp;
	}

	/**
	 * Only a change of status is acted on. A repeat returns false, so receiveEvent passes it on to
	 * networkEvent(). Every new status is recorded, including ones other than 1 and 2, so going 1,
	 * then 0, then 1 fires the connected event twice.
	 */
	private final boolean handleConnectionEvent(ConnectionStatus connStatus) {
		if (connStatus.mConnectionStatus == mLastConnectionStatus)
			return false;

		mLastConnectionStatus = connStatus.mConnectionStatus;

		if (connStatus.mConnectionStatus == Service.CONNECTION_STATUS_UP) {
			// all connected
			return sendConnectivityEvent(true);
		} else if (connStatus.mConnectionStatus == Service.CONNECTION_STATUS_DOWN) {
			// all disconnected
			return sendConnectivityEvent(false);
		}

		return false;
	}

	/**
	 * The event goes synchronously through this object's own receiveEvent. No case matches -66 or
	 * -65, so it ends up in super.receiveEvent().
	 */
	private final boolean sendConnectivityEvent(boolean connectionIsUp) {
		Event event = event(
			connectionIsUp ? EventType.EVENT_CONNECTION_UP : EventType.EVENT_CONNECTION_DOWN);
		return receiveEvent(event);
	}

	@Override
	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case EventType.EVENT_APP_NETWORK: // network event
				if (event.argument instanceof ConnectionStatus) {
					ConnectionStatus connStatus = (ConnectionStatus) event.argument;
					if (handleConnectionEvent(connStatus)) {
						// If we successfully handle a vanilla
						// connection event, discard it and consider
						// it handled.  Otherwise, assume
						// subclasses will probably want to
						// override networkEvent(), so send it over
						// there.
						return true;
					}
				}
				networkEvent(event.argument);
				break;
			case EventType.EVENT_MESSAGE: // open URL request
				// what -1 opens the URL, and -2 opens it in the background. Any other value falls
				// through to super.receiveEvent().
				if (event.what == EventType.MESSAGE_GOTO_URL) {
					openURL(new URL(
						((IPCIncoming)event.argument).getMessage().findString("url")));
					return true;
				} else if (event.what == EventType.MESSAGE_GOTO_URL_IN_BACKGROUND) {
					openURLInBackground(new URL(
						((IPCIncoming)event.argument).getMessage().findString("url")));
					return true;
				}
				break;
			case SystemEventIds.APPLICATION_LAUNCH:
				launch();
				return true;
			case SystemEventIds.APPLICATION_RESUME:
				handleResumeEvent();
				return true;
			case SystemEventIds.APPLICATION_SUSPEND:
				handleSuspendEvent();
				return true;
			// The flag is cleared first so it shows whether quit(reason), possibly overridden,
			// reached unload(). If it did not, unload runs here, so the bundle is always unloaded
			// exactly once on this path.
			case SystemEventIds.APPLICATION_QUIT:
				mUnloadCalled = false;
				quit(event.what);
				if (!mUnloadCalled) {
					unload();
				}
				break;
			case SystemEventIds.APPLICATION_NO_LONGER_UNRESPONSIVE:
				WindowManager.noLongerUnresponsive(this);
				return true;

			case SystemEventIds.APPLICATION_LAUNCHER_MENU_SHORTCUT: // launcher menu shortcut key
				// The reply is always sent: 1 when a launch will happen, 0 otherwise.
				boolean launching = handleLauncherMenuShortcut((char)event.what);
				if (launching)
					// Activate the launcher, if we will launch an app
					Registrar.bringToForeground(this);

				// Send the reply to the launcher
				Bundle b = Registrar.getLauncherBundle();
				b.sysSendEvent(
				  b.event(
				    SystemEventIds.APPLICATION_LAUNCHER_MENU_SHORTCUT_HANDLED,
				    0,
				    launching ? 1 : 0
				  )
				);
				break;

			case EventType.EVENT_SYSTEM_STYLE_CHANGED:
				updatePreviewScreen();
				break;

			case SystemEventIds.APPLICATION_SPLASH_PAINT:
				// Launcher asks for preview screen
				paintSplashScreen();
				break;
			case SystemEventIds.APPLICATION_WINDOW_CHANGED:
				SysApp.activeWindowChanged();
				break;
			case SystemEventIds.APPLICATION_PENDING_ITEM_SELECTED: // quick access item selected
				// The pending item is removed before the callback, so the callback may add it
				// again without the new copy being removed.
				removeQuickAccessItem(event.argument);
				onQuickAccessItemSelected(event.argument);
				bringToForeground();
				return true;
		}
		return super.receiveEvent(event);
	}
	/**
		Launched from the LauncherWindow
	*/
	public void launch() {
		if (mBundle.showInChooserRing()) {
			// Send the preview screen to the Launcher
			paintSplashScreen();
		}
	}

	/**
	 * Override to allow entry of this application from system lock
	 */
	public boolean allowEntryInSystemLock() {
		return false;
	}

	/**
	 * Every path calls mBundle.resumeCompleted() exactly once. If another bundle holds the system
	 * lock, the lock is exited when security is off. When security is on and
	 * allowEntryInSystemLock() is false, a privacy unlock is requested instead. Either way the
	 * resume is abandoned. With security on and entry allowed, the resume goes ahead.
	 */
	private void handleResumeEvent() {
		// Check any system lock...
		if (SystemLockManager.inSystemLock()
		   && (SystemLockManager.getSystemLockBundle() != mBundle)) {
			System.err.println("tried to resume " +
			 mBundle.getDisplayName() + " while still in system lock");
			if (!Security.isSecurityEnabled()) {
				SystemLockManager.exitSystemLockFromApplication(
					getClass().getName());
				mBundle.resumeCompleted();
				return;
			} else if (!allowEntryInSystemLock()) {
				SystemLockManager.enterPrivacyUnlockFromApplication(
					getClass().getName());
				mBundle.resumeCompleted();
				return;
			}
		}
		// Don't bring this window to the front if the resume was preempted.
		boolean preempted = mBundle.resumeWasPreempted();
		mBundle.resumeCompleted();
		if (preempted) return;

		// resume() runs only on a change of state, so repeated resume events do not call it twice.
		// They still make this the front application and update the recent list.
		if (mActiveState != ACTIVE_STATE_RESUMED) {
			mActiveState = ACTIVE_STATE_RESUMED;
			try {
				resume();
				if (getFrontScreenWindow() != null) {
					// Remember that we were the running app.
					sLastRunningApp = this;
				}
			} catch (Throwable e) {
				System.err.println("Failed to resume " + mBundle.getDisplayName());
				e.printStackTrace();
				// Reverting to suspended lets the next resume event call resume() again. Returning
				// here also skips setFrontApplication.
				mActiveState = ACTIVE_STATE_SUSPENDED;
				Registrar.showChooser(true);
				return;
			}
		}
		Screen.setFrontApplication(this);
		Registrar.updateRecentlyUsedAppList(mBundle);
	}

	private void handleSuspendEvent() {
		// The menu is hidden even when the application is already suspended.
		hideActiveMenu();
		if (mActiveState != ACTIVE_STATE_SUSPENDED) {
			mActiveState = ACTIVE_STATE_SUSPENDED;
			suspend();
		}
	}

	// Called for launcher menu shortcut keys.
	// Adding launcher menu shortcut would be to override this
	// to return true and launch the associated app.
	public boolean handleLauncherMenuShortcut(char translation) {
		return false;
	}

	public void receiveMessage(int type, int what, Object obj) {
		// Reimplement in subclass
	}

	public void resume() {
		// Reimplement in subclass
	}

	public void networkEvent(Object obj) {
		// Reimplement in subclass
	}

	public void suspend() {
		// Reimplement in subclass
	}

	/**
		This method is called when the system wants this application to quit. Reimplement from this to
		allow the application to shut down. The reason is one of: QUIT_REASON_REBOOT,
		QUIT_REASON_POWER_OFF, QUIT_REASON_DISCARD, QUIT_REASON_REMOVED, QUIT_REASON_LOW_BATTERY,
		or QUIT_REASON_UNKNOWN.  When done, the application should call the unload() method to
		release its resources.
		Note that by default this method calls quit() which in turn calls unload();
	*/
	public void quit(int reason) {
		quit();
	}

	public void quit() {
		unload();
	}

	/**
	 * Final, so subclasses cannot skip these steps. Providers, pending icons and quick access
	 * items are released before the bundle unloads. The flag is set last so the quit handling in
	 * receiveEvent can detect the call.
	 */
	protected final void unload() {
		Bundle bundle = mBundle;
		Registrar.deregisterAllProviders();
		NotificationManager.deregisterAllPendingIcons();
		removeAllQuickAccessItems();
		bundle.unload();
		getDispatcher().abort();
		Registrar.bringToForegroundFollowing(bundle);
		mUnloadCalled = true;
	}

	/**
		Draws the splash screen for the Application.
		By default, this method does nothing and should be overridden.
		@param view View to draw in, sized to the splash screen.
		@param pen Pen used for this draw.
	*/
	public void renderSplashScreen(View view, Pen pen) {
	}

	/**
		Set splash screen size.
	*/
	public void setSplashScreenSize(int width, int height) {
		Bundle bundle = getBundle();
		// The launcher is messaged only when the size actually changes.
		if (width != bundle.getSplashScreenWidth()
		   || height != bundle.getSplashScreenHeight()) {
			bundle.setSplashScreenSize(width, height);
			updatePreviewScreen();
		}
	}

	//!Called when your preview size has changed.

	void splashScreenSizeChanged() {
		// Set the preview size to the bundle's splash screen size.
		Bundle bundle = getBundle();
		int w = bundle.getSplashScreenWidth();
		int h = bundle.getSplashScreenHeight();
		// mSplashView is null on the first call, so the constructor always creates the view here.
		if (mSplashView == null
			|| w != mSplashView.getWidth()
			|| h != mSplashView.getHeight()) {

			mSplashView = new View(0, 0, w, h);
			updatePreviewScreen();
		}
	}
	/**
		Tells the chooser to draw your splash screen.
		@see danger.app.Application#renderSplashScreen
	*/
	public void updatePreviewScreen() {
		// Nothing to do if we aren't going to show in the chooser anyway
		if (!mBundle.showInChooserRing()) return;

		Bundle b = Registrar.getLauncherBundle();
		try {
			b.sysSendEvent(
			  b.event(
			    SystemEventIds.APPLICATION_SPLASH_SCREEN_CHANGED,
			    0,
			    0,
			    mBundle
			  )
			);
		} catch (Exception e) {
			System.err.println("updatePreviewScreen: could not update preview screen: " + e.getMessage());
		}
	}

	/**
		Tells the ring to update the icons.
		Call this after doing setSmallIcon/setMiniIcon/setLargeIcon.
	*/
	public void updateIcons() {
		Bundle b = Registrar.getLauncherBundle();
		try {
			b.sysSendEvent(
			  b.event(
			    SystemEventIds.APPLICATION_ICONS_CHANGED,
			    0,
			    0,
			    mBundle
			  )
			);
		} catch (Exception e) {
			System.err.println("updateIcons: could not update icons: " + e.getMessage());
		}
	}

	public void setLargeIcon(Bitmap largeIcon) {
		mBundle.setLargeIcon(largeIcon);
	}
	public void setSmallIcon(Bitmap smallIcon) {
		mBundle.setSmallIcon(smallIcon);
	}
	public void setMiniIcon(Bitmap miniIcon) {
		mBundle.setMiniIcon(miniIcon);
	}

	/**
		Called whenever a preview needs to be updated
		By default, calls
		renderSplashScreen() to draw into a
		Pen and sets that as the preview.
	*/
	private void paintSplashScreen() {
		// The stored splash pen is replaced only if the renderer drew something. Otherwise the
		// previous one stays. The launcher is notified either way. Exceptions from an overridden
		// renderSplashScreen are logged, not rethrown.
		RecordingPen pen;

		pen = new RecordingPen();
		try {
			renderSplashScreen(mSplashView, pen);
			if (pen.hasBeenUsed()) {
				mBundle.setSplashPen(pen.getRecord());
			}
			Bundle b = Registrar.getLauncherBundle();
			b.sysSendEvent(
			  b.event(
			    SystemEventIds.APPLICATION_SPLASH_SCREEN_PAINTED,
			    0,
			    0,
			    mBundle
			  )
			);
		} catch(Exception e) {
			System.err.println("paint preview failed? " + e);
			e.printStackTrace();
		}
	}
	/**
		Sets the label to be used for grouping this application
		in a chooser folder.
	*/
	public void setChooserFolderLabel(CharSequence s) {
		mBundle.setChooserFolderLabel(s);
	}
	/**
		Gets the label to be used for grouping this application
		in a chooser folder.
		@see Application#setChooserFolderLabel
	*/
	public CharSequence getChooserFolderLabel() {
		return mBundle.getChooserFolderLabel();
	}


	protected void addQuickAccessItem(Bitmap icon, CharSequence label, Object tag) {
		QuickAccessWindow.addPending(icon, label, this, tag);
	}

	protected void addQuickAccessItem(Bitmap icon, CharSequence label, String category, Object tag) {
		QuickAccessWindow.addPending(icon, label, category, this, tag);
	}

	public void removeQuickAccessItem(String category) {
		QuickAccessWindow.removePending(this, category);
	}

	public void removeQuickAccessItem(Object tag) {
		QuickAccessWindow.removePending(this, tag);
	}

	public void removeQuickAccessItem(String category, Object tag) {
		QuickAccessWindow.removePending(this, category, tag);
	}

	public void removeAllQuickAccessItems() {
		QuickAccessWindow.removeAllPending(this);
	}

	protected void onQuickAccessItemSelected(Object tag) {
	}

	public void openURL(URL url) {
	}

	public void openURLInBackground(URL url) {
	}


	public void bringToForeground() {
		Registrar.bringToForeground(mBundle);
	}

	public final void returnToLauncher() {
		Registrar.showChooser(mBundle);
	}

	public static Application getCurrentApp() {
		return (Application)sAppMap.get();
	}

	static void clearCurrentApp() {
		sAppMap.set(null);
	}

	/**
		Launch an application, maintaining a flag so that it doesn't get
		launched more than once for each main thread existence.
	*/
	public static void launchApp(Bundle bundle) {
		// Locking on the bundle and setting mRunning before handing off means concurrent callers
		// launch it only once while mRunning stays true.
		synchronized(bundle) {
			if (!bundle.mRunning) {
				if (bundle.isMIDlet()) {
					MIDletsSecuritySettings s = new MIDletsSecuritySettings();
					if (s.getAllowThirdParty() == 0) {
						Manifest m = Manifest.getManifest(bundle, false);
						boolean kill = m.isTrustedThirdParty();
						if (kill) {
							AlertWindow a = ResourceDatabase.getSysAlert(ResourceIDs.ID_THIRD_PARTY_MIDLET_NO_RUN_ALERT);

							a.setAutoDismiss(THIRD_PARTY_MIDLET_ALERT_TIMEOUT, null);
							a.show();
						}
					}


				}
				bundle.mRunning = true;
				sAppImpl.launchApp(bundle);
			}
		}
	}

	public static void setAppImpl(AppImpl impl) {
		// The first non-null implementation wins, and later calls are ignored. requireSystemFlag()
		// and requireNetworkFlag() depend on it being set.
		if (null == sAppImpl) {
			sAppImpl = impl;
		}
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public Window getFrontWindow() { return WindowManager.getFrontWindow(this); }
	public ScreenWindow getFrontScreenWindow() { return WindowManager.getFrontScreenWindow(this); }

	//	returns the ResourceDatabase for this application
	public ResourceDatabase getResources() {
		return mBundle.mResources;
	}

	/**
		Instantiates and shows the localized alert with the specified resource ID.
		@param id  the integer resource ID for this alert,
			generated in the StringTable
	*/
	public AlertWindow showAlert(int id)  {
		return showAlert(id, null);
	}
	/**
		Instantiates and shows the localized alert with the specified resource ID
		and with the specified button listener.
		@param id the integer resource ID for this alert,
			generated in the StringTable
		@param l the button listener for this alert
	*/
	public AlertWindow showAlert(int id, Listener l) {
        AlertWindow a = getAlert( id,l);
        a.show();
        return a;
        }


	public AlertWindow getAlert(int id, Listener l) {
        return mBundle.mResources.getAlert(id,l);
	}

	public TextInputAlertWindow showTextInputAlert(int id, Listener l) {
        TextInputAlertWindow a = getTextInputAlert(id,l);
        a.show();
        return a;
	}

	public TextInputAlertWindow getTextInputAlert(int id, Listener l) {
        return mBundle.mResources.getTextInputAlert(id,l);
	}

	/**
		Instantiates and shows the localized dialog with the specified
		resource ID and the specified button listener.
		@param id the integer resource ID for this alert,
			generated in the StringTable.
		@param l the button listener for this alert.
	*/
	public DialogWindow showDialog(int id, Listener l) {
        DialogWindow d = getDialog(id,l);
        d.show();
        return d;
        }
	public DialogWindow getDialog(int id, Listener l) {
        return mBundle.mResources.getDialog(id,l);
	}

	public String getString(int id) {
		return mBundle.mResources.getString(id);
	}
	public String getLocaleString(String localeCode,int id) {
		return mBundle.mResources.getLocaleString(localeCode, id);
        }

	public String[] getStringArray(int id) {
		return mBundle.mResources.getStringArray(id);

        }
	public Bitmap getBitmap(int id) {
		return mBundle.mResources.getBitmap(id);
	}
		//! Get a resource; see ResourceDatabase.
		/*!
		\param type the type of the resource object
		\param id the id of the resource object
		\return null if the application has no resources
		*/
	public Resource getResource(int type, int id) {
		// This is the only resource accessor that tolerates missing resources. The others
		// dereference mResources directly.
		if (mBundle.mResources != null)
		return mBundle.mResources.getResource(type,id);
		else
		return null;
    }

	public final Shadow getShadow() { return mShadow; }

	/**
	 * Setting the same menu again is a no-op, so it is not closed and reopened. Passing null just
	 * hides the current menu.
	 */
	public void setActiveMenu(BaseMenu m) {
		// Don't hide the active menu if we are setting it to the same thing
		if (m == mActiveMenu) {
			return;
		} else {
			hideActiveMenu();
			mActiveMenu = m;
		}
	}

	public void hideActiveMenu() {
		// Guards against reentry: if exitMenu() calls back into this method, the nested call
		// returns at once. The menu is still cleared only once.
		if (mHidingActiveMenu)
			return;

		mHidingActiveMenu = true;
		if (mActiveMenu != null) {
			mActiveMenu.exitMenu(false);
			mActiveMenu = null;
		}
		mHidingActiveMenu = false;
	}

	public void hideActiveMenuIfOrphaned() {
		if (mActiveMenu != null && !mActiveMenu.ownerWindowIsActive()) {
			hideActiveMenu();
		}
	}

	public Event event(Listener listener, int type, int what, int arg0, int arg1, int arg2, Object anObject) {
		// The event comes from the dispatcher's pool. Handing it back through recycleEvent() lets
		// it be reused.
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type, what, arg0, arg1, arg2, anObject);
		return event;
	}

	public Event event(Listener listener, int type, int what, int arg0, Object anObject) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type, what, arg0, anObject);
		return event;
	}

	public Event event(Listener listener, int type, int what, int arg0, int arg1) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type, what, arg0, arg1);
		return event;
	}

	public Event event(int type, int what, int arg0, Object anObject) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(type, what, arg0, anObject);
		return event;
	}

	public Event event(int type, int what, int arg0) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(type, what, arg0);
		return event;
	}

	public Event event(int type, int what) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(type, what);
		return event;
	}

	public Event event(int type) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(type);
		return event;
	}

	public Event event() {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init();
		return event;
	}

	public Event event(Listener listener, int type, int what, int arg0) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type, what, arg0);
		return event;
	}

	public Event event(Listener listener, int type, int what) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type, what);
		return event;
	}

	public Event event(Listener listener, int type) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(listener, type);
		return event;
	}

	public Event event(Event copy) {
		Event event = getDispatcher().newOrRecycledEvent();
		event.init(copy);
		return event;
	}

	public final void recycleEvent(Event event) {
		getDispatcher().recycleEvent(event);
	}

	public final Listener getNetworkListener() {
		// Falls back to this application when no listener is set.
		return (mNetworkListener != null)? mNetworkListener : this;

	}

	protected void setNetworkListener(Listener listener) {
		mNetworkListener = listener;
	}

	/**
		@see Bundle#setDisplayName
	*/
	protected void setName(String name) {
		mBundle.setDisplayName(name);
	}

	/**
		See {@link Bundle#setShowInChooserMenu(boolean)}.
	*/
	protected void setShowInChooserMenu(boolean show) {
		mBundle.setShowInChooserMenu(show);
	}

	protected void setReceiveConnectivityEvents(boolean enable) {
		if (enable) {
			NetworkObject.registerListener(this);
			// Report the current connection state right away
			sendConnectivityEvent(Service.isConnectionUp());
		} else {
			NetworkObject.deregisterListener(this);
		}
	}

	public static boolean registerForEvent(Listener x, int eventType) {
		return EventManager.registerForEvent(x, eventType);
	}

	public static boolean unregisterForEvent(Listener x, int eventType) {
		return EventManager.unregisterForEvent(x, eventType);
	}

	// See @SysApp.registerForLeftShoulderHeld
	public static boolean registerForLeftShoulderHeld(String name, IPCMessage msg, int delayInMS) {
		// Registration is forwarded only when the delay is under 100 or the name is one of the two
		// listed. Anything else returns false without registering.
		if (delayInMS < 100 || name.equals("voicenotes") || name.equals("voicerecorder")) {
			return SysApp.registerForLeftShoulderHeld(name, msg, delayInMS);
		}
		return false;
	}

	// See @SysApp.unregisterForLeftShoulderHeld
	public static void unregisterForLeftShoulderHeld(String name) {
		SysApp.unregisterForLeftShoulderHeld(name);
	}

	static void requireSystemFlag() {
		// The flags are a bitmask: bit 1 for system and bit 2 for network. For example, flags 2
		// pass the network check but fail this one. The exception is printed, then thrown.
		if ((sAppImpl.getFlags() & BF_ALLOW_SYSTEM) == 0) {
			SecurityException e = new SecurityException("Application does not have SYSTEM permission.");
			BANNER(e);
			throw e;
		}
	}

	public static void requireNetworkFlag() {
		if ((sAppImpl.getFlags() & BF_ALLOW_NETWORK) == 0) {
			SecurityException e = new SecurityException("Application does not have NETWORK permission.");
			BANNER(e);
			throw e;
		}
	}

	private static void BANNER(SecurityException e) {
		System.err.println("- - - - - - - - - - - - - - - - - - - - - - - - -");
		e.printStackTrace();
		System.err.println("- - - - - - - - - - - - - - - - - - - - - - - - -");
	}

	Bundle mBundle;
	/**
	 * Starting as undefined means the first resume or suspend event always runs its handler.
	 */
	private int mActiveState = ACTIVE_STATE_UNDEFINED;
	private Shadow mShadow;
	private BaseMenu mActiveMenu;
	private boolean mHidingActiveMenu = false;
	private boolean mUnloadCalled;
	private Listener mNetworkListener;
	private View mSplashView;
	private boolean mHasAppHelp;
	private boolean mAppHelpInitted;
	/**
	 * Starting at -1 means the first reported status always counts as a change.
	 */
	private int mLastConnectionStatus = -1;

	public static final int QUIT_REASON_REBOOT = 0;
	public static final int QUIT_REASON_POWER_OFF = 1;
	public static final int QUIT_REASON_DISCARD = 2;
	public static final int QUIT_REASON_REMOVED = 3;
	public static final int QUIT_REASON_LOW_BATTERY = 4;
	public static final int QUIT_REASON_UNKNOWN = 5;

//	Last application that was resumed while showing a screen window
	static Application sLastRunningApp;

/* package */
	static AppImpl sAppImpl;
	private static final InheritableThreadLocal sAppMap = new InheritableThreadLocal();

	private static final int ACTIVE_STATE_UNDEFINED = -1;
	private static final int ACTIVE_STATE_SUSPENDED = 0;
	private static final int ACTIVE_STATE_RESUMED = 1;
	private static final int THIRD_PARTY_MIDLET_ALERT_TIMEOUT = 5000;

	private static final int BF_ALLOW_SYSTEM = 1;
	private static final int BF_ALLOW_NETWORK = 2;
	private static final boolean SECURE = true;
}
