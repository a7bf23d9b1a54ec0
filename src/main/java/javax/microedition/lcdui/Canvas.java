package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.midlet.GameAction;
import danger.midlet.GameCanvasManager;
import danger.system.KeyboardManager;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Pen;
import danger.ui.RadioStatusView;
import danger.ui.Rect;
import danger.ui.View;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
    A Canvas is an abstract class extended by the application to provide a way 
    to grab user's input. Subclasses override the keyPressed, keyRepeated and 
    keyReleased handlers. These are useful for games that require key 
    inputs.
    <br>Other than the KEY_ constants, there are also the UP, LEFT,
    DOWN, etc. game action constants in the Canvas class.
@see Canvas#Canvas()
@see Canvas#getKeyCode(int)
@see Canvas#getGameAction(int)
@see Canvas#getKeyName(int)
@see Canvas#hasRepeatEvents
@see Canvas#keyPressed(int)
@see Canvas#keyReleased(int)
@see Canvas#keyRepeated(int)
*/
public abstract class Canvas extends Displayable {
    /**
        Constant for standard UP game action.
        @see #getGameAction(int)
    */
    public static final int UP = 1;
    /**
        Constant for standard DOWN game action.
        @see #getGameAction(int)
    */
    public static final int DOWN = 6;
    /**
        Constant for standard LEFT game action.
        @see #getGameAction(int)
    */

    public static final int LEFT = 2;
    /**
        Constant for standard RIGHT game action.
        @see #getGameAction(int)
    */

    public static final int RIGHT = 5;
    /**
        Constant for standard FIRE game action.
        @see #getGameAction(int)
        */

    public static final int FIRE = 8;
    /**
        Constant for first additional game action.
        @see #getGameAction(int)
    */

    public static final int GAME_A = 9;
    /**
        Constant for second additional game action.
        @see #getGameAction(int)
    */
    public static final int GAME_B = 10;
    /**
        Constant for third additional game action.
        @see #getGameAction(int)
    */
    public static final int GAME_C = 11;
    /**
        Constant for fourth additional game action.
        @see #getGameAction(int)
    */

    public static final int GAME_D = 12;

    /** Constant for the 0 key */
    public static final int KEY_NUM0 = '0';
    /** Constant for the 1 key */
    public static final int KEY_NUM1 = '1';
    /** Constant for the 2 key */
    public static final int KEY_NUM2 = '2';
    /** Constant for the 3 key */
    public static final int KEY_NUM3 = '3';
    /** Constant for the 4 key */
    public static final int KEY_NUM4 = '4';
    /** Constant for the 5 key */
    public static final int KEY_NUM5 = '5';
    /** Constant for the 6 key */
    public static final int KEY_NUM6 = '6';
    /** Constant for the 7 key */
    public static final int KEY_NUM7 = '7';
    /** Constant for the 8 key */
    public static final int KEY_NUM8 = '8';
    /** Constant for the 9 key */
    public static final int KEY_NUM9 = '9';
    /** Constant for the Star/asterisk key */
    public static final int KEY_STAR = '*';
    /** Constant for the Pound/hash key */
    public static final int KEY_POUND = '#';
    
    /*** Trackball movements are queued and replayed by a timer ***/
    
    private static final int TRACKBALL_DELAY = 50;
    private static final int TRACKBALL_TIMER = 100;
    private static final int TRACKBALL_REPEAT = 1000;
    private static final int TRACKBALL_RELEASE = 1001;
        
    private Vector mTrackballEvents = new Vector();
    private Timer mTrackballTimer;

    private final GameAction mGameAction = GameAction.getGameAction(this);
    private final boolean mIsGameCanvas = (this instanceof GameCanvas);
    
    // both mTripleBuffer and mView are always valid
    private final Container mView;
    private Bitmap mTripleBuffer;
    private Pen mTripleBufferPen;
    private DisplayGraphics mReusableGraphics;
    
    // if non-null, painting is in progress and we should render to the pen.
    // if null, when we want to paint we should invalidate mView instead.
    private Pen mDisplayPen;
    
    // true if a repaint is pending and needs to be serviced.
    private boolean mPendingRepaint;

    // invalidation area
    private final Rect mInvalidRect = new Rect();
    private final Rect mUnionRect = new Rect();

    
    /**
        Creates a new, empty, full-screen Canvas object.     
     */
    
