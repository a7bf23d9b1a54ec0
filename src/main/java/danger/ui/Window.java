/*
 * Window is the top-level Container that owns a screen region: its constructors register it with
 * WindowManager and in a weak list of windows to notify when the system font changes. Position,
 * size, show, hide and painting are carried out through WindowManager calls, while this class adds
 * focus defaults, auto-hide on idle, filtering of UI events for windows that are not in front, and
 * event forwarding to another window. A sparse array maps numeric IDs to descendant views, and the
 * directional focus code uses it to follow explicit traversal policies before falling back to a
 * geometric search over focusable leaves. Static state, guarded by the listener list's lock and
 * the Window.class lock, tracks one system-wide font change: how many windows have acknowledged
 * it, an optional shared progress bar, and a timeout timer that gives up and hides the bar.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.font.FontManager;
import danger.internal.Date;
import danger.system.SystemTimer;
import danger.util.Logger;
import danger.util.SimpleWeakList;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

//=============================================================================

public class Window extends Container
{
	/**
	 * Both no-frame constructors end in the package-private one below, which gives the window the
	 * full screen size at origin 0,0.
	 */
	public Window()
	 {
		this(false);
	 }
	
	/**
	 * The Rect's left, top, right and bottom are passed on as the minimum and maximum corners, not
	 * as a width and height.
	 */
	public Window(Rect frame)
	 {
		this(false, frame.left, frame.top, frame.right, frame.bottom);
	 }
	
	Window(boolean dropOrphaned)
	 {
		this(dropOrphaned, 0, 0, Screen.getWidth(), Screen.getHeight());
	 }
	
	public Window(boolean dropOrphaned, Rect frame)
	 {
		this(dropOrphaned, frame.left, frame.top, frame.right, frame.bottom);
	 }
	
	public Window(int minX, int minY, int maxX, int maxY)
	 {
		this(false, minX, minY, maxX, maxY);
	 }
	
	/**
	 * Every other constructor ends here. The dropOrphaned argument goes only to
	 * WindowManager.attach. The window's own drop flag starts set, and only
	 * dropOrphanedEvents(false) clears it.
	 */
	public Window(boolean dropOrphaned, int minX, int minY, int maxX, int maxY)
	 {
		super(minX, minY, maxX, maxY);
		
		// Code inherited from View that reaches its window through mWindow works unchanged on the
		// window itself; moveFocus below relies on this.
		mWindow = this; // alias - for convenience
		mWindowState |= STATE_DROP_ORPHANED_EVENTS;
		
		WindowManager.attach(this, dropOrphaned);
		
		// Locked on the same object that notifySystemFontChanged holds while it walks the list, so
		// a window created during a font change cannot join the list mid-walk.
		synchronized (sFontChangedListeners)
		 {
			sFontChangedListeners.add(this);
		 }
	 }
	
//-----------------------------------------------------------------------------

	public void setPosition(int left, int top)
	 {
		WindowManager.setPosition(this, left, top);
	 }
	
	public void setSize(int width, int height)
	 {
		WindowManager.setSize(this, width, height);
	 }

//-----------------------------------------------------------------------------

	public void show()
	 {
		// Visibility is captured before anything changes, so onShow runs only on a
		// hidden-to-visible transition, while focus and WindowManager.show run on every call.
		boolean wasHidden = !isVisible();
		
		// A null timer makes the next doAutoHide start a fresh countdown of AUTO_DISMISS_INTERVAL,
		// so each show restarts the idle period.
		mIdleAutoHideTimer = null; // reset the timer, even if already visible
		
		if (wasHidden)
		 {
			justSetVisible(true);
			// On becoming visible, any active menu of the owning application is hidden
			// unconditionally. hide() hides only orphaned menus.
			hideActiveMenu(false);
		 }
		WindowManager.show(this);
		
		// The default focus is reapplied on every show, even if the window was already visible.
		if (mDefaultFocus != null)
			setFocusedDescendant(mDefaultFocus);
		
		if (wasHidden)
			onShow();
	 }
	
	/**
	 * The window is always hidden and reported to WindowManager, but onHide fires only if it was
	 * visible before the call.
	 */
	public void hide()
	 {
		boolean visible = isVisible();
		
		justSetVisible(false);
		WindowManager.hide(this);
		hideActiveMenu(true);
		
		if (visible)
			onHide();
	 }

//-----------------------------------------------------------------------------

	public void setDefaultFocus(View view)	{ mDefaultFocus = view; }
	public View getDefaultFocus()					{ return mDefaultFocus; }

//-----------------------------------------------------------------------------

	public boolean advanceFocus()
	 {
		// When focus can't advance, the forward limit sound (true) plays. reverseFocus plays the
		// backward one (false).
		if (super.advanceFocus())
			return true;
		else
		 {
			playLimitSound(true);
			return false;
		 }
	 }
	
	public boolean reverseFocus()
	 {
		if (super.reverseFocus())
			return true;
		else
		 {
			playLimitSound(false);
			return false;
		 }
	 }
	
//-----------------------------------------------------------------------------

	protected void hideActiveMenu(boolean onlyIfOrphaned)
	 {
		// Both branches go through the owning Application from mShadow without the caller check in
		// getApplication, so the window must already be attached to an application.
		if (onlyIfOrphaned)
			privateGetApp().hideActiveMenuIfOrphaned();
		else
			privateGetApp().hideActiveMenu();
	 }

//=============================================================================

	final protected void onWindowPaint()
	 {
		// A null pen from WindowManager means nothing is painted and endPaint is not called;
		// otherwise endPaint always follows, even after an exception.
		Pen pen = WindowManager.startPaint(this, mCachedPen);
		if (pen == null)
			return;
		
		// The pen returned is handed back to startPaint on the next paint.
		mCachedPen = pen; // remember for next time
		
		try
		 {
			// The push/pop pair confines the origin offset to the content paint, so the ticker and
			// outline below draw in unshifted window coordinates.
			pen.push();

			if (mOriginX != 0 || mOriginY != 0)
				pen.offset(mOriginX, mOriginY);
			
			paint(pen);
			pen.pop();
			
			// The notification ticker is drawn over the content only when this flag is set, this
			// window is the screen's active app window, and it is full screen.
			if ((mWindowState & STATE_SHOW_MARQUEE_OVER_FULL) != 0)
			 {
				if (equals(Screen.getActiveAppWindow()))
					if (isFullScreen())
					 {
						pen.push();
						paintTicker(pen);
						pen.pop();
					 }
			 }
			
			// outline the whole window in green
			if ((getState() & 0x20) != 0)
			 {
				pen.push();
				pen.setSize(1, 1);
				pen.setColor(0x00FF00);
				pen.drawRect(0, 0, mWidth, mHeight);
				pen.pop();
			 }
		 }
		catch (Throwable e)
		 {
			// Any throwable from the subclass paint is printed and swallowed so that
			// WindowManager.endPaint below still runs.
			System.err.println("Window exception: " + e);
			e.printStackTrace();
		 }
		
		WindowManager.endPaint(this);
	 }

