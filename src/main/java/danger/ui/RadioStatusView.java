/*
 * Draws the title bar's radio status. It can show a Bluetooth icon, a blinking call-in-progress
 * icon, and then one of three things: a roaming or data-off indicator, a centered status icon or
 * text for the radio-off, invalid-SIM and blinking not-registered states, or a signal tower with
 * strength bars and a network state icon. The view registers with NetworkStatus, with Bluetooth
 * when the hardware has the feature, and for key guard events; receiveEvent routes each event to
 * an update method that records state, starts or stops a Timer and calls invalidate. Timers post
 * EVENT_TIMER events whose Integer argument selects one of four animate methods, which step an
 * icon index or blink flag. paint reads these fields plus the current lock and Bluetooth state,
 * and the view sizes itself only through updateSize.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.bluetooth.Bluetooth;
import danger.internal.BitmapIDs;
import danger.internal.BluetoothResources;
import danger.internal.StringResources;
import danger.lock.SystemLockManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.NetworkStatus;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

public class RadioStatusView extends StatusView {
  /**
   * Fills the shared layout values once, builds every icon table with two rows (row 0 outside a
   * chooser, row 1 inside), sizes the view, then loads the current network, roaming and signal
   * state before registering listeners, so the first paint already reflects NetworkStatus.
   */
  public RadioStatusView() {
    // Only the first one to be created will do the work this is because we
    // dont know when they are created or how fast.
    synchronized(RadioStatusView.class) {
      // A height of zero marks the statics as not yet set, so this test doubles as the one-time
      // set-up flag.
      if(sStatusViewHeight == 0) {
        if(Screen.getWidth() <= 240)
          sSignalTowerXPosition = 7;
        else
          sSignalTowerXPosition = 12;

        // try and figure out the signal bar height based on the screen height
        if(Screen.getHeight() <= 160)
          sStatusViewHeight = 10;
        else
          sStatusViewHeight = 14;

        // "m2" and "style" devices use 4 signal strength bars, all others 5
        String revisionTag = Strings.get(StringResources.ID_REVISION_TAG);
        if ( revisionTag.equals( "m2" ) || revisionTag.equals( "style" ) ) {
          sMaxSignalBars = 4;
        }
        else {
          sMaxSignalBars = 5;
        }
      }
    }
    
    setAcceptFocus(false);

    mNetworkState = 0;
    mIsGSMRoaming = false;
    mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
    mNetworkStateIconIndex = 0;
    mTowerIconIndex = 0;
    
    // Taller screens get one extra tower frame in second position, giving six frames per row
    // instead of five; index 0 stays the connection icon in both tables.
    if (Screen.getHeight() > 160) {
        mTowerIcons = new int[][] {
          { -1116,
            -1347,
            -1118,
            -1119,
            -1120,
            -1121
          },
          { -1117,
            -1348,
            -1122,
            -1123,
            -1124,
            -1125
          }
          };
      } else {
        mTowerIcons = new int[][] {
          { -1116,
            -1118,
            -1119,
            -1120,
            -1121
          },
          { -1117,
            -1122,
            -1123,
            -1124,
            -1125
          }
        };
      }
    // updateSize reads mTowerIcons, so it must come after the tower table is built.
    updateSize();
    
      // Two full passes over frames 1..length-1: 10 frames for the six-icon table, 8 for the
      // five-icon table.
      mNetworkActivityTotalFrames = (mTowerIcons[0].length - 1) * 2;   // this number needs to be even so the icon ends empty
    mNetworkActivityFramesDrawn = 0;

      mRadioOffIcons = new int[][] {
          { -1126,
            -1165
          },
          { -1127,
            -1166
          }
        };

      mRadioNotRegisteredIcons = new int[][] {
          { -1128,
            -1165
          },
          { -1129,
            -1166
          }
        };

      mInvalidSIMIcons = new int[][] {
          { -1130,
            -1165
          },
          { -1131,
            -1166
          }
        };

      mGSMOnlyIcons = new int[][] {
        {-1132},
        {-1134}
      };

    mGSMEmergencyOnlyIcons = new int[][] {
        { -1201 },
        { -1203 }
      };

      mDataIcon = new int[] {-1167, -1168 };

      mGPRSAttachedIcons = new int[][] {
          { -1137,
            -1138,
            -1139,
            -1140
          },
          { -1141,
            -1142,
            -1143,
            -1144
          }
        };

      mObtainingIPAddressIcons = new int[][] {
          { -1145 },
          { -1146 }
        };

      mDangerConnectingIcons = new int[][] {
          { -1147,
            -1148,
            -1149,
            -1150
          },
          { -1151,
            -1152,
            -1153,
            -1154
          }
        };

      mLoginIcons = new int[][] {
          { -1155,
            -1156,
            -1157,
            -1158
          },
          { -1159,
            -1160,
            -1161,
            -1162
          }
        };

    mConnectedIcons = new int[][] {
          { -1163 },
          { -1164 }
        };

      mInsufficientFundsIcons = new int[][] {
          { -1192,
            -1194 }, 
          { -1193,
            -1194 }
      };
    
    // These calls use the icon tables assigned above, so they must follow them;
    // updateSignalStrength may rerun updateNetworkState if the blink preference moves away from
    // its initial true.
    updateNetworkState(NetworkStatus.getInstance().getState());
    updateRoamState();
    updateSignalStrength(NetworkStatus.getInstance().getSignalStrength());
    
      NetworkStatus.getInstance().registerListener(this);

      // Bluetooth events are only wanted when hardware feature 23 is present; showBluetooth
      // applies the same check.
      if (HardwareCapabilities.hasFeature(23)) {
          Bluetooth.registerBluetoothEventsListener(this);
      }
      
      // we need to know when this is locked so we can add a white
      // outline around the signal bars
      EventManager.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
      EventManager.registerForEvent(this, EventType.EVENT_LEAVING_KEY_GUARD);

      // Seeds the cached lock flag so paint resizes only when the polled value differs.
      mInPrivacyUnlock = SystemLockManager.inPrivacyUnlock();
  }
  
  /**
   * Size comes from screen and icon metrics in updateSize, which calls super.setSize; these public
   * setters only log and leave the size unchanged.
   */
  public void setSize( int width, int height ) {
    DEBUG.p("ERROR: Cannot call SetSize(width, height) on a RadioStatusView!");
  }
  
  public void setWidth( int width ) {
    DEBUG.p("ERROR: Cannot call SetWidth(width) on a RadioStatusView!");
  }
  
  public void setHeight( int height ) {
    DEBUG.p("ERROR: Cannot call SetHeight(height) on a RadioStatusView!");
  }
  
  public void paint(Pen graphics) {
    try {
      // Privacy-unlock state is polled on each paint as well as on key guard events, and the view
      // is resized when it changes.
      boolean inPrivacyUnlock = SystemLockManager.inPrivacyUnlock();
      if (inPrivacyUnlock != mInPrivacyUnlock) {
        mInPrivacyUnlock = inPrivacyUnlock;
        updateSize();
      }
    
      // state picks the icon row: 0 outside a chooser, 1 (INSIDE_CHOOSER) inside.
      int state = 0, bitmapId;
      int xpos = 0;
      if (mInChooser)
        state = INSIDE_CHOOSER;
    
      //-----------------------------------------------------------------------
      // Check for Bluetooth
      if (showBluetooth()) {
        int bluetoothIcon = mInChooser 
          ? BluetoothResources.ID_ICON_BLUETOOTH_ON 
          : BluetoothResources.ID_ICON_BLUETOOTH_ON_INVERTED;  
        Bitmap bitmap = Bitmaps.get(bluetoothIcon);
        graphics.drawBitmap(xpos, getHeight() - bitmap.getHeight(), bitmap);
        // Later content shifts right by icon width plus gap, 12 pixels, the same amount updateSize
        // adds to the width.
        xpos += BLUETOOTH_ICON_WIDTH + BLUETOOTH_ICON_GAP;
      }
        
      // blinking call-in-progress icon
      if (mPhoneCallInProgress && mPhoneCallInProgressBlinkState == 0) {
        Bitmap bitmap = Bitmaps.get(mGSMOnlyIcons[state][0]);
        graphics.drawBitmap(xpos, getHeight() - bitmap.getHeight(), bitmap);
      }
      
    
      //-----------------------------------------------------------------------
      if ((mRoamAniState != ROAM_ANI_STATE_SHOW_NONE)
          /* Roaming indicator is only shown once the radio is registered */
           && (mNetworkState >= 4)) {
        if(mRoamAniState == ROAM_ANI_STATE_SHOW_ROAM)
          bitmapId = mDataIcon[state]; 
        else
          bitmapId = mRadioOffIcons[state][0];
        drawStatus(graphics, xpos, bitmapId);
      } 
      else if (mNetworkState > 0 &&
          mNetworkState < 3 ||
               (mNetworkState == 3 && mIsBlinkingXIfNotRegistered)) {
        // Moves the status to the right of the call icon, which was drawn at the unshifted xpos.
        xpos += mPhoneCallInProgress ? WIDTH_CALL_IN_PROGRESS : 0;

        // radio off, invalid SIM, or not registered while the X is blinking
        if (mCurrentIcons != null) {
          drawStatus(graphics, xpos, mCurrentIcons[state][mNetworkStateIconIndex]);
        }
      }
        else {
      //-----------------------------------------------------------------------
      // Signal strength tower
          Bitmap bitmap = Bitmaps.get(mTowerIcons[state][mTowerIconIndex]);

        // the -4 covers the padding at the end of the tower bitmaps
        int startOfSignalBars = xpos + sSignalTowerXPosition + bitmap.getWidth() - 4;
        // Bars start where the tower bitmap ends, minus its padding; e.g. xpos 0, tower offset 12
        // and a 16-pixel bitmap give 0 + 12 + 16 - 4 = 24.
        drawSignalStrengthBars(graphics, startOfSignalBars);

      //-----------------------------------------------------------------------
      // Network State Icon
        if (mCurrentIcons != null && !mPhoneCallInProgress) {
          // During a call the call icon occupies this position, so the network state icon is
          // skipped.
          Bitmap networkState = Bitmaps.get(mCurrentIcons[state][mNetworkStateIconIndex]);
          graphics.drawBitmap(xpos,
                              getHeight() - networkState.getHeight(),
                              networkState);
      }

      // Draw the tower
        graphics.drawBitmap( xpos + sSignalTowerXPosition,
                             getHeight() - bitmap.getHeight(),
                             bitmap);
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
  }
  
  /**
   * On screens taller than 160 pixels, the data, radio-off and no-SIM icons of either row are
   * replaced by a text string; any other id, or any id on smaller screens, is drawn as a bitmap.
   */
  private void drawStatus(Pen graphics, int xpos, int bitmap) {
      // On high res screens the status will be text 
    if(Screen.getHeight() > 160) {
        int textId = 0;
        switch(bitmap) {
            case BitmapIDs.ID_ICON_SIG_DATA:
            case BitmapIDs.ID_ICON_SIG_DATA_I:
                textId = -9224;
                break;
            case BitmapIDs.ID_ICON_SIG_RADIO_OFF:
            case BitmapIDs.ID_ICON_SIG_RADIO_OFF_I:
                textId = -9226;
                break;
            case BitmapIDs.ID_ICON_SIG_NO_SIM:
            case BitmapIDs.ID_ICON_SIG_NO_SIM_I:
                textId = -9225;
                break;
        }
        if(textId != 0) {
            drawStatusText(graphics, xpos, textId);
            return;
        }
    }
      // otherwise center the bitmap in the space right of xpos
      Bitmap theBitmap = Bitmaps.get(bitmap);
      // Example: view width 60, xpos 12 and a 20-pixel bitmap give 12 + (48 - 20) / 2 = 26; the
      // bitmap is aligned to the bottom of the view.
      graphics.drawBitmap(xpos + ((getWidth() - xpos) - theBitmap.getWidth()) / 2, getHeight() - theBitmap.getHeight(), theBitmap);
  }

    /**
     * Uses the title bar clock colors, or their chooser variants, and centers the string in the
     * space right of xpos as drawStatus does; the baseline sits at the font ascent, so the tallest
     * glyphs reach the top of the view.
     */
    private void drawStatusText(Pen graphics, int xpos, int status)
    {
        int color = mStyle.getColor(mInChooser ? Style.TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR : Style.TITLE_BAR_CLOCK_COLOR),
            outlineColor = mStyle.getColor(mInChooser ? Style.TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR : Style.TITLE_BAR_CLOCK_OUTLINE_COLOR);
        
        final String theText = Strings.get(status);
        final Font titlebarFont = (mInChooser ? Font.findBoldSystemFont() : Font.findBoldOutlineSystemFont())
            .findVariant(12);
        graphics.setColor(color);
        graphics.setTextOutlineColor(outlineColor);
        graphics.setFont(titlebarFont);
        graphics.drawText(xpos + ((getWidth() - xpos) - titlebarFont.getWidth(theText)) / 2,
                          titlebarFont.getAscent(), theText );
    }
  
  /**
   * Handled events return true and others go to StatusView. Timer events carry the Integer given
   * when each Timer was made; a null argument maps to 0, which matches no case and is ignored.
   */
  public boolean receiveEvent(Event event) {
    switch(event.type) {
    case EventType.EVENT_NETWORK_ACTIVITY:
      updateNetworkActivity();
      break;
    case EventType.EVENT_NETWORK_STATUS:
      updateNetworkState(event.data);
      break;
    case EventType.EVENT_BLUETOOTH_STATE_CHANGED:
      updateSize();
      break;
    case EventType.EVENT_TIMER:
      {
        Integer number = (Integer)event.argument;

        switch(number != null ? number.intValue() : 0) 
        {
        case ANIMATE_NETWORK_ACTIVITY:
          animateNetworkActivity();
          break;
        
        case ANIMATE_ROAMING:
          animateRoaming();
          break;
          
            case ANIMATE_NETWORK_STATE:
          animateNetworkState();
          break;
                    
            case ANIMATE_PHONE_CALL_IN_PROGRESS:
          animatePhoneCallInProgress();
          break;
                    
            default:
          break;
        }
      }
      break;
    case EventType.EVENT_SIGNAL_STRENGTH:
      updateSignalStrength(event.data);
      break;
    case EventType.EVENT_ROAM_STATUS:
      updateRoamState();
      break;
    case EventType.EVENT_IN_PHONE_STATUS:
        updatePhoneCallInProgress(event.data != 0);
        break;
    
      // Should repaint this view so that the white space goes away
    case EventType.EVENT_ENTERING_KEY_GUARD:
            // Both key guard transitions refresh the lock flag and resize; drawSignalStrengthBars
            // uses mInSleepScreen and mInPrivacyUnlock to decide on the white backing.
            mInSleepScreen = true;
            mInPrivacyUnlock = SystemLockManager.inPrivacyUnlock();
            updateSize();
            break;
    case EventType.EVENT_LEAVING_KEY_GUARD:
            mInSleepScreen = false;
            mInPrivacyUnlock = SystemLockManager.inPrivacyUnlock();
            updateSize();
            break;      
    default:
        return super.receiveEvent(event);
    }
    
    return true;
  }
  
  /**
   * One frame per tick: the index walks 1..length-1 and wraps to 1, skipping frame 0, so six icons
   * give 1,2,3,4,5,1,2,3,4,5. After mNetworkActivityTotalFrames ticks, the timer is stopped and
   * cleared so updateNetworkActivity can create a new one, and the index returns to 0.
   */
  private void animateNetworkActivity() {
    if ( mNetworkActivityFramesDrawn < mNetworkActivityTotalFrames ) { // draw the sequence of signa tower icons
      mTowerIconIndex++;
      if (mTowerIconIndex >= mTowerIcons[0].length)  // wrap around 
        mTowerIconIndex = 1;  // tower icon index = 0 refers to the connection icon
      mNetworkActivityFramesDrawn++;
    } else {
      // stop the timer
      mNetworkActivityTimer.stop();
      mNetworkActivityTimer = null;
      mTowerIconIndex = 0; // draw the tower connection icon
    }
    invalidate();
  }

  private void animatePhoneCallInProgress() {
    // Alternates between 0 and 1; paint draws the call icon only on 0.
    mPhoneCallInProgressBlinkState = (mPhoneCallInProgressBlinkState + 1) % 2;
        invalidate();
  }
  
  /**
   * Cycles the phase 0, 1, 2 and back to 0. The two shown phases last half a second each and the
   * hidden phase two seconds, so one full cycle takes three seconds.
   */
  private void animateRoaming() {
    mRoamAniState++;
    if (mRoamAniState > ROAM_ANI_STATE_SHOW_ROAM_DATA_OFF)
        mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
        invalidate();
    try {
      mRoamingTimer.resetDelay((mRoamAniState != ROAM_ANI_STATE_SHOW_NONE)
                               ? ROAMING_TIMER_SHOW_DELAY
                               : ROAMING_TIMER_HIDE_DELAY);
    } catch (NullPointerException e) {}
  }
  
  /**
   * Steps through the current state's icon row: single-icon rows stay at 0, and four-icon rows
   * cycle 0..3.
   */
  private void animateNetworkState() {
      mNetworkStateIconIndex++;
      if (mCurrentIcons != null && mNetworkStateIconIndex >= mCurrentIcons[0].length)
          mNetworkStateIconIndex = 0;
        invalidate();
  }
  
  // mShouldBlinkXIfNotRegistered tells us what to do when we have RADIO_NOT_REGISTERED
  private void updateNetworkState(int networkState) {

    /* Ignore if the state is same. */
    if (mNetworkState == networkState && 
        (networkState != 3 ||
         mShouldBlinkXIfNotRegistered == mIsBlinkingXIfNotRegistered))
        return;

    // Reached when the state changed, or when it is 3 and the blink preference differs from the
    // mode in use. For example, a negative signal reading while not registered re-enters here and
    // switches from emergency-only icons to the blinking X. The icon index restarts at 0 and any
    // running animation is stopped.
    mNetworkState = networkState;
    mNetworkStateIconIndex = 0;
    if (mNetworkStateTimer != null)
      mNetworkStateTimer.stop();

    // States with several frames animate, once a second by default and every half second for 5, 7
    // and 8. States 4, 6 and 9 and the non-blinking 3 show one static icon and leave the timer
    // stopped.
    int delay = ONE_SECOND;
    boolean start = false;
    switch (mNetworkState) {
    case 1:   
          JEHDebug("RadioStatusView -> RADIO_OFF");
          mCurrentIcons = mRadioOffIcons;
      start = true;
      break;
    case 2:
          JEHDebug("RadioStatusView -> INVALID_SIM");
          mCurrentIcons = mInvalidSIMIcons;    
      start = true;
      break;
    case 3:
          JEHDebug("RadioStatusView -> RADIO_NOT_REGISTERED");
          if (mShouldBlinkXIfNotRegistered) {
            mCurrentIcons = mRadioNotRegisteredIcons;
            start = true;
          } 
          else
            mCurrentIcons = mGSMEmergencyOnlyIcons;
      mIsBlinkingXIfNotRegistered = mShouldBlinkXIfNotRegistered;
      NETDEBUG.p("NetworkStatus.RADIO_NOT_REGISTERED: " + 
                 "mIsBlinkingXIfNotRegistered " + mIsBlinkingXIfNotRegistered);
      break;
    case 4:      
          JEHDebug("RadioStatusView -> RADIO_REGISTERED");
          mCurrentIcons = mGSMOnlyIcons;
      break;
    case 5:
          JEHDebug("RadioStatusView -> GPRSATTACHED");
          mCurrentIcons = mGPRSAttachedIcons;
      start = true;
      delay = HALF_SECOND;
      break;
    case 6:
          JEHDebug("RadioStatusView -> OBTAINED_IPADDR");
          mCurrentIcons = mObtainingIPAddressIcons;
      break;
    case 7:  
          JEHDebug("RadioStatusView -> CONNECTING_TO_SERVER");
          mCurrentIcons = mDangerConnectingIcons;
      start = true;
      delay = HALF_SECOND;
      break;
    case 8:
          JEHDebug("RadioStatusView -> LOGIN_TO_SERVER");
          mCurrentIcons = mLoginIcons;
      start = true;
      delay = HALF_SECOND;
      break;
    case 9:
          JEHDebug("RadioStatusView -> CONNECTED_TO_SERVER");
          mCurrentIcons = mConnectedIcons;
      break;
    case 10:
          JEHDebug("RadioStatusView -> INSUFFICIENT_FUNDS");
          mCurrentIcons = mInsufficientFundsIcons;
      start = true;
      break;
    // Any other value still replaces mNetworkState but keeps the previous mCurrentIcons.
    default:
          System.err.println("### RadioStatusView: drop NetworkStatus.SUSPENDED event");
      break;
    }
    
    invalidate();
    
    // The timer is created once and reused; later starts only change its delay.
    if (start) {
      if (mNetworkStateTimer == null) {
        mNetworkStateTimer = new Timer(delay, true, this, new Integer(ANIMATE_NETWORK_STATE));
        mNetworkStateTimer.start();
      }
      else {
        mNetworkStateTimer.resetDelay(delay);
      }
    } 
  }
    

    /**
     * Prints only while DEBUG_RADIO_STATUS_VIEW is set, and it is false here.
     */
    private static void JEHDebug(String message) 
    {
        if (DEBUG_RADIO_STATUS_VIEW) DEBUG.p(message);
    }

    
  // mShouldBlinkXIfNotRegistered tells us what to do when we have RADIO_NOT_REGISTERED
  // mShouldBlinkXIfNotRegistered is used for updateNetworkState() iff networkState is RADIO_NOT_REGISTERED
    private void updateSignalStrength(int signalStrength) {
      // A negative reading means blink the X and counts as zero bars, e.g. -1 sets the flag and
      // stores 0. If the flag flips, updateNetworkState is rerun with the same state, and its
      // early check lets that through only for state 3.
      boolean previousShouldBlinkXIfNotRegistered = mShouldBlinkXIfNotRegistered;
    int previousSignalStrength = mSignalStrength;
      mShouldBlinkXIfNotRegistered = signalStrength < 0;
      mSignalStrength = (signalStrength >= 0) ? signalStrength : 0;

      if (mShouldBlinkXIfNotRegistered != previousShouldBlinkXIfNotRegistered)
        updateNetworkState(mNetworkState);
      
    // Repaints only when the clamped value changes.
    if (mSignalStrength != previousSignalStrength)
      invalidate();
    }
    
    private void updateRoamState()
    { 
    // The roaming animation runs only while data is off because of roaming; mIsGSMRoaming is
    // recorded here and reported by dumpConnectionStates.
    boolean dataOff = NetworkStatus.getInstance().isDataOffDueToDataRoaming();
    mIsGSMRoaming = NetworkStatus.getInstance().isGSMRegisteredRoam();
    
      if (dataOff) { 
        if ( mRoamingTimer == null)
          mRoamingTimer = new Timer(ROAMING_TIMER_SHOW_DELAY, true, this,
                                     new Integer(ANIMATE_ROAMING));
              
        mRoamingTimer.start();
      } else {
        // Clearing the phase hides the indicator at once instead of waiting for the next tick.
        mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
        if (mRoamingTimer != null) 
          mRoamingTimer.stop();
      }
      invalidate();
    }
    
  private void updateNetworkActivity() {
    // If an animation is running, the count drops to its place in the current pass, so the run
    // ends on a full pass. With six icons, 7 frames drawn becomes 2, which matches tower index 2,
    // and 8 more ticks follow before the timer stops.
    mNetworkActivityFramesDrawn = mNetworkActivityFramesDrawn % (mTowerIcons[0].length-1);  // this allows us to drop the event on the floor and have this square up next time
    if (mNetworkActivityTimer == null) {
      mNetworkActivityTimer = new Timer(NETWORK_ACTIVITY_DELAY, true, this, new Integer(ANIMATE_NETWORK_ACTIVITY));
      mNetworkActivityTimer.start();  
    } 
  }

  /**
   * Repeated reports of the same state are ignored, so the blink phase is not reset. Starting a
   * call creates a fresh one-second timer at phase 0, so the icon shows at once; ending a call
   * discards the timer, and paint then draws no call icon.
   */
  private void updatePhoneCallInProgress(boolean phoneCallInProgress) {
    if (mPhoneCallInProgress == phoneCallInProgress) {
      return;
    }

    mPhoneCallInProgress = phoneCallInProgress;

    if (mPhoneCallInProgressTimer != null) {
      mPhoneCallInProgressTimer.stop();
      mPhoneCallInProgressTimer = null;
    }

    if (mPhoneCallInProgress) {
      mPhoneCallInProgressBlinkState = 0;
      mPhoneCallInProgressTimer = new Timer(PHONE_CALL_IN_PROGRESS_DELAY, true, this, new Integer(ANIMATE_PHONE_CALL_IN_PROGRESS));
      mPhoneCallInProgressTimer.start();
    }
  }

    /**
     * Width example: tower offset 12, a 16-pixel tower bitmap and 5 bars give 12 + 16 - 4 + 20 =
     * 44, plus 12 when Bluetooth is shown. The bottom edge is saved and restored so the view stays
     * anchored at its bottom as it resizes.
     */
    private void updateSize()
    { 
        final int theHeight = (sStatusViewHeight);
        Bitmap b = Bitmaps.get(mTowerIcons[1][0]);  // grab a bitmap that is the height of the icon, so it gets the pad size right
        int theWidth = sSignalTowerXPosition + b.getWidth() - 4 + sMaxSignalBars * 4;  // the -4 covers the padding
        if ( showBluetooth() ) {
            theWidth += BLUETOOTH_ICON_WIDTH + BLUETOOTH_ICON_GAP;
        }
        
    final int bottom = getBottom();
        super.setSize(theWidth, theHeight);
    setBottom(bottom);
    }
    
    
    /**
     * Shared by paint and updateSize so the drawn icon and the reserved width agree.
     */
    private boolean showBluetooth() {
        return HardwareCapabilities.hasFeature(23) && Bluetooth.isOn();
    }
    
    
    /**
     * The filled count is ((strength + 32) * 4) >> 8, i.e. (strength + 32) / 64 rounded down: 0
     * gives 0, 100 gives 2 and 224 gives 4, and five-bar devices add one. The remaining slots up
     * to sMaxSignalBars are drawn as outlines.
     */
    private void drawSignalStrengthBars(Pen graphics, int x) 
    {
        int color = mStyle.getColor(mInChooser ? Style.SIGNAL_STRENGTH_CHOOSER_COLOR : Style.SIGNAL_STRENGTH_COLOR),
            outlineColor = mStyle.getColor(mInChooser ? Style.SIGNAL_STRENGTH_CHOOSER_OUTLINE_COLOR : Style.SIGNAL_STRENGTH_OUTLINE_COLOR);
        
    // map the signal strength onto the number of filled bars
        int numberOfBars = (mSignalStrength + 0x20) * 4 >> 8;
        int bHeightDiff = 2 ;
        
        // Four-bar devices on tall screens raise each bar by 3 pixels instead of 2.
        if (sMaxSignalBars == 5) {
            numberOfBars += 1;
        }
        else if (Screen.getHeight() > 160) {
            bHeightDiff = 3;
        }

        // Bars are 4 pixels apart and each top rises by bHeightDiff; on a 14-pixel view the tops
        // for five bars are 9, 7, 5, 3 and 1, and every bar extends down to the view's bottom row.
        int xpos = x, ypos = (sStatusViewHeight);
        
        if (Screen.getHeight() > 160) ypos -= 5;
        else ypos -= 3;
        
        final int startY = ypos;
        
        // white backing behind the bars while on the sleep screen
        if ( mInSleepScreen && ! mInPrivacyUnlock ) {
            // White is painted one pixel beyond each slot, filled or not, and x and y are then
            // reset for the real bars.
            graphics.setColor(0xFFFFFF);
            for ( int i = 0; i < sMaxSignalBars; i++) {
                graphics.fillRect( xpos - 1, ypos - 1, xpos + 3 + 1, sStatusViewHeight );
                xpos += 4;
                ypos -= bHeightDiff;
            }
            xpos = x;
            ypos = startY;
        }
        
        /* Draw the dark bars. */
        graphics.setColor(color);
        for (int i = 0; i < numberOfBars; i++) {
            graphics.fillRect(xpos, ypos, xpos + 3, sStatusViewHeight - 1);        
            xpos += 4;
            ypos -= bHeightDiff;
        }
        
        /* Draw the light outline bars. */
        graphics.setColor(outlineColor); 
        // If the filled count reaches sMaxSignalBars or more, no outlines are drawn.
        for (int i = numberOfBars; i < sMaxSignalBars; i++) {
            graphics.drawRect(xpos, ypos, xpos + 3, sStatusViewHeight - 1);
            xpos += 4;
            ypos -= bHeightDiff;
        }
    }
    
    public static void debugRadioStatusView()
    {
    }

    /**
     * Selects icon row 1 and the chooser colors from the next paint on; this method does not
     * invalidate.
     */
    public void setInChooser(boolean inChooser)
    {
        mInChooser = inChooser;
    }

    /**
     * Logs the main state fields through NETDEBUG, with booleans shown as 0 or 1.
     */
    public void dumpConnectionStates()
    {
        NETDEBUG.p("+-----  titlebar connection states  -----+");
        NETDEBUG.p("mNetworkState = " + mNetworkState);
        NETDEBUG.p("mPhoneCallInProgress = " + (mPhoneCallInProgress ? 1 : 0));
        NETDEBUG.p("mIsGSMRoaming = " + (mIsGSMRoaming ? 1 : 0));
        NETDEBUG.p("mShouldBlinkXIfNotRegistered = " + (mShouldBlinkXIfNotRegistered ? 1 : 0));
        NETDEBUG.p("");
    }

  /**
   * Zero until the first constructor runs, which is how the constructor knows to fill the shared
   * values.
   */
  private static int sStatusViewHeight = 0;
    private static int sSignalTowerXPosition; 
    /**
     * 4 or 5, fixed by the revision tag; it sets both the width in updateSize and the number of
     * bar slots drawn.
     */
    private static int sMaxSignalBars;
    
    private static final int SIGNAL_BAR_STRENGTH_WIDTH = 3;
    
    private static final int BLUETOOTH_ICON_XPOSITION = 0;
    private static final int BLUETOOTH_ICON_WIDTH = 10;
    private static final int BLUETOOTH_ICON_GAP = 2;

    private static final int NETWORK_ACTIVITY_DELAY = 250;
    private static final int HALF_SECOND = 500;
    private static final int ONE_SECOND = 1000;
    private static final int ROAMING_TIMER_SHOW_DELAY = HALF_SECOND;
    private static final int ROAMING_TIMER_HIDE_DELAY = 4 * HALF_SECOND;
    private static final int PHONE_CALL_IN_PROGRESS_DELAY = 1 * ONE_SECOND;
  
    /**
     * Arguments given to each Timer and read back in receiveEvent, so they must stay distinct.
     */
    private static final int ANIMATE_NETWORK_ACTIVITY = 1000;
    private static final int ANIMATE_ROAMING = 1001;
    private static final int ANIMATE_NETWORK_STATE = 1002;
    private static final int ANIMATE_PHONE_CALL_IN_PROGRESS = 1003;
  
    /**
     * Roaming phases stepped by animateRoaming; only phases 1 and 2 draw anything.
     */
    private static final int ROAM_ANI_STATE_SHOW_NONE = 0;
    private static final int ROAM_ANI_STATE_SHOW_ROAM = 1;
    private static final int ROAM_ANI_STATE_SHOW_ROAM_DATA_OFF = 2;
    
    /**
     * Row indexes into every icon table.
     */
    private static final int OUTSIDE_CHOOSER = 0;
    private static final int INSIDE_CHOOSER = 1;
    
    /** @see #JEHDebug */
    private static final boolean DEBUG_RADIO_STATUS_VIEW = false;
  private static final boolean _DEBUG = false; 
    
    
    // it is possible that this won't match what is showing up on the screen (it is just the value of the most recent
    //  NetworkStatus broadcast)
  private int mNetworkState;
    private int mSignalStrength;
  private boolean mIsGSMRoaming;
  private int mRoamAniState;
  /**
   * Frame table for the current network state, indexed by chooser row and then
   * mNetworkStateIconIndex; null until a state from 1 to 10 is seen.
   */
  private int[][] mCurrentIcons;
  private int mNetworkStateIconIndex;
  private int mTowerIconIndex;
  private int mNetworkActivityTotalFrames;
  /**
   * Ticks taken in the current tower animation, compared against mNetworkActivityTotalFrames.
   */
  private int mNetworkActivityFramesDrawn;
  private Timer mRoamingTimer;
  private Timer mNetworkStateTimer;
  private Timer mNetworkActivityTimer;
  
  private int[][] mTowerIcons;
  private int[][] mRadioOffIcons;
  private int[][] mRadioNotRegisteredIcons;
  private int[][] mInvalidSIMIcons;
  private int[][] mGSMOnlyIcons;
  private int[][] mGSMEmergencyOnlyIcons;

  private int[] mDataIcon;
  private int[][] mGPRSAttachedIcons;
  private int[][] mObtainingIPAddressIcons;
  private int[][] mDangerConnectingIcons;
  private int[][] mLoginIcons;
  private int[][] mConnectedIcons;
    private int[][] mInsufficientFundsIcons;
  
    private boolean mInChooser;
    private boolean mInSleepScreen;
    private boolean mInPrivacyUnlock;
    
    
    private boolean mPhoneCallInProgress;
    private Timer mPhoneCallInProgressTimer;
    private int mPhoneCallInProgressBlinkState;
  
    
    // set when the last signal strength was negative; decides whether the
    //  not-registered state blinks the X
    private boolean mShouldBlinkXIfNotRegistered = true;
    
    
    // whether the not-registered state is currently showing the blinking X
    private boolean mIsBlinkingXIfNotRegistered = true;

    
    /**
     * Pixels the status icon shifts right during a call, in the radio-off, invalid-SIM and
     * blinking-X branch of paint.
     */
    private static int WIDTH_CALL_IN_PROGRESS = 9;

    /**
     * A thread named after its class that keeps the Listener passed to it.
     */
    class DebugRadioStatusViewStateSimulator extends Thread
    {
        private final Listener mTarget;

        DebugRadioStatusViewStateSimulator(Listener target)
        {
            super("DebugRadioStatusViewStateSimulator");
            mTarget = target;
        }

        public void run()
        {
        }
    }
}