    protected Canvas() {
        initTripleBuffer();

        mView = new Container(0, 0, getWidth(), getHeight())
        {
            public boolean receiveEvent(Event e) {
                // -26: trackball replay timer fired
                if (e.type == Event.EVENT_TIMER) {
                    // The queue is filled only by the trackball widget handler, which enqueues at
                    // least a release for every nonzero axis before starting the timer, so the
                    // head element is expected to exist whenever this timer fires.
                    TrackballEvent t = (TrackballEvent)mTrackballEvents.elementAt(0);
                    int dir = t.getDirection();
                    int type = t.getType();
                    mTrackballEvents.removeElementAt(0);    // pop queue
                    
                    switch (type) {
                        case TRACKBALL_REPEAT:
                            if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction, dir)) {
                                keyRepeated(mGameAction.dangerToCustom(Canvas.this, dir));
                            }
                            if (mTrackballEvents.size() > 0) {
                                // The timer is re-armed only while events remain, so an entry is
                                // replayed every TRACKBALL_DELAY milliseconds and the timer goes
                                // quiet once the queue drains.
                                mTrackballTimer.resetDelay(TRACKBALL_DELAY);
                            }
                            return true;
                        case TRACKBALL_RELEASE:
                            if (!GameCanvasManager.ignoreReleased(Canvas.this, mGameAction, dir)) {
                                keyReleased(mGameAction.dangerToCustom(Canvas.this, dir));
                            }
                            if (mTrackballEvents.size() > 0) {
                                mTrackballTimer.resetDelay(TRACKBALL_DELAY);
                            }
                            return true;
                    }
                }
                
                // Events other than the replay timer, and replay entries of an unknown type, fall
                // through to the default container handling.
                return super.receiveEvent(e);
            }
            