//-----------------------------------------------------------------------------

	private void paintTicker(Pen p)
	 {
		// The notifier's frame Rect comes from the shared RectCache pool and is returned to it
		// after drawing.
		if (NotificationManager.isMarqueeAlertDisplaying())
		 {
			TitleBarNotifier notifier = NotificationManager.getActiveNotifier();
			
			Rect frame = notifier.getFrame();
			notifier.drawNotifier(p, frame);
			RectCache.release(frame);
		 }
	 }

//=============================================================================

	final protected void onPeriodicPulse()
	 {
		// Each periodic pulse drives the idle auto-hide countdown; see doAutoHide.
		doAutoHide();
	 }

//=============================================================================

	public boolean willPassEventToWindow(Event e, Window w)
	 {
		// A front window that returns true here lets a UI event reach a window behind it that
		// would otherwise drop it; by default nothing passes.
		return false;
	 }

//=============================================================================
// UI events sent to a window that isn't its application's front window are
// dropped, unless the front window agrees to pass them along.

	final protected boolean shouldDropEvent(Event e)
	 {
		// Events that are not UI events are never dropped, whatever the window's state.
		if (!e.isUIEvent())
			return false;
		
		// A window with no shadow or no owning application drops all UI events.
		if (mShadow == null || mShadow.app == null)
			return true; // orphaned window
		
		// Any UI event that reaches this point restarts the idle auto-hide countdown, including
		// one that is then dropped.
		mIdleAutoHideTimer = null; // resets AUTO_HIDE timer on any UI event
		
		// Example: with windows A in front and B behind in one app, a UI event aimed at B is
		// dropped unless B has cleared its drop flag or A.willPassEventToWindow returns true. If
		// the app has no front window and B's flag is set, the event is also dropped.
		Window frontWindow = WindowManager.getFrontWindow(mShadow.app);
		if (this != frontWindow)
		 {
			if ((mWindowState & STATE_DROP_ORPHANED_EVENTS) != 0)
			 {
				boolean pass = frontWindow != null && frontWindow.willPassEventToWindow(e, this);
				if (!pass)
					return true;
			 }
		 }
		
		return false;
	 }

//-----------------------------------------------------------------------------

	public boolean eventWidgetDown(int widget, Event event)
	 {
		// widget is compared with a fixed code; only that code triggers the focus walk. Any
		// other value goes straight to the superclass.
		if (widget == -12)
		 {
			// The walk goes down through nested containers, focusing the last focusable child at
			// each level. It stops at a ScrollView, at an off-screen child, or at a leaf, and
			// records whether any level's focus changed.
			boolean moved = false;
			Container c = this;
			
			// If the currently-focused child can handle the event, let it
			
			if (mFocused != null && mFocused.eventWidgetDown(widget, event))
				return true;
			
			// Go deep and from bottom up to look for a last-most focusable
			// widget that we can move focus to.
			
			while (c != null)
			 {
				View last = c.getLastFocusableChild();
				if (last == null)
				 {
					c = null;
					continue;
				 }
				
				if (c instanceof ScrollView)
					break; // ignore position within ScrollView
				
				if (!c.childIsOnScreen(last))
					break; // ignore hidden Widgets
				
				if (c.getFocusedChild() != last)
				 {
					// Direction 3 is down in the table above moveFocus.
					c.setFocusedChild(last, 3);
					moved = true;
				 }
				
				if (last instanceof Container)
					c = (Container) last;
				else
					c = null;
			 }
			
			// If no level changed focus, the forward limit sound plays and the event still goes on
			// to the superclass.
			if (moved)
				return true;
			else
				playLimitSound(true);
		 }
		
		return super.eventWidgetDown(widget, event);
	 }
	
	/**
	 * This is the mirror of eventWidgetDown for code -11: the walk focuses the first focusable
	 * child at each level with direction 2 (up), and plays the backward limit sound if nothing
	 * moved.
	 */
	public boolean eventWidgetUp(int widget, Event event)
	 {
		if (widget == -11)
		 {
			boolean moved = false;
			Container c = this;
			
			// If the currently-focused child can handle the event, let it
			
			if (mFocused != null && mFocused.eventWidgetUp(widget, event))
				return true;
			
			// Go deep and from top down to look for a first-most focusable
			// widget that we can move focus to.
			
			while (c != null)
			 {
				View first = c.getFirstFocusableChild();
				if (first == null)
				 {
					c = null;
					continue;
				 }
				
				if (c instanceof ScrollView)
					break; // ignore position within ScrollView
				
				if (!c.childIsOnScreen(first))
					break; // ignore hidden Widgets
				
				if (c.getFocusedChild() != first)
				 {
					c.setFocusedChild(first, 2);
					moved = true;
				 }
				
				if (first instanceof Container)
					c = (Container) first;
				else
					c = null;
			 }
			
			if (moved)
				return true;
			else
				playLimitSound(false);
		 }
		
		return super.eventWidgetUp(widget, event);
	 }

//-----------------------------------------------------------------------------

	public void forwardQueuedEvents(Window fw)
	 {
		// Events queued on this window are delivered to fw first, in queue order, and only then is
		// forwarding switched on for later events.
		if (mQueuedEvents != null)
			for (int i=0, n=mQueuedEvents.size(); i<n; i++)
			 {
				Event e = (Event) mQueuedEvents.elementAt(i);
				// Each queued event is copied before its target is changed, so the original queued
				// Event object is not altered.
				e = new Event(e);
				e.target = fw;
				fw.receiveEventInternal(e);
			 }
		startForwardingEvents(fw);
		mQueuedEvents = null;
		
		// A linked menu window forwards its own queue to the same fw, and the link is then cleared
		// so it is used only once.
		if (mForwardingMenuWindow != null)
		 {
			mForwardingMenuWindow.forwardQueuedEvents(fw);
			mForwardingMenuWindow = null;
		 }
		
		// Non-menu windows register with fw so that fw's onDeactivate can stop their forwarding;
		// menu windows are not registered.
		if (this instanceof BaseMenuWindow)
			;
		else
			fw.addForwardingWindow(this);
	 }

	public void startQueueingEvents()
	 {
		super.startQueueingEvents();
	 }

//-----------------------------------------------------------------------------

	// Menu window whose queued events are forwarded along with this window's
	
	void setForwardingMenuWindow(Window w) { mForwardingMenuWindow = w; }

//-----------------------------------------------------------------------------

	// Subclasses may override
	
	public void receiveMessage(int messageID, int eventType, Object info)
	 { ; }
	
//-----------------------------------------------------------------------------

	public void adjustActionMenuState(Menu menu)
	 { ; }
	
	public boolean isActionMenuVisible()
	 {
		return false;
	 }

