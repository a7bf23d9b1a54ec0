package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.audio.AudioManager;
import danger.audio.VolumeManager;
import danger.audio.VolumeSelector;
import danger.midlet.ExtensionManager;
import danger.midlet.MIDletApplication;
import danger.midlet.PreferenceInfo;
import danger.midlet.SystemScreen;
import danger.midlet.TickerManager;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.Style;
import danger.ui.TitleBar;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.WeakIdentityHashtable;

import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class Display {
    
  // This lock is used to synchronize the setting of Displayables
  final Object DISPLAY_LOCK = new Object();
  
  // Types used by getBestImageWidth and getBestImageHeight
  public final static int LIST_ELEMENT = 1;
  public final static int CHOICE_GROUP_ELEMENT = 2;
  public final static int ALERT = 3;
  
  // Color keys for getColor
  public final static int COLOR_BACKGROUND = 0;
  public final static int COLOR_FOREGROUND = 1;
  public final static int COLOR_HIGHLIGHTED_BACKGROUND = 2;
  public final static int COLOR_HIGHLIGHTED_FOREGROUND = 3;
  public final static int COLOR_BORDER = 4;
  public final static int COLOR_HIGHLIGHTED_BORDER = 5;
  
  // A map from MIDlets to Displays, holding the MIDlets weakly
  private final static WeakIdentityHashtable sDisplays = new WeakIdentityHashtable();
  
  // The MIDlet owning this Display, held weakly
  private final WeakReference mMIDlet;
  
  // The PreferenceInfo identifies this MIDlet to the Extension Manager
  private final PreferenceInfo mPreferenceInfo;
  
  // Runnables passed to callSerially are stored in this queue
  private final Vector mSerialQueue = new Vector();
  
  // The displayable currently set, including SystemScreens
  private Displayable mCurrentDisplayable;
  
  // Same as above, but not updated for SystemScreens
  private Displayable mSafeCurrentDisplayable;
  
  // The displayable the most recently shown alert returns to when dismissed
  private Displayable mAlertDismissTarget;
  
  // The current view
  private View mCurrentView;
  
  // The current ticker being displayed. Not necessarily the ticker of
  // mCurrentDisplayable
  private Ticker mCurrentTicker;
  
  // Window embedding the currently set displayable
  private MIDletScreenWindow mDangerWindow;
  
  // Only invoked by getDisplay.
  private Display(MIDlet owner) {
    // Held weakly so that this Display, stored as a value in sDisplays, does not keep its MIDlet
    // reachable and block removal of the map entry.
    mMIDlet = new WeakReference(owner);
    
    // Get the PreferenceInfo associated with this MIDlet from its application
    // properties.
    mPreferenceInfo = PreferenceInfo.getPreferenceInfo(
      Bundle.findByID(Integer.parseInt(owner.getAppProperty("Danger-Bundle-ID"))),
      owner.getAppProperty("MIDlet-Vendor"),
      owner.getAppProperty("MIDlet-Name"));
  }
  
  
  /*================================================================
   Public Static Methods
  ================================================================*/
    
  
  /**
   * Given this MIDlet, returns the associated Display, creating it on
   * first use. The caller need not be in the MIDlet thread.
   */
  public static Display getDisplay(MIDlet owner) {
    if (owner == null)
      throw new NullPointerException();
    Display display;
    // The lookup and insert are one step under the map's lock, so two threads asking for the same
    // MIDlet always receive the same Display.
    synchronized (sDisplays) {
      if ((display = (Display)sDisplays.get(owner)) == null) {
        sDisplays.put(owner, display = new Display(owner));
      }
    }
    return display;
  }
  
  
  /*================================================================
   Static Package-Private Methods
  ================================================================*/
    
  
  /* package */ static Display getCurrentDisplay() {
    // Returns null when the current application is not a MIDletApplication or has no current
    // MIDlet; getWidth and getHeight then fall back to the full screen size.
    Application app = Application.getCurrentApp();
    if (app instanceof MIDletApplication) {
      MIDlet currentMIDlet = ((MIDletApplication)app).getCurrentMIDlet();
      if (currentMIDlet != null)
        return getDisplay(currentMIDlet);
    }
    return null;
  }
  
  
  /*================================================================
   Public Methods
  ================================================================*/
    
  
  public int getColor(int colorSpecifier) {
    Style style = Style.getSystemStyle();
    switch (colorSpecifier) {
      
      case COLOR_BACKGROUND:
        return style.getBackgroundColor(false);
        
      case COLOR_FOREGROUND:
        return style.getTextColor(false);
        
      case COLOR_HIGHLIGHTED_BACKGROUND:
        return style.getBackgroundColor(true);
        
      case COLOR_HIGHLIGHTED_FOREGROUND:
        // The highlighted foreground comes from getForegroundColor while the plain foreground
        // comes from getTextColor.
        return style.getForegroundColor(true);
        
      case COLOR_BORDER:
        return style.getFrameColor(false);
        
      case COLOR_HIGHLIGHTED_BORDER:
        return style.getFrameColor(true);
        
    }
    throw new IllegalArgumentException("invalid color specifier");
  }
  
  
  public int getBorderStyle(boolean highlighted) {
    return 0;
  }
  
  
  public boolean isColor() {
    return (danger.ui.Screen.isColor());
  }
  
  
  public int numColors() {
    // Reports 65536 colors on a color screen and 16 levels otherwise.
    return (danger.ui.Screen.isColor() ? 65536 : 16);
  }
  
  
  public int numAlphaLevels() {
    return 256;
  }
  
  
  public Displayable getCurrent() {
    synchronized (DISPLAY_LOCK) {
      // Returns the last displayable that was not a SystemScreen, so a MIDlet never sees a system
      // screen as its current displayable.
      return mSafeCurrentDisplayable;
    }
  }
  
  
  /*================================================================
   Package-Private Methods
  ================================================================*/
    
  
  /**
   * For internal use.
   */     
  Displayable getUnsafeCurrent() {
    synchronized (DISPLAY_LOCK) {
      return mCurrentDisplayable;
    }
  }
  
  
  public void setCurrent(Displayable displayable) {
    synchronized (DISPLAY_LOCK) {
      MIDlet mMIDlet = (MIDlet)this.mMIDlet.get();
      if (mMIDlet != null) {
        // A non-null displayable asks for the MIDlet to be resumed; null asks for it to be paused.
        // This happens before any screen change, and is skipped once the MIDlet has been
        // collected.
        if (displayable != null)
          mMIDlet.resumeRequest();
        else
          mMIDlet.notifyPaused();
      }
          
      if (displayable instanceof Alert) {
        Alert alert = (Alert)displayable;
        // With nothing shown yet, the alert has no screen to return to, so any earlier dismiss
        // target is cleared.
        if (mCurrentDisplayable == null) {
          alert.setDisplayableOnDismiss(null);
          mAlertDismissTarget = null;
          setCurrentImpl(alert);
        } else if (alert == mCurrentDisplayable) {
          setCurrentImpl(alert);
        } else if (mCurrentDisplayable instanceof Alert) {
          // The new alert returns to where the showing alert would have returned.
          alert.setDisplayableOnDismiss(mAlertDismissTarget);
          setCurrentImpl(alert);
        } else {
          // The alert returns to the current displayable when dismissed.
          setCurrent(alert, mCurrentDisplayable);
        }
      } else if (displayable != null) {
        // Setting null only pauses the MIDlet; the current Displayable
        // is kept.
        setCurrentImpl(displayable);
      }
    }
  }
  
  
  public void setCurrent(Alert alert, Displayable displayable) {
    if (alert == null || displayable == null)
      throw new NullPointerException();
    // An alert may not dismiss to another alert.
    if (displayable instanceof Alert)
      throw new IllegalArgumentException();
    synchronized (DISPLAY_LOCK) {
      alert.setDisplayableOnDismiss(displayable);
      mAlertDismissTarget = displayable;
      setCurrentImpl(alert);
    }
  }
  
  
  /* package */ void setCurrentImpl(Displayable displayable) {
    
    // Tear down the old displayable
    if (mCurrentDisplayable != null) {
      // The outgoing displayable is torn down only when it is being replaced, so a refresh of the
      // same displayable keeps its state.
      if (mCurrentDisplayable != displayable)
        mCurrentDisplayable.tearDown();
    }
        
    // The ticker is shown through the TickerManager rather than by the
    // displayable's View, and is only updated when it changes.
    Ticker newTicker = (displayable == null || displayable.getFullScreenMode())
      ? null : displayable.getTicker();
    // Comparing by identity avoids restarting the marquee when the same Ticker object stays in
    // place.
    if (mCurrentTicker != newTicker) {
      TickerManager.setMarquee(
        Application.getCurrentApp(),
        (newTicker == null ? null : newTicker.getDangerMarquee()));
      mCurrentTicker = newTicker;
    }
    
    // Set the current displayables
    mCurrentDisplayable = displayable;
    // SystemScreens change only the unsafe current displayable, so getCurrent keeps returning the
    // MIDlet's own screen.
    if (!(displayable instanceof SystemScreen))
      mSafeCurrentDisplayable = displayable;
    
    // Nothing more to show without a displayable
    if (displayable == null) {
      mCurrentView = null;
      return;
    }
    
    // Lazily initialize our embedding display window. Ensure there is always
    // a display window on screen, but only one.
    if (mDangerWindow == null) {
      // Created on the first non-null displayable and then reused, so there is only ever one such
      // window.
      mDangerWindow = new MIDletScreenWindow();
      mDangerWindow.show();    
    }
    
    // Grab the new View to be displayed. If it is a window itself, we
    // simply show it.
    displayable.setDisplay(this);
    View displayView = displayable.getDangerView();        
        
    // A displayable whose view is itself a Window bypasses mDangerWindow, so its title, menu and
    // embedding are not updated here.
    if (displayView instanceof Window) {
      
      // If the view is a window, we just show it and leave mDangerWindow
      // alone.
      
      displayView.show();
      
    } else {
                
      // Set up the title and subtitle unless we're in full screen mode. The
      // title may carry a subtitle after its first newline.
      
      if (displayable.getFullScreenMode()) {      
        mDangerWindow.setFullScreen(true);
      } else {
        String javaTitle = displayable.getTitle();
        String mainTitle = null, subTitle = null;
        if (javaTitle != null) {
          // Example: "Inbox\nUnread\nmore" gives a main title of "Inbox" and a subtitle of
          // "Unread"; "Inbox\n" gives "Inbox" with no subtitle.
          int separatorIndex = javaTitle.indexOf('\n');
          if (separatorIndex >= 0) {
            int afterSeparatorIndex = separatorIndex + 1;
            if (afterSeparatorIndex <= javaTitle.length())
              subTitle = javaTitle.substring(afterSeparatorIndex);
            mainTitle = javaTitle.substring(0, separatorIndex);
            if (subTitle!=null && subTitle.length()==0)
              subTitle = null;
            if (subTitle != null) {
              separatorIndex = subTitle.indexOf('\n');
              if (separatorIndex >= 0)
                subTitle = subTitle.substring(0, separatorIndex);
            }
          } else {
            mainTitle = javaTitle;
          }
        }
        mDangerWindow.setFullScreen(false);
        // The bundle icon is shown only when there is a main title.
        mDangerWindow.setIcon(mainTitle != null);
        mDangerWindow.setTitle(mainTitle);
        mDangerWindow.setSubTitle(subTitle);
      }
      
      // Rebuild the contents of the window's action menu from the
      // displayable's commands.
      
      Menu menu = mDangerWindow.getActionMenu();
      // The menu is rebuilt from scratch on every update so that removed commands disappear.
      menu.removeAllItems();
      displayable.addCommandsToMenu(menu);              
          
      // Install the view if it isn't the one we're already showing.
          
      if (displayView != mCurrentView) {
        
        // Here's our embedding parent and any previous embedded view to
        // deal with.
        
        Container embeddingParent = mDangerWindow.getEmbeddingParent();
        
        // Remove the previously shown view and hide everything else, since
        // we're about to install our own.
        
        if (mCurrentView != null) {
          if (mCurrentView.getParent() == embeddingParent)
            embeddingParent.removeChild(mCurrentView);
        }
        // The embedding parent is fetched first because that call may create, resize or recenter
        // the container.
        embeddingParent.hideAllChildren();
        
        // If the current view comes from somewhere else, remove it from
        // its parent.
            
        if (displayView.getParent() != embeddingParent) {
          // A view can be attached to only one parent, so it is detached from its old one before
          // being added.
          if (displayView.getParentContainer() != null)
            displayView.getParentContainer().removeChild(displayView);
          embeddingParent.addChild(displayView);
        }
        
        // Now send it its size change if there is one. Do this before making
        // the window visible so that the window will already be the correct
        // size on first paint
        displayable.maybeSizeChanged();

        // Finally, bring the whole thing onscreen
        displayView.setVisible(true);
        // Showing the window after maybeSizeChanged means its first paint already has the right
        // size.
        mDangerWindow.show();
        mDangerWindow.setFocusedDescendant(displayView);
      }          
    }
    // This is also recorded for Window views, so a later non-window displayable will not try to
    // remove a Window from the embedding parent.
    mCurrentView = displayView;
  }
  
  void displayableChanged(Displayable displayable) {    
    // Update the Danger Display
    if (mCurrentDisplayable == displayable)
      setCurrentImpl(displayable);
  }
  
  
  /*================================================================
   Internal Methods
  ================================================================*/
    
  
  /**
   * Returns the width in pixels we should use for our windows. A positive
   * width preference smaller than the screen width overrides it.
   */
  /* package */ static int getWidth(Display display) {
    if (display == null)
      display = Display.getCurrentDisplay();
    int   screenWidth = danger.ui.Screen.getWidth(),
          width = screenWidth;
    if (display != null)
      width = display.mPreferenceInfo.getWidth();
    // A preference that is zero, negative or at least the screen width falls back to the screen
    // width; for example, 0 on a 320-pixel screen gives 320.
    if (!(0 < width && width < screenWidth))
      width = screenWidth;
    return width;
  }
  
  /**
   * Returns the height in pixels we should use for our windows, excluding
   * the title bar unless in full screen mode. A positive height preference
   * smaller than that overrides it.
   */
  /* package */ static int getHeight(Display display, boolean fullScreen) {
    if (display == null)
      display = Display.getCurrentDisplay();
    // When not in full screen mode, the title bar height is subtracted before the preference is
    // compared against the result.
    int screenHeight = danger.ui.Screen.getHeight() - (fullScreen ? 0 : TitleBar.getInstance().getHeight()),
          height = screenHeight;
    if (display != null)
      height = display.mPreferenceInfo.getHeight();
    if (!(0 < height && height < screenHeight))
      height = screenHeight;
    return height;
  }
  
  /**
   * Returns whether we are in twelve pad mode.
   */
  /* package */ boolean useTwelvePad() {
    return mPreferenceInfo.getTwelvePad();
  }
  
  
  public void setCurrentItem(Item item) {
    if (item == null)
      throw new NullPointerException("null item");
    synchronized (DISPLAY_LOCK) {
      Form form = item.getForm();
      if (form == null)
        throw new IllegalStateException("item has no owner");
      // The form is shown before it is asked to focus the item, so focus lands in the installed
      // view.
      setCurrentImpl(form);
      form.focus(item);
    }
  }
  
  
  public void callSerially(Runnable r) {
    if (r == null)
      throw new NullPointerException("null runnable");
    // The runnable is queued under the display lock and run later from the
    // window's periodic pulse, so repeated calls preserve ordering.
    synchronized (DISPLAY_LOCK) {
      mSerialQueue.addElement(r);
      // This posts an event so the window can drain the queue. mDangerWindow stays null until a
      // displayable has been set.
      new Event(mDangerWindow, Event.EVENT_PERIODIC_PULSE).sendToTarget();
    }
  }
  
  
  /**
   * Calls the pending runnables, in order. Used to implement callSerially().
   */
  private void clearSerialQueue() {
    synchronized (DISPLAY_LOCK) {
      int size;
      if ((size = mSerialQueue.size()) > 0) {
        // The queue is copied and emptied before any runnable runs, so runnables queued by a
        // running runnable wait for the next pulse. All of them run while the display lock is
        // held.
        Vector q = (Vector)mSerialQueue.clone();
        mSerialQueue.removeAllElements();
        for (int ii=0; ii<size; ++ii)
          ((Runnable)q.elementAt(ii)).run();
      }
    }
  }
  
  
  /**
   * Calls across to the current screen so that it can make state adjustments
   * to the regenerated Menu.
   */
  private void adjustActionMenuState(Menu menu) {
    synchronized (DISPLAY_LOCK) {
      if (mCurrentDisplayable != null)
        mCurrentDisplayable.adjustActionMenuState(menu);
    }
  }
  
  
  public boolean flashBacklight(int duration) {
    if (duration < 0)
      throw new IllegalArgumentException("negative duration");
    Application app = Application.getCurrentApp();
    // The backlight flashes only while this application is active; otherwise the method returns
    // false.
    if (WindowManager.isApplicationActive(app)) {
      Hardware.flashBacklight(duration, app);
      return true;
    }
    return false;
  }
  
  
  public boolean vibrate(int duration) {
    if (duration < 0)
      throw new IllegalArgumentException("negative duration");
    Application app = Application.getCurrentApp();
    // Vibration is refused when the application is inactive or when volume channel 7 is zero.
    if (!WindowManager.isApplicationActive(app) ||
      VolumeManager.getVolume(VolumeSelector.BUZZER) == 0) {
      return false;
    }
    AudioManager.vibrate(duration);
    return true;
  }
    
  
  public int getBestImageWidth(int imageType) {
    switch (imageType) {
      case LIST_ELEMENT:
      case CHOICE_GROUP_ELEMENT:
        // This evaluates to 16, the same as the height.
        return Math.min(16, 64);
      case ALERT:
        return 64;
    }
    throw new IllegalArgumentException("invalid image type");
  }
  
  
  public int getBestImageHeight(int imageType) {
    switch (imageType) {
      case LIST_ELEMENT:
      case CHOICE_GROUP_ELEMENT:
        return Math.min(16, 24);
      case ALERT:
        return 64;
    }
    throw new IllegalArgumentException("invalid image type");
  }
  
  
  /*================================================================
   Service MIDletScreenWindow
  ================================================================*/
  
  final class MIDletScreenWindow extends ScreenWindow {
        
    // Our bundle small icon, shown next to the title.
    
    private Bitmap mIcon;
    
    // Our container when we are restricting our display to
    // particular preferred dimensions
    
    private Container mEmbeddingParent;
    
    // Constructor and methods
    
    public MIDletScreenWindow() {
      mIcon = Application.getCurrentApp().getBundle().getSmallIcon();
    }
    
    public void paint(Pen pen) {      
      if (mEmbeddingParent != null) {        
        // When shrunk to a preferred size, the window fills the margin with a solid color and
        // outlines the embedded area with a one-pixel border outside its frame.
        pen.setColor(0x5868B0);
        pen.fillRect(0, 0, getWidth(), getHeight());
        pen.setColor(0);
        pen.push();
        paintChildren(pen);
        pen.pop();
        Rect frame = mEmbeddingParent.getFrame();
        pen.setColor(0xFFFFFF);
        pen.drawRect(frame.left-1, frame.top-1, frame.right+1, frame.bottom+1);
      } else {
        paintChildren(pen);
      }
    }
    
    public boolean eventPeriodicPulse(int id) {
      Display.this.clearSerialQueue();
      return super.eventPeriodicPulse(id);
    }
    
    public void adjustActionMenuState(Menu menu) {
      Display.this.adjustActionMenuState(menu);
    }
    
    void callOnWindowPaint() {
      onWindowPaint();
    }
    
    // Show or hide our embedded per-application icon
    
    void setIcon(boolean active) {
      setIcon(active ? mIcon : null);
    }
    
    // Return a container which we can use for embedding screens. If they fit
    // (i.e. our preference hasn't created a scaled-down window) then we just
    // return ourselves. Otherwise, create a container
    
    Container getEmbeddingParent() {
      int screenWidth = danger.ui.Screen.getWidth(),
        screenHeight = danger.ui.Screen.getHeight() - (isFullScreen() ? 0 : TitleBar.getInstance().getHeight()),
        ourWidth = Display.getWidth(Display.this),
        ourHeight = Display.getHeight(Display.this, isFullScreen());
      // When the preferred size equals the screen, the window embeds views directly and any
      // earlier container is dropped from use.
      if (screenWidth == ourWidth && screenHeight == ourHeight) {
        mEmbeddingParent = null;
      } else {
        
        // Hide all our children. The currently visible one will get pulled
        // out by someone else's setCurrent after we return
        
        hideAllChildren();
        
        // Create our container if needed. Set its size to show only
        // ourWidth x ourHeight pixels, and center it on the screen.
      
        if (mEmbeddingParent == null) {
          mEmbeddingParent = new Container();
          addChild(mEmbeddingParent);
        }
        mEmbeddingParent.setSize(ourWidth, ourHeight);
        mEmbeddingParent.setPosition(
          (screenWidth / 2) - (ourWidth / 2),
          (screenHeight / 2) - (ourHeight / 2));
        mEmbeddingParent.setVisible(true);
      }
      return (mEmbeddingParent == null ? this : mEmbeddingParent);
    }
    
    // When we activate or deactivate, we notify the ExtensionManager
    
    public void onActivate() {
      ExtensionManager.windowActivateNotify();
      super.onActivate();
    }
    
    public void onDeactivate() {
      ExtensionManager.windowDeactivateNotify();
      super.onDeactivate();
    }
  }
  
}
