package javax.microedition.lcdui;

import danger.app.Bundle;
import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.ScrollView;
import danger.ui.View;

import java.util.Vector;

/**
 * <p>
 * An alert is a special screen intended to give prompts and display error
 * messages to the user. The default value for the timeout is
 * {@link #FOREVER}.
 * 
 * <p>
 * If the alert has no commands of its own, a dismiss command is added that
 * returns to the displayable set for dismissal.
 */

public class Alert extends Screen {
  
  /**
   * Must stay non-positive, because setTimeout accepts it only as the one exception to the rule
   * that times are positive.
   */
  public static final int FOREVER = -2;
  
  public static final Command DISMISS_COMMAND = new Command(
      "",
      Command.OK,
      0);
  
  /**
   * May be null; setBitmap then falls back to the default bitmap for ALARM alerts.
   */
  private static final Bundle CALENDAR = Bundle.findByName("apps.calendar");

  private String mAlertText;

  /**
   * mAlertImage contains the image object as was passed to the setter. However,
   * we cannot keep a mutable image, so we also keep an immutable copy of that image.
   *  
   * mImmutableAlertImage is immutable and can be used in the UI
   * mAlertImage returns to the caller.
   */
  private Image mImmutableAlertImage;
  /**
   * Returned to callers as given, while only the immutable copy is drawn, so later edits to this
   * image do not show until setImage is called again.
   */
  private Image mAlertImage;

  private Gauge mIndicator;

  private AlertType mAlertType;
  
  /**
   * Set at field initialization, so a subclass override of getDefaultTimeout runs before any
   * subclass constructor.
   */
  private int mTimeout = getDefaultTimeout();
  
  private MIDletAlertWindow mView;
  
  /**
   * A list of all the views we have created.  Each successive mView that is
   * created for the alert is added to this list until the alert is torn down.
   */
  private final Vector mAllViews = new Vector();
  
  private Menu mOverflowMenu;
  
  private Displayable mOnDismiss;
  
  /**
   * Contructs a new alert object with the given title text for the alert. All
   * other parameters will be set to a default value.
   * 
   * @param title
   *          the title of the Alert
   */
  public Alert(String title) {
    this(title, null, null, null);
  }

  /**
   * Constructs a new Alert object with all of the parameters explicitly set.
   * 
   * @param title
   *          the alert title
   * @param alertText
   *          the alert body text
   * @param alertImage
   *          the alert image
   * @param alertType
   *          the alert type for playing sound
   */
  public Alert(String title, String alertText, Image alertImage,
      AlertType alertType) {
    setTitle(title);
    setString(alertText);
    setImage(alertImage);
    
    mAlertType = alertType;
    
    // The superclass method is called directly because the override ignores DISMISS_COMMAND.
    // Starting with it keeps the alert from ever being left without a command.
    super.addCommand(DISMISS_COMMAND);
    // Passing null installs the listener that dismisses the alert.
    setCommandListener(null);
  }

  /**
   * Retrieves the default timeout value for alerts.
   * 
   * @return {@link #FOREVER}
   */
  public int getDefaultTimeout() {
    // TODO: do not hardcode this!
    return FOREVER;
  }

  /**
   * Gets the time interval that the <CODE>Alert</CODE> will be shown.
   * <code>FOREVER</code> is returned if this is a modal alert.
   * 
   * @return alert timeout in milliseconds
   */
  public int getTimeout() {
    synchronized (getDisplayLock()) {
      return mTimeout;
    }
  }

  /**
   * Schedules an alert to be removed from the display after a specified number
   * of milliseconds. A value of <code>FOREVER</code> is modal. If the alert
   * is to be made non-modal, then time should be greater than zero and not
   * FOREVER.
   * 
   * @param time
   *          the duration, in milliseconds, before the Alert is removed from
   *          the display (<code>FOREVER</code> for modal Alerts)
   * @throws IllegalArgumentException
   *           If the argument is not positive or is not
   *           {@link #FOREVER}.
   */
  public void setTimeout(int time) {
    // Zero and negative values other than FOREVER are rejected, so any stored timeout is either
    // positive or FOREVER.
    if (time <= 0 && time != FOREVER)
      throw new IllegalArgumentException("invalid time");
    
    synchronized (getDisplayLock()) {
      mTimeout = time;
    }
  }

  /**
   * Gets the alert type.
   * 
   * @return the alert type
   * @see AlertType
   */
  public AlertType getType() {
    synchronized (getDisplayLock()) {
      return mAlertType;
    }
  }

