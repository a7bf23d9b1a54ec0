/*
 * Keeps every application and window in one circular, doubly linked z-order list of Shadow
 * records, and drives painting from that list. A sentinel shadow anchors the list: walking below
 * from it goes front to back. Each application's run has its window-less application shadow at the
 * back, with its shown windows in front of it. show, hide, attach and detach relink shadows, move
 * the title bar's shadow behind the frontmost titled window, and compare the active windows before
 * and after each change to send activation events. invalidate grows per-shadow dirty rectangles,
 * and paintNext hands out one paint turn at a time, which startPaint and endPaint consume; a timer
 * preempts slow painters and can mark them unresponsive. boot must run first, because the methods
 * that lock on mWindowList need the sentinel to exist.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.system.SystemTimer;
import danger.util.DEBUG;

/** The central manager for all Windows.
  */
public final class WindowManager
{
    public static final boolean NEW = false;
    /**
     * Set by pauseUI and cleared by resumeUI under sPauseLock; while it is set, startPaint returns
     * null and invalidate does not preempt a slow painter.
     */
    private static boolean sPaused;

    /** Attach a {@link danger.ui.Window} to the manager, giving it a
      * {@link Shadow} owned by the current {@link danger.app.Application}
      * (or the system application if there is none).
      *
      * @param      window     a {@link Window} to add to the managers list
      * @param      isSystem   true if the window is part of the system application, false otherwise
      */
    static void attach(
            Window window,
            boolean isSystem)
    {
        // The active window and active screen window are captured before any change, so
        // checkNewActiveWindow can compare them afterwards and send events only when they differ.
        synchronized(mWindowList)
        {
            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();

            // The prototype pen is created once, on the first attach, at offset 0,0; startPaint
            // copies it into pens that callers reuse.
            if(sProtoPen == null)
                sProtoPen = Screen.sRoot.createPen(0, 0);

            // A window that already has a shadow keeps its owner; only the first attach builds
            // one, and the shadow is not linked into the list until show.
            if(window.mShadow == null)
            {
                Application a = Application.getCurrentApp();
                // With no current application, the window goes to the application that
                // installSystemApp recorded in SYSAPP.
                if(a == null)
                {
                    a = SYSAPP;
                }
                Shadow s = new Shadow();
                int flags = a.getShadow().flags;
                // detach sets UNLOADING on the application's shadow, so a window created while its
                // owner is being removed is refused with a UIException.
                if((flags & Shadow.UNLOADING) != 0)
                {
                    throw new UIException("APP IS UNLOADING");
                }
                s.app = a;
                s.handler = a;
                s.window = window;
                window.mShadow = s;
                // 1000,1000 to 0,0 is the empty dirty rectangle: invalidate only grows it, so the
                // first real rectangle replaces it whole. For example, invalidating 10,20 to 50,60
                // leaves exactly 10,20 to 50,60. startPaint resets it to these same values.
                s.dLeft = 1000;
                s.dTop = 1000;
                s.dBottom = 0;
                s.dRight = 0;
                // A shadow linked to itself counts as off the list; hide and invalidate test
                // s.above == s for this.
                s.above = s;
                s.below = s;
                if(isSystem)
                {
                    System.err.println("SYSTEM WINDOW: " + window);
                    // Ownership is reassigned after the shadow was built for the current
                    // application, so a system window still passes the UNLOADING check of that
                    // application.
                    makeSystem(window);
                }
            }
            checkNewActiveWindow(aw, asw);
        }
    }

    /** Make the given window belong to the system application.
      */
    static void makeSystem(Window window)
    {
        synchronized(mWindowList)
        {
            // mSystemList.app is the owner of the shadow that installSystemApp placed at the front
            // of the list.
            window.mShadow.app = mSystemList.app;
        }
    }

    /** Attach an Application to the Manager, linking its shadow into
      * the window list if it is not linked yet.
      */
    public static void attach(Application a)
    {
        if(a == null)
        {
            return;
        }
        synchronized(mWindowList)
        {
            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();
            Shadow s = a.getShadow();
            // A null app field marks a shadow that was never attached, so repeated calls do not
            // link it twice.
            if(s.app == null)
            {
                s.app = a;
                s.handler = a;
                // The application shadow is spliced in just before the sentinel at the back end,
                // behind every other shadow; show(Application) later moves its run forward.
                s.above = mWindowList.above;
                s.below = mWindowList;
                mWindowList.above.below = s;
                mWindowList.above =  s;
            }
            checkNewActiveWindow(aw, asw);
        }
    }

    /**
     * Painting halts at the next startPaint, which returns null while paused, and the paint timer
     * stops preempting; mPainting stays set, so no other window gets a turn meanwhile.
     */
    public static void pauseUI()
    {
        synchronized(sPauseLock)
        {
            System.err.println("pausing UI...");
            sPaused = true;
        }
    }

    /**
     * Only clears the flag; the waiting painter keeps its turn until the next invalidate after the
     * paint timer expires preempts it.
     */
    public static void resumeUI()
    {
        synchronized(sPauseLock)
        {
            System.err.println("...resuming UI");
            sPaused = false;
        }
    }