            public boolean eventWidgetDown(int widgetCode, Event event) {
                // -32: trackball movement
                if (widgetCode != Event.DEVICE_NAVIGATION)
                    return super.eventWidgetDown(widgetCode, event);

                // Counts are signed ticks; a count of 3 on one axis yields one keyPressed now,
                // then two queued repeats and a release, replayed 50 ms apart.
                int xTrackball = event.getHorizontalCount();
                int yTrackball = event.getVerticalCount();
                
                if (xTrackball != 0) {
                    int dir;
                    if (xTrackball>0) {
                        // The first tick is consumed by the press, so the loop below queues one
                        // repeat per remaining tick.
                        dir = Event.DEVICE_ARROW_RIGHT;
                        --xTrackball;
                    } else {
                        dir = Event.DEVICE_ARROW_LEFT;
                        ++xTrackball;
                    }
                    if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, dir)) {
                        keyPressed(mGameAction.dangerToCustom(Canvas.this, dir));
                    }
                    while (xTrackball!=0) {
                        if (xTrackball > 0)
                            --xTrackball;
                        else
                            ++xTrackball;
                        mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_REPEAT, dir));
                    }
                    // Every axis with movement always ends with exactly one queued release, so the
                    // application sees a matched press/release pair per direction.
                    mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_RELEASE, dir));
                }
                
                // When both axes move, horizontal events are queued ahead of vertical ones, and
                // both presses are delivered immediately before any replay.
                if (yTrackball != 0) {
                    int dir;
                    if (yTrackball>0) {
                        dir = Event.DEVICE_ARROW_DOWN;
                        --yTrackball;
                    } else {
                        dir = Event.DEVICE_ARROW_UP;
                        ++yTrackball;
                    }
                    if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, dir)) {
                        keyPressed(mGameAction.dangerToCustom(Canvas.this, dir));
                    }
                    while (yTrackball != 0) {
                        if (yTrackball > 0)
                            --yTrackball;
                        else
                            ++yTrackball;
                        mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_REPEAT, dir));
                    }
                    mTrackballEvents.addElement(new TrackballEvent(TRACKBALL_RELEASE, dir));
                }

                // fire timer
                mTrackballTimer = new Timer(TRACKBALL_DELAY, false, this, TRACKBALL_TIMER, null);
                mTrackballTimer.start();
                return true;
            }

            public boolean eventRawKeyDown(int rawKey, Event event) {
                // try widget first, then fall back to generic GameAction.
                int key = KeyboardManager.translateKey(rawKey, 0);
                // Keyboard translation is tried first; a zero result means the raw key is not a
                // character key, and the widget/modifier table is consulted next.
                if (key == 0)
                    key = GameAction.translateWidgetOrModifier(rawKey);
                // Keys neither table recognizes go to the default handler and never reach
                // keyPressed.
                if (key == 0)
                    return super.eventRawKeyDown(rawKey, event);
               
                if (!GameCanvasManager.ignorePressed(Canvas.this, mGameAction, key)) {
                   keyPressed(mGameAction.dangerToCustom(Canvas.this, key));
                }
                
                // raw keys 107 and 108 are released right after being pressed
                if (rawKey == 108 || rawKey == 107)
                    eventRawKeyUp(rawKey, event);
                
                // we handled it, now eat it
                return true;
            }

            // Held and repeat events both map to keyRepeated, using the same two-step translation
            // as key down.
            public boolean eventRawKeyHeld(int rawKey, Event event) {
                int key = KeyboardManager.translateKey(rawKey, 0);
                if (key == 0)
                    key = GameAction.translateWidgetOrModifier(rawKey);
                if (key == 0)
                    return super.eventRawKeyHeld(rawKey, event);
                
                if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction, key)) {
            
                    keyRepeated(mGameAction.dangerToCustom(Canvas.this, key));
                }
                return true;
            }
            
            public boolean eventRawKeyRepeat(int rawKey, Event event) {
                int key = KeyboardManager.translateKey(rawKey, 0);
                if (key == 0)
                    key = GameAction.translateWidgetOrModifier(rawKey);
                if (key == 0)
                    return super.eventRawKeyRepeat(rawKey, event);
               
                if (!GameCanvasManager.ignoreRepeated(Canvas.this, mGameAction, key)) {
            
                    keyRepeated(mGameAction.dangerToCustom(Canvas.this, key));
                }
                return true;
            }
            
            public boolean eventRawKeyUp(int rawKey, Event event) {
                int key = KeyboardManager.translateKey(rawKey, 0);
                if (key == 0)
                    key = GameAction.translateWidgetOrModifier(rawKey);
                if (key == 0)
                    return super.eventRawKeyUp(rawKey, event);
               
                if (!GameCanvasManager.ignoreReleased(Canvas.this, mGameAction, key)) {
                    keyReleased(mGameAction.dangerToCustom(Canvas.this, key));
                }
                return true;
            }
              
            public void paint(Pen pen) {
                // The display lock guards the triple buffer, mDisplayPen, mInvalidRect and
                // mPendingRepaint across painting, repaint requests and serviceRepaints waiters.
                Object lock = getDisplayLock();
                Thread thread = Thread.currentThread();
                
                int prior = thread.getPriority();
                
                // paint at maximum priority
                thread.setPriority(Thread.MAX_PRIORITY);
                
                Graphics graphicsToTripleBuffer;
                synchronized (lock) {
                    // triple buffer everything
                    mTripleBufferPen.pop();
                    mTripleBufferPen.push();
                    mReusableGraphics.setPen(mTripleBufferPen);
                    // While mDisplayPen is set, repaint calls made from inside the application's
                    // paint draw or accumulate rather than invalidating the view.
                    mDisplayPen = pen;
                    
                    // reset invalidation area
                    mInvalidRect.left = mInvalidRect.top
                            = mInvalidRect.right = mInvalidRect.bottom = 0;
                    
                    graphicsToTripleBuffer = mReusableGraphics;
                }

                // outside of lock for reentrancy
                try {
                    // draw onto triple buffer
                    Canvas.this.paint(graphicsToTripleBuffer);
                    
                    // draw to final buffer
                    synchronized (lock) {
                        pen.drawBitmap(0, 0, mTripleBuffer);
                    }
                }
                finally {
                    synchronized (lock) {
                        mDisplayPen = null;

                        // Regions requested during this paint are invalidated only now, once
                        // mDisplayPen is cleared, so they trigger a later paint instead of being
                        // lost.
                        if (!mInvalidRect.isEmpty()) {
                            mView.invalidate(mInvalidRect);
                        }
                        
                        mPendingRepaint = false;
                        // Wakes a thread blocked in serviceRepaints; the finally block guarantees
                        // this even if the application's paint throws.
                        lock.notify();
                    }
                    // The thread priority raised above is always restored, also on exceptions.
                    thread.setPriority(prior);
                }

                // In full-screen mode the overlaid radio status child is drawn on top of the
                // copied buffer.
                if (getFullScreenMode()) {
                    // paint the overlaid children
                    paintChildren(pen);
                }
            }
            
            public void show() {
                // these are done when the visibility is going to change
                if (!isVisible()) {
                    // acquire the lock during the entire visibility change
                    // so that other threads waiting to see whether repainting
                    // is needed don't contend with the show.
                    synchronized (getDisplayLock()) {
                        // set the active keyboard overlay correctly.
                        if (Canvas.this.mDisplay != null && Canvas.this.mDisplay.useTwelvePad()) {
                            KeyboardManager.setActiveOverlay(KeyboardManager.OVERLAY_PHONECHOP);
                        }
                        
                        // client of our lock will notice that we need repainting
                        mPendingRepaint = true;
                    }
                    
                    // make sure the app knows we're here
                    Canvas.this.showNotify();
                }

                super.show();
            }
            
            public void hide() {
                // Visibility is sampled before super.hide so that cleanup and hideNotify run once,
                // only on a real visible-to-hidden change.
                boolean wasVisible = isVisible();
                super.hide();
                
                if (wasVisible) {
                    // remove overlay
                    KeyboardManager.setActiveOverlay(null);
                    
                    Object lock = getDisplayLock();
                    synchronized (lock) {
                        // Clearing the flag and notifying releases any serviceRepaints waiter,
                        // since a hidden canvas will not paint.
                        mPendingRepaint = false;
                        lock.notify();
                    }

                    // tell GCM that the canvas is gone
                    GameCanvasManager.canvasHidden(Canvas.this);
                    
                    Canvas.this.hideNotify();
                }
            }
        };
        
        // accept focus by default
        mView.setAcceptFocus(true);
    }
    