  /**
   * Sets the alert type.
   * 
   * @param alertType
   *          the alert type
   * @see AlertType
   */
  public void setType(AlertType alertType) {
    synchronized (getDisplayLock()) {
      mAlertType = alertType;

      setBitmap();
    }
  }

  /**
   * Gets the alert body text.
   * 
   * @return the text content of the Alert
   * @see #setString
   */
  public String getString() {
    synchronized (getDisplayLock()) {
      return mAlertText;
    }
  }

  /**
   * Sets the alert body text.
   * 
   * @param text
   *          the text content of the Alert
   * @see #getString
   */
  public void setString(String text) {
    synchronized (getDisplayLock()) {
      mAlertText = text;
      displayableChanged();
    }
  }

  /**
   * Gets the alert image. If no image is to be used this method returns null.
   * 
   * @return the image to be shown within the alert
   * @see Image
   * @see #setImage
   */
  public Image getImage() {
    synchronized (getDisplayLock()) {
      return mAlertImage;
    }
  }

  /**
   * Sets the alert image. The image is an optional field; if no image is to be
   * used this method may be invoked with null. An immutable copy of the image
   * is used for display.
   * 
   * @param img
   *          an image to be shown within the alert
   * @see Image
   * @see #getImage
   */
  public void setImage(Image img) {
    synchronized (getDisplayLock()) {
      mAlertImage = img;
      // The copy is made at set time, so the displayed image is fixed at that moment.
      mImmutableAlertImage = img != null ? Image.createImage(img) : null;
      
      setBitmap();
    }
  }

  /**
   * Adds a <CODE>Gauge</CODE> to the <CODE>Alert</CODE> as an activity or
   * progress indicator. The <CODE>Gauge</CODE> object must be
   * non-interactive, and may not have an <CODE>ItemCommandListener</CODE>.
   * This <CODE>Gauge</CODE> can only be used as an indicator. If null is
   * passed, then any <CODE>Gauge</CODE> that may have been set is removed.
   * Removing a <CODE>Gauge</CODE> allows the same object to be used in a
   * different alert or in a Form.
   * 
   * @param indicator
   *          the gauge (null is allowed)
   */
  public void setIndicator(Gauge indicator) {
    synchronized (getDisplayLock()) {
      // An indicator must carry no form, alert, label, commands, listener, preferred size or
      // layout; each of these would break its use as a bare indicator.
      if (indicator != null
          && (indicator.isInteractive() || indicator.getForm() != null
              || indicator.getAlert() != null || !indicator.mCommands
              .isEmpty() || indicator.mItemCommandListener != null
              || indicator.getLabel() != null
              || indicator.mPreferredWidth != -1
              || indicator.mPreferredHeight != -1 || indicator
              .getLayout() != 0))
        throw new IllegalArgumentException(
            "indicator violates state restrictions");
      
      // The previous gauge is released first, so it can be reused elsewhere, even when the same
      // gauge is set again.
      if (mIndicator != null) {
        mIndicator.setAlert(null);
      }
      if (indicator != null) {
        indicator.setAlert(this);
      }
      mIndicator = indicator;
    }
  }

  /**
   * Gets the gauge indicator for the alert. Returns null if none is set.
   * 
   * @return the gauge indicator, if present
   * @see #setIndicator
   */
  public Gauge getIndicator() {
    synchronized (getDisplayLock()) {
      return mIndicator;
    }
  }
  
  /**
   * Adds a <CODE>Command</CODE> to the <CODE>Alert</CODE>. Adding a
   * command other than the dismiss command removes the dismiss command.
   * 
   * @param cmd
   *          the command to be added
   */
  public void addCommand(Command cmd) {
    synchronized (getDisplayLock()) {
      // The dismiss command is never added through this path. Any real command replaces it.
      if (cmd != DISMISS_COMMAND) {
        super.addCommand(cmd);
        super.removeCommand(DISMISS_COMMAND);
      }
    }
  }
  
  /**
   * Removes a <CODE>Command</CODE> from the <CODE>Alert</CODE>. If the
   * <CODE>Command</CODE> is not in the <CODE>Alert</CODE>, this has no
   * effect.
   * 
   * If the last <CODE>Command</CODE> is removed from the <CODE>Alert</CODE>,
   * the dismiss command is added again.
   * 
   * @param cmd
   *          the command to be removed
   */
  public void removeCommand(Command cmd) {
    synchronized (getDisplayLock()) {
      super.removeCommand(cmd);
      // Once the last real command is removed, the dismiss command returns, so the alert always
      // has a way out.
      if (mCommands.isEmpty()) {
        super.addCommand(DISMISS_COMMAND);
      }
    }
  }
  