//-----------------------------------------------------------------------------

	public void centerOnScreen()			{ centerHorizontal(); centerVertical(); }
	/**
	 * Integer halves are used. Example: screen width 320 and window width 101 give 160 - 50 = left
	 * 110. The under-title-bar flag is left as it is.
	 */
	public void centerHorizontal()			{ setLeft((Screen.getWidth() / 2) - (getWidth() / 2)); mPositionFlags |= POSITION_CENTER_HORIZONTALLY; }
	
	public void centerVertical()
	 {
		int height = getHeight();
		
		// Example: screen height 240 and window height 100 give top 70. The under-title-bar flag
		// is cleared because vertical centering replaces it.
		setTop((Screen.getHeight() - height) / 2);
		mPositionFlags &= ~POSITION_CENTER_UNDER_TITLE_BAR;
		mPositionFlags |= POSITION_CENTER_VERTICALLY;
	 }
	
	public void centerUnderTitleBar()
	 {
		int offset = TitleBar.getInstance().getHeight();
		int height = getHeight();
		
		// The window is centered in the screen area below the title bar. Example: title bar 20,
		// screen 240, window 100 give 20 + 110 - 50 = top 80.
		setTop(offset + ((Screen.getHeight() - offset) / 2) - (height / 2));
		centerHorizontal();
		
		// Set the following positioning flags, so that when the Window's size changes,
		// the position will be adjusted accordingly.
		
		mPositionFlags = POSITION_CENTER_UNDER_TITLE_BAR | POSITION_CENTER_HORIZONTALLY;
	 }

//-----------------------------------------------------------------------------
// Untrusted applications may only reach the Application of Windows they own.

	public Application getApplication()
	 {
		// A SecurityException is thrown only when the current app's bundle has a non-null name
		// that is not the system app, does not start with "apps.", whose class is not the midlet
		// launcher, and the current app is not this window's owner. With no current app or no
		// bundle, there is no check.
		Application currentApp = Application.getCurrentApp();
		if (currentApp != null)
		 {
			Bundle bundle = currentApp.getBundle();
			if (bundle != null)
			 {
				String bundleTitle = bundle.getName();
				String bundleClass = bundle.getClassName();
				if (bundleTitle != null)
					if (!"sys:danger.system.SysApp".equals(bundleTitle))
						if (!bundleTitle.startsWith("apps."))
							if (!"danger.midlet.Launcher".equals(bundleClass))
								if (currentApp != mShadow.app)
									throw new SecurityException("untrusted applications cannot access the Application of Windows they do not own");
			 }
		 }
		
		// Package code that must skip the caller check calls privateGetApp directly.
		return privateGetApp();
	 }

	/**
	 * Reads the owner straight from the shadow without a check; a window without a shadow throws
	 * here.
	 */
	Application privateGetApp()
	 {
		return mShadow.app;
	 }

	public final Listener getListener() { return mShadow.handler; }

	/**
	 * Replaces the owner stored in the shadow, which changes the result of getApplication's
	 * ownership check, shouldDropEvent and the menu handling.
	 */
	public final void setApplication(Application owner)
	 {
		mShadow.app = owner;
	 }

//-----------------------------------------------------------------------------

	public boolean isFullScreen()
	 {
		// The state bits share one int; each setter below sets or clears only its own bit.
		return((mWindowState & STATE_FULLSCREEN) != 0);
	 }
	
	public void setFullScreen(boolean fullscreen)
	 {
		if (fullscreen)
			mWindowState |= STATE_FULLSCREEN;
		else
			mWindowState &= ~STATE_FULLSCREEN;
	 }

//-----------------------------------------------------------------------------

	public void setShowFullScreenMarquee(boolean bool)
	 {
		if (bool)
			mWindowState |= STATE_SHOW_MARQUEE_OVER_FULL;
		else
			mWindowState &= ~STATE_SHOW_MARQUEE_OVER_FULL;
	 }

//-----------------------------------------------------------------------------

	public void setTitled(boolean titled)
	 {
		WindowManager.setTitled(this, titled);
	 }
	
	public void setTitle(String label) { ; }
	public void setTitle(CharSequence title) {if (title == null) setTitle((String) null); else setTitle(title.toString()); }
	public String getTitle() { return null; }
	public CharSequence getTitleSequence() { return getTitle(); }

//=============================================================================

	public Window getWindowBelow()
	 {
		// Returns the next window down in WindowManager's stacking order as recorded in the
		// shadow, or null when detached or at the bottom.
		if (mShadow == null || mShadow.below == null)
			return null;
		else
			return mShadow.below.window;
	 }
	
//=============================================================================

	public boolean blocksChooser()
	 {
		return false;
	 }

	public boolean blocksFloatingControls()

	 {
		return false;
	 }
	
	public boolean blocksBackButton()
	 {
		return false;
	 }
	
	public boolean blocksVolumeButtons()
	 {
		return false;
	 }
	
	public boolean blocksKeyGuard()
	 {
		return false;
	 }

	public boolean wantsSendButton()
	 {
		return false;
	 }

	public boolean wantsEndButton()
	 {
		return false;
	 }
	
	public boolean wantsMenuTrackball()
	 {
		return false;
	 }
	
//=============================================================================

	public void dropOrphanedEvents(boolean drop)
	 {
		if (drop)
			mWindowState |= STATE_DROP_ORPHANED_EVENTS;
		else
			mWindowState &= ~STATE_DROP_ORPHANED_EVENTS;
	 }
	
//=============================================================================

	public boolean isUnresponsive()
	 {
		// Reads the UNRESPONSIVE flag from the owning application's shadow, not from this window.
		return((mShadow.app.getShadow().flags & Shadow.UNRESPONSIVE) != 0);
	 }

//=============================================================================

	public void autoHideIfIdle(boolean auto)
	 {
		if (auto)
			mWindowState |= STATE_AUTO_HIDE_IF_IDLE;
		else
			mWindowState &= ~STATE_AUTO_HIDE_IF_IDLE;
	 }
	
	public boolean autoHideIfIdle()
	 {
		return((mWindowState & STATE_AUTO_HIDE_IF_IDLE) != 0);
	 }

	private void doAutoHide()
	 {
		if (!autoHideIfIdle())
			return; //- auto dismiss disabled
		
		// The first pulse with auto-hide enabled only creates the timer; a later pulse after the
		// timer expires calls autoHide. Example: shown with no UI events, the window is hidden on
		// the first pulse after 15 seconds.
		if (mIdleAutoHideTimer == null)
			mIdleAutoHideTimer = new SystemTimer(AUTO_DISMISS_INTERVAL);
		else if (mIdleAutoHideTimer.hasExpired())
			autoHide();
	 }

	/**
	 * Subclasses can override this to dismiss in another way; the default simply hides the window.
	 */
	protected void autoHide() { hide(); }