//===========================================================================
// begin public methods
//---------------------------------------------------------------------------

    /**
        Returns whether this Canvas object is double-buffered.
        @return always true
     */
    
    public boolean isDoubleBuffered() {
        return true;
    }
    
    /**
        Gets True if this device supports pointer events, otherwise False is 
        returned.
        @return always false
     */
    
    public boolean hasPointerEvents() {
        return false;
    }
    
    /**
        Describe whether Pointer Motion Events are supported.
        @return always false
     */
    
    public boolean hasPointerMotionEvents() {
        return false;
    }

    /**
        Describe whether Repeat Events is supported.
        @return always true
     */

    public boolean hasRepeatEvents() {
        return true;
    }
    
    /**
        Returns the key code that corresponds to the specified game action.
		@see #getGameAction(int)
        @see javax.microedition.lcdui.Canvas#KEY_NUM0
        @see javax.microedition.lcdui.Canvas#KEY_NUM1
        @see javax.microedition.lcdui.Canvas#KEY_NUM2
        @see javax.microedition.lcdui.Canvas#KEY_NUM3
        @see javax.microedition.lcdui.Canvas#KEY_NUM4
        @see javax.microedition.lcdui.Canvas#KEY_NUM5
        @see javax.microedition.lcdui.Canvas#KEY_NUM6
        @see javax.microedition.lcdui.Canvas#KEY_NUM7
        @see javax.microedition.lcdui.Canvas#KEY_NUM8
        @see javax.microedition.lcdui.Canvas#KEY_NUM9
        @see javax.microedition.lcdui.Canvas#KEY_POUND
        @see javax.microedition.lcdui.Canvas#KEY_STAR
     @param gameAction for the game action to be mapped
     @return game key code mapped to <i>gameAction</i>
     */
 public int getKeyCode(int gameAction) {
        // Both key codes and game actions pass through mGameAction, which converts between the
        // platform key value and the code seen by this canvas.
        int code = mGameAction.getKeyCode(gameAction);
        return mGameAction.dangerToCustom(this, code);
    }
    
    /**
        Return the key name for the given <i>keyCode</i>.  The exact format is not specified.
		@see #getKeyCode(int)
     @see #getGameAction(int)
        @param keyCode for which the key name is returned
        @return a string description of this key code
     */
    public String getKeyName(int keyCode) {
        int dangerKey = mGameAction.customToDanger(this, keyCode);
        return mGameAction.getKeyName(dangerKey);
    } 
 
    /**
        Gets the game action associated with the given <i>keyCode</i>.
		@see #getKeyCode(int)
        @return Returns the game action associated with this <i>keyCode</i>
     @see #getKeyName(int)
     @param keyCode used to identify the game action
     */

    public int getGameAction(int keyCode) {
        int dangerKey = mGameAction.customToDanger(this, keyCode);
        return mGameAction.getGameAction(dangerKey);
    }
     
    /**
        Sets whether this displayable is full-screen or not.    
     @param mode the mode is set to true to enable full screen mode; otherwise, it is set to false
        */

    public void setFullScreenMode(boolean mode) {
        synchronized (getDisplayLock()) {
            // Unchanged mode returns early, so the buffer is not reallocated and the status
            // overlay is not added a second time.
            if (mode == getFullScreenMode()) {
                return;
            }
            
            super.setFullScreenMode(mode);

            // The view and the off-screen buffer are resized together because toggling the mode
            // changes getWidth and getHeight.
            mView.setSize(getWidth(), getHeight());
            initTripleBuffer();
            
            if (mode) {
                // going full-screen, add the overlaid radio status view
                mView.addChild(new DisappearingRadioStatusView(getHeight()));
            }
            else {
                // removing overlaid children
                mView.removeAllChildren();
            }
        }
    }

