/*
 * Shows a blinking or steady icon for one recording state shared by every instance. setState
 * stores the state in a static field and, under the class lock, makes each view held in the list
 * run updateState, which starts or stops that view's animation timer and shows or hides it. Timer
 * events flip the view between showing and hiding phases; paint draws the icon only in the showing
 * phase while recording, but always while paused. A separate icon set is used when the view is
 * marked as inside a chooser.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

/**
 * <p>This class displays an automatically animated Recording or Paused status icon.
 * 
 */
public class RecordingStatusView extends StatusView {
  
  /**
   * Every constructed view is added here; setState walks it to push the new state to each one.
   */
  private static final RecordingStatusViewList sRSVList = new RecordingStatusViewList();
  
  private static final int ANIMATION_DELAY = 1000;
  private static final int HIDE_DELAY = 3000;
  
  /** <p>State: recording; the icon blinks. */
  public static final int RECORDING = 0;
  /** <p>State: paused; the icon is shown steadily. */
  public static final int PAUSED = 1;
  /** <p>State: stopped; no icon is shown. */
  public static final int STOPPED = 2;

  private static final int ANIMATION_STOPPED = 0;
  private static final int ANIMATION_SHOWING = 1;
  private static final int ANIMATION_HIDING = 2;
  
  private static final int OUTSIDE_CHOOSER = 0;
  private static final int INSIDE_CHOOSER = 1;
  
  private static final int ANIMATION_TIMER = -1;
  private static final int HIDE_TIMER = -2;
  
  private static int[] sRecordingIcons = new int[2];
  static {
    sRecordingIcons[OUTSIDE_CHOOSER] = -1343;
    sRecordingIcons[INSIDE_CHOOSER] = -1344;
  }
  private static int[] sPausedIcons = new int[2];
  static {
    sPausedIcons[OUTSIDE_CHOOSER] = -1345;
    sPausedIcons[INSIDE_CHOOSER] = -1346;
  }
  
  private Timer mAnimationTimer;
  
  /**
   * Shared by all views; updateState and getBitmap read it, so every view paints whatever state
   * was last set.
   */
  private static int sState = STOPPED;
  
  /**
   * Per-view blink phase; ANIMATION_STOPPED means the timer is off and the view hidden.
   */
  private int mAnimationState;
  private boolean mInChooser;
  
  public static void setState(int aState) {
    sState = aState;
    
    synchronized(RecordingStatusView.class) {
      sRSVList.forEachAccept();
    }
  }

  /**
   * <p>Constructs a RecordingStatusView instance sized to the recording icon.
   */
  public RecordingStatusView() {
    // Calls super.setSize because this class's own setSize only logs an error.
    super.setSize(Bitmaps.get(sRecordingIcons[OUTSIDE_CHOOSER]).getWidth(),
        Bitmaps.get(sRecordingIcons[OUTSIDE_CHOOSER]).getHeight());
        
    setAcceptFocus(false);

    mAnimationTimer = new Timer(ANIMATION_DELAY, true, this, ANIMATION_TIMER);
    
    synchronized(RecordingStatusView.class) {
      sRSVList.add(this);
    }
  }
  
  static final class RecordingStatusViewList extends SimpleWeakList {
    protected void accept(Object obj, Object arg) {
      ((RecordingStatusView)obj).updateState();
    }
  }

  public void setSize(int w, int h) {
    DEBUG.p("ERROR: Cannot call setSize(width, height) on a RecordingStatusView!");
  }
  
  public void setWidth(int w) {
    DEBUG.p("ERROR: Cannot call setWidth(width) on a RecordingStatusView!");
  }
  
  public void setHeight(int h) {
    DEBUG.p("ERROR: Cannot call setHeight(height) on a RecordingStatusView!");
  }
  
  private void updateState() {
    switch(sState) {
      case RECORDING:
      case PAUSED:
        // Only the move out of ANIMATION_STOPPED starts the timer, so switching between recording
        // and paused does not restart the blink.
        if (mAnimationState == ANIMATION_STOPPED) {
          mAnimationState = ANIMATION_SHOWING;
          mAnimationTimer.start();
          show();
        }
        break;
      
      default:
        if (mAnimationState != ANIMATION_STOPPED) {
          mAnimationState = ANIMATION_STOPPED;
          mAnimationTimer.stop();
          hide();
        }
    }
    
    // Repaints even without a transition, since the icon differs between recording and paused.
    invalidate();
  }
  
  public void paint(Pen aPen) {
    // If we're not supposed to be shown, do nothing.  If we are STOPPED, do nothing.
    Bitmap icon = getBitmap();
    // Paused draws regardless of blink phase; recording draws only in the showing phase, so the
    // icon alternates with each animation timer event.
    if (icon != null && 
        (sState == RecordingStatusView.PAUSED || mAnimationState == ANIMATION_SHOWING)) {
      
      // Center the icon in the view.
      int x = (getWidth() - icon.getWidth()) / 2;
      int y = (getHeight() - icon.getHeight()) / 2;
    
      aPen.drawBitmap(x, y, icon);
    }
  }
  
  private Bitmap getBitmap() {
    Bitmap icon = null;
    
    switch(sState) {
      case RECORDING:
        icon = Bitmaps.get(sRecordingIcons[getIconIndex()]);
        break;
        
      case PAUSED:
        icon = Bitmaps.get(sPausedIcons[getIconIndex()]);
        break;
    }
    
    return icon;
  }

  public boolean receiveEvent(Event arg) {
    boolean eventHandled = false;

    switch (arg.type) {
      case -26: // timer expired
        // Any timer event is claimed as handled, but only the animation timer flips the blink
        // phase.
        if (arg.data == ANIMATION_TIMER) {
          if (mAnimationState == ANIMATION_SHOWING) {
            mAnimationState = ANIMATION_HIDING;
          } else {
            mAnimationState = ANIMATION_SHOWING;
          }
        }
        invalidate();
        eventHandled = true;
    }
    
    if (!eventHandled) eventHandled = super.receiveEvent(arg);
    return eventHandled;
  }

  private int getIconIndex() {
    return mInChooser ? INSIDE_CHOOSER : OUTSIDE_CHOOSER;
  }
  
  public void setInChooser(boolean inChooser) {
    mInChooser = inChooser;
    Bitmap icon = getBitmap();
    if (icon != null) {
      // Resizes to the icon for the new index while keeping the right edge fixed, so the view
      // grows or shrinks leftward.
      int right = getRight();
      super.setSize(icon.getWidth(), icon.getHeight());
      setRight(right);
    }
  }
}