//=============================================================================

	public void setMaxControlID(int id)
	 {
		// Control IDs and child IDs share the same ID map, so this just resizes it.
		setMaxChildID(id);
	 }

	/**
	 * These helpers look up a control by ID and do nothing if the ID has no Control.
	 */
	public void enableControlWithID(int id)
	 {
		Control c = getControlWithID(id);
		if (c != null)
			c.enable();
	 }
	
	public void disableControlWithID(int id)
	 {
		Control c = getControlWithID(id);
		if (c != null)
			c.disable();
	 }
	
	public void showControlWithID(int id)
	 {
		Control c = getControlWithID(id);
		if (c != null)
			c.show();
	 }
	
	public void hideControlWithID(int id)
	 {
		Control c = getControlWithID(id);
		if (c != null)
			c.hide();
	 }

	/**
	 * The listener stored here is applied only to events set later through
	 * setEventForControlWithID; controls set before a change keep their old target.
	 */
	public void setDefaultListener(Listener li)
	 {
		mDefaultListener = li;
	 }

	public final Listener getDefaultListener()
	 {
		return mDefaultListener;
	 }

	// Events without a target are sent to the default Listener.

	public void setEventForControlWithID(int controlID, Event event)
	 {
		// Unknown IDs are ignored. A null event clears the control's event.
		Control c = getControlWithID(controlID);
		if (c != null)
		 {
			if (event == null)
				c.setEvent(null);
			else
			 {
				// The event is copied so that the caller's Event is neither altered nor shared
				// with the control.
				event = new Event(event);
				
				if (event.target == null)
					event.target = mDefaultListener;
				
				c.setEvent(event);
			 }
		 }
	 }
	
	public void setEventArgForControlWithID(int controlID, Object arg)
	 {
		Control c = getControlWithID(controlID);
		if (c != null)
			c.setEventArg(arg);
	 }

	/**
	 * Slot 0 is never a valid ID, so the array has maxID + 1 slots. Values of zero or less are
	 * ignored.
	 */
	public void setMaxChildID(int maxID)
	 {
		if (maxID > 0)
		 {
			View[] idMap = new View[maxID+1];
			
			if (mIDMap != null)
			 {
				int maxCopy = mIDMap.length;
				// Shrinking truncates. Example: a map of length 6 (IDs 1 to 5) cut to maxID 3
				// keeps IDs 1 to 3 and drops 4 and 5.
				if (maxCopy > maxID + 1)
					maxCopy = maxID + 1;
				System.arraycopy(mIDMap, 0, idMap, 0, maxCopy);
			 }
			mIDMap = idMap;
		 }
	 }

	/**
	 * The old length becomes the new highest valid ID and is returned. Example: length 6 grows to
	 * 7 and the call returns 6. The map must already exist.
	 */
	public int incrementMaxChildID()
	 {
		int maxID = mIDMap.length;
		setMaxChildID(maxID);
		return maxID;
	 }

	public View getDescendantWithID(int id)
	 {
		// ID 0 always gives null. A negative ID, an ID past the end or a missing map also gives
		// null, because the exception is caught.
		if (id == 0)
			return null;
		try
		 {
			return mIDMap[id];
		 }
		catch (Exception e) { return null; }
	 }

	public int getIDOfChild(View child)
	 {
		Container parent = child.getParentContainer();
		// The ID found in the map is made relative to the child's parent container. Example: a
		// child at index 12 under a parent with offset 10 returns 2.
		return(getIDOfChild(child, ((parent != null) ? parent.mIDOffset : 0)));
	 }
	
	private int getIDOfChild(View child, int idOffset)
	 {
		if (mIDMap == null)
			return 0;
		
		// A linear scan from index 1; 0 is returned when the child is not found, because 0 is
		// never a valid ID.
		for (int i=1, n=mIDMap.length; i<n; i++)
			if (mIDMap[i] == child)
			 {
				child.getParentContainer();
				return(i - idOffset);
			 }
		
		return 0;
	 }

	// Return the largest used ID in this Window's namespace.
	
	public int getMaxDescendantID()
	 {
		if (mIDMap == null)
			return 0;
		
		// Scans down from the top and returns the highest slot that is filled; an empty map gives
		// 0.
		for (int i=mIDMap.length-1; i>=1; i--)
			if (mIDMap[i] != null)
				return i;
		
		return 0;
	 }

	void addToChildIDList(View child, int assID)
	 {
		// IDs of zero or less are not recorded. A positive ID must be below the map length, which
		// setMaxChildID controls.
		if (assID > 0)
		 {
			mIDMap[assID] = child;
		 }
	 }

	void removeChildFromIDList(View v, int idOffset)
	 {
		// The default focus is dropped with the view so that show() never refocuses a removed
		// view.
		if (v == mDefaultFocus)
			mDefaultFocus = null;

		// Offset 0 gives the absolute index in the map rather than a parent-relative ID.
		int id = getIDOfChild(v, 0);
		if (id != 0)
			mIDMap[id] = null;
	 }

	public void setTitleFormatText(String s0)
	 {
		setTitleFormatText(s0, null, null);
	 }
	
	public void setTitleFormatText(String s0, String s1)
	 {
		setTitleFormatText(s0, s1, null);
	 }
	
	/**
	 * Missing arguments are passed as null chunks; all overloads end up in StringFormat or
	 * DateFormat.
	 */
	public void setTitleFormatText(String s0, String s1, String s2)
	 {
		String[] chunks =
		 {
			s0, s1, s2,
		 };
		
		setTitleFormatText(chunks);
	 }
	
	public void setTitleFormatText(String[] chunks)
	 {
		// The current title is used as the format template and the formatted result replaces it.
		// The base getTitle returns null and the base setTitle ignores its input, so a subclass
		// must supply both.
		CharSequence source = getTitleSequence();
		
		setTitle(StringFormat.withFormat(source, chunks));
	 }

	public void setTitleFormatText(CharSequence[] chunks)
	 {
		CharSequence source = getTitleSequence();
		
		setTitle(StringFormat.withFormat(source, chunks));
	 }
	
	public void setTitleFormatDate(Date date)
	 {
		CharSequence source = getTitleSequence();
		
		setTitle(DateFormat.withFormat(source, date));
	 }

//=============================================================================

	protected void onActivate()
	 { ; }
	
	protected void onDeactivate()
	 {
		// Each window that registered through forwardQueuedEvents stops forwarding to this one,
		// and the list is dropped so later forwards must register again.
		if (mForwardingWindows != null)
		 {
			for (int i=0, n=mForwardingWindows.size(); i<n; i++)
				((Window) mForwardingWindows.elementAt(i)).stopForwardingEvents();
			mForwardingWindows = null;
		 }
	 }