    /**
     * Grows the dirty rectangle of window and of each window shadow in front of it, up to the next
     * window-less shadow, then starts painting or supervises the current painter. Coordinates are
     * the global ones that startPaint later passes to setClipGlobal.
     */
    static void invalidate(Window window, int left, int top, int right, int bottom)
    {
        synchronized(mWindowList)
        {
            try
            {
                // Damage to an unresponsive window is dropped, so paintNext does not pick it.
                if(windowIsUnresponsive(window))
                    return;

                Shadow s = window.mShadow;
                Shadow os = s;

                // An unlinked window, whether hidden or never shown, has nothing on screen to
                // repaint.
                if(s.above == s) return;

                // The walk goes toward the front because windows in front can overlap the damaged
                // area. It ends at the first window-less shadow, which is the next application's
                // shadow or the sentinel; the SPECIAL system shadow is stepped over instead.
                while(s.window != null)
                {
                    // Damage reaching the current painter from a window behind it cancels that
                    // paint, so paintNext can restart from the rearmost dirty shadow and draw the
                    // back window first.
                    if((s == mPainting) && (s != os))
                        mCancelPaint = true;

                    if(left < s.dLeft)
                        s.dLeft = left;
                    if(right > s.dRight)
                        s.dRight = right;
                    if(top < s.dTop)
                        s.dTop = top;
                    if(bottom > s.dBottom)
                        s.dBottom = bottom;
                    s.flags |= Shadow.DIRTY;
                    s = s.above;

                    // Step over a special shadow and any unresponsive windows.
                    if((s.flags & Shadow.SPECIAL) != 0)
                        s = s.above;
                    while(s.window != null && windowIsUnresponsive(s.window))
                    {
                        s = s.above;
                    }
                }
            }
            catch (NullPointerException e)
            {
                // A null met during the walk ends it with a log line; the paint scheduling below
                // still runs.
                System.err.println("@@@ Invalidate Puked: " + e);
                e.printStackTrace();
            }

            if(mPainting == null)
            {
                // If we're not painting and we receive an invalidate,
                // lets get the ball rolling...
                paintNext(null);
            }
            else
            {
                // A painter that has not finished within PAINT_TIMEOUT of getting its turn is
                // preempted by the next invalidate. Each preemption adds one to its
                // mBusyPaintCount, and endPaint resets that count.
                if(mPaintTimer.hasExpired() && !sPaused)
                {
                    String s;
                    mPainting.window.mBusyPaintCount++;
                    if(mPainting == mTitle)
                    {
                        s = "TitleBar";
                    }
                    else
                    {
                        s = debugGetLabel(mPainting.window);
                    }
                    System.err.println("### Paint Preempting " +
                            s + " " + mPainting.window.mBusyPaintCount + " ###");
                    if(mPainting != mTitle)
                    {
                        // The next screen window other than the title bar to call startPaint sets
                        // this window's cached pen clip to 0,0,0,0.
                        sPreemptedWindow = mPainting.window;
                    }
                    Application a = window.mShadow.app;
                    String appName = "Phone";
                    if(a != null)
                    {
                        appName = a.getBundle().getDisplayName();
                    }
                    // On the preemption that brings the count to 8 (from 7), the owner or the
                    // title bar is marked unresponsive and its pending -32 events are cancelled.
                    // mPainting is then cleared, and paintNext(null) restarts painting from the
                    // base.
                    if(mPainting.window.mBusyPaintCount >= MAX_NUM_BUSY_PAINTS)
                    {
                        if(mPainting == mTitle)
                        {
                            System.err.println("### 'Title Bar' is now unresponsive. ###");
                            mTitle.handler.cancelEvents(-32, 0);
                            markTitleBarUnresponsive(true);
                        }
                        else
                        {
                            System.err.println("### '" +
                                    debugGetLabel(mPainting.app) +
                                    "' is now unresponsive. ###");
                            mPainting.app.cancelEvents(-32, 0);
                            markAppUnresponsive(mPainting.app, true);
                        }
                        mCancelPaint = true;
                        mPainting = null;
                        paintNext(null);
                    }
                    else
                    {
                        // Passing the current painter satisfies paintNext's guard, so the turn
                        // moves to the rearmost dirty shadow; that can be the same window again if
                        // it is still dirty.
                        paintNext(mPainting);
                    }
                }
            }
        }
    }

    /**
     * Damages a screen area by invalidating the frontmost full-screen window; the forward walk in
     * invalidate then covers the windows in front of it. With no full-screen shadow, nothing
     * happens.
     */
    public static void invalidate(int left, int top, int right, int bottom)
    {
        synchronized(mWindowList)
        {
            Shadow s;
            s = mWindowList.below;
            while((s.flags & Shadow.FULLSCREEN) == 0)
            {
                if (s == mWindowList)
                    return;
                s = s.below;
            }

            invalidate(s.window, left, top, right, bottom);
        }
    }

    /** Remove an {@link danger.app.Application} from the Manager.  All open
      * windows attached to the Application will be hidden, and thus dispatching
      * of events would be ignored for that Application
      */
    public static void detach(Application a)
    {
        if(a == null)
        {
            return;
        }
        synchronized(mWindowList)
        {
            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();
            Shadow s = a.getShadow();

            // Setting UNLOADING first makes attach refuse new windows for this application while
            // its windows are being hidden.
            s.flags |= Shadow.UNLOADING;
            boolean finished = false;
            // hide relinks the list, so after each hidden window the scan restarts from the back.
            // It ends once a full pass finds no window of a, not counting the title bar, which a
            // may own and which is never hidden here.
            do
            {
                finished = true;
                s = mWindowList.above;
                while(s != mWindowList)
                {
                    if(s.app == a && s.window != null && s != mTitle)
                    {
                        WindowManager.hide(s.window);
                        finished = false;
                        break;
                    }
                    s = s.above;
                }
            }
            while(!finished);

            // The application shadow is unlinked last; its own above and below are left pointing
            // at its old neighbours.
            s = a.getShadow();
            s.above.below = s.below;
            s.below.above = s.above;
            if(mActiveApp == a)
            {
                mActiveApp = null;
            }
            // The title bar may stay linked where it is, but it no longer names this application
            // as its owner.
            if(mTitle.app == a)
            {
                mTitle.app = null;
            }
            checkNewActiveWindow(aw, asw);
        }
    }