//---------------------------------------------------------------------------
// end public methods

//===========================================================================
// begin protected methods (to be overridden by subclasses)
//---------------------------------------------------------------------------
/**
    <code>showNotify()</code> is called immediately prior to a canvas becoming visible. 
 
    A subclass may override this method to perform state 
 initialization.
@see Canvas#hideNotify()
@see Canvas#repaint
*/
    
    protected void showNotify() {
       
        //no default japi action 
    }
    
/**
    Called immediately after a canvas has ceased to be visible.
@see Canvas#showNotify()
*/
    protected void hideNotify() {
         //no default japi action 
    }
    
/**
    Called when a key is pressed.
    It is strongly recommended that subclasses override this method.
    @param keyCode for the key that was pressed
@see Canvas#hasRepeatEvents()
@see Canvas#keyReleased(int)
@see Canvas#keyRepeated(int)
*/

    protected void keyPressed(int keyCode) {
        //no default japi action 
    }
    
/**
    Called when a key is repeated.
 <code>keyRepeated()</code> is called when a key is held down long enough for
 the device to decide that the key should repeat.
    It is strongly recommended that subclasses override this method.
    @param keyCode for the key that was pressed
@see Canvas#hasRepeatEvents()
*/    

    protected void keyRepeated(int keyCode) {
        //no default japi action 
    }
    
/**
    Called when a key is released.
@see Canvas#keyPressed(int)
@see Canvas#keyRepeated(int) 
*/
    protected void keyReleased(int keyCode) {
        //no default japi action 
    }
    
/**
    Called when the pointer is pressed.
    This method's default behavior is to do nothing.
*/

    protected void pointerPressed(int x, int y) {
        //no default japi action 
    }
    
/**
    Called when the pointer is dragged.
    This method's default behavior is to do nothing.
*/    
        
    protected void pointerDragged(int x, int y) {
        //no default japi action 
    }
    
/**
    Called when the pointer is released.
    This method's default behavior is to do nothing.
*/ 
    protected void pointerReleased(int x, int y) {
        //no default japi action 
    }
    
/**
    Notifies the canvas to render the entire area it is responsible for.
    Canvas must override this method.
*/
    protected abstract void paint(Graphics g);
    
/**
    Requests a repaint for the entire canvas.
@see Canvas#paint(Graphics)
*/    

    public final void repaint() {
        // Equivalent to requesting the rectangle from (0,0) to (getWidth(), getHeight()).
        repaint(0, 0, getWidth(), getHeight());
    }
    