//=============================================================================
// Directions: 0 = right, 1 = left, 2 = up, 3 = down

	boolean moveFocus(int direction, Rect bounds)
	 {
		return moveFocus(direction, bounds, null);
	 }
	
	boolean moveFocus(int direction, Rect bounds, Container within)
	 {
		// mWindow is this window, so the search runs on the window's focused leaf.
		return mWindow.moveFocusFrom(getFocusedLeaf(), direction, bounds, within);
	 }
	
	boolean moveFocusToEdge(int direction)
	 {
		View target = null;
		View focused = getFocusedLeaf();
		// With nothing focused, the first focusable child is focused.
		if (focused == null)
		 {
			target = getFirstFocusableChild();
			if (target == null)
				return false;
			return moveFocusToLeaf(target, direction, null);
		 }
		
		// Inside a ScrollView, the scroller's focus bounds limit how far the edge search reaches;
		// the Rect is pooled and released at the end.
		ScrollView scroller = focused.getScrollViewAncestor();
		Rect focusBounds;
		if (scroller != null)
			focusBounds = scroller.getFocusBounds(direction == 1);
		else
			focusBounds = null;
		
		boolean moved = false;
		
		// keep stepping in this direction until there is nowhere left to go
		View next;
		// Each step starts from the previous result, so focus lands on the last leaf reachable in
		// that direction before leafToFocus returns null.
		for (View from = focused; (next = leafToFocus(from, direction, focusBounds)) != null; from = next)
			target = next;
		
		if (target != null)
			moved = moveFocusToLeaf(target, direction, focused);
		
		if (focusBounds != null)
			RectCache.release(focusBounds);
		
		return moved;
	 }
	
	boolean moveFocus(int direction)
	 {
		return moveFocusAndPlayLimitSound(direction, false);
	 }
	
	/**
	 * The limit sound plays only when the move failed and the caller asked for it.
	 */
	boolean moveFocusAndPlayLimitSound(int direction, boolean playSound)
	 {
		boolean moved = moveFocus(direction, false);
		if (!moved && playSound)
			playLimitSound();
		return moved;
	 }
	
	boolean moveFocus(int direction, boolean ignoreScrollBounds)
	 {
		View focused = getFocusedLeaf();
		if (focused == null)
		 {
			View first = getFirstFocusableChild();
			return first != null && moveFocusToLeaf(first, direction, null);
		 }
		
		ScrollView scroller = focused.getScrollViewAncestor();
		Rect focusBounds;
		// Inside a ScrollView, unless told to ignore it, the search is limited to the scroller's
		// focus bounds and, below, to the scroller's own descendants.
		if (scroller != null && !ignoreScrollBounds)
			focusBounds = scroller.getFocusBounds(direction == 2 || direction == 1);
		else
			focusBounds = null;
		
		boolean moved;
		if (focusBounds != null)
			moved = moveFocusFrom(focused, direction, focusBounds, scroller);
		else
			moved = moveFocusFrom(focused, direction, focusBounds);
		
		// Example: moving down from a leaf with no candidates above or below moves right instead,
		// and moving up moves left. That fallback's result is returned directly.
		if (!moved)
		 {
			switch (direction)
			 {
				case 2:
				case 3:
					// nothing above or below at all: move sideways instead
					if (leafToFocus(focused, 3) == null && leafToFocus(focused, 2) == null)
						return moveFocusFrom(focused, direction == 3 ? 0 : 1, focusBounds);
					break;
				default:
					break;
			 }
		 }
		
		if (focusBounds != null)
			RectCache.release(focusBounds);
		
		return moved;
	 }
	
	private boolean moveFocusFrom(View from, int direction, Rect bounds)
	 {
		return moveFocusFrom(from, direction, bounds, null);
	 }
	
	private boolean moveFocusFrom(View from, int direction, Rect bounds, Container within)
	 {
		View target = null;
		// With no starting view, the within container must be non-null; its first focusable child
		// becomes the target.
		if (from == null)
		 {
			target = within.getFirstFocusableChild();
			if (target == null)
				return false;
		 }
		
		if (target == null)
			target = leafToFocus(from, direction, bounds);
		
		// A target found outside the within container is rejected, so focus stays inside the
		// ScrollView.
		if (target != null && (within == null || within.isDescendant(target)))
			return moveFocusToLeaf(target, direction, from);
		
		// When no leaf qualifies, a starting Container still gets a chance to move focus among its
		// own children.
		if (from instanceof Container && ((Container) from).advanceFocusFromMoveFocus(null, direction))
			return true;
		
		return false;
	 }
	
	/**
	 * Always returns true: with a starting view, the change goes through that view's parent
	 * container, or the view itself if it can advance internally; without one, the leaf is focused
	 * and scrolled into view directly.
	 */
	private boolean moveFocusToLeaf(View leaf, int direction, View from)
	 {
		if (from != null)
		 {
			if (from instanceof Container && ((Container) from).advanceFocusFromMoveFocus(null, direction))
				return true;
			from.getParentContainer().advanceFocusFromMoveFocus(leaf, direction);
		 }
		else
		 {
			setFocusedDescendant(leaf, direction);
			leaf.scrolledToFocus();
		 }
		return true;
	 }
	
	View leafToFocus(View from, int direction)
	 {
		return leafToFocus(from, direction, null);
	 }
	
	private View leafToFocus(View from, int direction, Rect bounds)
	 {
		if (from != null)
		 {
			// an explicit traversal policy names the next view by ID (-1 = none)
			
			int nextID = from.getFocusTraversalPolicy(direction);
			// A policy value of -1 blocks all movement in that direction; 0 means there is no
			// policy and the geometric search decides.
			if (nextID == -1)
				return null;
			
			if (nextID != 0)
			 {
				View next = getDescendantWithID(nextID);
				if (next != null)
				 {
					Container parent = next.getParentContainer();
					Rect localBounds;
					// The global bounds are copied and converted to the target's parent
					// coordinates, so the caller's rect is not changed. The named view is used
					// only if it is focusable and fits those bounds; otherwise the geometric
					// search runs.
					if (bounds != null)
						localBounds = parent.globalToLocal(new Rect(bounds));
					else
						localBounds = null;
					
					if ((bounds == null || next.willFocusWithin(localBounds)) && next.isFocusable())
						return next;
				 }
			 }
		 }
		
		Vector candidates = new Vector();
		Rect fromRect;
		// Without a starting view, the focus rect has its left/top above its right/bottom.
		if (from != null)
		 {
			fromRect = new Rect();
			from.getFocusRect(fromRect);
		 }
		else
			fromRect = new Rect(2147450880, 2147450880, -2147450881, -2147450881);
		
		// When bounds are supplied, the clamp below writes into that caller's Rect; only a missing
		// bounds gets a fresh rect.
		if (bounds == null)
			bounds = new Rect(-2147450881, -2147450881, 2147450880, 2147450880);
		
		// limit the search area to the side of the focus rect we're moving towards
		
		switch (direction)
		 {
			case 0:
				// Example: moving right (0) from a focus rect spanning x 10 to 50 raises
				// bounds.left to 50, so only views at or past x 50 are searched.
				if (bounds.left < fromRect.right)
					bounds.left = fromRect.right;
				break;
			case 1:
				if (bounds.right > fromRect.left)
					bounds.right = fromRect.left;
				break;
			case 2:
				if (bounds.bottom > fromRect.top)
					bounds.bottom = fromRect.top;
				break;
			case 3:
				if (bounds.top < fromRect.bottom)
					bounds.top = fromRect.bottom;
				break;
			default:
				break;
		 }
		
		getLeavesToFocusFrom(candidates, this, from, fromRect, direction, bounds);
		RectCache.release(fromRect);
		
		// The ranking pass runs only when there are two or more candidates.
		int n = candidates.size();
		if (n == 0)
			return null;
		if (n == 1)
			return (View) candidates.elementAt(0);
		
		return closestLeafToFocus(candidates, from, direction);
	 }
	
	/**
	 * The search walks the tree depth first and adds qualifying leaves to the vector. It returns
	 * whether this container's subtree added any.
	 */
	private static boolean getLeavesToFocusFrom(Vector leaves, Container container, View from, Rect fromRect,
																							int direction, Rect bounds)
	 {
		boolean found = false;
		// bounds is global, and a converted copy is used for willFocusWithin on this container's
		// children.
		Rect localBounds = container.globalToLocal(new Rect(bounds));
		Rect band = null;
		
		// horizontal moves also accept views overlapping the focus rect's rows
		
		if (direction == 1 || direction == 0)
		 {
			// For left or right moves, the band is the search bounds cut to the focus rect's
			// vertical span, which limits candidates to the same rows.
			band = RectCache.make(bounds);
			if (fromRect.top > bounds.top)
				band.top = fromRect.top;
			if (fromRect.bottom < bounds.bottom)
				band.bottom = fromRect.bottom;
		 }
		
		Rect savedBounds = RectCache.make(localBounds);
		
		// A child Container that yields candidates stands in for itself. One that has focusable
		// children but yields none is skipped, so only leaves and containers with nothing
		// focusable inside are tested as candidates.
		for (View child = container.getFirstFocusableChild(); child != null; child = container.getNextFocusableChild(child))
		 {
			if (child != from)
			 {
				if (child instanceof Container)
				 {
					if (getLeavesToFocusFrom(leaves, (Container) child, from, fromRect, direction, bounds))
					 {
						found = true;
						continue;
					 }
					
					if (((Container) child).getFirstFocusableChild() != null)
						continue;
				 }
				
				// A child qualifies if it fits the local bounds (and, for horizontal moves, meets
				// the band) or its focus rect meets both the focus rect and the bounds. It must
				// also not stretch past the focus rect on both sides along the axis of travel.
				if ((child.willFocusWithin(localBounds)
							&& (direction == 2 || direction == 3 || isOverlappingFocusView(band, child))
						|| isOverlappingFocusView(fromRect, bounds, child))
					&& !leafContains(child, fromRect, direction))
				 {
					leaves.add(child);
					found = true;
				 }
				
				// The local rect is reset from the saved copy, so every child is tested against
				// the same area.
				localBounds.setTo(savedBounds);
			 }
		 }
		
		if (band != null)
			RectCache.release(band);
		RectCache.release(savedBounds);
		
		return found;
	 }
	
	private static boolean leafContains(View view, Rect fromRect, int direction)
	 {
		boolean contains = false;
		// Example for a horizontal move: a view spanning x 0 to 200 around a focus rect spanning
		// 50 to 100 contains it and is excluded.
		Rect r = view.localToGlobal(view.getBounds());
		
		switch (direction)
		 {
			case 0:
			case 1:
				contains = r.left < fromRect.left && r.right > fromRect.right;
				break;
			case 2:
			case 3:
				contains = r.top < fromRect.top && r.bottom > fromRect.bottom;
				break;
			default:
				break;
		 }
		
		return contains;
	 }
	
	/**
	 * Tests the view's focus rect, which may differ from its bounds, against two global rects.
	 */
	private static boolean isOverlappingFocusView(Rect a, Rect b, View view)
	 {
		Rect focusRect = RectCache.uninitialized();
		view.getFocusRect(focusRect);
		boolean overlaps = focusRect.intersects(a) && focusRect.intersects(b);
		RectCache.release(focusRect);
		return overlaps;
	 }
	
	/**
	 * Tests the view's full bounds, converted to global coordinates, against one rect.
	 */
	private static boolean isOverlappingFocusView(Rect r, View view)
	 {
		Rect bounds = RectCache.uninitialized();
		view.getBounds(bounds);
		view.localToGlobal(bounds);
		boolean overlaps = bounds.intersects(r);
		RectCache.release(bounds);
		return overlaps;
	 }
	
	private static View closestLeafToFocus(Vector leaves, View from, int direction)
	 {
		View closest = null;
		int bestDistance = 2147450880;
		Rect fromRect;
		if (from != null)
		 {
			fromRect = new Rect();
			from.getFocusRect(fromRect);
		 }
		else
			fromRect = new Rect(2147450880, 2147450880, -2147450881, -2147450881);
		
		// First pass: the leaf nearest along the direction of travel
		
		int n = leaves.size();
		// The first pass finds the leaf with the smallest distance along the move. Horizontal
		// distances run center to center; vertical ones run edge to edge. Example for up: from top
		// 100, leaves with bottoms 80 and 90 give 20 and 10, so the second one wins.
		for (int i=0; i<n; i++)
		 {
			View leaf = (View) leaves.elementAt(i);
			int distance;
			switch (direction)
			 {
				case 1:
					distance = (fromRect.left + fromRect.right) / 2 - leaf.getGlobalCenterH();
					break;
				case 2:
					distance = fromRect.top - leaf.getGlobalBottom();
					break;
				case 3:
					distance = leaf.getGlobalTop() - fromRect.bottom;
					break;
				default:
					distance = leaf.getGlobalCenterH() - (fromRect.left + fromRect.right) / 2;
					break;
			 }
			
			if (distance < bestDistance)
			 {
				bestDistance = distance;
				closest = leaf;
			 }
		 }
		
		int offset;
		int travel;
		switch (direction)
		 {
			case 2:
			case 3:
			 {
				Window w = from.mWindow;
				// Vertical moves read from.mWindow, so from must be non-null here. For a
				// DialogWindow frame button, fromRect.left is replaced, which changes the
				// alignment offsets of both passes.
				if (w instanceof DialogWindow && ((DialogWindow) w).isFrameButton(closest))
					fromRect.left = 2147450880;
				
				// offset measures how far the nearest leaf is out of line with the focus rect
				// across the move, and travel measures its distance along the move.
				offset = Math.abs(closest.getGlobalLeft() - fromRect.left);
				if (direction == 2)
					travel = fromRect.top - closest.getGlobalBottom();
				else
					travel = closest.getGlobalTop() - fromRect.bottom;
				break;
			 }
			default:
				offset = Math.abs(closest.getGlobalTop() - fromRect.top);
				if (direction == 1)
					travel = (fromRect.left + fromRect.right) / 2 - closest.getGlobalCenterH();
				else
					travel = closest.getGlobalCenterH() - (fromRect.left + fromRect.right) / 2;
				break;
		 }
		
		View best = closest;
		int spanTop = 0;
		int spanBottom = 0;
		if (direction == 2 || direction == 3)
		 {
			spanTop = closest.getGlobalTop();
			spanBottom = closest.getGlobalBottom();
			
			// For vertical moves, the span of the nearest leaf's row is clipped to its ScrollView,
			// so rows partly scrolled out compare by their visible part.
			ScrollView scroller = closest.getScrollViewAncestor();
			if (scroller != null)
			 {
				int top = scroller.getGlobalTop();
				int bottom = scroller.getGlobalBottom();
				if (spanTop < top)
					spanTop = top;
				if (spanBottom > bottom)
					spanBottom = bottom;
			 }
		 }
		
		// Second pass: among leaves in line with the nearest one, prefer the best aligned
		
		for (int i=0; i<n; i++)
		 {
			// In the second pass, only leaves in line with the nearest one count: on its row for
			// vertical moves, in its column for horizontal ones.
			View leaf = (View) leaves.elementAt(i);
			if (leaf != closest)
			 {
				int leafOffset;
				switch (direction)
				 {
					case 2:
					case 3:
						if (leaf.getGlobalTop() < spanBottom && leaf.getGlobalBottom() > spanTop)
						 {
							leafOffset = Math.abs(leaf.getGlobalLeft() - fromRect.left);
							break;
						 }
						continue;
					default:
						if (leaf.getGlobalLeft() < closest.getGlobalRight()
								&& leaf.getGlobalRight() > closest.getGlobalLeft())
						 {
							leafOffset = Math.abs(leaf.getGlobalTop() - fromRect.top);
							break;
						 }
						continue;
				 }
				
				if (leafOffset <= offset)
				 {
					int leafTravel;
					switch (direction)
					 {
						case 0:
							leafTravel = leaf.getGlobalCenterH() - (fromRect.left + fromRect.right) / 2;
							break;
						case 1:
							leafTravel = (fromRect.left + fromRect.right) / 2 - leaf.getGlobalCenterH();
							break;
						case 3:
							leafTravel = leaf.getGlobalTop() - fromRect.bottom;
							break;
						default:
							leafTravel = fromRect.top - leaf.getGlobalBottom();
							break;
					 }
					
					// A leaf no worse aligned wins if it is better aligned or closer. Example for
					// up: fromRect.left 40, nearest leaf left 100 (offset 60), and a same-row leaf
					// at left 45 (offset 5) replaces it.
					if (leafOffset < offset || leafTravel < travel)
					 {
						best = leaf;
						offset = leafOffset;
						travel = leafTravel;
					 }
				 }
			 }
		 }
		
		RectCache.release(fromRect);
		return best;
	 }