  /**
   * Sets a listener for <CODE>Command</CODE> events. If the listener is
   * null, a listener that dismisses the alert is used instead.
   */
  public void setCommandListener(final CommandListener l) {
    CommandListener cl;
    if (l == null) {
      cl = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
          synchronized (getDisplayLock()) {
            dismiss();
          }
        }
      };
    } else {
      cl = l;
    }
    
    super.setCommandListener(cl);
  }

  View getDangerView() {
    if (mView != null)
      mView.hide();
    
    final int commandCount = mCommands.size();
    /* First, check the number of commands.  If there is at most one command, then
     * create a throw-away alert window that we can use to perform a layout and see
     * if the alert is scrollable.  If it is, then we will make it modal.
     */
    if (mTimeout != FOREVER) {
      if (commandCount <= 1) {
        MIDletAlertWindow alert;
        // This window is built only for measuring; it is laid out and then dropped.
        alert = new MIDletAlertWindow();
        alert.layout();
        
        /* Check if any of the children are scroll views.  If so, then make the
         * alert modal.
         */
        int childIDX;
 
        for (childIDX = alert.childCount() - 1; childIDX >= 0; childIDX--) {
          View child;
          child = alert.getChildAt(childIDX);
          
          if (child instanceof ScrollView) {
            mTimeout = FOREVER;
            break;
          }
        }
      } else {
        /* When there's more than one command, then make the alert modal.
         */
        mTimeout = FOREVER;
      }
    }

    // Hide the previous alert if we need to...
    if (mTimeout == FOREVER) {
      // Modal alerts tear down every window built before. Timed ones keep them, so their timers
      // are stopped only by a later tearDown.
      tearDown();
    }
    
    /* Create the alert window and initialize it.
     */
    mView = new MIDletAlertWindow();
    
    if (mIndicator != null) {
      View indicator;
      indicator = mIndicator.getDangerView();
      // Centers the indicator horizontally. For example, with a width of 200 and an indicator 60
      // wide, x is 100 - 30 = 70.
      mView.addChildBelowMessageArea(indicator, (mView.getWidth() >> 1) -
                                                    (indicator.getWidth() >> 1),
                                     3);
    }
    
    mView.setListener(mListener);
    mView.setForceNoButtons(true);
    mView.setDefaultFrameButton(0);

    setBitmap();
    
    /* Next, assign buttons based on the command type.  Note that will only handle
     * the first 5 buttons for now.
     */
    mOverflowMenu = null;
    
    int nextTopButton = 3;
    int nextPrimaryButton = 0;
    boolean sentDefaultPrimary = false;
    boolean sentDefaultSecondary = false;
    
    // CANCEL commands get buttons 3 and 4, and others get 0 to 2. Any overflow goes to the "More
    // Actions" menu.
    for (int commandIDX = 0; commandIDX < commandCount; commandIDX++) {
      /* CANCEL commands take buttons 3 and 4, all other commands take buttons
       * 0 to 2; commands that get no button go into the action menu.
       */
      int buttonIDX;
      int buttonFlags;
      Command command;
      
      buttonIDX = -1; // Unassigned...
      command = (Command) mCommands.elementAt(commandIDX);
      
      final int commandType = command.getCommandType();
      
      if (commandType == Command.CANCEL) {
        buttonIDX = nextTopButton++;
        if (buttonIDX > 4)
          buttonIDX = -1;
      } else {
        buttonIDX = nextPrimaryButton++;
        if (buttonIDX > 2)
          buttonIDX = -1;
      }
      
      // Each command on a timed alert is registered for auto-dismiss, and the implicit dismiss
      // command then gets no button.
      if (mTimeout != FOREVER) {
        mView.setAutoDismiss(mTimeout,
                             commandType,
                             0,
                             command,
                             mListener);

        if (command == DISMISS_COMMAND)
           continue;
      }

      if (buttonIDX != -1) {
        String label;
        int labelFlags;
        
        label = command.getLabel();
        labelFlags = 0;
        buttonFlags = 0;
        
        switch (commandType) {
          case Command.BACK :
          case Command.EXIT :
            if (label == null || label.length() == 0)
              labelFlags = 16;
          
            // Only the first BACK, EXIT or OK command is flagged as the default primary button,
            // and only the first CANCEL or STOP as the default secondary.
            if (sentDefaultPrimary == false) {
              sentDefaultPrimary = true;
              
              buttonFlags = 2;
            }
            break;

          case Command.CANCEL :
          case Command.STOP :
            if (label == null || label.length() == 0)
              labelFlags = 8;
          
            if (sentDefaultSecondary == false) {
              sentDefaultSecondary = true;
              
              buttonFlags = 16;
            }
            break;
          
          case Command.OK :
            if (label == null || label.length() == 0)
              labelFlags = 4;
            
            if (sentDefaultPrimary == false) {
              sentDefaultPrimary = true;
              
              buttonFlags = 2;
            }
            break;
        }
        
        mView.addFrameButton(buttonIDX,
                             label,
                             labelFlags,
                             commandType,
                             0,
                             command,
                             (char) buttonFlags);
      } else {
        if (mOverflowMenu == null) {
          mOverflowMenu = new Menu("More Actions");
          mOverflowMenu.setActionMenu(true);
          mOverflowMenu.setAcceptFocus(false);
          mOverflowMenu.setWindow(mView);
        }
        
        mOverflowMenu.addItem(command.getBestLabel(),
                              commandType,
                              0,
                              command,
                              mListener);
      }
    }

    if (mAlertType != null) {
      mAlertType.playSound(mDisplay);
    }

    // Every window built is kept until tearDown, so rebuilding without a modal timeout adds to the
    // list.
    mAllViews.addElement(mView);

    return mView;
  }

  View getDangerViewNoRebuild() {
    return mView;
  }
  
  void tearDown() {
    for (int i = mAllViews.size() - 1; i >= 0; --i) {
      MIDletAlertWindow prev = (MIDletAlertWindow) mAllViews.elementAt(i);
      prev.tearDown();
    }
    mAllViews.removeAllElements();
    mView = null;
  }
  
  void itemLayoutChanged(Item item) {
    displayableChanged();
  }
  
  void setDisplayableOnDismiss(Displayable d) {
    mOnDismiss = d;
  }
  
  void dismiss() {
    if (mDisplay != null)
      mDisplay.setCurrentImpl(mOnDismiss);
  }

  private void setBitmap() {
    if (mView != null) {
      Bitmap bitmap;
      
      if (mImmutableAlertImage != null) {
        bitmap = mImmutableAlertImage.getDangerBitmap();
      } else {
        if (mAlertType == AlertType.ALARM && CALENDAR != null) {
          bitmap = CALENDAR.getLargeIcon();
        } else if (mAlertType == AlertType.CONFIRMATION) {
          bitmap = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        } else if (mAlertType == AlertType.INFO) {
          bitmap = null;
        } else if (mAlertType == AlertType.WARNING) {
          bitmap = Bitmaps.get(BitmapIDs.ID_ICON_CAUTION);
        } else {
          bitmap = Bitmaps.get(BitmapIDs.ID_ICON_NOTICE);
        }
      }
      
      mView.setBitmap(bitmap);
    }
  }
  
  private final class MIDletAlertWindow extends AlertWindow {
    MIDletAlertWindow() {
      super(Alert.this.getTitle(), mAlertText);
    }
    
    // Opens the action menu on a menu event when there are commands without buttons.
    public boolean eventWidgetUp(int vpad, Event ev) {
      synchronized (getDisplayLock()) {
        if (mOverflowMenu != null && ev.isMenuEvent()) {
          mOverflowMenu.enterMenu();
          return true;
        }
        return super.eventWidgetUp(vpad, ev);
      }
    }

    // Override this so we can dispatch peridoc pulses to scroll views...
    public boolean eventPeriodicPulse(int n) {
      synchronized (getDisplayLock()) {
        boolean needsUpdate = false;
        
        int childCount = childCount();
        View focusedChild = getFocusedChild();
        
        for (int c = 0; c < childCount; c++) {
          View ch = getChildAt(c);
          
          if (ch == focusedChild || ch instanceof PeriodicPulseListener) {
            needsUpdate |= ch.eventPeriodicPulse(n);
          }
        }
        
        return needsUpdate;
      }
    }

    public boolean receiveEvent(Event myEvent) {
      // Timeout event: hide the alert and fire the auto-dismiss command.
      if (myEvent.type == Event.EVENT_TIMER) {
        synchronized (this) {
          // This locks the window and then the display lock; other paths that take both must use
          // the same order to avoid deadlock.
          synchronized (getDisplayLock()) {
            if (mView != null && mView.isVisible()) {
              mView.hide();
              
              // The stored event is copied before sending, so the original can fire again if the
              // alert is shown again.
              if (mView.m_autoDismissEvent != null) {
                Event dismiss = new Event(mView.m_autoDismissEvent);
                mView.sendEventToWindow(dismiss);
              }
            }
          }
        }
        
        return true;
      }
      
      return super.receiveEvent(myEvent);
    }

    public boolean layout() {
      return super.layout();
    }

    void tearDown() {
      if (m_autoDismissTimer != null) {
        m_autoDismissTimer.stop();
      }
    }
  }
}