    /** Hide a {@link danger.ui.Window}.  This window will no longer be visible
      * on the screen.
      *
      * @param      window  the {@link Window} to hide
      */
    static void hide(Window window)
    {
        Shadow s = window.mShadow;

        // The owner's application shadow marks the back end of its run, for the title search
        // below.
        Shadow ls = window.mShadow.app.getShadow();
        synchronized(mWindowList)
        {
            // An already unlinked window has nothing to hide, and no activation can change.
            if(s.above == s)
            {
                return;
            }

            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();

            s.below.above = s.above;
            s.above.below = s.below;
            s.above = s;
            s.below = s;

            // t walks from the sentinel toward the back and stops at the first TITLED shadow, or
            // at the shadow just in front of the owner's application shadow; shuffleTitle then
            // decides whether the title bar moves behind it.
            Shadow t = mWindowList;
            while(t.below != ls)
            {
                if((t.flags & Shadow.TITLED) != 0)
                    break;
                t = t.below;
            }
            shuffleTitle(s.app, t);
            // Hiding the system application's titled window while it owns the title bar makes the
            // title bar look for another titled system window, else the active application's.
            if(mTitle.app == mSystemList.app)
            {
                if(s.app == mSystemList.app)
                {
                    if((s.flags & Shadow.TITLED) != 0)
                    {
                        detachTitleFromSysApp();
                    }
                }
            }
            // Only repaint if the window belongs to the active
            // application or to the system application.
            if((s.app == mActiveApp) ||
                    (s.app == mSystemList.app))
            {
                // The former frame is damaged through the screen-level invalidate, because the
                // window's own shadow is now unlinked and would be skipped.
                invalidate(window.mLeft,
                        window.mTop,
                        window.mLeft + window.mWidth,
                        window.mTop + window.mHeight);
            }
            checkNewActiveWindow(aw, asw);
        }
    }

    /** Show a {@link danger.ui.Window}.  This window will now be displayed
      * on the Screen.  Should the Window not have a {@link Shadow} attached
      * to it, this method first attaches the Window, before putting it on
      * the screen.
      *
      * @param      window  the {@link Window} to show
      * @see        #attach(Window, boolean)
      * @see        #hide(Window)
      */
    static void show(Window window)
    {
        if(window.mShadow == null)
        {
            attach(window, false);
        }
        Shadow s = window.mShadow;
        Application a = s.app;
        Shadow ls = a.getShadow();

        synchronized(mWindowList)
        {
            // Get the current windows that have pointers to them
            // to decide if a currently active window has gone away
            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();

            // ls ends on the first shadow in front of the application's run, either another
            // application's shadow or the sentinel. The window is inserted right behind it, as the
            // frontmost window of its run.
            while(ls.app == a)
            {
                ls = ls.above;
            }

            // A window that is already frontmost in its run is neither moved nor repainted, but
            // activation is still checked.
            if(s != ls.below)
            {
                // A linked shadow is cut out first, so showing a visible window moves it to the
                // front of its run instead of linking it twice.
                if(s.above != s)
                {
                    s.below.above = s.above;
                    s.above.below = s.below;
                }

                s.above = ls;
                s.below = ls.below;
                ls.below.above = s;
                ls.below = s;

                shuffleTitle(a, s);

                // Damage starts at the window itself. Because it is now frontmost in its run, the
                // walk stops at ls, unless ls is the SPECIAL system shadow, which it steps over
                // into the system windows.
                invalidate(window,
                        window.mLeft,
                        window.mTop,
                        window.mLeft + window.mWidth,
                        window.mTop + window.mHeight);
            }

            // OK, we could have discovered a new window.  If we
            // lost a pointer to an active window, then the new window
            // is active and we can start dispatching events to it.

            checkNewActiveWindow(aw, asw);
        }
    }

    static void setSize(Window window, int width, int height)
    {
        synchronized(mWindowList)
        {
            int oWidth = window.mWidth;
            int oHeight = window.mHeight;

            // A hidden window only records its new size and gets the callback; nothing on screen
            // changes.
            if(!window.isVisible())
            {
                window.mWidth = width;
                window.mHeight = height;
                window.onSizeChanged(oWidth, oHeight);
            }
            else
            {
                // The old frame is taken before the change, so the union of the old and new frames
                // covers both the uncovered area and the newly covered one.
                Rect f1 = window.getFrame();
                window.mWidth = width;
                window.mHeight = height;
                window.onSizeChanged(oWidth, oHeight);

                Application a = window.mShadow.app;
                // Only windows of the active application or the system application cause a
                // repaint.
                if(a == mActiveApp || a == mSystemList.app)
                {
                    Rect f2 = window.getFrame();
                    f1.union(f2);
                    // Rects come from RectCache and are handed back once used; f1 is released
                    // whether or not a repaint happened.
                    RectCache.release(f2);
                    invalidate(f1.left, f1.top, f1.right, f1.bottom);
                }
                RectCache.release(f1);
            }
        }
    }

    static void setPosition(Window window, int x, int y)
    {
        synchronized(mWindowList)
        {
            // Unlike setSize, the frame is captured and onPositionChanged is called whether or not
            // the window is visible.
            Rect f1 = window.getFrame();
            int ox = window.mLeft;
            int oy = window.mTop;
            window.mLeft = x;
            window.mTop = y;
            window.onPositionChanged(ox, oy);
            Application a = window.mShadow.app;
            if(a == mActiveApp || a == mSystemList.app)
            {
                Rect f2 = window.getFrame();
                f1.union(f2);
                RectCache.release(f2);
                invalidate(f1.left, f1.top, f1.right, f1.bottom);
            }
            RectCache.release(f1);
        }
    }

    /**
     * This finds the frontmost other titled shadow of the system application, else of the active
     * application, to carry the title bar under that shadow's application. If there is none, the
     * title bar is fully unlinked and loses its application.
     */
    private static void detachTitleFromSysApp()
    {
        synchronized(mWindowList)
        {
            boolean found = false;
            Shadow s = mWindowList.below;
            while(s != mWindowList)
            {
                if((s.flags & Shadow.TITLED) != 0 && s != mTitle
                        && (s.app == mSystemList.app || s.app == mActiveApp))
                {
                    found = true;
                    break;
                }
                s = s.below;
            }

            if(!found)
            {
                DEBUG.p("### WM.DetachTitleFromSysApp() - shadow for top app not found!");
                mTitle.app = null;
                mTitle.above.below = mTitle.below;
                mTitle.below.above = mTitle.above;
                // Nulling the links, rather than linking the shadow to itself, means a later
                // doShuffleTitle sets mTitle.app and then stops in its NullPointerException
                // handler without relinking.
                mTitle.below = null;
                mTitle.above = null;
            }
            else
            {
                doShuffleTitle(s.app, s);
            }
        }
    }