//-----------------------------------------------------------------------------

	private void addForwardingWindow(Window w)
	 {
		// Lazily created; onDeactivate reads it and then drops it.
		if (mForwardingWindows == null)
			mForwardingWindows = new Vector();
		mForwardingWindows.addElement(w);
	 }

//=============================================================================

	public void setTransparent(boolean transparent)
	 {
		// Turning transparency on registers one very large region, so every dirty area also
		// dirties the windows beneath; turning it off drops all regions, including any added one
		// by one.
		if (transparent)
			addTranslucentRegion(-2147450881, -2147450881, 2147450880, 2147450880);
		else
			removeTranslucentRegions();
		
		super.setTransparent(transparent);
	 }
	
	/**
	 * Regions are kept in window-local coordinates and accumulate until removeTranslucentRegions.
	 */
	public void addTranslucentRegion(Rect r)
	 {
		if (mTranslucentRects == null)
			mTranslucentRects = new Vector(4);
		mTranslucentRects.add(r);
	 }
	
	public void addTranslucentRegion(int left, int top, int right, int bottom)
	 {
		addTranslucentRegion(new Rect(left, top, right, bottom));
	 }
	
	public void removeTranslucentRegions()
	 {
		mTranslucentRects = null;
	 }
	
	public void invalidate(int left, int top, int right, int bottom)
	 {
		if (mTranslucentRects != null)
		 {
			// dirty areas inside translucent regions also dirty what lies beneath
			
			Rect dirty = RectCache.make(left, top, right, bottom);
			// Converting a zero rect to global coordinates yields the window's global origin,
			// which is saved before clip is reused as the output of each intersection.
			Rect clip = RectCache.make(0, 0, 0, 0);
			localToGlobal(clip);
			int originX = clip.left;
			int originY = clip.top;
			
			int i = mTranslucentRects.size();
			while (--i >= 0)
			 {
				// Example: with the window at global 10,20 and a dirty rect 0,0,5,5 inside a
				// region, WindowManager.invalidate gets 10,20,15,25.
				dirty.intersection((Rect) mTranslucentRects.elementAt(i), clip);
				WindowManager.invalidate(clip.left + originX, clip.top + originY, clip.right + originX, clip.bottom + originY);
			 }
			
			RectCache.release(clip);
			RectCache.release(dirty);
		 }
		
		// The normal invalidation of the window's own content always follows.
		super.invalidate(left, top, right, bottom);
	 }