/**
    Requests a repaint for the specified region of the canvas.
 
    @param x the x coordinate of the upper left corner of the rectangular area 
 to be painted
    @param y the y coordinate of the upper left corner of the rectangular area 
 to be painted
    @param width the width of the rectangular area to be painted
    @param height the height of the rectangular area to be painted
@see Canvas#paint(Graphics)
*/

    public final void repaint(int x, int y, int width, int height) {
        synchronized (getDisplayLock()) {
            // should we use the display pen or the pending range?
            if (mDisplayPen != null) {
                // display pen is valid
                if (mIsGameCanvas) {
                    // game canvases can render immediately.
                    mDisplayPen.drawBitmap(x, y, mTripleBuffer, x, y, x + width, y + height);
                }
                else {
                    // add to invalidation boundary
                    mUnionRect.left = x;
                    mUnionRect.top = y;
                    mUnionRect.right = x + width;
                    mUnionRect.bottom = y + height;
                    // The rectangle is merged into the accumulated invalid area, which paint
                    // invalidates once it finishes.
                    mInvalidRect.union(mUnionRect);
                }
            }
            else {
                // save up repaint for later
                mView.invalidate(x, y, x + width, y + height);
                mPendingRepaint = true;
            }
        }
    }

    public final void serviceRepaints() {
        
        Object lock = getDisplayLock();
        synchronized (lock) {
            // quick in the case of no pending repaint
            if (mDisplayPen == null && mPendingRepaint && isShown()) {
                // if in the dispatching thread, go ahead and paint now.
                if (Application.getCurrentApp().isDispatchingThread()) {
                    Display.MIDletScreenWindow window = (Display.MIDletScreenWindow) mView.getWindow();
                    if (window != null) {
                        window.callOnWindowPaint();
                    }
                } else {
                    try {
                        // release lock and wait until the pending repaint is done.
                        while (mPendingRepaint) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        // good enough -- carry on
                    }
                }
            }
        }
    }
//---------------------------------------------------------------------------
// end protected methods

    View getDangerView() {
        return mView;
    }

//===========================================================================
// begin private methods 
//---------------------------------------------------------------------------

    private void initTripleBuffer() {
        int w = getWidth();
        int h = getHeight();
        
        // Create off screen buffers
        mTripleBuffer = new Bitmap(w, h);
        mTripleBufferPen = mTripleBuffer.createPen();
        // The extra saved state is the one paint pops and re-pushes before every frame.
        mTripleBufferPen.push();        // extra push for clip stack management
        
        // clear to white
        mTripleBufferPen.setColor(0x00FFFFFF);
        mTripleBufferPen.fillRect(0, 0, w, h);

        // The Graphics object is reused for every paint, and its pen is reset to the buffer pen
        // each time.
        mReusableGraphics = GraphicsFactory.getDefaultFactory().newDisplayGraphics(mTripleBuffer);
        
        // tell the GCM about the offscreen buffer.
        GameCanvasManager.setTripleBuffer(this, new Image(mTripleBuffer, true));
    }

//---------------------------------------------------------------------------
// end private methods

//===========================================================================
// begin private inner classes 
//---------------------------------------------------------------------------
    
    private static final class DisappearingRadioStatusView extends RadioStatusView {
        private static final int X_POS = 2;
        private static final int Y_OFFSET = 9;
        private static final int MIN_TIME = 3000;

        private long mLastNetworkActivity;

        DisappearingRadioStatusView(int canvasHeight) {
            // we know our dimensions
            show();
            // Placed X_POS pixels from the left and Y_OFFSET pixels above the bottom edge; on a
            // 200-pixel canvas with a 10-pixel view, y is 200-9-10=181.
            setPosition(X_POS, canvasHeight - Y_OFFSET - getHeight());
        }
        
        public boolean receiveEvent(Event e) {
            // -43: network activity
            if (e.type == Event.EVENT_NETWORK_ACTIVITY) {
                mLastNetworkActivity = System.currentTimeMillis();
            }
            
            return super.receiveEvent(e);
        }
        
        public void paint(Pen pen) {
            // Until a network activity event arrives, the timestamp stays 0 and the view draws
            // nothing.
            if (System.currentTimeMillis() <= mLastNetworkActivity + MIN_TIME) {
                super.paint(pen);
            }
        }
    }

     /**
      * Queue entry for a replayed trackball step: a repeat or release type together with its
      * direction code.
      */
     private static final class TrackballEvent {
        int mType;
        int mDirection;
     
        TrackballEvent(int type, int direction) {
            mType = type;
            mDirection = direction;
        }
        public int getType() {
            return mType;
        }
        public int getDirection() {
            return mDirection;
        }
    }

//---------------------------------------------------------------------------
// end private inner classes

}