    /**
     * Moves the title bar behind s on behalf of a, but only for the active or system application,
     * and only when s is TITLED. For any application other than the system one, it also requires
     * that the system run holds no titled shadow besides the title bar.
     */
    private static void shuffleTitle(Application a, Shadow s)
    {
        if(mActiveApp != a && mSystemList.app != a)
            return;

        if(a != mSystemList.app)
        {
            // An exception thrown while walking the system run is swallowed, and the title then
            // moves as if no titled system window had been found.
            try
            {
                Shadow t = mSystemList;
                boolean found = false;
                while(t.app == mSystemList.app)
                {
                    if((t.flags & Shadow.TITLED) != 0)
                    {
                        if(t == mTitle)
                            t = t.above;
                        else
                        {
                            found = true;
                            break;
                        }
                    }
                    else
                    {
                        t = t.above;
                    }
                }
                // A titled system window keeps the title bar, so an application window cannot take
                // it over.
                if(found)
                    return;
            }
            catch (Exception e)
            {
            }
        }

        if((s.flags & Shadow.TITLED) == 0)
            return;

        doShuffleTitle(a, s);
    }

    /**
     * Unlinks the title bar's shadow and relinks it directly behind s, between s and whatever was
     * behind s. It then copies the title, icon and subtitle of s's window into the TitleBar and
     * damages the title window.
     */
    private static void doShuffleTitle(Application a, Shadow s)
    {
        try
        {
            // The owner is set before relinking, so it changes even when a null link ends the
            // relink early.
            mTitle.app = a;
            mTitle.above.below = mTitle.below;
            mTitle.below.above = mTitle.above;
            mTitle.below = s.below;
            mTitle.above = s;
            s.below.above = mTitle;
            s.below = mTitle;
        }
        catch (NullPointerException npe)
        {
            return;
        }

        try
        {
            // A window that is not a ScreenWindow fails the cast, and the exception is swallowed:
            // the TitleBar keeps its old text, while the title shadow still moves and is
            // repainted.
            ScreenWindow sw = (ScreenWindow)s.window;
            TitleBar.getInstance().setTitle(sw.getmTitle(), sw.getTitleFont());
            TitleBar.getInstance().setIcon(sw.getIcon());
            TitleBar.getInstance().setSubTitle(sw.getmSubTitle(), sw.getSubTitleFont());
        }
        catch (Exception cce)
        {
        }

        Window w = mTitle.window;
        invalidate(w, w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
    }

    /**
     * Gives a pen clipped to the window's accumulated damage to the window whose turn it is. It
     * returns null when the turn belongs to another shadow, when painting is paused or cancelled,
     * or when the clip is empty.
     */
    static Pen startPaint(Window window, Pen pen)
    {
        if(window instanceof ScreenWindow)
        {
            if(window.mShadow != mTitle)
            {
                // After a preemption, the first screen window other than the title bar to paint
                // sets the preempted window's cached pen clip to 0,0,0,0, unless it is that same
                // window; either way, the record is then cleared.
                if(sPreemptedWindow != null)
                {
                    if(sPreemptedWindow != window)
                    {
                        Pen pp = sPreemptedWindow.mCachedPen;
                        if(pp != null)
                        {
                            pp.setClipGlobal(0, 0, 0, 0);
                        }
                    }
                }
                sPreemptedWindow = null;
            }
        }
        Shadow s = window.mShadow;

        // Blocks while the O2OThread has an off2On pass pending, so new drawing waits for that
        // pass to finish.
        sO2OThread.waitForO2O();
        synchronized(sPauseLock)
        {
            if(sPaused)
            {
                System.err.println("UI is paused");
                return null;
            }
        }

        synchronized(mWindowList)
        {
            // Only the shadow chosen by paintNext may paint; late or unrequested calls get null.
            if(s != mPainting)
            {
                return null;
            }

            Pen p;

            // After a cancel, the turn is passed straight on, so paintNext restarts from the
            // rearmost dirty shadow.
            if(mCancelPaint)
            {
                paintNext(window.mShadow);
                return null;
            }

            // A caller's pen is reset from the prototype and moved to the window's origin instead
            // of creating a new pen.
            if(pen == null)
            {
                p = Screen.sRoot.createPen(window.mLeft, window.mTop);
            }
            else
            {
                p = pen;
                p.copy(sProtoPen);
                p.offset(window.mLeft, window.mTop);
            }

            int iLeft = s.dLeft;
            int iTop = s.dTop;
            int iRight = s.dRight;
            int iBottom = s.dBottom;

            // The pen is clipped to the accumulated damage first and then to the window frame.
            p.setClipGlobal(iLeft, iTop, iRight, iBottom);
            p.setClipGlobal(window.mLeft, window.mTop,
                    window.mLeft + window.mWidth,
                    window.mTop + window.mHeight);

            // The damage is consumed before drawing starts, so any invalidate that arrives while
            // the window draws marks it dirty again for a later turn.
            s.dLeft = 1000;
            s.dTop = 1000;
            s.dRight = 0;
            s.dBottom = 0;

            s.flags &= ~Shadow.DIRTY;
            // If the resulting clip is empty, the turn passes on and the caller gets null.
            if(p.isClipEmpty())
            {
                paintNext(window.mShadow);
                return null;
            }
            return p;
        }
    }

    /**
     * Finishing the current turn passes it on. The busy count is reset even for a window whose
     * turn was already taken away.
     */
    static void endPaint(Window window)
    {
        synchronized(mWindowList)
        {
            Shadow s = window.mShadow;
            if(s == mPainting)
            {
                paintNext(window.mShadow);
            }
            window.mBusyPaintCount = 0;
        }
    }

    /**
     * Makes a the active application and moves its whole run, from application shadow to frontmost
     * window, directly behind the system application's shadow, then lets the title bar follow.
     * null and the system application are ignored.
     */
    public static void show(Application a)
    {
        if(a == null)
            return;
        if(a == mSystemList.app)
            return;
        synchronized(mWindowList)
        {
            Window aw = getActiveWindow();
            Window asw = getActiveScreenWindow();
            mActiveApp = a;
            Shadow s1 = a.getShadow();
            Shadow s = s1;
            // s becomes the frontmost shadow of the run, while s1 stays its back end.
            while(s.above.app == a)
            {
                s = s.above;
            }

            // Move the application's run of shadows just below the system list.
            s.above.below = s1.below;
            s1.below.above = s.above;
            s.above = mSystemList;
            s1.below = mSystemList.below;
            mSystemList.below.above = s1;
            mSystemList.below = s;

            // Walking back from the system shadow passes through a's windows from front to back.
            // The anchor is the first TITLED one, else the shadow just in front of a's application
            // shadow.
            s = mSystemList;
            while(s.below != s1)
            {
                if((s.flags & Shadow.TITLED) != 0)
                    break;
                s = s.below;
            }
            shuffleTitle(a, s);
            checkNewActiveWindow(aw, asw);
        }
    }


    /**
     * Only sets the flag; the title bar does not move until the next show, hide or
     * show(Application) calls shuffleTitle.
     */
    static void setTitled(Window w, boolean titled)
    {
        synchronized(mWindowList)
        {
            Shadow ms = w.mShadow;
            if(titled)
            {
                ms.flags |= Shadow.TITLED;
            }
            else
            {
                ms.flags &= ~Shadow.TITLED;
            }
        }
    }

    /**
     * FULLSCREEN marks where painting is based: paintNext and the screen-level invalidate both
     * take the frontmost full-screen shadow as their starting point.
     */
    static void setFullScreen(Window w, boolean full)
    {
        synchronized(mWindowList)
        {
            Shadow mShadow = w.mShadow;
            if(full)
            {
                mShadow.flags |= Shadow.FULLSCREEN;
            }
            else
            {
                mShadow.flags &= ~Shadow.FULLSCREEN;
            }
        }
    }

    /**
     * Returns the window of the frontmost shadow that has one, skipping application shadows.
     */
    static Window getActiveWindow()
    {
        Shadow s;
        // Any failure while walking the list yields no active window.
        try
        {
            synchronized(mWindowList)
            {
                s = mWindowList.below;
                while((s.window == null) && (s != mWindowList))
                {
                    s = s.below;
                }
            }
        }
        catch (Throwable e)
        {
            return null;
        }
        return s.window;
    }

    public static boolean isWindowActive(Window w)
    {
        return w == getActiveWindow();
    }

    /**
     * Returns an empty string when no screen window is active.
     */
    public static String getActiveScreenWindowTitle()
    {
        String title = "";
        ScreenWindow s = (ScreenWindow)getActiveScreenWindow();
        if(s != null)
            title = s.getTitle();
        return title;
    }

    public static CharSequence getActiveScreenWindowTitleSequence()
    {
        CharSequence title = "";
        ScreenWindow s = (ScreenWindow)getActiveScreenWindow();
        if(s != null)
            title = s.getTitleSequence();
        return title;
    }
    public static String getActiveScreenWindowName()
    {
        return debugGetLabel(getActiveScreenWindow());
    }

    public static String getActiveWindowName()
    {
        return debugGetLabel(getActiveWindow());
    }

    public static Application getActiveScreenWindowApp()
    {
        Application a = null;
        Window aw = getActiveScreenWindow();
        if(aw != null)
        {
            a = aw.privateGetApp();
        }
        return a;
    }

    /**
     * Returns the window of the frontmost shadow whose window is a ScreenWindow, or null if there
     * is none.
     */
    static Window getActiveScreenWindow()
    {
        synchronized(mWindowList)
        {
            Shadow s = mWindowList.below;
            while (s != mWindowList)
            {
                if ((s.window != null) &&
                    (s.window instanceof ScreenWindow))
                    return s.window;
                s = s.below;
            }
        }
        return null;
    }

    public static boolean isScreenWindowActive(ScreenWindow w)
    {
        return w == getActiveScreenWindow();
    }

    /**
     * Any exception, including the NullPointerException raised when no screen window is active,
     * yields false.
     */
    public static boolean isApplicationActive(Application a)
    {
        try
        {
            Shadow s = getActiveScreenWindow().mShadow;
            return (s.app == a);
        }
        catch (Exception e)
        {
            // no active app...
        }
        return false;
    }

    /**
     * Only the first call takes effect, and w must already have a shadow. Assigning FULLSCREEN
     * replaces all other flags, so the title shadow can serve as a paint base. Its events go to a
     * TitleListener running on its own Dispatcher thread, named Title Painter.
     */
    public static void installTitleWindow(Window w)
    {
        if(mTitle != null)
            return;
        mTitle = w.mShadow;
        mTitle.flags = Shadow.FULLSCREEN;
        mTitleDispatcher = new danger.app.Dispatcher();
        new Thread(mTitleDispatcher, "Title Painter").start();
        mTitleListener = new TitleListener(mTitleDispatcher);
        mTitle.handler = mTitleListener;
    }

    /**
     * Only the first call after boot takes effect, while mSystemList still equals the sentinel.
     * The application's shadow is unlinked from where it sits and relinked at the very front,
     * directly behind the sentinel. Its flags become SPECIAL alone, which invalidate steps over.
     */
    public static void installSystemApp(Application a)
    {
        synchronized(mWindowList)
        {
            if(mSystemList == mWindowList)
            {
                mSystemList = a.getShadow();
                mSystemList.above.below = mSystemList.below;
                mSystemList.below.above = mSystemList.above;
                mSystemList.above = mWindowList;
                mSystemList.below = mWindowList.below;
                mWindowList.below.above = mSystemList;
                mWindowList.below = mSystemList;
                mSystemList.flags = Shadow.SPECIAL;
                // From here on, SYSAPP is the fallback owner that attach uses when there is no
                // current application.
                SYSAPP = a;
            }
        }
    }

    /**
     * Walks forward from a's application shadow to the frontmost shadow of its run. It returns
     * null when the run has no windows or when its front shadow is the title bar; the lock covers
     * only the walk.
     */
    public static Window getFrontWindow(Application a)
    {

        Shadow s = a.getShadow();
        synchronized(mWindowList)
        {
            while(s.above.app == a)
            {
                s = s.above;
            }
        }
        if(s.window == null)
        {
            return null;
        }
        if(s == mTitle)
        {
            return null;
        }
        else
        {
            return s.window;
        }
    }

    public static boolean sysAppWindowIsFrontWindow()
    {
        return (getFrontWindow(SYSAPP) != null);
    }

    /**
     * Like getFrontWindow, but when the frontmost window is not a ScreenWindow, it walks back
     * through the run to the frontmost one that is, returning null if there is none.
     */
    public static ScreenWindow getFrontScreenWindow(Application a)
    {

        synchronized(mWindowList)
        {
            Shadow s = a.getShadow();
            while(s.above.app == a)
            {
                s = s.above;
            }
            if(s.window == null)
            {
                return null;
            }
            if(s == mTitle)
            {
                return null;
            }
            else if(s.window instanceof ScreenWindow)
            {
                return (ScreenWindow)s.window;
            }
            else
            {
                // The walk stops before leaving the run, so at worst s ends on the application
                // shadow, whose null window fails the instanceof test.
                while((s.below.app == a) && !(s.window instanceof ScreenWindow))
                {
                    s = s.below;
                }
                if(s.window instanceof ScreenWindow)
                {
                    return (ScreenWindow)s.window;
                }
            }
            return null;
        }
    }

    /**
     * Creates the sentinel as a one-element circular list, and marks that no system application
     * exists yet by pointing mSystemList at it.
     */
    static void boot()
    {
        System.err.println("WM:Boot()");
        mWindowList = new Shadow();
        mWindowList.above = mWindowList;
        mWindowList.below = mWindowList;
        mSystemList = mWindowList;
    }

    /**
     * When the frontmost window changes, sends -70 to the previously notified window and -69 to
     * the new one; it does the same with -72 and -71 for screen windows. When no active window
     * remains, nothing is sent and the last recipient is kept, so it is still notified at the next
     * change.
     */
    private static void checkNewActiveWindow(
            Window oldActiveWindow,
            Window oldActiveScreenWindow)
    {
        Window newAw = getActiveWindow();
        Window newAsw = getActiveScreenWindow();
        if(newAw != null)
        {
            if(oldActiveWindow != newAw)
            {
                if(sLastActiveWindow != null)
                {
                    sLastActiveWindow.sendEvent(-70);
                }
                sLastActiveWindow = newAw;
                newAw.sendEvent(-69);
            }
        }
        if(newAsw != null)
        {
            if(oldActiveScreenWindow != newAsw)
            {
                if(sLastActiveScreenWindow != null)
                {
                    sLastActiveScreenWindow.sendEvent(-72);
                }
                sLastActiveScreenWindow = newAsw;
                newAsw.sendEvent(-71);
            }
        }
    }

    /**
     * A positive pad right-aligns and a negative pad left-aligns. For example, ("Foo", 10) prints
     * seven spaces then Foo, and ("APP", -20) prints APP then seventeen spaces; a string at least
     * as long as the pad prints unchanged.
     */
    private static void debugPrint(String s, int pad)
    {
        int l = s.length();
        if(l >= Math.abs(pad))
        {
            System.err.print(s);
        }
        else if(pad < 0)
        {
            pad = - pad;
            System.err.print(s);
            for(int i = 0; i < (pad - l); i++)
            {
                System.err.print(" ");
            }
        }
        else
        {
            for(int i = 0; i < (pad - l); i++)
            {
                System.err.print(" ");
            }
            System.err.print(s);
        }
    }

    /**
     * Scans from the end, counting '.' and '/' characters, and keeps the text after the separator
     * where count reaches zero. For example, "danger.ui.Window" gives "Window" with count 1 and
     * "ui.Window" with count 2. With no separator, or a count of zero or less, the string comes
     * back unchanged.
     */
    private static String debugStripBeforePeriod(String s, int count)
    {
        int index = -1;
        for(int i = s.length()-1; (i >= 0) && (index == -1); i--)
        {
            if(s.charAt(i) == '.' || ( s.charAt(i) == '/'))
            {
                count--;
                if(count == 0)
                {
                    index = i;
                }
            }
        }
        if(index != -1)
        {
            s = s.substring(index+1);
        }
        return s;
    }

    /**
     * Labels an application by the last segment of its bundle's class name.
     */
    private static String debugGetLabel(Application a)
    {
        if(a == null)
        {
            return "null app";
        }
        return debugStripBeforePeriod(a.getBundle().getClassName(), 1);
    }

    private static String debugGetLabel(Window w)
    {
        if(w == null)
        {
            return "null window";
        }
        return debugStripBeforePeriod(w.getClass().getName(), 1);
    }

    /**
     * Prints one row per shadow from front to back, with its owner, its window class or APP, and
     * flag words. quiet limits the rows to the system application and the active screen window's
     * application.
     */
    public static void dumpWindowInfo(boolean quiet)
    {
        synchronized(mWindowList)
        {
            Shadow s = mWindowList.below;
            System.err.println("*** window manager debug ***");

            Window aw = getActiveWindow();
            Application asa = getActiveScreenWindow().privateGetApp();
            boolean print;
            boolean detailed = false;

            while(s != mWindowList)
            {
                print = true;
                if(quiet)
                {
                    if(s.app == mSystemList.app)
                    {
                        print = true;
                    }
                    else
                    {
                        print = s.app == asa;
                    }
                }
                if(print)
                {
                    debugPrint(debugGetLabel(s.app), 10);
                    debugPrint(": ", 0);
                    if(s.window == null)
                    {
                        debugPrint("APP", -20);
                    }
                    else
                    {
                        debugPrint(debugGetLabel(s.window), -20);
                    }
                    if(s == mTitle)
                    {
                        debugPrint("TITLEBAR", -10);
                    }
                    if((s.flags & Shadow.TITLED) != 0)
                    {
                        debugPrint("TITLED", -10);
                    }
                    if((s.flags & Shadow.FULLSCREEN) != 0)
                    {
                        debugPrint("FULL", -10);
                    }
                    if((s.flags & Shadow.VISIBLE) != 0)
                    {
                        debugPrint("VISIBLE", -10);
                    }
                    if((s.flags & Shadow.FLOATING) != 0)
                    {
                        debugPrint("FLOAT", -10);
                    }
                    if((s.flags & Shadow.DIRTY) != 0)
                    {
                        debugPrint("DIRTY", -10);
                    }
                    if((s.flags & Shadow.SPECIAL) != 0)
                    {
                        debugPrint("SPECIAL", -10);
                    }
                    if(s.app == mSystemList.app)
                    {
                        debugPrint("SYSTEM", -10);
                    }
                    if(s.window != null)
                    {
                        if(s.window == aw)
                        {
                            debugPrint("ACTIVE", -10);
                        }
                        if(windowIsUnresponsive(s.window))
                        {
                            debugPrint("WEDGED", -10);
                        }
                        if(s.window.mBusyPaintCount > 0)
                        {
                            debugPrint("BUSY:" +
                                    s.window.mBusyPaintCount, -10);
                        }
                        if(detailed)
                        {
                            String s1 = "(" + s.dLeft + "," +
                                    s.dTop + ") -> (" +
                                    s.dRight + "," +
                                    s.dBottom + ")";
                            debugPrint(s1, -10);
                        }
                    }
                    else
                    {
                        // Application shadows report WEDGED from their own UNRESPONSIVE flag,
                        // which markAppUnresponsive sets.
                        if((s.flags & Shadow.UNRESPONSIVE) != 0)
                        {
                            debugPrint("WEDGED", -10);
                        }
                        if(s.app == asa)
                        {
                            debugPrint("ACTIVE", -10);
                        }
                    }
                    if(s.window != null)
                    {
                        if(s.window.mCachedPen != null)
                        {
                            // PS shows the cached pen's maxStack value.
                            debugPrint("PS:" +
                                    s.window.mCachedPen.maxStack(),
                                    -10);
                        }
                    }
                    debugPrint("\n", 0);
                }
                s = s.below;
            }
            if(mPainting != null)
                System.err.println("*** painting: " + mPainting.window + " ***");
            else
                System.err.println("*** painting: NONE ***");
            System.err.println("\n");
        }
    }

    /**
     * Passes the single paint turn on. The guard makes the call take effect only for the current
     * holder, or for null while idle, so a stale startPaint or endPaint cannot start a second
     * painter.
     */
    private static void paintNext(Shadow last)
    {
        if(mPainting != last)
            return;

        mPainting = null;
        mCancelPaint = false;

        Shadow s = mWindowList.below;

        // Painting is based at the frontmost full-screen shadow; without one, no turn is given.
        while((s.flags & Shadow.FULLSCREEN) == 0)
        {
            s = s.below;
            if(s == mWindowList)
                return;
        }

        // From the topmost full-screen shadow, look upward for a dirty one.
        while(s != mWindowList && (s.flags & Shadow.DIRTY) == 0)
        {
            s = s.above;
        }

        // Walking forward from the base means the rearmost dirty shadow gets the turn first. Its
        // window receives event -32, and the timer starts so that invalidate can later preempt it.
        if(s != mWindowList)
        {
            mPainting = s;
            s.window.sendEvent(-32);
            mPaintTimer.setTimeout(PAINT_TIMEOUT);
        }
        else if(last != null)
        {
            // When a finishing painter leaves nothing dirty, the O2OThread is asked to run off2On;
            // an idle call with null that finds nothing dirty does not ask.
            sO2OThread.doit();
        }
    }


    /**
     * Marks or clears application a as unresponsive across the whole list, skipping the title
     * bar's shadow.
     */
    private static void markAppUnresponsive(
            Application a,
            boolean unresp)
    {
        synchronized(mWindowList)
        {
            // The system application is never marked, which matches windowIsUnresponsive reporting
            // its windows as responsive.
            if(a == mSystemList.app)
            {
                System.err.println("### Cannot screw with SysApp's unresponsive state.");
                return;
            }
            // Look at every window, if it's owned by the app
            Shadow s = mWindowList.below;
            while(s != mWindowList)
            {
                if(s == mTitle)
                {
                    s = s.below;
                    continue;
                }

                if(s.window != null)
                {
                    if(s.app == a)
                    {
                        // Clearing DIRTY keeps paintNext from handing turns to the stalled
                        // application's windows.
                        if(unresp)
                        {
                            s.flags &= ~Shadow.DIRTY;
                        }
                        else
                        {
                            // Reset the busy paint count.
                            s.window.mBusyPaintCount = 0;
                        }
                    }
                    // Recovery marks every window shadow dirty, whichever application owns it, so
                    // the whole stack repaints.
                    if(!unresp)
                    {
                        s.flags |= Shadow.DIRTY;
                    }
                }
                else
                {
                    // Application shadows carry the UNRESPONSIVE flag themselves, which
                    // dumpWindowInfo reports.
                    if(s.app == a)
                    {
                        if(unresp)
                        {
                            s.flags |= Shadow.UNRESPONSIVE;
                        }
                        else
                        {
                            s.flags &= ~Shadow.UNRESPONSIVE;
                        }
                    }
                }
                s = s.below;
            }
            // On marking, -34071 is sent to the application; on recovery, the screen and the
            // active window are invalidated instead.
            if(unresp)
            {
                a.sendEvent(-34071);
            }
            else
            {
                Screen.sRoot.invalidate();
                getActiveWindow().invalidate();
            }
        }
    }

    /**
     * Handles the title bar the same way markAppUnresponsive handles an application, using
     * mTitle's own flags; recovery repaints the screen and the title window once the lock is
     * released.
     */
    private static void markTitleBarUnresponsive(boolean unresp)
    {
        synchronized(mWindowList)
        {
            if(unresp)
            {
                mTitle.flags |= Shadow.UNRESPONSIVE;
                mTitle.flags &= ~Shadow.DIRTY;
                mTitle.handler.sendEvent(-34071);
            }
            else
            {
                mTitle.flags &= ~Shadow.UNRESPONSIVE;
                mTitle.window.mBusyPaintCount = 0;
                mTitle.flags |= Shadow.DIRTY;
            }
        }
        if(!unresp)
            invalidateEverything();
    }

    static void invalidateEverything()
    {
        Screen.sRoot.invalidate();
        mTitle.window.invalidate();
    }

    /**
     * System windows always count as responsive, the title bar answers from its shadow's
     * UNRESPONSIVE flag, and every other window is asked directly.
     */
    private static boolean windowIsUnresponsive(Window w)
    {
        synchronized(mWindowList)
        {
            if(w.mShadow.app == mSystemList.app)
                return false;
            if(w.mShadow == mTitle)
            {
                return (mTitle.flags & Shadow.UNRESPONSIVE) != 0;
            }
            else
            {
                return w.isUnresponsive();
            }
        }
    }

    /**
     * Public recovery path for an application that invalidate marked after repeated paint
     * preemptions.
     */
    public static void noLongerUnresponsive(Application a)
    {
        System.err.println("### '" +
                debugGetLabel(a) +
                "' is no longer unresponsive. ###");
        markAppUnresponsive(a, false);
    }

    public static void titleBarNoLongerUnresponsive()
    {
        System.err.println("### 'Title Bar' is no longer unresponsive. ###");
        markTitleBarUnresponsive(false);
    }

    /**
     * Becomes true after the first off2On pass and stays true.
     */
    public static boolean hasPainted()
    {
        return sO2OThread.mHasPainted;
    }

    /**
     * Returns once no off2On pass is pending.
     */
    public static void waitForPaint()
    {
        sO2OThread.waitForO2O();
    }

    public static Window getSysFrontWindow()
    {
        return SYSAPP.getFrontWindow();
    }


    private static Object sPauseLock = new Object();
    /**
     * The shadow holding the paint turn, or null when idle. paintNext sets it, and paintNext or
     * the unresponsive branch of invalidate clears it.
     */
    private static Shadow mPainting;
    /**
     * Set when damage reaches the current painter from behind; startPaint then passes the turn on,
     * and paintNext resets the flag.
     */
    private static boolean mCancelPaint;

    /**
     * Armed with PAINT_TIMEOUT each time paintNext hands out a turn; invalidate checks whether it
     * has expired.
     */
    private static SystemTimer mPaintTimer = new SystemTimer();

    private static Dispatcher mTitleDispatcher;
    private static TitleListener mTitleListener;

    /**
     * The sentinel: its below is the frontmost shadow, and its above is the rearmost one.
     */
    private static Shadow mWindowList;
    private static Shadow mSystemList; // List of windows only for the system app.
    /**
     * The title bar's shadow, moved behind the owning titled window by doShuffleTitle.
     */
    private static Shadow mTitle;
    /**
     * Set by show(Application) and cleared when that application is detached.
     */
    private static Application mActiveApp;
    /**
     * The system application, used as the owner when attach finds no current application.
     */
    static Application SYSAPP;

    /**
     * The template pen that startPaint copies into reused pens.
     */
    private static Pen sProtoPen;

    private static Window sLastActiveWindow;
    private static Window sLastActiveScreenWindow;
    /**
     * The window most recently preempted by invalidate; startPaint consumes it.
     */
    private static Window sPreemptedWindow;
    static final int PAINT_TIMEOUT = 2000;
    /**
     * The preemption count at which a painter's owner is marked unresponsive.
     */
    static final int MAX_NUM_BUSY_PAINTS = 8;

    /**
     * Created and started during class initialisation.
     */
    static final O2OThread sO2OThread = new O2OThread();

    /**
     * Runs Screen.sRoot.off2On on request: doit posts a request, run performs it under the
     * thread's own monitor and wakes all waiters, and waitForO2O blocks while a request is
     * pending.
     */
    private static class O2OThread extends Thread
    {
        /**
         * True while an off2On pass has been requested but has not yet finished.
         */
        private boolean mDoit = false;
        boolean mHasPainted = false;

        O2OThread()
        {
            mDoit = false;
            start();
        }

        public void doit()
        {
            synchronized(this)
            {
                mDoit = true;
                notify();
            }
        }

        public void waitForO2O()
        {
            while(true)
            {
                synchronized(this)
                {
                    if(!mDoit)
                        break;
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e) {}
                }
            }
        }

        public void run()
        {
            while(true)
            {
                synchronized(this)
                {
                    // off2On runs while the monitor is held, so waitForO2O callers stay blocked
                    // until it returns and notifyAll wakes them.
                    if(mDoit)
                    {
                        Screen.sRoot.off2On();
                        mHasPainted = true;
                        mDoit = false;
                        notifyAll();
                    }
                    else
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException ie)
                        {
                        }
                    }
                }
            }
        }
    }

    private static final boolean TRACECON = false;
    private static final boolean TRACEWM = false;
    private static final boolean TRACEINV = false;
    private static final boolean DEBUG_PAINTING = false;

    static int START = 0;

}