//=============================================================================

	void onWindowSystemFontChanged(int previousFontSize)
	 {
		try
		 {
			// An exception in either handler is printed so that the acknowledgement below still
			// counts and the shared progress can finish.
			onSystemFontChangedInternal(previousFontSize);
			onSystemFontChanged(previousFontSize);
		 }
		catch (Exception e) { e.printStackTrace(); }
		
		// Uses the same lock as notifySystemFontChanged's update and cancelFontChangeProgressBar,
		// so the counter and the bar change together.
		synchronized (Window.class)
		 {
			sFontChangeProgress++;
			updateFontChangeProgressBar();
		 }
	 }

//-----------------------------------------------------------------------------

	int mPositionFlags = POSITION_CENTER_HORIZONTALLY
																| POSITION_CENTER_VERTICALLY;
	/**
	 * Index equals ID; slot 0 is never used.
	 */
	private View[] mIDMap; // sparse array
	/**
	 * The pen from the last paint, handed back to WindowManager.startPaint on the next one.
	 */
	Pen mCachedPen;
	/**
	 * Null means no idle countdown is running; show and UI events reset it to null.
	 */
	private SystemTimer mIdleAutoHideTimer;
	private Listener mDefaultListener;
	private View mDefaultFocus;
	/**
	 * WindowManager's record for this window: owner app, event handler and the window below it.
	 */
	Shadow mShadow;
	/**
	 * Windows forwarding their events here, stopped on deactivate.
	 */
	private Vector mForwardingWindows;
	Vector mTranslucentRects;
	/**
	 * A menu window whose queue is forwarded with this window's, then cleared.
	 */
	private Window mForwardingMenuWindow;
	/**
	 * A bit set of the STATE_ flags below.
	 */
	private int mWindowState;

	/**
	 * Windows notified in the current font change; slot 0 stays empty because the count starts at
	 * 1.
	 */
	private static Window[] sFontChangedPendingWindows;

	// The actual list of Windows that needs to be notified when their system
	// font size changes is held weakly via SimpleWeakList.

	private static FontChangedListeners sFontChangedListeners = new FontChangedListeners();

	// Only one font change progress bar can be showing at a time.

	private static int sFontChangeProgress;
	/**
	 * The count of windows to acknowledge plus one for the caller; meaningful as a divisor only
	 * after the events are sent.
	 */
	private static int sFontChangeProgressMax;
	private static boolean sFontChangedEventsSent;
	private static ProgressBar sFontChangeProgressBar;

	// When a Window shares the progress bar, then it gets special notification order.

	private static Application sFontChangeProgressBarApp;

	// If we haven't finished in the allotted time, just hide it and clean up

	private static Timer sFontChangeTimer;

	private static final Logger log = new Logger("Window", 255);

//-----------------------------------------------------------------------------

	public static final boolean SHOW_FULL_SCREEN_MARQUEE = true;	
	public static final boolean NO_FULL_SCREEN_MARQUEE = false;
	
