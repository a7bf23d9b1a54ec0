/*
 * Runs the device's start-up validation in one listener: an upgrade notice, a radio check, the
 * privacy lock, a SIM check with PIN, PUK and network-PIN unlock dialogs, then an identity check
 * and login with the service. The stages are chained by events this object sends to itself, so
 * each one runs in receiveEvent and schedules the next. Replies arrive as identity-check and
 * login-result network objects, which networkEvent handles. Static flags for authenticated,
 * in-progress, missing-password and pending identity check are exposed through static getters.
 * Several static entry points use sMe directly, so getInstance or init must have run first.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.ServiceCallbackEventArg;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.phone.GSMSecurity;
import danger.system.phone.GSMSecurityAlert;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.NotificationManager;
import danger.ui.ProgressWindow;
import danger.ui.TextInputAlertWindow;
import danger.ui.WindowManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.MetaStrings;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * Singleton: the constructor is private, and the one instance is created lazily in getInstance and
 * kept in sMe. Because it extends Listener, every step arrives through receiveEvent, and event
 * types it does not handle fall through to the superclass.
 */
final public class Authentication extends Listener
implements SystemStrings, ResourceIDs
{
    //--nw Constructors------------------------------------------------------

    private Authentication()
    {
        // The app that is current at construction time is passed, together with this listener, to
        // both network handler registrations below.
        Application app = Application.getCurrentApp();

        mCachedPIN = null;

        // A value of -1, the default when the key is absent, means the setting was never written,
        // so PIN caching starts out enabled with 1. Because only -1 triggers this write, a 0
        // stored later is kept across restarts.
        if (Settings.getIntValue(ALLOW_CACHE_PIN_KEY, -1) == -1)
        {
            setAllowCachePIN(1);
        }

        // 46: identity check results, 44: service login results
        NetworkObject.registerHandler(46, app, this, IdentityCheckResult.class);
        NetworkObject.registerHandler(44, app, this, ServiceLoginResult.class);
        
        Registrar.registerChooserListener( this );
    }

    //--cl Initializer-------------------------------------------------------

    static Authentication getInstance()
    {
        // The first call builds the instance, which registers the network handlers and seeds the
        // PIN caching setting. Later calls return the same object.
        if (sMe == null)
            sMe = new Authentication();

        return sMe;
    }
    
    static void init()
    {
        // Called only for its side effect: building the singleton puts the network handlers in
        // place before any validation event is sent.
        getInstance();
    }

    //--cl Public entry points------------------------------------------------

    static void bootValidation()
    {
        // The work happens later, when receiveEvent handles EVENT_START_BOOT_VALIDATION and calls
        // startValidateBoot.
        getInstance().sendEvent(EVENT_START_BOOT_VALIDATION);
    }
    
    public static void simValidation()
    {
        // Leads to startValidateSIM(false), so the cached PIN is never used on this path, and the
        // user is prompted if the SIM wants a PIN.
        getInstance().sendEvent(EVENT_START_VALIDATE_SIM);
    }

	// same as simValidation(), but the cached PIN may be used
	public static void simValidationOnSIMReady() {
        // Leads to startValidateSIM(true). Even then, the cached PIN is used only if one is stored
        // and caching is still allowed.
        getInstance().sendEvent(EVENT_VALIDATE_SIMRADIO_RESET);
	}
    
    /**
     * Maps the current SIM status to a NoServiceErrorTypes code. Any status not listed, including
     * an unlocked SIM, gives 0, which serviceIdentityCheck reads as no error. Example:
     * PUK_REQUIRED yields LOCKED_SIMCARD, the same code as PIN_REQUIRED.
     */
    public static int getSIMError()
    {
        int error;
        int status;

        error = 0;
        status = GSMSecurity.getSIMStatus();
        switch (status)
        {
          case GSMSecurity.Status.UNKNOWN:
          case GSMSecurity.Status.SIM_NOT_READY:
              error = NoServiceErrorTypes.RADIO_UNREGISTERED;
              break;

          case GSMSecurity.Status.PIN_REQUIRED:
          case GSMSecurity.Status.PUK_REQUIRED:
              error = NoServiceErrorTypes.LOCKED_SIMCARD;
              break;

          case GSMSecurity.Status.PH_NET_PIN_REQUIRED:
          case GSMSecurity.Status.PH_NET_PUK_REQUIRED:
          case GSMSecurity.Status.INVALID_SIM:
          case GSMSecurity.Status.NETWORK_PERSONALIZATION:
              error = NoServiceErrorTypes.INVALID_SIMCARD;
              break;

          case GSMSecurity.Status.LOCKED_OUT:
              error = NoServiceErrorTypes.LOCKED_OUT_SIMCARD;
              break;

          case GSMSecurity.Status.NONE_GPRSENABLED_SIM:
          case GSMSecurity.Status.NONEHIPTOP_ENABLED_SIM:
              error = NoServiceErrorTypes.NOT_DATA_ENABLED_SIMCARD;
              break;

          case GSMSecurity.Status.SIM_MISSING:
              error = NoServiceErrorTypes.MISSING_SIMCARD;
              break;
        }

        return error;
    }

    /**
     * Returns true only when an identity check was pending on entry, whether or not it could be
     * started now; false means nothing was pending. The flag is read once without the lock for a
     * fast exit, then read again inside the lock, so two racing callers start at most one check
     * and the loser returns false.
     */
    public static boolean serviceIdentityCheck(boolean showAlerts)
    {
        if (mNeedIdentityCheck)
        {
            synchronized (sIdentityCheckLock)
            {
                if (mNeedIdentityCheck == false)
                    return false;

                int error = getSIMError();

                // On a SIM problem, mNeedIdentityCheck stays true so a later call retries. Only
                // when getSIMError reports 0 is service validation sent to sMe and the flag
                // cleared.
                if (error != 0x0)
                {
                    if (showAlerts)
                        NoServiceErrorHandler.priority2AlertHandleError(error);
                }
                else
                {
                    debugInfo(" ** serviceIdentityCheck() : retry id check...");
                    // start service validation
                    sMe.sendEvent(ResourceEvents.EVENT_START_VALIDATE_SERVICE);
                    mNeedIdentityCheck = false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Resets the mode to a normal login and clears the extended mode, then logs in quietly with
     * the stored password through the EVENT_QUICK_LOGIN path.
     */
    public static void registrationFinished()
    {
        sMe.mAuthMode = IdentityCheckResult.STATUS_NORMAL_LOGIN;
        sMe.mAuthModeExt = -1;
        serviceLogin(false);
    }

    public static void serviceLogin(boolean showLogin)
    {
        debugInfo(" ** serviceLogin() : begin ...");
        // In insufficient funds, doValidateService would bail out, so the flag is cleared first to
        // let this login through. sWasInINSFBeforeLoginAttempt records the earlier state so that
        // cancelServiceLoginIfInINSF or the progress window's cancel button can restore it.
        if (Service.isInInsufficientFunds())
        {
            debugInfo(" ** serviceLogin() : \t Service is In Insufficient Funds ");
            mAuthenticated = false;
            mIsAuthenticating = false;
            sWasInINSFBeforeLoginAttempt = true;
            
            Service.setInInsufficientFunds(false); // lets try again anyway
            debugInfo(" ** serviceLogin() : \t calling showLoginProgressWindow(EVENT_CANCEL_LOGIN_INSF)");
            // Cancel on this progress window sends EVENT_CANCEL_LOGIN_INSF, which runs
            // cancelLoginWhileInInINSF instead of the plain cancel.
            sMe.showLoginProgressWindow(EVENT_CANCEL_LOGIN_INSF); // put up wait bullet with ability to cancel
            debugInfo(" ** serviceLogin() : \t sending event EVENT_QUICK_LOGIN_WHILE_IN_INSF");
            sMe.sendEvent(new Event(sMe, EVENT_QUICK_LOGIN_WHILE_IN_INSF));
            return;
        }

        // With showLogin, the login window is offered, with the username from the last identity
        // check as the event argument. Otherwise a quick login uses the stored password.
        if (showLogin)
        {
            debugLoginWindow(" ** serviceLogin() : \t sending event EVENT_SHOW_LOGIN");
            sMe.sendEvent(ResourceEvents.EVENT_SHOW_LOGIN, 0, 0, sMe.mFixedUsername);
        }
        else
        {
            debugInfo(" ** serviceLogin() : \t sending event EVENT_QUICK_LOGIN");
            sMe.sendEvent(EVENT_QUICK_LOGIN);
        }
        debugInfo(" ** serviceLogin() : ... done!");
    }
    
    /**
     * Does nothing unless serviceLogin started from insufficient funds and no login result has
     * arrived since, because networkEvent clears the marker on every login result. The marker is
     * cleared before cancelling, so a second call is a no-op.
     */
    public static void cancelServiceLoginIfInINSF()
    {
        if (!sWasInINSFBeforeLoginAttempt) return;
        
        sWasInINSFBeforeLoginAttempt = false;
        cancelLoginWhileInInINSF();
    }
    
    
    /**
     * Undoes a login tried while in insufficient funds: both auth flags are cleared, the progress
     * window is hidden, the service login is cancelled, and the insufficient-funds state is set
     * back to true.
     */
    private static void cancelLoginWhileInInINSF()
    {
        mIsAuthenticating = false;
        mAuthenticated = false;
        sMe.hideLoginProgressWindow();
        Service.cancelLogin();
        Service.setInInsufficientFunds(true);
        
        // NetworkStatus needs to be aware of this so password alerts don't appear
        NetworkStatus networkStatus = NetworkStatus.getInstance();
        networkStatus.sendEvent(new Event(networkStatus, NetworkStatus.EVENT_INSUFFICIENT_FUNDS));
    }

    private void startValidateBoot()
    {
        debugInfo(" ** startValidateBoot() : BOOT AUTH STARTS");
        validateBoot();
    }

    private void validateBoot()
    {
        // A value above 0 means an upgrade has just finished. The key is removed so the alert
        // appears only once, and boot validation stops here. A later EVENT_BOOT_VALIDATION
        // re-enters validateBoot directly, and with the key gone it takes the normal path.
        if (Settings.getIntValue("AutoUpgradeDone", -1) > 0)
        {
            Settings.remove("AutoUpgradeDone");
            AlertWindow aw = ResourceDatabase.getSysAlert(ID_SYSTEM_UPGRADE_SUCCESS_ALERT, this);
            aw.show();
            return;
        }

        // With the radio off, NetworkStatus is sent its radio on/off event. Validation goes on to
        // the privacy lock check either way.
        boolean noRadio = !Hardware.isRadioEnabled();
        if (noRadio)
            NetworkStatus.getInstance().sendEvent(NetworkStatus.EVENT_RADIO_ON_OFF);
        sMe.sendEvent(EVENT_CHECK_PRIVACY_LOCK);
    }

    /**
     * When security is on, the SIM check is handed to the privacy unlock, which sends
     * EVENT_START_VALIDATE_SIM once it is done. When security is off, it is sent from here.
     */
    private void checkPrivacyLock()
    {
        boolean currentlyLocked = true;

        if (Security.isSecurityEnabled()) {
            debugInfo(" ** checkPrivacyLock() : show privacy screen");
            currentlyLocked = false;
            SystemLockManager.enterPrivacyUnlockFromAuthentication(new Event(sMe, EVENT_START_VALIDATE_SIM));
        } else {
            sMe.sendEvent(EVENT_START_VALIDATE_SIM);
        }
    }

    /**
     * Set true only by a LOGIN_SUCCESS result in networkEvent. Failures, cancels and the
     * insufficient-funds paths clear it.
     */
    public static boolean isServiceAuthenticated()
    {
        return mAuthenticated;
    }

    /**
     * True from the point doValidateService sends an identity check or login until a result, an
     * error callback or a cancel clears it.
     */
    public static boolean isServiceAuthenticationInProgress()
    {
        return mIsAuthenticating;
    }

    /**
     * Raised whenever credentials are needed: on a new device, a changed SIM, an empty password, a
     * shown login window or a bad password. Cleared when a login or identity check is sent, and on
     * LOGIN_SUCCESS.
     */
    public static boolean missingPassword()
    {
        return mMissingPassword;
    }

    public static boolean accountDeactivated()
    {
        return Settings.getAccountDeactivated();
    }

    /**
     * Checks in a fixed priority: insufficient funds first, then a missing password, then a
     * deactivated account. For example, a device that is both out of funds and missing its
     * password reports 21. Returns 0 when none of these applies.
     */
    public static int getAuthenticationError()
    {
        int error = 0;

        if (Service.isInInsufficientFunds())
        {
            error = 21;
        }
        else
        {
            if (missingPassword())
            {
                error = 14;
            }
            else
            {
                if (Settings.getAccountDeactivated())
                    error = 15;
            }
        }

        return error;
    }

    //--nw GSM specific stuff----------------------------------------------
    
    
    private static boolean getAllowCachePIN()
    {
        // Any value above 0 counts as allowed; both the default -1 and an explicit 0 mean not
        // allowed.
        return Settings.getIntValue(ALLOW_CACHE_PIN_KEY, -1) > 0;
    }

    /**
     * Stores the raw int; the constructor writes 1 here when the key is absent.
     */
    static void setAllowCachePIN(int status)
    {
        Settings.setIntValue(ALLOW_CACHE_PIN_KEY, status);
    }

    /**
     * Does nothing before the singleton exists. Otherwise it forgets the PIN saved by
     * validateSIMPIN, so the next SIM power cycle prompts the user again.
     */
    static void resetCachedPIN()
    {
        if (sMe != null)
            sMe.mCachedPIN = null;
    }

    /**
     * startValidateService uses this to hold back identity checks until the SIM allows GSM
     * registration.
     */
    public static boolean isSIMUnlocked()
    {
        return GSMSecurity.isSIMStatusSufficientForGSMRegistration();
    }
    
    /**
     * Example: after a SIM power cycle, with a PIN cached earlier and caching allowed,
     * useCachedPIN is true and validateSIM may unlock without a prompt. If any of the three
     * conditions is false, the PIN dialog is shown instead.
     */
    private void startValidateSIM(boolean simPowerCycled)
    {
        // the cached PIN is only used after a SIM power cycle; otherwise the user is prompted
        boolean useCachedPIN = simPowerCycled && mCachedPIN != null && getAllowCachePIN();

        debugInfo(" ** startValidateSIM() : SIMCHECK STARTS: UseCachedPIN=" + (useCachedPIN ? 1 : 0));

        validateSIM(useCachedPIN);
    }

    private void validateSIM(boolean useCachedPIN) {
        validateSIM(true, useCachedPIN, null);
    }

    /**
     * Uses attempt false, so the current SIM status is only reported in an alert, with message as
     * its title. Nothing is unlocked or continued.
     */
    final void showSIMError(String message) {
        validateSIM(false, false, message);
    }

    /**
     * With attempt true, the code acts on the status: it prompts for the PIN, offers PUK entry, or
     * moves on to service validation. With attempt false, the same status is only reported,
     * dialogs lose their continue events and extra buttons, and a non-null title replaces the
     * alert title. UNKNOWN and SIM_NOT_READY show nothing and wait for a later call.
     */
    private void validateSIM(boolean attempt, boolean useCachedPIN, String title)
    {
        boolean showAlert;
        AlertWindow alert;
        int status;

        showAlert = true;
        alert = null;
        status = GSMSecurity.getSIMStatus();

        debugInfo(" ** validateSIM() : status=" + status);

        switch (status)
        {
          case GSMSecurity.Status.UNKNOWN:
          case GSMSecurity.Status.SIM_NOT_READY:
              showAlert = false;
              break;

          case GSMSecurity.Status.PIN_REQUIRED:
          {
              // PIN required
              TextInputAlertWindow inputWind = null;

              if (attempt)
              {
                  // The cached PIN is tried silently only if it is long enough and caching is
                  // still allowed. validateSIMPIN called with cached true also skips the progress
                  // window.
                  if (useCachedPIN && isValidPINCode(mCachedPIN) && getAllowCachePIN())
                  {
                      validateSIMPIN(mCachedPIN, true);
                  }
                  else
                  {
                      inputWind = GSMSecurityAlert.create(ID_ENTER_PIN_CODE_ALERT, sMe);
                      inputWind.setWindowStyle(1);
                      inputWind.setBitmap( Bitmaps.get( BitmapIDs.ID_ICON_LOCKED ) );
                      inputWind.show();
                  }
                  // Cleared because any PIN dialog here is shown directly, so the shared sSysAlert
                  // bookkeeping at the end is skipped.
                  showAlert = false;
              }
              else
              {
                  alert = ResourceDatabase.getSysAlert(ID_SIM_LOCKED_ALERT, sMe);
                  alert.setMessageFormatText(Strings.get(-9248));
              }
          }
              break;

          case GSMSecurity.Status.PUK_REQUIRED:
              // PUK required
              mPUKcode = null;
              alert = ResourceDatabase.getSysAlert(ID_NEEDS_PUK_ALERT, sMe);
              alert.setMessageFormatText(Strings.get(-9249));
              if (attempt)
              {
                  // With this config option, the text-input PUK alert replaces the plain alert and
                  // is the one shown. Otherwise, button 1 of the plain alert is bound to start
                  // service validation.
                  if (Config.hasOption("show_user_friendly_puk_dialog"))
                  {
                      TextInputAlertWindow inputAlert;

                      inputAlert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PUK_ALERT, sMe);
                      inputAlert.setGSMPINPUKMode(true);
                      alert = inputAlert;
                  }
                  else
                  {
                      alert.setEventForControlWithID(1, new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE));
                  }
              }
              break;

          case GSMSecurity.Status.LOCKED_OUT:
              alert = ResourceDatabase.getSysAlert(ID_SIM_DISABLED_ALERT, sMe);
              alert.setMessageFormatText(MetaStrings.get(3), Strings.get(-9250));
              // When only reporting, button 1 loses its event and button 2 is removed, leaving a
              // single dismiss button. The INVALID_SIM, not-enabled and personalization cases
              // below do the same and also retitle the button.
              if (!attempt)
              {
                  alert.setEventForControlWithID(1, null);
                  alert.removeFrameButtonWithID(2);
              }
              break;

          case GSMSecurity.Status.INVALID_SIM:
              alert = ResourceDatabase.getSysAlert(ID_NON_XXX_SIM_ALERT, sMe);
              String title2 = MetaStrings.get(3);
              alert.setTitleFormatText(title2);
              alert.setMessageFormatText(title2, Strings.get(-9245));
              if (!attempt)
              {
                  Button btn = (Button) alert.getChildWithID(1);
                  alert.removeFrameButtonWithID(2);
                  alert.setEventForControlWithID(1, null);
                  btn.setTitle(Strings.get(-9170));
              }
              break;

          case GSMSecurity.Status.NONE_GPRSENABLED_SIM:
          case GSMSecurity.Status.NONEHIPTOP_ENABLED_SIM:
              // Both statuses share one alert; only the message text differs between them.
              alert = ResourceDatabase.getSysAlert(ID_SIM_NOT_ENABLED_ALERT, sMe);
              String unlkMsg;
              if (status == 23) {
                  unlkMsg = Strings.get(-9246);
              }
              else {
                  unlkMsg = Strings.get(-9247);
              }
              alert.setMessageFormatText(MetaStrings.get(1), unlkMsg);
              if (!attempt) {
                  Button btn = (Button) alert.getChildWithID(1);
                  alert.removeFrameButtonWithID(2);
                  alert.setEventForControlWithID(1, null);
                  btn.setTitle(Strings.get(-9170));
              }
              break;

          case GSMSecurity.Status.NETWORK_PERSONALIZATION:
              // When attempting, the network PIN dialog is shown directly and showAlert is
              // cleared. Otherwise the same single-button report as INVALID_SIM is built.
              if (attempt)
              {
                  TextInputAlertWindow netAlert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_NET_PIN_ALERT, sMe);
                  netAlert.setGSMPINPUKMode(true);
                  netAlert.show();
                  showAlert = false;
              }
              else
              {
                  alert = ResourceDatabase.getSysAlert(ID_NON_XXX_SIM_ALERT, sMe);
                  alert.setTitleFormatText(MetaStrings.get(3));
                  alert.setMessageFormatText(MetaStrings.get(3), Strings.get(-9245));
                  Button btn = (Button) alert.getChildWithID(1);
                  alert.removeFrameButtonWithID(2);
                  alert.setEventForControlWithID(1, null);
                  btn.setTitle(Strings.get(-9170));
              }
              break;

          case GSMSecurity.Status.SIM_MISSING:
              // SIM missing
              if (mDisableSIMMissingAlert)
                  return;
              if (Hardware.getPhoneInterface().isOffHookOrRinging())
                  return;
              alert = ResourceDatabase.getSysAlert(ID_MISSING_SIM_ALERT, sMe);
              alert.setMessageFormatText(MetaStrings.get(3), Strings.get(-9244));
              // Only when attempting does confirming this alert continue to service validation;
              // button 2 is removed in both modes.
              if (attempt)
                  alert.setEventForControlWithID(1, new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE));
              alert.removeFrameButtonWithID(2);
              break;

          default:
              // Any other status, such as an unlocked SIM, ends the SIM stage, and the event hands
              // off to startValidateService.
              if (attempt)
                  sendEvent(ResourceEvents.EVENT_START_VALIDATE_SERVICE);
              showAlert = false;
              break;
        } // end switch

        if (showAlert == true)
        {
            // Prevents showing the same alert twice: a new one is shown only if none exists, the
            // status changed, or the previous alert is no longer posted. Example: two PUK_REQUIRED
            // checks in a row, while the first alert is still posted, show only the first.
            if (sSysAlert == null ||
                sSysAlertStatus != status ||
                NotificationManager.isPosted(sSysAlert) == false)
            {
                sSysAlert = alert;
                sSysAlertStatus = status;
                if (title != null)
                    sSysAlert.setTitle(title);
                sSysAlert.show();
            }
        }
    }

    /**
     * Set from outside to silence the missing-SIM alert in validateSIM; it stays set until changed
     * again.
     */
    private static boolean mDisableSIMMissingAlert = false;
    
    public static void disableSIMMissingAlert(boolean disabled) {
    	mDisableSIMMissingAlert = disabled;
    }

    /**
     * debugInfo output is switched off, while debugLoginWindow output is on and prefixed with a
     * time stamp.
     */
    private static final boolean DEBUG_AUTH = false;
    private static final boolean DEBUG_LOGIN_WINDOW = true;
    
    /**
     * Hides only the last alert shown through validateSIM's shared display step. Dialogs shown
     * directly, such as the PIN prompt, are not tracked here.
     */
    public static void hideAlert()
    {
        if (sSysAlert != null)
            sSysAlert.hide();
    }

    /**
     * Only checks length against the minimum digit count; null counts as invalid.
     */
    private static boolean isValidPINCode(String pin)
    {
        return pin != null && pin.length() >= GSMSecurity.PIN_MIN_DIGIT;
    }
    
    /**
     * A too-short PIN gets an error dialog, and nothing is sent to the SIM. Otherwise the PIN is
     * stored in mCachedPIN before unlocking, and the completion event carries cached as 1 or 0.
     * simUnlockPINDone drops the stored PIN if the unlock fails. A cached attempt shows no
     * progress window because the user typed nothing.
     */
    private void validateSIMPIN(String pin, boolean cached)
    {
        if (isValidPINCode(pin) == false)
        {
            String errorFmt;
            
            errorFmt = StringFormat.fromRsrc(-9174, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
            TextInputAlertWindow aw = GSMSecurityAlert.create(ID_ENTER_PIN_CODE_ALERT, sMe);
            aw.setWindowStyle(2);
            aw.setTitle(Strings.get(-9269));
            aw.setMessage(errorFmt);
            Button b = (Button) aw.getChildWithID(1);
            b.setTitle(Strings.get(-9170));
            aw.show();
        }
        else
        {
            if (cached == false)
            {
                mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
                mSIMUnlockProgressWindow.show();
            }

            mCachedPIN = pin;
            // The unlock finishes asynchronously. EVENT_PIN_UNLOCK_DONE then arrives with an
            // AsyncResult, and receiveEvent passes its error to simUnlockPINDone.
            GSMSecurity.unlock(pin,
                               new Event(sMe, EVENT_PIN_UNLOCK_DONE, 0, cached ? 1 : 0));
        }
    }

    private void simUnlockPINDone(PhoneException exc)
    {
        // On failure the cached PIN is forgotten, so a rejected PIN is not tried again silently.
        // The SIM status is read again: if it still equals the value tested below, the PIN dialog
        // reopens with an error text. Otherwise EVENT_VALIDATE_SIM re-runs validateSIM with
        // attempt true and no cached PIN, which reports the new state.
        if (exc != null)
        {
            debugInfo("SIM unlock failed!");
            mCachedPIN = null;

            if (mSIMUnlockProgressWindow != null)
            {
                mSIMUnlockProgressWindow.hide();
                mSIMUnlockProgressWindow = null;
            }

            if (2 == GSMSecurity.getSIMStatus())
            {
                TextInputAlertWindow aw = GSMSecurityAlert.create(ID_ENTER_PIN_CODE_ALERT, sMe);
                aw.setWindowStyle(2);
                aw.setTitle(Strings.get(-9105));
                aw.setMessage(Strings.get(-9106));
                Button b = (Button) aw.getChildWithID(1);
                b.setTitle(Strings.get(-9170));
                aw.show();
            }
            else
            {
                sendEvent(ResourceEvents.EVENT_VALIDATE_SIM);
            }
        }
        else
        {
            // On success, the SIM error marquee is removed and the progress alert hidden. The SIM
            // is then validated again, and the status it now reports decides the next step.
            NoServiceErrorHandler.removeSIMErrorMarqueeAlert();

            if (mSIMUnlockProgressWindow != null)
            {
                mSIMUnlockProgressWindow.hide();
                mSIMUnlockProgressWindow = null;
            }
            new Event(sMe, ResourceEvents.EVENT_VALIDATE_SIM).sendToTarget();
        }
    }

    /**
     * Checks run in order: the two new PINs must match, then the new PIN must reach the minimum
     * length. Either failure reopens the new-PIN dialog, and nothing is sent. The PUK and the new
     * PIN ride in the event's argument array so that a retry can reuse them.
     */
    private void simUnlockPUK_Start(String pukcode, String newPIN, String confirmPIN)
    {
        if (newPIN.equals(confirmPIN) == false)
        {
            ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe).show();
        }
        else
        {
        	// the new PIN needs at least 4 digits
        	if (newPIN.length() < GSMSecurity.PIN_MIN_DIGIT) {
                String errorFmt = StringFormat.fromRsrc(-9174, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
                TextInputAlertWindow tiw = ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe);
                tiw.setTitle(Strings.get(-9269));
                tiw.setMessage(errorFmt);
                tiw.show();
                return;
        	}
            
            mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
            mSIMUnlockProgressWindow.show();
            
            String[] args = new String[] { pukcode, newPIN };
            GSMSecurity.unlockPUK(pukcode, newPIN,
                                  new Event(sMe, EVENT_PUK_UNLOCK_DONE, 0, 0, args));
        }
    }

    /**
     * arg is the String array built in simUnlockPUK_Start, with the PUK first and the new PIN
     * second.
     */
    private void simUnlockPUKDone(PhoneException exc, Object arg)
    {
        if (exc != null)
        {
            if(mSIMUnlockProgressWindow != null) {
                mSIMUnlockProgressWindow.hide();
                mSIMUnlockProgressWindow = null;
            }
            
            debugInfo("SIM UnlockPUK failed!");
            // There are three failure outcomes: a locked-out SIM gets the disabled alert, a closed
            // channel resends the same request, and anything else asks for the PUK again.
            if (exc.mCode == PhoneException.SIM_LOCKED_OUT)
            {
                AlertWindow ala = ResourceDatabase.getSysAlert(ID_SIM_LOCKED_OUT_ALERT, this);
                String title = MetaStrings.get(3);
                ala.setMessageFormatText(title, Strings.get(-9250));
                ala.show();
            }
            else if (exc.mCode == PhoneException.CHANNEL_CLOSED)  {
                // channel closed: retry with the same codes
                String[] ss = (String[]) arg;
                String  pukcode = ss[0];
                String  newPIN = ss[1];

                DEBUG.p("CHANNEL_CLOSED: trying again");
                // The new request carries a fresh array of the same codes, so its result can take
                // this branch again in the same way.
                GSMSecurity.unlockPUK(pukcode, newPIN,
                        new Event(sMe, EVENT_PUK_UNLOCK_DONE, 0, 0, new String[]{pukcode, newPIN}));
            }
            else
            {
                TextInputAlertWindow taw = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PUK_AGAIN_ALERT, sMe);
                taw.setGSMPINPUKMode(true);
                taw.show();
            }
        }
        else
        {
            NoServiceErrorHandler.removeSIMErrorMarqueeAlert();

            if (mSIMUnlockProgressWindow != null) {
                mSIMUnlockProgressWindow.hide();
                mSIMUnlockProgressWindow = null;
            }
            
            AlertWindow alert = ResourceDatabase.getSysAlert(ID_PUK_ACCEPTED_ALERT, this);
            alert.show();
            
            NetworkStatus ns = NetworkStatus.getInstance();
            // Unlike the PIN path, validateSIM is not re-run here; NetworkStatus is sent
            // EVENT_SIMSTATUS instead.
            ns.sendEvent(new Event(ns, NetworkStatus.EVENT_SIMSTATUS));
        }
    }

    /**
     * Shows the progress alert, then asks GSMSecurity to turn off network personalization with the
     * entered code. EVENT_NET_PINDONE carries the outcome.
     */
    private void validateNetPIN(String pin)
    {
        mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
        mSIMUnlockProgressWindow.show();
        GSMSecurity.disableNetPersonalization(pin, new Event(sMe, EVENT_NET_PINDONE));
    }

    /**
     * A failure reopens the network PIN dialog with error text. Success reboots the device, so
     * nothing after the unlock runs in this session.
     */
    private void netPINDone(PhoneException exc)
    {
        if (exc != null)
        {
            if(mSIMUnlockProgressWindow != null) {
                mSIMUnlockProgressWindow.hide();
                mSIMUnlockProgressWindow = null;
            }
            
            debugInfo("NetPINDone failed!");
            TextInputAlertWindow taw = ResourceDatabase.getSysTextInputAlert(ID_ENTER_NET_PIN_ALERT, sMe);
            taw.setTitle(Strings.get(-9146));
            taw.setMessage(Strings.get(-9145));
            taw.setGSMPINPUKMode(true);
            taw.show();
            return;
        }
        Hardware.reboot();
    }

    /**
     * Caches the IMSI in sIMSI after the first non-empty read. If the first read is empty and the
     * SIM is not UNLOCKED, it returns an empty string at once. Otherwise it polls every 250 ms for
     * up to 20 more reads, about five seconds of blocking the caller. If all of them fail, it
     * stores an empty string, so a later call tries again.
     */
    public static String getIMSI()
    {
        int count;
        boolean needsRetry;

        if (StringUtils.isEmpty(sIMSI))
        {
            count = 0;
            sIMSI = Hardware.getPhoneInterface().getIMSI();
            needsRetry = StringUtils.isEmpty(sIMSI);

            // If the IMSI is not available, either due to a missing, locked, or
            // broken SIM card, don't even bother trying to retrieve.
            if (needsRetry && (GSMSecurity.getSIMStatus() != GSMSecurity.Status.UNLOCKED))
            {
                debugInfo(" ** getSIMID () : SIM locked, bail!!!");
                return "";
            }
            else
            {
                while (needsRetry)
                {
                    if (count >= 20)
                    {
                        sIMSI = "";
                        break;
                    }

                    try { Thread.sleep(250); } catch (InterruptedException ixe) {}

                    sIMSI = Hardware.getPhoneInterface().getIMSI();
                    needsRetry = StringUtils.isEmpty(sIMSI);
                    count++;
                }
            }            
        }

        return sIMSI;
    }

    /**
     * Same scheme as getIMSI, but with up to 240 retries at 250 ms, about one minute of blocking
     * before it gives up with an empty string.
     */
    public static String getICCID()
    {
        int count;
        boolean needsRetry;

        if (StringUtils.isEmpty(sICCID))
        {
            count = 0;
            sICCID = Hardware.getPhoneInterface().getICCID();
            needsRetry = StringUtils.isEmpty(sICCID);

            // If the ICCID is not available, either due to a missing, locked, or
            // broken SIM card, don't even bother trying to retrieve.
            if (needsRetry && (GSMSecurity.getSIMStatus() != GSMSecurity.Status.UNLOCKED))
            {
                debugInfo(" ** getICCID() : SIM locked, bail!!!");
                return "";
            }
            else
            {
                while (needsRetry)
                {
                    if (count >= 240)
                    {
                        sICCID = "";
                        break;
                    }

                    try { Thread.sleep(250); } catch (InterruptedException ixe) {}
                    
                    sICCID = Hardware.getPhoneInterface().getICCID();
                    needsRetry = StringUtils.isEmpty(sICCID);
                    count++;
                }
            }
        }

        return sICCID;
    }
    
    /**
     * Compares the current IMSI with the SIM ID saved by validateServiceFinished, and any
     * difference sets mSIMChanged. If no ID was ever saved and the getter returns null, equals
     * returns false, so the SIM counts as changed. An exception during the comparison, such as
     * from a null IMSI, sets the field false.
     */
    private boolean simChanged()
    {
        String idGet;
        String idSet;

        idGet = getIMSI();
        idSet = Settings.getCachedSIMID();

        try {
            if (idGet.equals(idSet) == false) mSIMChanged = true;
        }
        catch (Exception exc)
        {
            if (idGet == null)
                debugInfo(" ** simChanged() : !!! ERROR: GetSIMID() returned NULL !!!");

            mSIMChanged = false;
        }
        return mSIMChanged;
    }
    
    private static boolean isNewDevice()
    {
        return Settings.isNewDevice();
    }

    /**
     * First clears the credentials from any previous round. If the SIM is not unlocked, the
     * identity check is deferred through mNeedIdentityCheck, which serviceIdentityCheck resumes
     * later. A new device marks the password missing and shows the activation screen, waiting for
     * boot completion or system-lock exit when needed, and then continues. A changed SIM forces an
     * identity check; otherwise the stored password is used to log in.
     */
    private void startValidateService()
    {
        debugInfo(" ** startValidateService() : begin ...");
        
        mPromptUsername = null;
        mFixedUsername = null;
        mPassword = null;

        // no identity checks while the SIM isn't fully unlocked
        if(!isSIMUnlocked())
        {
            debugInfo(" ** startValidateService() : \t SIM is NOT unlocked..  setting mNeedIdentityCheck = true");
            mNeedIdentityCheck = true; // do ID check once the SIM is unlocked
            debugInfo(" ** startValidateService() : ... bailing out!");
            return;
        }

        // let's see if this is a new device and show activation screen
        if (isNewDevice())
        {
            debugInfo(" ** startValidateService() : \t FOUND NEW DEVICE");
            mMissingPassword = true;

            if (mActivationScreen == null)
            {
                debugInfo(" ** startValidateService() : \t mActivationScreen IS null..  instantiating new ActivationScreen");
                mActivationScreen = new ActivationScreen();
            }

            if (mActivationScreen.isVisible() == false)
            {
                // wait for boot to complete before showing the activation screen
                synchronized(this) {
                    // mBootComplete and mShowActivationOnBoot share this monitor with the
                    // boot-complete case in receiveEvent. Either that case sees the request and
                    // re-sends EVENT_START_VALIDATE_SERVICE, or boot is already complete here.
                    if (!mBootComplete) {
                        mShowActivationOnBoot = true;
                        return;
                    }
                }

                // when in system lock, activate once the user has unlocked
                if (SystemLockManager.inSystemLock()) {
                    // The exit event re-runs this whole method after unlock, which clears the
                    // credentials again.
                    SystemLockManager.setExitEvent(new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE));
                    return;
                }
                debugInfo(" ** startValidateService() : \t mActivationScreen IS NOT visible..  calling mActivationScreen.show()");
                mActivationScreen.show();
            }
        }

        mSIMChanged = simChanged();
        debugInfo(" ** startValidateService() :  \t mSIMChanged = " + mSIMChanged);
        if (mSIMChanged)
        {
            mMissingPassword = true;
        }

        debugInfo(" ** startValidateService() :  \t calling doValidateService(mSIMChanged)");
        doValidateService(mSIMChanged);
        debugInfo(" ** startValidateService() : ... done!");
    }

    private void doValidateService(boolean doIdCheck)
    {
        doValidateService(doIdCheck, false);
    }

    // if first argument is true, run the identity check
    private void doValidateService(boolean doIdCheck, boolean manualRetry)
    {
        Event e;
        debugInfo(" ** doValidateService() : beging ... checkIdentity = " + doIdCheck + " , showConnectError = " + manualRetry + " ...");

        // The NOT_LOGGED_IN connection error is cleared before every attempt, including attempts
        // that then stop for insufficient funds.
        Service.clearConnectionErrorOfType(NoServiceErrorTypes.NOT_LOGGED_IN);

        // While in insufficient funds, no network request is sent; NetworkStatus is notified
        // instead, and the auth flags are left as they were.
        if (Service.isInInsufficientFunds())
        {
            debugInfo(" ** doValidateService() : \t Service is In Insufficient Funds");
            NetworkStatus networkStatus = NetworkStatus.getInstance();
            debugInfo(" ** doValidateService() : \t sending event EVENT_INSUFFICIENT_FUNDS to NetworkStatus");
            networkStatus.sendEvent(new Event(networkStatus, NetworkStatus.EVENT_INSUFFICIENT_FUNDS));
            
            debugInfo(" ** doValidateService() : \t ... bailing out!");
            return;
        }

        // An identity check sent with no callback event. Its answer comes back through
        // networkEvent as an IdentityCheckResult.
        if (doIdCheck)
        {
            debugInfo(" ** doValidateService() : \t calling Service.checkIdentity(null)");
            Service.checkIdentity(null);
            mIsAuthenticating = true;
            mMissingPassword = false;
        }
        else
        {
            // try login
            String username;
            String password;
            short type;

            debugInfo(" ** doValidateService() : \t using cached password");

            if (mPromptUsername != null)
                username = mPromptUsername;
            else
                username = mFixedUsername;

            // When no password was typed, the stored one is read. If the setting is false, the
            // password is read with false, written back with true, and the setting set to true, so
            // later reads take the first branch.
            if (mPassword == null)
            {
                if (Settings.getPwdObfuscationSetting()) {
                    password = Settings.getPassword(true);
                }
                else {
                    password = Settings.getPassword(false);
                    Settings.setPassword(password, true);
                    Settings.setPwdObfuscationSetting(true);
                }
            }
            else
            {
                password = mPassword;
            }

            // With no password at all, an identity check is started instead of a login, with
            // EVENT_IDENTITY_CHECK_ERROR as its callback. The callback argument records any error,
            // and receiveEvent uses it to re-arm mNeedIdentityCheck.
            if (StringUtils.isEmpty(password))
            {
                mMissingPassword = true;

                e = new Event(sMe, EVENT_IDENTITY_CHECK_ERROR);
                e.argument = new ServiceCallbackEventArg();

                debugInfo(" ** doValidateService() : \t no Passwowrd in flash, calling Service.checkIdentity(e)");
                Service.checkIdentity(e);
                mIsAuthenticating = true;
            }
            else
            {
                // Registration mode also sets mAuthModeExt to 4. The LOGIN_SUCCESS path reads it
                // to give the success alert the upgrade title.
                if(mAuthMode == IdentityCheckResult.STATUS_REGISTRATION) {
                    mAuthModeExt = 4;
                }
                
                // the login type follows the identity check status
                switch (mAuthMode)
                {
                    // Example: STATUS_CREDIT_CARD_LOGIN sends login type 3, while SERVER_ERROR or
                    // any unlisted mode sends 0.
                    case IdentityCheckResult.STATUS_REGISTRATION:
                        type = 1;
                        break;

                    case IdentityCheckResult.STATUS_OPTIONAL_REGISTRATION:
                        type = 2;
                        break;

                    case IdentityCheckResult.STATUS_CREDIT_CARD_LOGIN:
                        type = 3;
                        break;

                    case IdentityCheckResult.STATUS_UPGRADE:
                        type = 4;
                        break;

                    default:
                        type = 0;
                        break;
                }

                debugInfo(" ** doValidateService() : \t login: type = " + type + ", username = " + username);
                e = null;
                // Only a manual retry from the login window gets EVENT_LOGIN_ERROR as its
                // callback. Quick logins pass null and rely on the ServiceLoginResult alone.
                if (manualRetry)
                {
                    e = new Event(sMe, EVENT_LOGIN_ERROR);
                    e.argument = new ServiceCallbackEventArg();
                }
                debugInfo(" ** doValidateService() : \t calling Service.login()"
                                + " -- loginType = " + type
                                + " , mPromptUsername = " + mPromptUsername
                                + " , loginEvent = " + e);
                Service.login(type, mPromptUsername, password, e);
                debugInfo(" ** doValidateService() : \t setting mIsAuthenticating = true");
                mIsAuthenticating = true;
                debugInfo(" ** doValidateService() : \t setting mMissingPassword = false");
                mMissingPassword = false;

                debugInfo(" ** doValidateService() : ... done!");
            }
        }
    }

    /**
     * Launches the registration app up to three times, each time waiting 300 ms and checking
     * whether its bundle is on top of the window stack. In system lock, i starts at 4, past
     * retryCount, so the loop never runs. With result still false, the exit event then schedules
     * EVENT_LAUNCH_REGISTRATION for when the lock ends. mPendingCloseRegistrationApp is cleared in
     * every case.
     */
    private void launchRegistration()
    {
        boolean result;
        int i, retryCount;
        Bundle regBundle;

        result = false;
        retryCount = 3;

        regBundle = Registrar.getRegistrationBundle();

        // in system lock, don't launch now; the launch is retried when the lock exits
        if (SystemLockManager.inSystemLock())
        {
            retryCount = 3;
            i = retryCount + 1;
        }
        else
        {
            i = 1;
        }
        
        for ( ; i <= retryCount; i++)
        {
            try
            {
                debugInfo(" ** launchRegistration() : launch Registration App");
                Application.launchApp(regBundle);
                regBundle.resume();

                // give the app time to start properly before checking if is on top of the stack.
                try { Thread.sleep(300); } catch (InterruptedException ixe) {}
                
                Bundle currentBundle = WindowManager.getActiveScreenWindowApp().getBundle();
                // check that the app made it to the top of the window stack, and retry if not
                if (currentBundle == regBundle)
                {
                    result = true;
                    break;
                }
                else
                {
                    debugInfo(" ** launchRegistration() : launching failed, try #" + i);
                }
            }
            catch (Exception exc)
            {
                debugInfo(" ** launchRegistration() : launching failed : caught " + exc + ", try #" + i);
            }
        }

        if (result == false)
        {
            if (SystemLockManager.inSystemLock())
            {
                SystemLockManager.setExitEvent(new Event(sMe, ResourceEvents.EVENT_LAUNCH_REGISTRATION));
            }
        }

        mPendingCloseRegistrationApp = false;
    }

    /**
     * Saves what a successful login used. A typed username and password replace the stored ones,
     * with the password written using the true flag. The current IMSI becomes the cached SIM ID
     * that simChanged compares against, and the new-device flag is cleared.
     */
    private void validateServiceFinished()
    {
        debugInfo(" ** validateSrvcFinished() : begin ...");
        
        if (mPromptUsername != null)
        {
            debugInfo(" ** validateSrvcFinished() : \t saving username into flash");
            Settings.setUserName(mPromptUsername);
            mPromptUsername = null;
        }

        if (mPassword != null)
        {
            debugInfo(" ** validateSrvcFinished() : \t saving password into flash");
            Settings.setPassword(mPassword, true);
            Settings.setPwdObfuscationSetting(true);
            mPassword = null;
        }

        debugInfo(" ** validateSrvcFinished() : \t saving SIMID into flash");
        Settings.setCachedSIMID(getIMSI());
        
        debugInfo(" ** validateSrvcFinished() : \t clearing New Device flag.. setting new device = false");
        Settings.setNewDevice(false);
        debugInfo(" ** validateSrvcFinished() : ... done!");
    }

    /**
     * Marks the password as missing before the window appears, so missingPassword reports true
     * while the window is up.
     */
    private void showOptionalRegistrationScreen(String username)
    {
        mMissingPassword = true;
        OptionalRegistrationWindow.createAndShow(this, username);
    }

    /**
     * Returns early while mLoginWindow is in a non-zero show state, so at most one login window is
     * up at a time. A known username asks only for the password and passes
     * EVENT_LOGIN_GET_PASSWORD as the window's event type. An empty or null username asks for both
     * and passes EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD. errorRet chooses the retry message.
     */
    private void showLoginScreen(String username, boolean errorRet)
    {
        debugLoginWindow(" ** showLoginScreen() called with username = " + username + " , " + "errorRetry = " + errorRet);
        boolean bUserExists = !StringUtils.isEmpty(username);

        // if the password window is already visible, dont display another one.
        if ((mLoginWindow != null) && ((mLoginWindow.getShowState() != 0)))
        {
            debugLoginWindow(" ** showLoginScreen(): \t login screen already visible, bailing out!");
            return;
        }
        
        String str;
        int type;
        mMissingPassword = true;
        if (bUserExists == true)
        {
            if (errorRet)
            {
                str = Strings.get(-9110);
            }
            else
            {
                str = StringFormat.fromRsrc(ID_FIXED_USER_LOGIN_MESSAGE, username);
            }
            type = EVENT_LOGIN_GET_PASSWORD;
        }
        else
        {
            if (errorRet)
            {
                str = Strings.get(-9112);
            }
            else
            {
                str = Strings.get(-9121);
            }
            type = EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD;
        }

        debugInfo(" ** showLoginScreen(): \t showing Login Screen");
        mLoginWindow = LoginAlert.createAndShow(sMe, str, bUserExists, username, type);
        
        debugLoginWindow(" ** showLoginScreen(): ... done!");
    }

    /**
     * Creates the window once and reuses it until hideLoginProgressWindow drops it. Each show
     * resets the text and binds Cancel to the given event, which is EVENT_CANCEL_LOGIN for the
     * no-argument overload.
     */
    private void showLoginProgressWindow(int cancelEventType)
    {
        if (mLoginProgressWindow == null)
        {
            mLoginProgressWindow = new ProgressWindow(Strings.get(-9119), 1);
        }

        mLoginProgressWindow.setProgressText(Strings.get(-9122));
        mLoginProgressWindow.setCancelButtonEvent(new Event(sMe, cancelEventType));
        mLoginProgressWindow.show();
    }
    
    private void showLoginProgressWindow()
    {
        showLoginProgressWindow(EVENT_CANCEL_LOGIN);
    }

    /**
     * Only a visible window is hidden and dropped; a window that exists but is hidden is kept for
     * reuse.
     */
    private void hideLoginProgressWindow()
    {
        if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible())
        {
            mLoginProgressWindow.hide();
            mLoginProgressWindow = null;
        }
    }
    
    /**
     * Reads the instance's window, so the singleton must exist before this is called.
     */
    public static boolean loginProgressWindowIsVisible() {
        return sMe.mLoginProgressWindow != null && 
               sMe.mLoginProgressWindow.isVisible();
    }

    /**
     * Dropping the reference lets EVENT_LOGIN_ERROR and the SERVER_ERROR login result create a
     * fresh alert next time, since both create one only when this field is null.
     */
    private void hideLoginErrorAlert()
    {
        if (mLoginErrorAlert != null)
        {
            mLoginErrorAlert.hide();
            mLoginErrorAlert = null;
        }
    }

    @Override
    public final boolean receiveEvent(Event e)
    {
        IPCMessage msg;
        String str0, str1, str2;

        // Dispatches every step of the flow. Each handled type returns true, and unknown types go
        // to Listener. Network results arrive as EVENT_APP_NETWORK and go to networkEvent.
        switch (e.type)
        {
          default:
              return super.receiveEvent(e);

          case Event.EVENT_APP_NETWORK:
              debugInfo(" ** receiveEvent() : got a Event.EVENT_APP_NETWORK : " + e.argument + " .. handing off to networkEvent() ");
              networkEvent(e.argument);
              return true;

          case EVENT_START_BOOT_VALIDATION:
              startValidateBoot();
              return true;

          case EVENT_CHECK_PRIVACY_LOCK:
              checkPrivacyLock();
              return true;

          // The two SIM entry events differ only in simPowerCycled, which decides whether the
          // cached PIN may be used.
          case EVENT_START_VALIDATE_SIM:
          	  startValidateSIM(false);
          	  return true;

          case EVENT_VALIDATE_SIMRADIO_RESET:
              startValidateSIM(true);
              return true;

          case ResourceEvents.EVENT_BOOT_VALIDATION:
              validateBoot();
              return true;

          case ResourceEvents.EVENT_START_VALIDATE_SERVICE:
              // SIM check done, start service validation
              synchronized (sLock)
              {
                  debugInfo("BOOT AUTH/SIM CHECK ENDS");
              }
              // The activation state set here is cleared only by EVENT_END_VALIDATE_SERVICE after
              // a successful login.
              SysApp.setInActivation(true);
              startValidateService();
              return true;

          case -34171:
              // boot complete
              synchronized(this) {
                  // Uses the same monitor as startValidateService, so an activation request
                  // deferred before boot completed is sent again now.
                  mBootComplete = true;
                  if (mShowActivationOnBoot) {
                      sendEvent(ResourceEvents.EVENT_START_VALIDATE_SERVICE);
                  }
              }
              return true;

          // StorageManager.setSafeMode(false) is called first. All data except the service
          // settings is then cleared and the device marked new before the reboot, so the next boot
          // goes through activation again.
          case ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA:
              debugInfo(" ** receiveEvent() : got a ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA");
              debugInfo("user chose to clean up old data and reboot.");
              debugInfo(" ** receiveEvent() : \t calling StorageManager.setSafeMode(false)");
              StorageManager.setSafeMode(false);
              debugInfo(" ** receiveEvent() : \t calling Settings.clearAllExceptServiceSettings()");
              Settings.clearAllExceptServiceSettings();
              debugInfo(" ** receiveEvent() : \t calling Settings.setNewDevice(true)");
              Settings.setNewDevice(true);
              debugInfo(" ** receiveEvent() : \t calling SysApp.clearUserDataAndReboot()");
              SysApp.clearUserDataAndReboot();
              debugInfo(" ** receiveEvent() : ... done ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA");
              return true;

          case ResourceEvents.EVENT_SHOW_LOGIN:
              debugLoginWindow("EVENT_SHOW_LOGIN event");
              showLoginScreen((String) e.argument, false);
              return true;

          // Registration mode is forced before the launch, so the following login uses login type
          // 1 and extended mode 4.
          case ResourceEvents.EVENT_LAUNCH_REGISTRATION:
              mAuthMode = IdentityCheckResult.STATUS_REGISTRATION;
              launchRegistration();
              return true;

          // The user put off login, so authentication stops and the password stays missing. The
          // optional registration screen is shown again only in optional registration mode.
          case ResourceEvents.EVENT_DEFER_LOGIN:
              mIsAuthenticating = false;
              mMissingPassword = true;

              if (mAuthMode == IdentityCheckResult.STATUS_OPTIONAL_REGISTRATION)
                  showOptionalRegistrationScreen(mFixedUsername);
                  
              return true;

          // Quick logins and retries use the stored or last typed password, with no manual-retry
          // callback.
          case EVENT_QUICK_LOGIN:
          case EVENT_LOGIN_TRY_AGAIN:
              doValidateService(false);
              return true;

          case EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD:
              // The username comes from field 3 and the password from field 2 of the reply. A
              // login starts only if both are non-empty. Registration mode shows the full progress
              // screen and marks the registration app for closing on success, while other modes
              // show the progress window. Otherwise both values are cleared and an empty login
              // window asks again.
              msg = (IPCMessage) e.argument;
              if (msg != null)
              {
                  mPromptUsername = TextInputAlertWindow.getTextFieldValue(msg, 3);
                  mPassword = TextInputAlertWindow.getTextFieldValue(msg, 2);
              }
              else
              {
                  mPromptUsername = mPassword = null;
              }

              if (StringUtils.isEmpty(mPromptUsername) == false &&
                  StringUtils.isEmpty(mPassword) == false)
              {
                  if (mAuthMode == IdentityCheckResult.STATUS_REGISTRATION)
                  {
                      if (mLoginProgressScreen == null)
                          mLoginProgressScreen = new LoginProgressScreen();
                      mLoginProgressScreen.show();
                      mPendingCloseRegistrationApp = true;
                  }
                  else
                  {
                      showLoginProgressWindow();
                  }
                  
                  // manualRetry is true, so a failure is reported back as EVENT_LOGIN_ERROR.
                  doValidateService(false, true);
                  return true;
              }

              mPromptUsername = mPassword = null;
              debugLoginWindow("EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD event");
              showLoginScreen(null, false);
              return true;

          case EVENT_LOGIN_GET_PASSWORD:
              // A null message or field becomes an empty password, which reopens the password-only
              // window instead of logging in. Unlike the two-field case, this login is not a
              // manual retry, so no EVENT_LOGIN_ERROR callback is passed.
              msg = (IPCMessage) e.argument;

              if (msg != null)
              {
                  mPassword = TextInputAlertWindow.getTextFieldValue(msg, 2);
                  if (mPassword == null)
                  {
                      mPassword = "";
                  }
              }
              else
              {
                  mPassword = "";
              }

              if (mPassword.length() == 0)
              {
                  debugLoginWindow("EVENT_LOGIN_GET_PASSWORD event");
                  showLoginScreen(mFixedUsername, false);
                  return true;
              }

              if (mAuthMode == IdentityCheckResult.STATUS_REGISTRATION)
              {
                  if (mLoginProgressScreen == null)
                      mLoginProgressScreen = new LoginProgressScreen();
                  mLoginProgressScreen.show();
                  mPendingCloseRegistrationApp = true;
              }
              else
              {
                  showLoginProgressWindow();
              }

              doValidateService(false);
              return true;

          // Sent by networkEvent on LOGIN_SUCCESS, with this listener as its target. It saves the
          // credentials and SIM ID and ends activation.
          case EVENT_END_VALIDATE_SERVICE:
              validateServiceFinished();
              SysApp.setInActivation(false);
              return true;

          // Shows the registration progress screen again, but only if it exists and is hidden.
          case EVENT_SHOW_LOGIN_PROGRESS:
              if (mLoginProgressScreen != null && !mLoginProgressScreen.isVisible())
                  mLoginProgressScreen.show();
              return true;

          // The callback of an identity check started because the password was missing. An error
          // greater than 0 re-arms mNeedIdentityCheck so serviceIdentityCheck can retry.
          case EVENT_IDENTITY_CHECK_ERROR:
              mIsAuthenticating = false;
              if (e.argument instanceof ServiceCallbackEventArg)
              {
                  ServiceCallbackEventArg loginEvent = (ServiceCallbackEventArg) e.argument;

                  if (loginEvent.getError() > 0)
                  {
                      synchronized(sIdentityCheckLock)
                      {
                          mNeedIdentityCheck = true;
                      }
                  }
              }
              return true;

          case EVENT_LOGIN_ERROR:
              debugInfo(" ** receiveEvent() : got a EVENT_LOGIN_ERROR");
              // Only registration mode reacts here: the login is cancelled, the progress screen
              // hidden, and one error alert shown, which is kept while mLoginErrorAlert is set. In
              // other modes the event is only logged.
              if (mAuthMode == IdentityCheckResult.STATUS_REGISTRATION) {
                  debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t mAuthMode == IdentityCheckResult.STATUS_REGISTRATION");
                  debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t calling Service.cancelLogin()");
                  Service.cancelLogin();                  
                  if (mLoginProgressScreen != null && mLoginProgressScreen.isVisible()) {
                      debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t hiding mLoginProgressScreen");
                      mLoginProgressScreen.hide();
                  }
                  
            	  mIsAuthenticating = false;
            	  
                  if (e.argument instanceof ServiceCallbackEventArg) {
                      ServiceCallbackEventArg loginEvent = (ServiceCallbackEventArg) e.argument;

                      if (mLoginErrorAlert == null) {
                          mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(loginEvent.getError(), null, true);
                      }
                  }
              }
              debugInfo(" ** receiveEvent() : ... done EVENT_LOGIN_ERROR");
              return true;

          // Re-runs the SIM check with attempt true and no cached PIN.
          case ResourceEvents.EVENT_VALIDATE_SIM:
              validateSIM(false);
              return true;

          case ResourceEvents.EVENT_VALIDATE_PIN:
              // PIN entered
              msg = (IPCMessage) e.argument;
              // Field 2 of the PIN dialog reply holds the entered PIN, which validateSIMPIN checks
              // and sends.
              str2 = TextInputAlertWindow.getTextFieldValue(msg, 2);

              validateSIMPIN(str2, false);
              return true;

          case ResourceEvents.EVENT_UNLOCK_PUK_GET_NEW_PIN:
              // PUK entered, ask for the new PIN
              msg = (IPCMessage) e.argument;
              // First PUK step: the code from field 1 waits in mPUKcode until
              // EVENT_UNLOCK_PUK_VALIDATE pairs it with the new PIN. Meanwhile the new-PIN dialog
              // opens.
              mPUKcode = TextInputAlertWindow.getTextFieldValue(msg, 1);

              TextInputAlertWindow attw;

              attw = ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe);
              attw.setMessage(Strings.get(-9081));
              attw.setBitmap( Bitmaps.get( BitmapIDs.ID_ICON_KEYBOARD_MEDIUM ) );
              attw.show();
              return true;

          case ResourceEvents.EVENT_UNLOCK_PUK_VALIDATE:
              // new PIN and its confirmation entered
              msg = (IPCMessage) e.argument;
              // Field 1 holds the new PIN and field 2 its confirmation; simUnlockPUK_Start checks
              // that they match.
              str1 = TextInputAlertWindow.getTextFieldValue(msg, 1);
              str2 = TextInputAlertWindow.getTextFieldValue(msg, 2);

              simUnlockPUK_Start(mPUKcode, str1, str2);
              return true;

          case ResourceEvents.EVENT_RESTART:
              Hardware.reboot();
              return true;

          case EVENT_PIN_UNLOCK_DONE:
              // The unlock result arrives wrapped in an AsyncResult, and simUnlockPINDone treats a
              // null error as success.
              simUnlockPINDone((PhoneException) ((AsyncResult) e.argument).mError);
              return true;

          case EVENT_PUK_UNLOCK_DONE:
              AsyncResult ar = (AsyncResult) e.argument;              
              // mUserArg returns the codes array attached in simUnlockPUK_Start, which a retry
              // reuses.
              simUnlockPUKDone((PhoneException)ar.mError, ar.mUserArg);
              return true;

          case ResourceEvents.EVENT_VALIDATE_NET_PIN:
              // network personalization PIN entered
              msg = (IPCMessage) e.argument;
              str0 = TextInputAlertWindow.getTextFieldValue(msg, 1);

              validateNetPIN(str0);
              return true;

          case EVENT_NET_PINDONE:
              netPINDone((PhoneException) e.argument);
              return true;

          case EVENT_CANCEL_LOGIN:
              // The user cancelled from the progress window, so the service login is cancelled and
              // the password treated as missing.
              mIsAuthenticating = false;
              mMissingPassword = true;
              
              hideLoginProgressWindow();
              Service.cancelLogin();

              return true;

          case EventType.EVENT_TIMER:
              // timer
              if (e.argument instanceof TimerContext) {
                  TimerContext ctx = (TimerContext) e.argument;
                  switch(ctx.mType) {
                  case TimerContext.kHideLoginProgressWindow:
                      hideLoginProgressWindow();
                      break;
                  default:
                      break;
                  }
              }
              return true;

          case EVENT_QUICK_LOGIN_WHILE_IN_INSF:
              // Same as a quick login, but sent from serviceLogin after the insufficient-funds
              // flag was cleared, so doValidateService goes ahead.
              doValidateService(false);
              return true;

          case EVENT_CANCEL_LOGIN_INSF:
              cancelLoginWhileInInINSF();
              return true;
        }
    }

    /**
     * Handles the two result types registered in the constructor; any other argument is ignored.
     */
    private void networkEvent(Object argument0)
    {
        if (argument0 instanceof IdentityCheckResult)
        {
            debugInfo(" ** networkEvent() : recevied a IdentityCheckResult object");
            
            IdentityCheckResult result = (IdentityCheckResult) argument0;

            // The returned action becomes mAuthMode for all later steps, and the extended mode is
            // reset.
            mAuthMode = result.GetAction();
            mAuthModeExt = -1;

            // A visible activation screen is removed now that the identity check has answered.
            if ((mActivationScreen != null) && mActivationScreen.isVisible()) {
                debugInfo(" ** networkEvent() : \t mActivationScreen is Visible ... hiding and setting to null");
                mActivationScreen.hide();
                mActivationScreen = null;
            }
            
            // The username the service reports is stored, with null stored as an empty string.
            mFixedUsername = result.GetCurrentUser();
            if (mFixedUsername != null) {
                Settings.setUserName(mFixedUsername);
            }
            else {
                Settings.setUserName("");
            }
            
            debugInfo(" ** networkEvent() : \t id check result = "+ mAuthMode + ", fixed username = " + mFixedUsername);
            
            if ((mLoginWindow != null) && mLoginWindow.isVisible()) {
                debugInfo(" ** networkEvent() : \t ALERT! - mLoginWindow.isVisible() !!  hiding loginWindow.");
                mLoginWindow.hide();
            }
            
            // A server error keeps any existing error alert; every other result removes it.
            if (mAuthMode != IdentityCheckResult.SERVER_ERROR) {
                debugInfo(" ** networkEvent() : \t calling hideLoginErrorAlert()");
                hideLoginErrorAlert();
            }

            switch (mAuthMode)
            {
              case IdentityCheckResult.SERVER_ERROR:
                  debugInfo(" ** networkEvent() : IdentityCheckResult SERVER_ERROR ...");
                  
                  debugInfo(" ** networkEvent() : \t setting mIsAuthenticating = false");
                  // On a server error, authentication stops and an identity check is left pending,
                  // so serviceIdentityCheck can retry it.
                  mIsAuthenticating = false;
                  
                  synchronized(sIdentityCheckLock)
                  {
                      debugInfo(" ** networkEvent() : \t setting mNeedIdentityCheck = true");
                      mNeedIdentityCheck = true;
                  }
                  debugInfo(" ** networkEvent() : ... done SERVER_ERROR");
                  break;

              case IdentityCheckResult.STATUS_NORMAL_LOGIN:
                  debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_NORMAL_LOGIN ...");
                  
                  // decode the password to see if we already have it.
                  // if we dont, then we will present the login UI.
                  // if we do, send an EVENT_QUICK_LOGIN.
                  String pass = Settings.getPassword(Settings.getPwdObfuscationSetting());
                  if (StringUtils.isEmpty(pass)) {
                      debugInfo(" ** networkEvent() : \t password is empty.");
                      debugLoginWindow(" ** networkEvent() : \t authMode=NORMAL_LOGIN");
                      debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                      showLoginScreen(mFixedUsername, false);
                  } else {
                      debugInfo(" ** networkEvent() : \t we have password. sending event EVENT_QUICK_LOGIN");
                      sMe.sendEvent(new Event(sMe, EVENT_QUICK_LOGIN));
                  } 
                  
                  debugInfo(" ** networkEvent() : ... done STATUS_NORMAL_LOGIN");
                  break;

              case IdentityCheckResult.STATUS_CREDIT_CARD_LOGIN:
                  debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_CREDIT_CARD_LOGIN ...");
                  
                  debugInfo(" ** networkEvent() : \t Settings.setPassword(\"\")");
                  // In credit-card mode the stored password is cleared, and the login window then
                  // asks for it again.
                  Settings.setPassword("",Settings.getPwdObfuscationSetting());
                  debugInfo(" ** networkEvent() : \t Why are we erasing the password for CC mode ??????");
                  debugLoginWindow("** networkEvent() : \t authMode=STATUS_CREDIT_CARD_LOGIN");
                  debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                  showLoginScreen(mFixedUsername, false);
                  debugInfo(" ** networkEvent() : ... done STATUS_CREDIT_CARD_LOGIN");
                  break;

              case IdentityCheckResult.STATUS_REGISTRATION:
                  // Registration marks the password as missing and launches the registration app.
                  mMissingPassword = true;
                  launchRegistration();
                  break;

              case IdentityCheckResult.STATUS_OPTIONAL_REGISTRATION:
                  Settings.setPassword("", Settings.getPwdObfuscationSetting());
                  showOptionalRegistrationScreen(mFixedUsername);
                  break;
            
              case IdentityCheckResult.STATUS_UPGRADE:
                  debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_UPGRADE ...");
                  
                  // An upgrade on an existing device marks the password missing and offers the
                  // cleanup alert. A new device goes straight to the login window.
                  if (isNewDevice() == false) {
                  	debugInfo(" ** networkEvent() : \t is NOT new Device.");
                    	debugInfo(" ** networkEvent() : \t setting mMissingPassword=true");
                    	mMissingPassword = true;
                    	AlertWindow aw = SysApp.sSysApp.getAlert(ID_UPGRADE_CLEANUP_ALERT, this);
                    	debugInfo(" ** networkEvent() : \t showing AlertWindow ID_UPGRADE_CLEANUP_ALERT");
                    	aw.show();
                  } else {
                      debugInfo(" ** networkEvent() : \t IS new Device.");
                      debugLoginWindow("networkEvent, authMode=STATUS_UPGRADE");
                      debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                      showLoginScreen(mFixedUsername, false);
                  }
                  
                  debugInfo(" ** networkEvent() : ... done STATUS_UPGRADE");
                  break;
            }
            debugInfo(" ** networkEvent() : ... done with IdentityCheckResult object");
        }
        else if (argument0 instanceof ServiceLoginResult)
        {
            debugInfo(" ** networkEvent() : recevied a ServiceLoginResult object");
            
            ServiceLoginResult result;
            short loginResultCode;
            
            result = (ServiceLoginResult) argument0;
            loginResultCode = result.GetResult();
            
            debugInfo(" ** networkEvent() : \t loginResultCode = " +loginResultCode);
            
            // Both login screens are hidden for every result, and the switch below then decides
            // what to show.
            if ((mLoginProgressScreen != null) && mLoginProgressScreen.isVisible()) {
                debugInfo(" ** networkEvent() : \t mLoginProgressScreen is Visible ... hiding mLoginProgressScreen");
                mLoginProgressScreen.hide();
            }
            if ((mLoginWindow != null) && mLoginWindow.isVisible()) {
                debugInfo(" ** networkEvent() : \t mLoginWindow is Visible ... hiding mLoginWindow");
                mLoginWindow.hide();
            }
            
            if (loginResultCode != ServiceLoginResult.SERVER_ERROR) {
                debugInfo(" ** networkEvent() : \t loginResultCode != ServiceLoginResult.SERVER_ERROR ... calling hideLoginErrorAlert()");
                hideLoginErrorAlert();
            }
            
            switch (loginResultCode)
            {
              default:
                  debugInfo(" ** networkEvent() : unknown login result code " + loginResultCode);
                  break;

              case ServiceLoginResult.SERVER_ERROR:
                  debugInfo(" ** networkEvent() : ServiceLoginResult SERVER_ERROR ...");
                  
                  // An error alert is raised only if the user was waiting on the progress window,
                  // and at most one is kept in mLoginErrorAlert.
                  if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible())
                  {
                      debugInfo(" ** networkEvent() : \t hiding Login Progress Window");
                      hideLoginProgressWindow();
                      // this will cause MARQUEE alert to go away when
                      // service is up again
                      if (mLoginErrorAlert == null)
                      {
                          debugInfo(" ** networkEvent() : \t LoginErrorAlert - NoServiceErrorTypes.SERVICE_NOT_AVAILABLE");
                          mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError(
                                  NoServiceErrorTypes.SERVICE_NOT_AVAILABLE, null, true);
                      }
                  }
                
                  debugInfo(" ** networkEvent() : ... done SERVER_ERROR");
                  break;

              // account closed or suspended
              case -8:
              case -7:
              case -6:
              case -5:
                  hideLoginProgressWindow();
                  debugInfo(" ** networkEvent() : ServiceLoginResult.CCC_CLOSED_ACCOUNT -- show deactivation alert !!!");
                  mAuthenticated = false;
                  mAuthMode = IdentityCheckResult.STATUS_NORMAL_LOGIN;
                  mAuthModeExt = -1;

                  // The deactivated flag is stored, and getAuthenticationError reports it until a
                  // later LOGIN_SUCCESS clears it. The server's explanation becomes the alert
                  // message.
                  Settings.setAccountDeactivated(true);

                  String explanation;
                  explanation = result.GetExplanation();
                  AlertWindow aw = ResourceDatabase.getSysAlert(ID_DEACTIVATION_ALERT);
                  aw.setMessage(explanation);
                  aw.show();
                  
                  break;

              case ServiceLoginResult.IDENTITY_CHECK_REQUIRED:
                  debugInfo(" ** networkEvent() : ServiceLoginResult IDENTITY_CHECK_REQUIRED ...");
                  
                  // In registration mode the stored password is wiped and the two-field login
                  // window shown with the retry message. Otherwise an identity check runs, and its
                  // result restarts the flow in the identity branch above.
                  if (mAuthMode == IdentityCheckResult.STATUS_REGISTRATION)
                  {
                      // clear the password and ask again
                      Settings.setPassword("",Settings.getPwdObfuscationSetting());
                      mMissingPassword = true;
                      mAuthenticated = false;
                      debugLoginWindow(" ** networkEvent() : \t loginResult=IDENTITY_CHECK_REQUIRED, mode=STATUS_REGISTRATION");
                      debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='\"\"'  errorRetry=true");
                      showLoginScreen("",true);
                  }
                  else
                  {
                      debugInfo(" ** networkEvent() : \t calling doValidateService(true); // run identity check");
                      doValidateService(true);
                  }
                  
                  debugInfo(" ** networkEvent() : ... done IDENTITY_CHECK_REQUIRED");                
                  break;

              // insufficient funds
              case -11:
                  hideLoginProgressWindow();
                  mAuthenticated = false;
                  SysApp.showInsufficientFundsLoginFailedAlert();
                  
                  break;

              // bad password, retry allowed
              case -2:
                  debugInfo(" ** networkEvent() : ServiceLoginResult BAD_PASSWORD_ALLOW_RETRY ...");
                  hideLoginProgressWindow();
                  Settings.setPassword("", Settings.getPwdObfuscationSetting());
                  mMissingPassword = true;
                  debugInfo(" ** networkEvent() : \t LOGIN FAILED !!!");
                  mAuthenticated = false;
                  debugLoginWindow(" ** networkEvent() : \t loginResult=BAD_PASSWORD_ALLOW_RETRY");
                  debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=true");
                  showLoginScreen(mFixedUsername, true);
                  debugInfo(" ** networkEvent() : ... done BAD_PASSWORD_ALLOW_RETRY");
                  break;

              // bad password
              case -1:
                  debugInfo(" ** networkEvent() : ServiceLoginResult BAD_PASSWORD ...");
                  Settings.setPassword("", Settings.getPwdObfuscationSetting());
                  mMissingPassword = true;
                  mAuthenticated = false;
                  // Unlike the retry case, no login window follows, only this alert. It shows the
                  // server's explanation when one is given.
                  AlertWindow badPasswordAlert = ResourceDatabase.getSysAlert(ID_INVALID_PASSWORD_ALERT, this);
                  String badPasswordExplanation = result.GetExplanation();
                  if (!StringUtils.isEmpty(badPasswordExplanation))
                      badPasswordAlert.setMessage(badPasswordExplanation);
                  badPasswordAlert.show();
                  debugInfo(" ** networkEvent() : ... done BAD_PASSWORD");
                  break;

              case ServiceLoginResult.LOGIN_SUCCESS:
                  debugInfo(" ** networkEvent() : ServiceLoginResult LOGIN_SUCCESS ...");
                  
                  // On success, a new location key is stored if one was sent. The flags are then
                  // set to authenticated with a password present, and a deactivated account is
                  // reactivated with its connection error cleared.
                  byte[] key = result.GetNewLocationKey();
                  if (key != null) {
                      Settings.setByteValue("location_key", key);
                  }
                  
                  debugInfo(" ** networkEvent() : \t setting mAuthenticated = true");
                  mAuthenticated = true;

                  debugInfo(" ** networkEvent() : \t setting mMissingPassword = false");
                  mMissingPassword = false;

                  if (Settings.getAccountDeactivated() == true) {
                      Settings.setAccountDeactivated(false);
                      Service.clearConnectionErrorOfType(NoServiceErrorTypes.ACCOUNT_DISABLED);
                  }
                  
                  // remove any marquee error message about login
                  NoServiceErrorHandler.removeLoginErrorMarqueeAlert();
                  
                  // After a login from the registration flow, the registration app is closed only
                  // if it is still the active screen.
                  if (mPendingCloseRegistrationApp) {
                      debugInfo(" ** networkEvent() : \t mPendingCloseRegistrationApp IS true");
                      Application currentApp = WindowManager.getActiveScreenWindowApp();
                      Bundle regBundle = Registrar.getRegistrationBundle();
                      Bundle currentBundle = currentApp.getBundle();
                      if (currentBundle == regBundle) {
                          debugInfo(" ** networkEvent() : \t currentApp.getBundle() IS RegistrationBundle");
                          debugInfo(" ** networkEvent() : \t calling currentApp.returnToLauncher()");
                          currentApp.returnToLauncher();
                      } else {
                          debugInfo(" ** networkEvent() : \t currentApp.getBundle() IS NOT RegistrationBundle");
                      }
                  }

                  // allow the privacy lock once logged in
                  if(!Settings.getBooleanValue(Settings.ALLOW_PRIVACY_LOCK_KEY, false)) {
                      Settings.setBooleanValue(Settings.ALLOW_PRIVACY_LOCK_KEY, true );
                  }
                    
                  // registration and upgrade logins get a success alert;
                  // otherwise the progress window briefly shows the success text
                  if ((mAuthMode != IdentityCheckResult.STATUS_UPGRADE && mAuthMode != IdentityCheckResult.STATUS_REGISTRATION))
                  {            	  
                  	if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible()) {
                  		debugInfo(" ** networkEvent() : \t mLoginProgressWindow IS Visible");
                  		debugInfo(" ** networkEvent() : \t calling mLoginProgressWindow.stop()");
                  		mLoginProgressWindow.stop();
                  		debugInfo(" ** networkEvent() : \t setting Progess Text to '" + Strings.get(-9123) + "'");
                  		mLoginProgressWindow.setProgressText(Strings.get(-9123));
                  		
                  		// hide the progress window after a second
              	  		Timer timer = new Timer(1000, false, this, new TimerContext(TimerContext.kHideLoginProgressWindow));
              	  		debugInfo(" ** networkEvent() : \t starting timer for TimerContext(TimerContext.kHideLoginProgressWindow)");
              	  		timer.start();
                  	}
                  }
                  else
                  {
                  	debugInfo(" ** networkEvent() : \t mAuthMode == IdentityCheckResult.STATUS_UPGRADE ? " + (mAuthMode == IdentityCheckResult.STATUS_UPGRADE));
                  	debugInfo(" ** networkEvent() : \t mAuthMode == IdentityCheckResult.STATUS_REGISTRATION ? " + (mAuthMode == IdentityCheckResult.STATUS_REGISTRATION));
                  	debugInfo(" ** networkEvent() : \t calling hideLoginProgressWindow()");                  	

                      hideLoginProgressWindow();
                      
                      AlertWindow alert = ResourceDatabase.getSysAlert(ID_ACCOUNT_UPDATE_SUCCESS_ALERT, this);
                      debugInfo(" ** networkEvent() : \t creating AlertWindow ID_ACCOUNT_UPDATE_SUCCESS_ALERT");
                      alert.setMessageFormatText(
                          MetaStrings.get(2));

                      String alertTitle = null;
                      // Example: a registration login set mAuthModeExt to 4 in doValidateService,
                      // so, like STATUS_UPGRADE, it gets the upgrade title. Any other mode gets
                      // the other label.
                      if (mAuthMode == IdentityCheckResult.STATUS_UPGRADE ||
                          mAuthModeExt == 4) {
                          alertTitle = Strings.get(ID_UPGRADE_SUCCESS_LABEL);
                      }
                      else {
                          alertTitle = Strings.get(-9162);
                      }
                      
                      debugInfo(" ** networkEvent() : \t setting AlertWindow title to " + alertTitle);
                      alert.setTitle(alertTitle);
                      debugInfo(" ** networkEvent() : \t showing AlertWindow");
                      alert.show();
                  }

                  // Modes other than normal and credit-card login are reset to normal, so the next
                  // quick login uses type 0.
                  if ((mAuthMode != IdentityCheckResult.STATUS_NORMAL_LOGIN) && (mAuthMode != IdentityCheckResult.STATUS_CREDIT_CARD_LOGIN)) {                	
            	  debugInfo(" ** networkEvent() : \t mAuthMode IS NOT STATUS_NORMAL_LOGIN && mAuthMode IS NOT STATUS_CREDIT_CARD_LOGIN)");
            	  debugInfo(" ** networkEvent() : \t setting mAuthMode = IdentityCheckResult.STATUS_NORMAL_LOGIN");
                      mAuthMode = IdentityCheckResult.STATUS_NORMAL_LOGIN;
                      debugInfo(" ** networkEvent() : \t setting mAuthModeExt = -1");
                      mAuthModeExt = -1;
                  }

                  debugInfo(" ** networkEvent() : \t sending event EVENT_END_VALIDATE_SERVICE to current App");
                  Application currentApp = Application.getCurrentApp();
                  currentApp.sendEvent(new Event(sMe, EVENT_END_VALIDATE_SERVICE));
                  
                  debugInfo(" ** networkEvent() : ... done LOGIN_SUCCESS");
                  break;
            }
            
            // Every login result, whatever its code, ends the attempt and clears the
            // insufficient-funds marker, so cancelServiceLoginIfInINSF does nothing afterwards.
            sWasInINSFBeforeLoginAttempt = false;
            mIsAuthenticating = false;
            
            debugInfo(" ** networkEvent() : ... done with ServiceLoginResult object");
        }
    }
    


    private static void debugInfo(String msg)
    {
        if (DEBUG_AUTH == false) return;
        DEBUG.p(msg);
    }

    /**
     * Prefixes each message with the current time in the locale's medium time format, reusing sNow
     * on every call.
     */
    private static void debugLoginWindow(String msg)
    {
        if (DEBUG_LOGIN_WINDOW == false) return;
        
        sNow.setDangerTimeGMT(Hardware.getDate());
        DEBUG.p(
            DateFormat.withFormat(
                LocaleUtils.getMediumTimeFormat(),
                sNow) +
            " -- Auth <loginScreen>: " + msg);
    }

    private static Date sNow = new Date();

    // ---private data------------------------------------------------------

    static Authentication sMe;

    /**
     * Cached SIM identifiers. An empty or null value means not yet read, and the next getter call
     * tries again.
     */
    private static String sIMSI;
    private static String sICCID;

    /**
     * sLock guards only the boot-end log line. sIdentityCheckLock guards mNeedIdentityCheck
     * between serviceIdentityCheck and the two error handlers that set it.
     */
    private static final Object sLock = new Object();
    private static final Object sIdentityCheckLock = new Object();

    /**
     * Static so that the public static getters can read them without an instance.
     */
    private static boolean mNeedIdentityCheck = false;
    private static boolean mAuthenticated = false;
    private static boolean mIsAuthenticating = false;
    private static boolean mMissingPassword;

    /**
     * mPromptUsername and mPassword hold what the user typed until validateServiceFinished saves
     * them. mFixedUsername is the username from the last identity check.
     */
    private String mPromptUsername;
    private String mFixedUsername;
    private String mPassword;
    private String mPUKcode;
    /**
     * Set before every real PIN unlock attempt, and cleared on failure or by resetCachedPIN.
     */
    private String mCachedPIN;
    private boolean mSIMChanged;
    private boolean mPendingCloseRegistrationApp;
    /**
     * The last identity-check action, which chooses the login type. mAuthModeExt is only ever -1
     * or 4, where 4 marks a registration login.
     */
    private short mAuthMode;
    private short mAuthModeExt;
    
    private ActivationScreen mActivationScreen;
    private LoginProgressScreen mLoginProgressScreen;
    private ProgressWindow mLoginProgressWindow;
    private AlertWindow mSIMUnlockProgressWindow;

    /**
     * The last alert shown by validateSIM and the status it was shown for, used to avoid posting
     * duplicates.
     */
    private static DialogWindow sSysAlert = null;
    private static int sSysAlertStatus;
    /**
     * Both fields are guarded by this instance's monitor; see startValidateService and the
     * boot-complete case.
     */
    private boolean mShowActivationOnBoot;
    private boolean mBootComplete;

    private TextInputAlertWindow mLoginWindow;
    private AlertWindow mLoginErrorAlert;
    
    // set when a login is attempted while in insufficient funds
    private static boolean sWasInINSFBeforeLoginAttempt = false;
    
    /**
     * Event types this listener sends to itself. They share one switch with the ResourceEvents
     * types, so a duplicate value would not compile as a case label.
     */
    private static final int EVENT_START_BOOT_VALIDATION       = 100;
    private static final int EVENT_CHECK_PRIVACY_LOCK          = 150;
    private static final int EVENT_START_VALIDATE_SIM          = 200;
    private static final int EVENT_VALIDATE_SIMRADIO_RESET     = 210;
    private static final int EVENT_QUICK_LOGIN                 = 1002;
    private static final int EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD = 1004;
    private static final int EVENT_LOGIN_GET_PASSWORD          = 1005;
    private static final int EVENT_END_VALIDATE_SERVICE        = 1006;
    private static final int EVENT_CANCEL_LOGIN                = 1008;
    /**
     * The only event type here that is not private, so code elsewhere in the package can send it.
     */
    static final int EVENT_SHOW_LOGIN_PROGRESS                 = 1009;
    private static final int EVENT_LOGIN_TRY_AGAIN             = 1010;
    private static final int EVENT_IDENTITY_CHECK_ERROR        = 1011;
    private static final int EVENT_LOGIN_ERROR                 = 1012;

    private static final int EVENT_PIN_UNLOCK_DONE             = 1015;
    private static final int EVENT_PUK_UNLOCK_DONE             = 1016;
    private static final int EVENT_NET_PINDONE                 = 1017;
    
    private static final int EVENT_QUICK_LOGIN_WHILE_IN_INSF   = 1018;
    private static final int EVENT_CANCEL_LOGIN_INSF           = 1019;

    private static final int PINCODE_FIELD_WIDTH = 12;
    /**
     * The settings key read by getAllowCachePIN and written by setAllowCachePIN and the
     * constructor.
     */
    private static final String ALLOW_CACHE_PIN_KEY = "allow_cache_pin";
}