//-----------------------------------------------------------------------------

	protected static final int STATE_FULLSCREEN											= 1<<6;
	protected static final int STATE_UNUSED1												= 1<<7;
	/**
	 * Set by default in the constructor; read by shouldDropEvent.
	 */
	protected static final int STATE_DROP_ORPHANED_EVENTS					= 1<<8;
	protected static final int STATE_AUTO_HIDE_IF_IDLE							= 1<<9;

	private static final int STATE_SHOW_MARQUEE_OVER_FULL								= 1 << 10;
	
//-----------------------------------------------------------------------------

	static final int POSITION_CENTER_HORIZONTALLY = 1 << 0;
	/**
	 * These bits record how the window was placed so that it can be re-placed when its size
	 * changes; centerUnderTitleBar replaces all of them.
	 */
	static final int POSITION_CENTER_VERTICALLY = 1 << 1;
	static final int POSITION_CENTER_UNDER_TITLE_BAR = 1 << 2;

//-----------------------------------------------------------------------------

	int mBusyPaintCount = 0;

//-----------------------------------------------------------------------------

	private static final int AUTO_DISMISS_INTERVAL = 15*1000; // 15 seconds
	/**
	 * In milliseconds; after this time without completion, the font change bar is cancelled.
	 */
	private static final int MAX_FONT_CHANGE_TIME = 15*1000;
	
	private static final boolean DEBUG_FOCUSING = false;

//=============================================================================

	static void notifySystemFontChanged()
	 {
		// Progress and total start at 1, counting the caller, so each window's acknowledgement
		// moves the count toward the total.
		sFontChangeProgress = 1; // self acknowledge
		sFontChangeProgressMax = 1;
		sFontChangedEventsSent = false;
		
		// Before the events go out, progress is measured against the listener list's size.
		updateFontChangeProgressBar(); // in case done before events sent below
		
		synchronized (sFontChangedListeners)
		 {
			// The pending array is sized to the listener count plus slot 0 and is kept only when a
			// bar is showing.
			if (sFontChangeProgressBar != null)
				sFontChangedPendingWindows = new Window[sFontChangedListeners.size() + 1];
			// Each live listener is passed to accept, which records it, raises the total and posts
			// its notification, all while the list is locked.
			sFontChangedListeners.forEachAccept();
		 }
		
		// From here on, updates divide by the real total. Example: 3 windows give a total of 4;
		// after their 3 acknowledgements the progress reaches 4 and the bar hides.
		sFontChangedEventsSent = true;
		
		synchronized (Window.class)
		 {
			updateFontChangeProgressBar();
		 }
		
		// The timeout is armed only when a bar is showing; if it fires first, the bar is
		// cancelled.
		if (sFontChangeProgressBar != null)
		 {
			sFontChangeTimer = new Timer(MAX_FONT_CHANGE_TIME, false, new FontChangeTimerListener());
			sFontChangeTimer.start();
		 }
	 }

	/**
	 * The weak list calls accept with each live window, so windows that were garbage collected are
	 * not notified.
	 */
	static final class FontChangedListeners extends SimpleWeakList
	{
		protected void accept(Object sub, Object element)
		 {
			Window w = (Window) sub;
			
			// Each window is stored at the current total before the total grows, so windows fill
			// slots 1 and upward.
			if (sFontChangedPendingWindows != null)
				sFontChangedPendingWindows[sFontChangeProgressMax] = w;
			sFontChangeProgressMax++;
			
			// font change notification carrying the previous font size
			Event e = new Event(w, -35067,
																				FontManager.getPreviousFontSize());

			// Windows of the app that owns the bar get low-priority events and all other windows
			// get high-priority ones.
			if (w.getApplication() == sFontChangeProgressBarApp)
				w.sendLowPriorityEvent(e);
			else
				w.sendHighPriorityEvent(e);
		 }
	 }

//-----------------------------------------------------------------------------

	public static void setFontChangeProgressBar(ProgressBar bar)
	 {
		// A non-null bar is scaled to 0 to 100 so that the values set are percentages; its
		// window's app is recorded for the priority split.
		sFontChangeProgressBar = bar;
		if (sFontChangeProgressBar != null)
		 {
			sFontChangeProgressBar.setMaxValue(100);
			sFontChangeProgressBarApp = bar.getWindow().getApplication();
		 }
		else
			sFontChangeProgressBarApp = null;
	 }
	
	private static void updateFontChangeProgressBar()
	 {
		if (sFontChangeProgressBar != null)
		 {
			// Example: progress 2 of total 4 gives 200 / 4 = 50 percent.
			int value = sFontChangeProgress * 100;
			
			if (sFontChangedEventsSent)
				value /= sFontChangeProgressMax;
			else
				value /= sFontChangedListeners.size();
			
			sFontChangeProgressBar.setValue(value);
			
			sFontChangeProgressBar.getWindow().invalidate();
			
			// The bar hides at completion only after all events are sent, since until then the
			// total is not final.
			if (sFontChangedEventsSent)
				if (sFontChangeProgress >= sFontChangeProgressMax)
					hideFontChangeProgressBar();
		 }
	 }

	private static void cancelFontChangeProgressBar()
	 {
		// Holds the same lock as the acknowledgement counter, so a late acknowledgement can't race
		// the hide.
		synchronized (Window.class)
		 {
			if (sFontChangeProgressBar != null)
			 {
				log.warning("Canceling font change progress bar, finished " + sFontChangeProgress + " out of " + sFontChangeProgressMax + " windows.");
				
				// Logs each window recorded in the pending array, with its app's bundle name or
				// "unknown", then hides the bar.
				for (int i=0; i<sFontChangeProgressMax; i++)
				 {
					Window w = sFontChangedPendingWindows[i];
					if (w != null)
					 {
						String bundleTitle = "unknown";

						Application app = w.getApplication();
						if (app != null)
						 {
							Bundle bundle = app.getBundle();
							if (bundle != null)
								bundleTitle = bundle.getName();
						 }

						log.warning("Didn't finish updating font size for window: " + w + " (app = " + bundleTitle + ")");
					 }
				 }
				
				hideFontChangeProgressBar();
			 }
		 }
	 }
	/**
	 * The bar must be non-null. All shared progress state is cleared and the timeout is stopped so
	 * that it can't cancel later.
	 */
	private static void hideFontChangeProgressBar()
	 {
		sFontChangeProgressBar.getWindow().hide();
		sFontChangeProgressBar = null;
		sFontChangeProgressBarApp = null;
		sFontChangedPendingWindows = null;
		
		if (sFontChangeTimer != null)
		 {
			sFontChangeTimer.stop();
			sFontChangeTimer = null;
		 }
	 }

//-----------------------------------------------------------------------------

	static final class FontChangeTimerListener extends Listener
	{
		/**
		 * Timer events lead to cancelFontChangeProgressBar; all others go to the base Listener.
		 */
		public boolean receiveEvent(Event e)
		 {
			if (e.type == -26) // timer fired
			 {
				Window.cancelFontChangeProgressBar();
				return true;
			 }
			else
				return super.receiveEvent(e);
		 }
	 }
}
