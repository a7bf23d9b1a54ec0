package danger.system;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AlarmDispatcher;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.ProfileGallery;
import danger.content.ContentManager;
import danger.datastore.DataStoreManager;
import danger.font.FontManager;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.internal.TimeZone;
import danger.internal.theme.ThemeManager;
import danger.io.BackingStoreTransaction;
import danger.io.GenericAppResponse;
import danger.io.NetworkObject;
import danger.io.Response;
import danger.io.Service;
import danger.io.ServiceObjects.CellUpdate;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceObjects.ServiceTimeSettings;
import danger.io.Storable;
import danger.lock.SystemLockManager;
import danger.player.MusicPlayer;
import danger.storage.StorageManager;
import danger.system.VolumeControl.SoundVolumeControlWindow;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.GSMSecurityPrompts;
import danger.system.usb.USBManager;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.ImageCodec;
import danger.ui.NotificationManager;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.TitleBar;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.DateUtils;
import danger.util.NETDEBUG;
import danger.util.ServiceTime;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;
import danger.video.VideoManager;

import java.util.Vector;

public class SysApp extends Application {

    private static boolean mDisableBatteryCoverAlert = false;

    static void showUSB100Warning() {
        sSysApp.getAlert(ResourceIDs.ID_USB_100_WARNING_ALERT, sSysApp).show();
    }

    private static void showBatteryCoverAlert() {
        if(sBatteryCoverAlert != null) {
            return;
        }
        sBatteryCoverAlert = sSysApp.getAlert(ResourceIDs.ID_BATTERY_COVER_REMOVED_ALERT, sSysApp);
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_HOT_SWAPPABLE_MEDIA)) {
            sBatteryCoverAlert.setMessage(Strings.get(ResourceIDs.ID_BATTERY_COVER_MESSAGE_WITHOUT_SD_CARD));
        }
        sBatteryCoverAlert.show();
    }

    public static void disableBatteryCoverAlert(boolean disable) {
        mDisableBatteryCoverAlert = disable;
    }

    private static void hideBatteryCoverAlert() {
        if(sBatteryCoverAlert != null) {
            sBatteryCoverAlert.hide();
            sBatteryCoverAlert = null;
        }
    }

    private static void setBatteryCoverDebounce(long debounce) {
        try
        {
            Sysctl.setLong("drivers.batt_cover.debounce", debounce);
        }
        catch(Exception e)
        {
            System.err.println("ERROR: unable to set battery cover debounce: " + e.toString());
        }
    }

    public static void handleBatteryCoverOffContinue() {
        hideBatteryCoverAlert();
        StorageManager.setSafeMode(false);
    }

    public static void handleBatteryCoverRemoved() {
        if(mDisableBatteryCoverAlert) {
            return;
        }
        // Alert the user if the cover was removed, and if the feature is enabled.
        if (Settings.getBooleanValue("battery_cover_enabled", true)) {
            showBatteryCoverAlert();

            // Put storage into safe mode while the battery cover is off.
            StorageManager.setSafeMode(true);
        }
    }

    public static void handleBatteryCoverReplaced() {
        hideBatteryCoverAlert();

        StorageManager.setSafeMode(false);
    }

    public static boolean isBatteryCoverPresent() {
        return (Sysctl.getLong("drivers.batt_cover.present") == 1);
    }

    private static Timer newTimer(int timeout, boolean periodic, int timerID) {
        if (sSysApp == null)
            return null;
        return new Timer(timeout, periodic, sSysApp, timerID, null);
    }

    public static void startServiceSenderTimer() {
        if (sSysApp == null)
        {
            // app not running yet
            return;
        }
        final int to = Settings.getServiceSenderTimeoutInterval();
        if (sServiceSenderTimer == null)
        {
            sServiceSenderTimer = newTimer(to, false, TIMER_SERVICE_SENDER);
            sServiceSenderTimer.start();
            synchronized(sServiceSenderTimer) {
                sServiceSenderTimerActive = true;
            }
        }
        else
        {
            synchronized(sServiceSenderTimer) {
                if (!sServiceSenderTimerActive)
                {
                    // timer was stopped, restart it.
                    sServiceSenderTimer.resetDelay(to);
                    sServiceSenderTimerActive = true;
                }
            }
        }
    }

    public static void showConfirmPowerOffDialog() {

        if( !WindowManager.hasPainted())
        {
            return;
        }

        if (s_confirmPowerOffAlert != null && s_confirmPowerOffAlert.getShowState() != 0)
        {
            return;
        }

        s_confirmPowerOffAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CONFIRM_POWER_OFF_ALERT, sSysApp);

        // enable AutoDismiss for one click power down
        s_confirmPowerOffAlert.setAutoDismiss(5000, null);

        // set a shortcut on the first button for the double press power off.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_EXTERNAL_POWER_BUTTON))
        {
            Button cancelButton = (Button)s_confirmPowerOffAlert.getControlWithID(1);
            cancelButton.setShortcut('\u0001', Strings.get(SystemStrings.ID_MENU_SHORTCUT_POWER_SWITCH));
        }

         s_confirmPowerOffAlert.showPowerOffAlert();
    }


    private boolean handleTimer(int id, int now, Object dialog)
    {
        switch (id)
        {
            case TIMER_AUTO_SYNC_FROM_SERVICE:
                autoSyncDataFromService();
                return true;
            case TIMER_PERIODIC_PULSE:
                periodicPulse(now);
                return true;
            case TIMER_POWER_OFF:
                ScreenWindow blankingWindow = new ScreenWindow();
                DialogWindow dialogWindow = (DialogWindow) dialog;
                View v = dialogWindow.getDescendantWithID(3);
                Rect frame = v.getBounds();
                v.localToGlobal(frame);
                blankingWindow.setFullScreen(true);
                blankingWindow.show();
                Hardware.powerOff(frame.left, frame.top, frame.right, frame.bottom);
                return true;
            case TIMER_REBOOT:
                Hardware.reboot();
                return true;
            case TIMER_CELL_SEND_INFO:
                sendCellInfo();
                mCellSendPending = false;
                return true;
            case TIMER_ACTIVATE_PDM_DATASTORES:
                handleTimerForPDMDataStoreActivate();
                return true;
            case TIMER_POWER_SWITCH:
                powerOff();
                return true;
            case TIMER_TRY_FORCED_LOGIN:
                tryForcedServiceLogin();
                return true;
            case TIMER_SERVICE_SENDER:
                synchronized(sServiceSenderTimer) {
                    sServiceSenderTimerActive = false;
                }
                Service.handleServiceSenderTimer();
                return true;
        }
        return false;
    }

    private static final int SWITCH_NONE = 0;
    private static final int SWITCH_TO = 1;
    private static final int SWITCH_BACK = 2;
    private static final int SWITCH_WEEK = 3;

    void handleAlarm(Event e)
    {
        danger.internal.Date now = null;
        switch (e.data)
        {
            case ALARM_DAY_BEGIN:
                now = new danger.internal.Date();
                alarmDayBegin(now);
                resetMuteAlarms();
                break;
            case ALARM_SWITCH_TO:
                now = new danger.internal.Date();
                alarmSwitchTo(now);
                resetMuteAlarms();
                break;
            case ALARM_SWITCH_BACK:
                now = new danger.internal.Date();
                alarmSwitchBack(now);
                resetMuteAlarms();
                break;
            case TIMER_CLOSE_CONNECTION_TIMEOUT:
                if (!Service.refreshStaleConnection())
                {
                    resetConnectionTimeout();
                }
                break;
        }
    }

    @Override
    public void networkEvent(Object data) {
        if (data instanceof Storable)
        {
            Storable o = (Storable)data;
            switch (o.getClassID())
            {
            case 18: {
                Response resp = (Response)o;
                if (resp.mRequest instanceof BackingStoreTransaction)
                {
                    processBackingStoreResponse(resp);
                }
                if (resp.mRequest instanceof CrashLog)
                {
                    RadioBugReport.sPendingCrashLogs--;
                }
            }
            break;

            case 63: {
                CustomerCareTools cct = (CustomerCareTools)o;
                cct.executeCommand();
            }
            break;

            case 27: {
                // if the phone is on, report how far the service time is off
                // compared to the network time
                int nitz = Hardware.getPhoneInterface().getNITZTimeGMT();
                if (0 != nitz) {
                    int diff = nitz - ServiceTime.getLastSyncTime();
                    DEBUG.p("NITZ says service time is " + ((diff >= 0) ? "slow" : "fast") + " by " + Math.abs(diff) + " seconds.");
                }
                Hardware.setDateSecure(ServiceTime.getLastSyncTime());
                Clock.update();

                SystemLockManager.resetKeyGuardTimer();
            }
            break;

            case 66: {
                int tz_id = ServiceTimeSettings.GetLastSyncTimeZone();
                int fmt_id = ServiceTimeSettings.getLastSyncTimeFormat();

                if(fmt_id != 0)
                    Settings.setTimeFormat(fmt_id);

                if(tz_id != 0) {
                    TimeZone.setDefault(tz_id);
                    /* Clear the system restored flag */
                    TimeZone.hasBeenRestored();

                    Clock.update();
                } else {
                    ServiceTimeSettings.Send();
                }
            }
            break;

            case 29: {
                DeviceInfo di = (DeviceInfo) o;
                di.saveToSettings();
            }
            break;

            case 74:
                (new NetworkSystemDialogHandler((SystemDialogFromNetwork)o)).show();
                break;
            }
        }
    }

    public static void resetMuteAlarms() {
        // Kill prior alarms, if any.
        if (sStartMuteAlarm != null)
            sStartMuteAlarm.deactivate();
        sStartMuteAlarm = null;

        if (sEndMuteAlarm != null)
            sEndMuteAlarm.deactivate();
        sEndMuteAlarm = null;

        if (sDayBeginAlarm != null)
            sDayBeginAlarm.deactivate();
        sDayBeginAlarm = null;

        boolean las = Preferences.getBooleanValue("WEEKSCHEDENABLED", false);

        if (las) {
            final int secs_in_day = 60 * 60 * 24;
            int to_next = new danger.internal.Date().getTime();
            // seconds left until midnight
            to_next = secs_in_day - to_next;

            sDayBeginAlarm = new Alarm(to_next, sSysApp, ALARM_DAY_BEGIN, null);
            sDayBeginAlarm.activate();
        }

        las = Preferences.getBooleanValue("SWITCHTOENABLED", false);

        if (las) {
            danger.internal.Date now = new danger.internal.Date();
            int now_dgr = now.getDangerTimeLocal();
            int to_next = Preferences.getIntValue("SWITCHTOTIME", 22*60*60);
            // if we already past or matching this time in the current day we need to compute
            // secs relative to tomorrow, else not.
            if (now.getTime() >= to_next)
                now.addDays(1);
            // now carry on ...
            now.setTime(to_next);
            to_next = now.getDangerTimeLocal() - now_dgr;

            sStartMuteAlarm = new Alarm(to_next, sSysApp, ALARM_SWITCH_TO, null);
            sStartMuteAlarm.activate();

            las = Preferences.getBooleanValue("SWITCHBACKENABLED", false);
            if (las) {
                now = new danger.internal.Date();
                int switchback_time = Preferences.getIntValue("SWITCHBACKTIME", 7*60*60+30*60);
                // if we already past or matching this time in the current day we need to compute
                // secs relative to tomorrow, else not.
                if (now.getTime() >= switchback_time)
                    now.addDays(1);
                now.setTime(switchback_time);
                to_next = now.getDangerTimeLocal() - now_dgr;

                sEndMuteAlarm   = new Alarm(to_next, sSysApp, ALARM_SWITCH_BACK, null);
                sEndMuteAlarm.activate();
            }
        }
    }

    public static void checkSoundProfileOnBoot()
    {
        danger.internal.Date mDate;
        mDate = Settings.getLastShutdownTime();
        if (mDate != null)
        {
            int prev, later;
            danger.internal.Date tmp = new danger.internal.Date();
            prev = checkScheduleForTime(mDate);
            later = checkScheduleForTime(tmp);

            // the schedule state at shutdown differs from the one now,
            // so switch to the profile that applies now
            if (prev != later)
                switchProfileTo(later);

            // clear the shutdown time once it has been handled
            Settings.setLastShutdownTime(null);
        }

        // Mark this function as having been invoked
        sCheckSoundProfileOnBootDone = true;
    }

    private static int checkWeekSchedule(danger.internal.Date now) {
        int on_the_weekend;
        boolean las = Preferences.getBooleanValue("WEEKSCHEDENABLED", false);
        if (las) {
            las = (Preferences.getIntValue("WEEKSCHEDVALUE", 0) == 1);
            on_the_weekend = now.getDayOfWeek();
            if (las && (on_the_weekend == 0 || on_the_weekend == 6))
                return SWITCH_WEEK;
            if (!las && (on_the_weekend > 0 && on_the_weekend < 6))
                return SWITCH_WEEK;
        }
        return 0;
    }

    private static int checkDaySchedule(danger.internal.Date now) {
        boolean las = Preferences.getBooleanValue("SWITCHTOENABLED", false);
        int now_time = now.getTime();
        int switchto_time, switchback_time;
        if (las) {
            int rv = 0;
            switchto_time = Preferences.getIntValue("SWITCHTOTIME", 22*60*60);
            if (!Preferences.getBooleanValue("SWITCHBACKENABLED", false))
            {
                if (now_time >= switchto_time) rv = SWITCH_TO;
            }
            else
            {
                switchback_time = Preferences.getIntValue("SWITCHBACKTIME", 7*60*60+30*60);
                if (switchback_time > switchto_time)
                {
                    if (now_time >= switchback_time) rv = SWITCH_BACK;
                    else if (now_time >= switchto_time) rv = SWITCH_TO;
                }
                else
                {
                    if (now_time >= switchto_time) rv = SWITCH_TO;
                    else if (now_time >= switchback_time) rv = SWITCH_BACK;
                }
            }
            return rv;
        }
        return 0;
    }

    private static int checkScheduleForTime(danger.internal.Date aTime) {
        int rv = checkWeekSchedule(aTime);
        if (rv != 0) return rv;
        else
            return checkDaySchedule(aTime);
    }

    private static void switchProfileTo(int aAction) {
        String aProfileName = null;
        switch (aAction) {
        case 1:
            aProfileName = Preferences.getStringValue(ProfileGallery.getSwitchToProfileName());
            break;
        case 3:
            aProfileName = Preferences.getStringValue(ProfileGallery.getSwitchWeekProfileName());
            break;
        case 2:
            aProfileName = Preferences.getStringValue(ProfileGallery.getSwitchBackProfileName());
            break;
        }

        if (aProfileName != null)
            ProfileGallery.setCurrent(aProfileName);
    }

    private static void alarmSwitchTo(danger.internal.Date now) {
        // just so you know: if switchweek activated
        // switch to will be ignored. To receive SwitchTo, set
        // switchweek back
        if (0 == checkWeekSchedule(now)) {
            int todo = checkDaySchedule(now);
            if (todo != 0)
                switchProfileTo(todo);
        }
    }

    private static void alarmSwitchBack(danger.internal.Date now) {
        // just so you know: if switchweek activated
        // switchback will be ignored. To receive Switchback, set
        // switchweek back
        if (0 == checkWeekSchedule(now)) {
            int todo = checkDaySchedule(now);
            if (todo != 0)
                switchProfileTo(todo);
        }
    }

    private static void alarmDayBegin(danger.internal.Date now) {
        int todo = checkWeekSchedule(now);
        if (todo != 0)
            switchProfileTo(todo);
    }

    // Access to database to save and restore system settings
    // across invocations.
    SettingsDB getSystemInfoSetting() {
        if (mSystemInfo == null) {
            mSystemInfo = new SettingsDB(SYSTEM_INFO_DBNAME,true);
            // Monitor the system info for auto sync purposes
            mSystemInfo.setAutoSyncNotifyee(this);
        }
        return mSystemInfo;
    }

    private boolean receiveSimEvent(Event e) {
        if(sSIMAlertEnabled == false) {
            return true;
        }

        int i;
        if (Hardware.isSIMPresent())
        {
            System.err.println("SIM: inserted");
            boolean pressed = true;
            for (i = 0;i < 10;i++)
            {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {}
                pressed = Hardware.isSIMPresent();
                if (!pressed)
                {
                    mSuppressSimRemovedEvent = true;
                    break;
                }
            }
            if (pressed)
            {
                showAlert(ResourceIDs.ID_SIM_INSERTED_ALERT, this);
            }
            else
            {
                System.err.println("SIM: false alarm");
            }
        }
        else
        {
            System.err.println("SIM: removed");
            if (mSuppressSimRemovedEvent)
                mSuppressSimRemovedEvent = false;
            else {
                Authentication.simValidation();
                Hardware.getPhoneInterface().onSIMRemoved();
            }

        }
        return true;
    }

    private void sendToMediaPlayer(String action) {
        if (null != Registrar.getProvider("music-player")) {
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", action);
            Registrar.sendMessage("music-player", msg, null);
        }
    }

    @Override
    public boolean receiveEvent(Event e) {
        Bundle b;

        switch(e.type) {
            case EventType.EVENT_TIMER:
                return handleTimer(e.data, e.timestamp, e.argument);

            case EventType.EVENT_ALARM:
                handleAlarm(e);
                break;

            case EventType.EVENT_DATASTORE_RESTORED:
                if ((e.argument != null)
                        && (e.argument instanceof String)
                        && (e.argument.toString().endsWith(SYSTEM_INFO_DBNAME)))
                    // All system setting have been updated
                    NetworkStatus.getInstance().restoreDataCounts();
                break;
            case EVENT_NOTIFY_AUTO_SYNC:
                notifyAutoSync();
                break;
            case EVENT_SHOW_SOUND_CONTROLS:
                if(sVolumeControlWindowEnabled) {
                    SoundVolumeControlWindow.open();
                }
                break;

            case EVENT_HIDE_SOUND_CONTROLS:
                SoundVolumeControlWindow.close();
                break;

            case EVENT_SHOW_MINI_MEDIA_PLAYER:
                sendToMediaPlayer("show-mini-player");
                break;

            case EVENT_HIDE_MINI_MEDIA_PLAYER:
                sendToMediaPlayer("hide-mini-player");
                break;

            case EVENT_TOGGLE_MINI_MEDIA_PLAYER:
                sendToMediaPlayer("toggle-mini-player");
                break;

            case EVENT_PAUSE_MEDIA_PLAYER:
                sendToMediaPlayer("pause");
                break;

            case EVENT_BEEP_REJECTED:
                Meta.play(1879048194);
                break;

            case EVENT_SHOW_QUICK_ACCESS:
                QuickAccessWindow.open();
                break;

            case EVENT_HIDE_QUICK_ACCESS:
                QuickAccessWindow.close();
                break;

            case EVENT_UPDATE_TITLEBAR_CLOCK:
                Clock.update();
                break;
            case EventType.EVENT_PREFERENCES_CHANGED:
                ShortcutDictionary.reload();
                ShortcutRules.getInstance().restore();
                HotKeyManager.restore();
                ProfileGallery.load();
                // Haptic and LED modes may have changed
                Hardware.getPhoneInterface().prefsChanged();
                usePreferencesSettings();
                resetMuteAlarms();
                break;
            case EventType.EVENT_TIME_FORMAT_CHANGED:
                StringUtils.timeFormatChanged();
                break;
            case EventType.EVENT_SIM_PRESENCE:
                return receiveSimEvent(e);
            case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
                activeVoiceCallCountChanged(e.what);
                break;
            case EventType.EVENT_TIME_CHANGED:
                resetMuteAlarms();
                break;
            case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
                if (e.what == 0) {
                    System.err.println("BATTERY COVER REMOVED: " + System.currentTimeMillis());
                    handleBatteryCoverRemoved();
                } else {
                    System.err.println("BATTERY COVER REPLACED: " + System.currentTimeMillis());
                    handleBatteryCoverReplaced();
                }
                break;
            case EventType.EVENT_RADIO_STATE_CHANGE:
                if (e.what == 1) {
                    if (mModemPortAlert != null) {
                        mModemPortAlert.hide();
                        mModemPortAlert = null;
                    }
                    mModemPortAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_MODEMPORT_MODE_ALERT);
                    mModemPortAlert.show();
                } else if (e.what == 0 && mModemPortAlert != null) {
                    mModemPortAlert.hide();
                    mModemPortAlert = null;
                }
                break;
            case EVENT_RETURN_TO_REGISTRATION:
                b = Registrar.getRegistrationBundle();
                Application.launchApp(b);
                b.resume();
                break;
            case EVENT_CLEAR_DATA_AND_REBOOT:
                DataStore.discardAllOnReboot();
                Settings.clearAuthenticationInfo();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {}
                Hardware.reboot();
                break;
            case EVENT_SEND_CELL_INFO:
                sendCellInfoMetered();
                break;
            case ResourceEvents.EVENT_NEW_SIM_INSERTED:
                Authentication.hideAlert();
                final int rebootSleep = 100;
                new Timer(rebootSleep, false, sSysApp, TIMER_REBOOT, null).start();
                break;
            case ResourceEvents.EVENT_MODEMPORT_DIALOG_DONE:
                Hardware.cancelModemPassthroughMode();
                break;
            case ResourceEvents.EVENT_POWER_OFF_CONFIRMED:
                powerOff();
                break;
            case EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG:
                showConfirmPowerOffDialog();
                sShowingConfirmPowerOffDialog = false;
                break;
            case EVENT_SHOW_INSF_LOGIN_FAILED_ALERT:
                ResourceDatabase.getSysAlert(ResourceIDs.ID_INSUFFICIENT_FUNDS_LOGIN_FAILED_ALERT).show();
                break;
            case ResourceEvents.EVENT_BATTERY_COVER_OFF_CONTINUE:
                handleBatteryCoverOffContinue();
                break;
            case EVENT_CAPTURE_SCREENSHOT:
                Bitmap screen = Screen.getScreenBitmap();
                // Since we don't know the actual size of the compressed data
                // assume 2 bytes/pixel plus some slack.
                byte[] jpegData = new byte[2 * screen.getWidth() * screen.getHeight() + 1000];
                int jpegLength = ImageCodec.encodeJPEG(screen, jpegData, 95);
                byte[] trimmed = new byte[jpegLength];
                System.arraycopy(jpegData, 0, trimmed, 0, jpegLength);

                IPCMessage m = new IPCMessage();
                m.addItem("action", "send");
                m.addItem("attachment_name", new String[] { "screenshot.jpg" });
                m.addItem("attachment_type", new String[] { "image/jpeg" });
                m.addItem("attachment0", trimmed);


                Registrar.sendMessage("Email", m, null);

                break;
            case EVENT_SHOW_CHOOSER:
                Registrar.showChooser((e.what == 1));
                break;
            case INIT_RADIO_REPORT_THREAD:
                initRadioBugReportDispatcher();
                Settings.setIntValue(SEND_RADIO_REPORT_KEY, 1);
                if (e.argument != null)
                {
                    // this was a report call. prime the
                    // dispatcher by sending that event.
                    sNetworkErrorDispatcher.sendEvent((Event) e.argument);
                }
                return super.receiveEvent(e);
            case EVENT_SHOW_FPLMNONLY_PROMPT:
                {
                    String mnc = (String)e.argument;
                    if (mFPLMNOnlyPrompt == null) {
                        mFPLMNOnlyPrompt = ResourceDatabase.getSysAlert(ResourceIDs.ID_NO_HOME_NETWORK_ALERT, this);
                        mFPLMNOnlyPrompt.setEventForControlWithID(1,
                                                                  new Event(EVENT_FPLMN_PROMPT_CONNECT,
                                                                            0, 0, mnc));
                        mFPLMNOnlyPrompt.show();
                    }
                }
                break;
            case EVENT_HIDE_FPLMNONLY_PROMPT:
                if (mFPLMNOnlyPrompt != null) {
                    mFPLMNOnlyPrompt.hide();
                    mFPLMNOnlyPrompt = null;
                }
                break;
            case EVENT_FPLMN_PROMPT_CONNECT:
                {
                    String mnc = (String)e.argument;
                    Hardware.getPhoneInterface().selectForbiddenOperator(mnc, new Event(this, EVENT_FPLMN_SELECT_COMPLETE));
                }
                break;
            case EVENT_FPLMN_SELECT_COMPLETE:
                {
                    ATDriverAsyncResult ar = (ATDriverAsyncResult) e.argument;
                    // if we failed to connect to the selected network,
                    // tell the user
                    if (ar.mError != null) {
                        AlertWindow aw =  ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_CONNECT_FAILED_ALERT);
                        aw.show();
                    }
                }
                break;
            case EVENT_SHOW_NO_SERVICE_ERROR:
                NoServiceErrorHandler.AlertHandleError(e.what);
                break;
            case EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN:
                if (!Authentication.loginProgressWindowIsVisible())
                    Authentication.serviceLogin(false);
                break;
            default:
                return super.receiveEvent(e);
        }
        return true;
    }

    private static boolean sHasAutoSynced;
    private static boolean sRecoveryWasNeeded;

    // Set once checkSoundProfileOnBoot has run
    private static boolean sCheckSoundProfileOnBootDone = false;

    public static boolean recoveryWasNeeded() {
        return sRecoveryWasNeeded;
    }

    public static boolean hasAutoSynced() {
        return sHasAutoSynced;
    }

    // Determines if AutoSync has ever occurred.  True if this is not a first-time boot.
    boolean hasAutoSyncdInternal() {
        if (!SettingsDB.findDB(SYSTEM_INFO_DBNAME)) {
            return false;
        }
        try {
            if (getSystemInfoSetting().getIntValue(AUTO_SYNCED_FROM_SERVICE_KEY) == 0) {
                return false;
            }
        } catch (SettingsDBException e) {
            return false;
        }

        return true;
    }

    // Mark AutoSync as successfully completed.
    void setAutoSyncDone(boolean b) {
        // Mark AutoSync as complete
        getSystemInfoSetting().setIntValue(AUTO_SYNCED_FROM_SERVICE_KEY, b ? 1 : 0);
        sHasAutoSynced = b;
    }

    private static boolean sAutoSyncRequestSent = false;

    /*
     * Issues a single BackingStoreTransaction that retrieves the auto-synced
     * data stores from the service.
     */
    public void autoSyncDataFromService() {
        try {
            if( ! sAutoSyncRequestSent) {
                sAutoSyncRequestSent = true;
                BackingStoreTransaction bsr = new BackingStoreTransaction();
                bsr.setDBName(DBRETRIEVE_NAME);
                bsr.setCommand((short) 3);
                Service.send(bsr);
                sendCompleteSyncToServiceEventLogger();
            }
        }
        catch(Exception e) {
        }
    }

    private void processBackingStoreResponse(Response resp) {
        BackingStoreTransaction req = (BackingStoreTransaction)resp.mRequest;
        short command = req.getCommand();

        if (command == 3 ||
            command == 5) {
            for( int i = 0; i < resp.mResponses.length; i++ ) {
                final BackingStoreTransaction r = (BackingStoreTransaction)resp.mResponses[i];
                processBackingStoreRetrieveResponse(r);
            }
            if ((req.getDBName().equals(DBRETRIEVE_NAME)) || (command == 5)) {
               /*
                * when retrieving data for more then 1 DataStore
                * be sure to send complete message only after all datas stores received a
                * respond
                */
                if (command == 3)
                {
                    DataStoreManager.getInstance().setStartupState(2);
                }
                // Mark successful completion of Auto Sync operation
                setAutoSyncDone(true);
                DataStore.allowAutoSyncToService(true);
                DataStore.broadcastAutoSyncDone();
                synchronized (sSysApp)
                {
                    if (mAutoSyncTimerTurnedOn)
                    {
                        mAutoSyncTimer.setTimeout(DataStoreManager.getInstance().getAutoSyncTimeInterval());
                    }
                }
            }
        } else {
            if (resp.mResponses[0] instanceof GenericAppResponse) {
                DataStore.processBackingStoreResponse(req);
            }
        }
    }

    private void processBackingStoreRetrieveResponse(BackingStoreTransaction bs) {
        String dbName = bs.getDBName();
        int dbVersion = bs.getDBVersion();
        int[] uids = bs.getUIDs();
        byte[][] records = bs.getRecords();

        if (StringUtils.isEmpty(dbName)) {
           return;
        }

        if (uids == null) {
            return;
        }

        DataStore db = DataStore.createDataStore(dbName, true, true);
        int version = db.getVersion();
        int dbRecordsSize = uids.length;
        // If there are any journals for this database, re-run them.
        DataStore.journalReconcile(sDataStoreFlushKey, db.getFullName());
        if (version != dbVersion) {// if the version has changed then
                                    // just blow the db away
            db.removeAllRecords();
            db.setVersion(dbVersion);
        }
        synchronized(db) {
            for (int i = 0; i < dbRecordsSize; i++) {
                db.addRecord(records[i], 0, uids[i]);
            }
        }
        db.autoSyncFromServiceDone();
    }

    private int mLastAutoSyncTime;
    private boolean mAutoSyncTimerTurnedOn;
    private SystemTimer mAutoSyncTimer;    // timer for next service data.store sync
    private SystemTimer mSavingToFlashTimer;
    private static Alarm mServiceConnectionTimeout;

    private void handleTimerForPDMDataStoreActivate()
    {
        DataStoreManager.getInstance().setStartupState(4);
        DataStore.allowAutoSyncToService(true);
        needAutoSync();
    }

    public static void needAutoSync() {
        sSysApp.sendEvent(EVENT_NOTIFY_AUTO_SYNC);
    }

    // Schedules the next auto sync and wakes up the background thread.
    private void notifyAutoSync() {
        synchronized (sSysApp)
        {
            mAutoSyncTimer.setAbsoluteTimeout(sSysApp.mLastAutoSyncTime
                    + DataStoreManager.getInstance().getAutoSyncTimeInterval());
            mAutoSyncTimer.setTimeoutIfGreater(NEXT_AUTO_SYNC_TIME_INTERVAL);
            mAutoSyncTimerTurnedOn = true;
            sSysApp.notify();
        }
    }

    public static void sendRadioReport(int val) {
        if(Settings.getIntValue(SEND_RADIO_REPORT_KEY, -1) != val)
        {
            if ((val > 0) && (sRadioBugReport == null))
            {
                // radio reporting is not yet set up; let the app
                // thread initialize it and store the setting.
                sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD);
            }
            else Settings.setIntValue(SEND_RADIO_REPORT_KEY, val);

        }
    }

    protected void run() {
        while (true)
        {
            boolean need_sync;
            synchronized (sSysApp)
            {
                need_sync = mAutoSyncTimerTurnedOn && mAutoSyncTimer.hasExpired();
            }
            if(need_sync)
            {
                doAutoSync();
            }
            synchronized (sSysApp)
            {
                // see if we need to do anything
                if (mSavingToFlashTimer.hasExpired())
                {
                    Settings.save();
                    mSavingToFlashTimer.setTimeout(SAVING_TO_FLASH_TIMEOUT);  // try again 15 mins away
                }

                // figure out how much time we have before next event and sleep until then
                int next_time;
                if (mAutoSyncTimerTurnedOn)
                {
                    if (mAutoSyncTimer.compareTo(mSavingToFlashTimer) < 0)
                        next_time = mAutoSyncTimer.timeToExpiration();
                    else
                        next_time = mSavingToFlashTimer.timeToExpiration();
                }
                else
                {
                    next_time = mSavingToFlashTimer.timeToExpiration();
                }

                if (next_time > 0)
                {
                    // go to sleep until the next timer or more work arrives
                    try {
                        sSysApp.wait(next_time);
                    } catch (InterruptedException e) {}
                }
            }
        }
    }


    private void doAutoSync() {
        boolean restart = false;
        mAutoSyncTimerTurnedOn = false;
        restart = DataStore.autoSyncToService();
        mLastAutoSyncTime = Hardware.getSystemTime();

        if(restart == false)
        {
            needAutoSync();
        }
    }

    public static void enableSystemAlerts() {
        sSystemAlertsEnabled = true;
        NotificationManager.refreshAlert();
    }

    public static void disableSystemAlerts() {
        sSystemAlertsEnabled = false;
        NotificationManager.refreshAlert();
    }

    public static boolean systemAlertsEnabled() {
        return sSystemAlertsEnabled;
    }

    public static void jumpToChooser(boolean held) {
        if (!chooserIsBlocked()) {
            sSysApp.sendEvent(EVENT_SHOW_CHOOSER, held ? 1 : 0);
        } else {
            sSysApp.sendEvent(EVENT_BEEP_REJECTED);
        }
    }

    public static void jumpToChooser() {
        jumpToChooser(false);
    }

    public static boolean chooserIsBlocked() {
        return Screen.chooserIsBlocked();
    }

    private static final String AUTO_SYNCED_FROM_SERVICE_KEY = "AutoSyncd";
    private static final String SEND_RADIO_REPORT_KEY = "sendradioreport";
    private static final String SEND_PDM_ERROR_KEY = "sendpdmerror";
    // Save mark up system info
    private SettingsDB mSystemInfo;

    private static final int DEFAULT_SEND_INTERVAL_SECS = 60;
    private static int sNumActiveCalls = 0;

    private static AlertWindow s_confirmPowerOffAlert;
    private static boolean sShowingConfirmPowerOffDialog;
    private static boolean sSystemAlertsEnabled = true;

    private static int sJumpKeyDownTimestamp = 0;
    private static boolean sSIMAlertEnabled = true;
    private static boolean sPowerSwitchEnabled = true;
    private static boolean sVolumeControlWindowEnabled = true;

    /*
     * Set once power off has started; power switch handling is
     * ignored from then on.
     */
    private static boolean sPoweringOff = false;

    private static final int PERIODIC_PULSE_INTERVAL = 500;
    private static final int POWER_KEY_HOLDING_INTERVAL = 2500;
    private static final int JUMP_KEY_HOLDING_INTERVAL = 1000;
    private static Timer sPowerSwitchTimer;

    private static final int PDM_DS_ACTIVATE_TIMER = 60000;

    private static final long BATTERY_COVER_DEBOUNCE = 500;

    // Constant used for autosyncing the database.
    private static final String DBRETRIEVE_NAME = "";

    private static final int MIN_AUTO_SYNC_TIME_INTERVAL = 5 * 60 * 1000;
    private static final int NEXT_AUTO_SYNC_TIME_INTERVAL = 5000;
    private static final int AUTO_SYNC_TIMER = 5000;
    private static final int SAVING_TO_FLASH_TIMEOUT = MIN_AUTO_SYNC_TIME_INTERVAL * 3;
    private static AlertWindow sBatteryCoverAlert;

    //
    // Timer IDs.  These must not conflict with Alarm IDs, which start at
    // 1.
    //
    private static final int TIMER_AUTO_SYNC_FROM_SERVICE = 10;
    private static final int TIMER_PERIODIC_PULSE = 20;
    private static final int TIMER_POWER_OFF = 40;
    private static final int TIMER_REBOOT = 45;
    private static final int TIMER_CELL_SEND_INFO = 50;
    private static final int TIMER_POWER_SWITCH = 60;
    private static final int TIMER_ACTIVATE_PDM_DATASTORES = 65;
    private static final int TIMER_TRY_FORCED_LOGIN = 80;
    private static final int TIMER_SERVICE_SENDER = 100;

    // Alarm IDs.  These must not conflict with Timer IDs, which start at
    // 10.
    private static final int ALARM_DAY_BEGIN = 1;    // The beginning of the schedule day (midnight)
    private static final int ALARM_SWITCH_TO = 2;
    private static final int ALARM_SWITCH_BACK = 3;

    // Alarm for when the service connection times out
    private static final int TIMER_CLOSE_CONNECTION_TIMEOUT = 4;

    // Timer for the service sender
    private static Timer sServiceSenderTimer = null;
    private static boolean sServiceSenderTimerActive = false;

    static final int EVENT_NOTIFY_AUTO_SYNC = 1550;
    static final int EVENT_SHOW_SOUND_CONTROLS = 1600;
    static final int EVENT_HIDE_SOUND_CONTROLS = 1601;
    static final int EVENT_SHOW_BRIGHTNESS_CONTROLS = 1602;
    static final int EVENT_DISPLAY_VOLUME_DIALOG = 1606;
    static final int EVENT_SHOW_MINI_MEDIA_PLAYER = 1607;
    static final int EVENT_HIDE_MINI_MEDIA_PLAYER = 1608;
    static final int EVENT_TOGGLE_MINI_MEDIA_PLAYER = 1609;
    static final int EVENT_PAUSE_MEDIA_PLAYER = 1610;
    static final int EVENT_UPDATE_TITLEBAR_CLOCK = 1900;
    static final int EVENT_BEEP_REJECTED = 2100;
    static final int EVENT_SHOW_QUICK_ACCESS = 2105;
    static final int EVENT_HIDE_QUICK_ACCESS = 2106;
    static final int INIT_RADIO_REPORT_THREAD = 2200;
    static final int EVENT_SHOW_FPLMNONLY_PROMPT = 2300;
    static final int EVENT_HIDE_FPLMNONLY_PROMPT = 2500;
    static final int EVENT_FPLMN_PROMPT_CONNECT = 2600;
    static final int EVENT_FPLMN_SELECT_COMPLETE = 2700;
    static final int EVENT_SHOW_NO_SERVICE_ERROR = 2800;
    static final int EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN = 2900;

    public static final int EVENT_RETURN_TO_REGISTRATION = 3000;
    public static final int EVENT_CLEAR_DATA_AND_REBOOT = 3100;

    public static final int EVENT_SEND_CELL_INFO = 3200;
    public static final int EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG = 3400;
    public static final int EVENT_SHOW_INSF_LOGIN_FAILED_ALERT = 3500;
    public static final int EVENT_CAPTURE_SCREENSHOT = 3700;

	static final int EVENT_SHOW_CHOOSER = 3800;

    private Bundle mLastFrontmostApp;

    Object mCellLock = new Object();

    private AlertWindow mFPLMNOnlyPrompt;
    private AlertWindow mModemPortAlert;
    /*
     * key returned by DataStore.initialize(), used when reconciling journals
     */
    private static Object sDataStoreFlushKey;

    private static void periodicPulse(int now) {
        LightManager.periodicPulse(now);
        EventManager.processEvent(new Event(EventType.EVENT_PERIODIC_PULSE));
    }

    public static void powerOff() {
        sPoweringOff = true;
        DialogWindow alert = ResourceDatabase.getSysDialog(ResourceIDs.ID_POWERING_OFF_DIALOG);
        alert.showPowerOffAlert();
        Meta.play(1879048193);

        // save data counters
        NetworkStatus.getInstance().saveDataCounters();
        PhoneUtils.saveOdometers();

       new Timer(1500, false, sSysApp, TIMER_POWER_OFF, alert).start();
    }

    public static void updatePowerSwitchState(boolean held) {
        if (sSysApp == null)
            return;

        if (sPowerSwitchEnabled && !SystemLockManager.inSystemLock())
        {
            if (sPoweringOff) return;

            if (sPowerSwitchTimer != null) {
                sPowerSwitchTimer.stop();
                sPowerSwitchTimer = null;
            }

            if (held) {
                // power off once the key has been held long enough
                sPowerSwitchTimer = newTimer(POWER_KEY_HOLDING_INTERVAL, false, TIMER_POWER_SWITCH);
                sPowerSwitchTimer.start();
            } else {
                if (((s_confirmPowerOffAlert != null && s_confirmPowerOffAlert.getShowState() != 0) || sShowingConfirmPowerOffDialog)
                        && HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_EXTERNAL_POWER_BUTTON)) {
                    // second press while the confirm dialog is up: power off
                    if(s_confirmPowerOffAlert != null) {
                        s_confirmPowerOffAlert.hide();
                    }
                    sSysApp.sendEvent(ResourceEvents.EVENT_POWER_OFF_CONFIRMED);
                } else {
                    sShowingConfirmPowerOffDialog = true;
                    sSysApp.sendEvent(EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG);
                }
            }
        }
    }

    public static void cancelPowerSwitch() {
        if (sPowerSwitchTimer != null) {
            sPowerSwitchTimer.stop();
            sPowerSwitchTimer = null;
        }
    }

    public static void endActiveVoiceCalls() {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "hangup");
        Registrar.sendMessage("telephone", msg, null);
    }

    public static void endAllVoiceCalls() {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "hangup-all");
        Registrar.sendMessage("telephone", msg, null);
    }

    public static boolean enableHangupPhone() {
        return sNumActiveCalls > 0;
    }

    public static boolean enableHangupAllCalls() {
        return sNumActiveCalls > 1;
    }

    public static boolean enableReportConnectionSystemMenu() {
        return Settings.getBooleanValue("enable_rcs_menu", false);
    }

    protected static void showInsufficientFundsLoginFailedAlert() {
        sSysApp.sendEvent(new Event(EVENT_SHOW_INSF_LOGIN_FAILED_ALERT));
    }

    public static int requiredSystemMenuItemCount() {
        int menuCount = 0;
        boolean hasEndButton = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_END_BUTTON);
        if(!hasEndButton) {
            menuCount++;
        }

        boolean hasVolumeButtons = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_VOLUME_BUTTONS);
        if(!hasVolumeButtons) {
            menuCount++;
        }

        int totalMenuItems = 0;

        // these items are only included while a call is active
        if (sNumActiveCalls > 0)
        {
            totalMenuItems += menuCount;
        }

        if(enableReportConnectionSystemMenu()) {
            totalMenuItems++;
        }

        return totalMenuItems;
    }

    public static void activeVoiceCallCountChanged(int to) {
        if(to != 0 && sNumActiveCalls == 0) {
            IPCMessage msg = new IPCMessage();
            msg.addItem("event", "going-off-hook");
            Registrar.sendMessage("ResetLog", msg, null);
        } else if(to == 0 && sNumActiveCalls != 0) {
            IPCMessage msg = new IPCMessage();
            msg.addItem("event", "going-on-hook");
            Registrar.sendMessage("ResetLog", msg, null);
        }
        sNumActiveCalls = to;
    }

    public static boolean isSoundControlsDialogVisible() {
        return SoundVolumeControlWindow.isShowing();
    }

    public static void showSoundControls() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_SHOW_SOUND_CONTROLS);
    }

    public static void hideSoundControls() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_HIDE_SOUND_CONTROLS);
    }

    public static void showQuickAccess() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_SHOW_QUICK_ACCESS, 0, 0);
    }

    public static void hideQuickAccess() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_HIDE_QUICK_ACCESS, 0, 0);
    }

    public static boolean quickAccessIsShowing() {
        return QuickAccessWindow.isShowing();
    }

    public static void showMiniMediaPlayer() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_SHOW_MINI_MEDIA_PLAYER);
    }

    public static void hideMiniMediaPlayer() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_HIDE_MINI_MEDIA_PLAYER);
    }

    public static void toggleMiniMediaPlayer() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_TOGGLE_MINI_MEDIA_PLAYER);
    }

    public static void pauseMediaPlayer() {
        if (sSysApp == null)
            return;
        sSysApp.sendEvent(EVENT_PAUSE_MEDIA_PLAYER);
    }

    public static void updateTitlebarClock() {
        try {
            sSysApp.sendEvent(EVENT_UPDATE_TITLEBAR_CLOCK);
        } catch(Exception ex) {
        }
    }

    static boolean sTogglingAirplaneMode = false;

    public static void setTogglingAirplaneMode(boolean togglingAirplaneMode) {
        sTogglingAirplaneMode = togglingAirplaneMode;
        if(!sTogglingAirplaneMode) {
            LightManager.updateSendEndBacklight();
        }
    }

    public static void activeWindowChanged() {
        LightManager.updateSendEndBacklight();
    }

    public static void captureScreenshot() {
        sSysApp.sendEvent(EVENT_CAPTURE_SCREENSHOT);
    }

    private void usePreferencesSettings() {
        LightManager.usePreferencesSettings();

        int speed = Preferences.getIntValue("TRKV", 4);
        Hardware.setTrackballVerticalSpeed(speed);

        speed = Preferences.getIntValue("TRKH", 4);
        Hardware.setTrackballHorizontalSpeed(speed);

        Bundle b;
        boolean usePhoneJump = (Preferences.getIntValue("chooser_jump_app", 0) != 0);
        if(!usePhoneJump) {
            b = Registrar.getMy5Bundle();
        } else {
            b = Registrar.getPhoneBundle();
        }
        Registrar.setDefaultAppBundle(b);

        FontManager.updateFromSysApp();
    }

    public static void setSIMAlertEnabled(boolean status)  {
        sSIMAlertEnabled = status;
    }

    public static void setPowerSwitchEnabled(boolean status) {
        sPowerSwitchEnabled = status;
    }

    public static void setVolumeControlWindowEnabled(boolean status) {
        sVolumeControlWindowEnabled = status;
    }

    public static void showFPLMNOnlyPrompt(String mnc) {
        sSysApp.sendEvent(EVENT_SHOW_FPLMNONLY_PROMPT, 0, 0, mnc);
    }

    public static void hideFPLMNOnlyPrompt() {
        sSysApp.sendEvent(EVENT_HIDE_FPLMNONLY_PROMPT);
    }

    public static void showNoServiceErrorHandler(int alertResourceID) {
        sSysApp.sendEvent(EVENT_SHOW_NO_SERVICE_ERROR, alertResourceID);
    }

    private static boolean sTryingForcedServiceLogin = false;
    private static void tryForcedServiceLogin() {
        synchronized (sSysApp)
        {
            boolean doItLater = false;
            // don't log in while a call is active or ringing, or while the system is locked
            if (Hardware.getPhoneInterface().isOffHookOrRinging())
            {
                doItLater = true;
            }
            else if (SystemLockManager.inSystemLock())
            {
                doItLater = true;
            }

            sTryingForcedServiceLogin = doItLater;

            if (doItLater)
            {
                // request another timer
                new Timer(5000, false, sSysApp, TIMER_TRY_FORCED_LOGIN, null).start();
            }
            else
            {
                new Event(sSysApp, EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN, 0).sendToTarget();
            }
        }
    }
    public static void authenticationForceServiceLogin() {
        synchronized (sSysApp)
        {
            if (sTryingForcedServiceLogin)
            {
                // login attempt scheduled for later already
                return;
            }
            else
            {
                tryForcedServiceLogin();
            }
        }
    }
    private static boolean sInRegistration;
    public static void setInRegistration(boolean status) {
        sInRegistration = status;
    }
    public static boolean isInRegistration() {
        return sInRegistration;
    }
    private static boolean sInActivation;
    public static void setInActivation(boolean status) {
        sInActivation = status;
    }
    public static boolean isInActivation() {
        return sInActivation;
    }

    public static void secureInstallBundle(byte[] bundleData) {
        SysAppServices.secureInstallBundle(bundleData);
    }

    public static int installBundle(byte[] bundleData) {
        return SysAppServices.installBundle(bundleData);
    }

    // Cell info reporting state.
    int mCellLastSentTime = 0;
    int mCellSendIntervalSecs = 60;
    boolean mCellSendEnabled = true;
    Timer mCellSendInfoTimer;
    boolean mCellSendPending = false;

    String mCurOper;
    String mCurLac;
    String mCurCid;
    String mLastSentOper;
    String mLastSentLac;
    String mLastSentCid;

    boolean mUpdateLacOnly = true;

    public static void setCellInfo(String oper, String lac, String cid) {
        boolean needsSend = false;
        synchronized(sSysApp.mCellLock)
        {
            // see if what we have is what we just set
            if ((sSysApp.mCurOper == null)
                || (sSysApp.mCurLac == null)
                || (sSysApp.mCurCid == null)
                || (!sSysApp.mCurOper.equals(oper))
                || (!sSysApp.mCurLac.equals(lac))
                || (!sSysApp.mCurCid.equals(cid)))
            {
                needsSend = true;
                sSysApp.mCurOper = oper;
                sSysApp.mCurLac = lac;
                sSysApp.mCurCid = cid;
            }
        }
        // only schedule a send if the cell info changed
        if (needsSend)
            sSysApp.sendEvent(EVENT_SEND_CELL_INFO, 0, 0, null);
    }

    public static void sendCellInfoMetered() {
        // meter the info on mCellSendIntervalSecs intervals
        if (sSysApp.mCellSendPending)
        {
            return;
        }

        int timeSince = Hardware.getAbsoluteTime() - sSysApp.mCellLastSentTime;
        // anything that arrives too close to the last send is delayed.
        // if mCellLastSentTime is 0, we've not sent anything in which case this shouldn't be enforced
        if ((sSysApp.mCellLastSentTime == 0) || (timeSince > sSysApp.mCellSendIntervalSecs))
        {
            sendCellInfo();
        }
        else
        {
            // delay sending by the rest of the interval
            int to = sSysApp.mCellSendIntervalSecs - timeSince;
            sSysApp.mCellSendInfoTimer.resetDelay(to * 1000);
            sSysApp.mCellSendPending = true;
            sSysApp.mCellSendInfoTimer.start();
        }
    }

    public static void setUpdateLacOnly(boolean on) {
        sSysApp.mUpdateLacOnly = on;
    }

    public static void sendCellInfo() {
        if(!Service.isLoggedIn()) return;
        CellUpdate cu = null;

        synchronized(sSysApp.mCellLock) {
            if (sSysApp.mUpdateLacOnly)
            {
                // only operator and LAC need to be known and changed
                if (sSysApp.mCurOper != null && sSysApp.mCurLac != null)
                {
                    if (!sSysApp.mCurOper.equals(sSysApp.mLastSentOper) || !sSysApp.mCurLac.equals(sSysApp.mLastSentLac))
                    {
                        cu = new CellUpdate(sSysApp.mCurOper, sSysApp.mCurLac, sSysApp.mCurCid);
                    }
                }
            }
            else
            {
                // need a full cell info
                if (sSysApp.mCurOper != null && sSysApp.mCurLac != null && sSysApp.mCurCid != null)
                {
                    if (!sSysApp.mCurOper.equals(sSysApp.mLastSentOper)
                        || !sSysApp.mCurLac.equals(sSysApp.mLastSentLac)
                        || !sSysApp.mCurCid.equals(sSysApp.mLastSentCid)) {
                        cu = new CellUpdate(sSysApp.mCurOper, sSysApp.mCurLac, sSysApp.mCurCid);
                    }
                }
            }
        }

        if (cu != null)
        {
            if (sSysApp.mCellSendEnabled)
            {
                Service.send(cu, false);
            }

            synchronized(sSysApp.mCellLock)
            {
                // recorded regardless of whether transmission is enabled
                sSysApp.mLastSentOper = sSysApp.mCurOper;
                sSysApp.mLastSentLac = sSysApp.mCurLac;
                sSysApp.mLastSentCid = sSysApp.mCurCid;
            }

            sSysApp.mCellLastSentTime = Hardware.getAbsoluteTime();
        }

    }

    public static void sendCellInfo(boolean on) {
        sSysApp.mCellSendEnabled = on;
    }

    public static void sendCellFreq( int secs) {
        sSysApp.mCellSendIntervalSecs = secs;
    }

    public static Vector getCellInfo() {
        SysApp s = sSysApp;
        Vector ret = new Vector();
        synchronized (sSysApp.mCellLock)
        {
            ret.addElement((s.mCurOper != null) ? s.mCurOper : "");
            ret.addElement((s.mCurLac != null) ? s.mCurLac : "");
            ret.addElement((s.mCurCid != null) ? s.mCurCid : "");
        }
        return ret;
    }

    public static void sendHingeRotationCount() {
        ServiceEventLogger.log("HARDWARE", "rotations " + Hardware.getHingeRotationCount() + " ("
                + Hardware.getDeviceIDType() + ':' + Hardware.getDeviceID() + ')');
    }

    public static void sendCameraUsageStats() {
        ServiceEventLogger.log("CAMERA", "total=" + Settings.getIntValue("total_photos_captured", 0));
    }

    public static void sendCompleteSyncToServiceEventLogger() {
        String imei = Hardware.getPhoneInterface().getIMEI();
        if (imei == null) {
            imei = "unknown";
        }

        ServiceEventLogger.log("DEVICE", "event=complete_sync imei="+imei);
    }

    /*
     * called on power on. Validates the boot, invalidates the currently
     * running app's window and updates the title bar clock.
     */
     public static void onPowerOnEvent() {
        Authentication.bootValidation();
        try {
            Screen.getActiveAppWindow().invalidate();
        }
        catch (NullPointerException npe) {}

        updateTitlebarClock();
     }

     public static void clearUserDataAndReboot() {
         sSysApp.sendEvent(EVENT_CLEAR_DATA_AND_REBOOT);
     }

    public static void resetConnectionTimeout()  {
        final int timeout = ServiceInfo.getConnectionTimeout();
        if (sSysApp == null)
            System.err.println("*** ResetConnectionTimeout() not ready. TELL MORGAN ***");
        else if (mServiceConnectionTimeout == null) {
            mServiceConnectionTimeout = new Alarm(timeout, sSysApp, TIMER_CLOSE_CONNECTION_TIMEOUT, null);
            mServiceConnectionTimeout.activate();
        }
        else
            mServiceConnectionTimeout.resetWake(timeout);
    }

    public static void clearConnectionTimeout()  {
        if (mServiceConnectionTimeout != null)
            mServiceConnectionTimeout.deactivate();
    }

    private static Dispatcher sNetworkErrorDispatcher;
    private static RadioBugReport sRadioBugReport;
    private void initRadioBugReportDispatcher()
    {
        if (sRadioBugReport != null)
        {
            // already initialized
            return;
        }

        /*
         * dedicated dispatcher thread for network error reports
         */
        sRadioBugReport = new RadioBugReport();
        sNetworkErrorDispatcher = new Dispatcher();
        sNetworkErrorDispatcher.setDefaultListener(sRadioBugReport);
        new Thread(sNetworkErrorDispatcher, "SysApp:RadioBugDispatcher").start();
    }

    public static boolean sendRadioReport()
    {
        return Settings.getIntValue(SEND_RADIO_REPORT_KEY, -1) > 0;
    }

    public static boolean sendPdmError()
    {
        return Settings.getIntValue(SEND_PDM_ERROR_KEY, -1) > 0;
    }

    public static void reportNetworkError(Event e) {
        if (sendRadioReport())
        {
            if (sNetworkErrorDispatcher != null)
            {
                sNetworkErrorDispatcher.sendEvent(e);
            }
            else
            {
                sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
            }
        }
    }

    public static void reportRadioErrorCondition(IPCMessage msg) {
        if (sendRadioReport())
        {
            Event e = new Event(2570, 0, 0, msg);
            if (sNetworkErrorDispatcher != null)
            {
                sNetworkErrorDispatcher.sendEvent(e);
            }
            else
            {
                sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
            }
        }
    }

    public static void reportPdmError(Event e)
    {
        if (sendPdmError())
        {
            if (sNetworkErrorDispatcher != null)
            {
                sNetworkErrorDispatcher.sendEvent(e);
            }
            else
            {
                sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
            }
        }
        else
        {
            System.err.println("*** PDM error reporting is not configured. set int sendpdmerror 1");
        }
    }

    public static void reportATChannelTimeout(IPCMessage msg) {
        if (sendRadioReport())
        {
            Event e = new Event(2400, 0, 0, msg);
            if (sNetworkErrorDispatcher != null)
                sNetworkErrorDispatcher.sendEvent(e);
            else
                sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
        }
        else
        {
            NETDEBUG.p("Resetting radio after AT Channel Timeout at Java layer");
            Hardware.hackResetRadio("AT Channel Timeout");
        }
    }

    static SysApp sSysApp;

    private static Thread sSysAppThread;

    public SysApp() {
        // init whatever must be inited
        System.err.println("SysApp(): init");
        try
        {
            mSuppressSimRemovedEvent = false;
            sSysApp = this;
            sSysAppThread = Thread.currentThread();

            NetworkObject.registerHandler(11, this, this, BackingStoreTransaction.class);
            NetworkObject.registerHandler(63, this, this, CustomerCareTools.class);
            NetworkObject.registerHandler(27, this, this, ServiceTime.class);
            NetworkObject.registerHandler(66, this, this, ServiceTimeSettings.class);
            NetworkObject.registerHandler(29, this, this, DeviceInfo.class);
            NetworkObject.registerHandler(42, this, this, ServiceInfo.class);
            NetworkObject.registerHandler(68, this, this, CellUpdate.class);
            NetworkObject.registerHandler(74, this, this, SystemDialogFromNetwork.class);
            NetworkObject.registerHandler(56, this, this, CrashLog.class);
            SysAppServices.register();
            FontManager.initializeFromSysApp();
            USBManager.init();
            StorageManager.init();

            /* Initialize the Content Manager */
            ContentManager.init();

            LightManager.init();

            EventManager.init();
            KeyboardManager.init();
            ThemeManager.initializeFromSysApp(getResources(), -9047, -14000);
            Application.registerForEvent(this, EventType.EVENT_TIME_CHANGED);
            Application.registerForEvent(this, EventType.EVENT_TIME_FORMAT_CHANGED);
            Application.registerForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);

            // set the battery cover debounce on devices that need it
            if(HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BATTERY_COVER_SENSOR)) {
                setBatteryCoverDebounce(BATTERY_COVER_DEBOUNCE);
            }

            Application.registerForEvent(this, EventType.EVENT_BATTERY_COVER_STATE_CHANGED);

            System.err.println("SysApp(): init done");
        }
        catch (Throwable e)
        {
            System.err.println("SysApp failed to init: " + e.getMessage());
            e.printStackTrace();
            USBManager.forceRemoteOnline();
            if (e instanceof java.lang.ExceptionInInitializerError)
            {
                java.lang.ExceptionInInitializerError eiie = (java.lang.ExceptionInInitializerError)e;
                System.err.println("ExceptionInInitializerError : " + eiie.getMessage());
                eiie.printStackTrace();
            }

            throw new RuntimeException("Exception in SysApp init: " + e.getMessage());
        }
    }

    public void paintSplashScreen() {
    }

    @Override
    public void resume() {
        System.err.println("SysApp(): resume");
        try
        {
            NetworkStatus.getInstance(); // construct the singleton

            // Start background alarm dispatching thread.
            mAlarmDispatcher = new AlarmDispatcher();
            Thread t = new Thread(mAlarmDispatcher, "SysApp:AlarmDispatcher");
            t.start();

            BatteryMonitor.start();

            // create the title bar early
            TitleBar.getInstance();
            GSMSecurityPrompts.initialize();

            sDataStoreFlushKey = DataStore.initialize();

            mAutoSyncTimer = new SystemTimer();
            mAutoSyncTimerTurnedOn = false;
            mLastAutoSyncTime = Hardware.getSystemTime();
            restoreSystemSettings();
            USBManager.update();
            mSavingToFlashTimer = new SystemTimer(SAVING_TO_FLASH_TIMEOUT);
            mCellSendInfoTimer = new Timer(mCellSendIntervalSecs, false, this, TIMER_CELL_SEND_INFO, null);
            NotificationManager.initialize();
            ShortcutDictionary.initialize();

            DeviceInfo.init();
            CustomerCareTools.init();
            Thread serviceSender = new SysAppThread(this);
            serviceSender.start();

            NoServiceErrorHandler.init();
            Authentication.init();

            if (!hasAutoSyncdInternal())
            {
                DataStoreManager.getInstance().setStartupState(1);
                sRecoveryWasNeeded = true;
                newTimer(AUTO_SYNC_TIMER, false, TIMER_AUTO_SYNC_FROM_SERVICE).start();
            }
            else
            {
                if (DataStore.dataStoresPendingActivation())
                {
                    DataStoreManager.getInstance().setStartupState(3);

                    // activate the pending data stores later
                    newTimer(PDM_DS_ACTIVATE_TIMER, false, TIMER_ACTIVATE_PDM_DATASTORES).start();
                }
                else
                {
                    DataStoreManager.getInstance().setStartupState(5);
                    DataStore.allowAutoSyncToService(true);
                    SysApp.needAutoSync();
                }
            }
            newTimer(PERIODIC_PULSE_INTERVAL, true, TIMER_PERIODIC_PULSE).start();
            TimeZone.init();
            AudioManager.initializeFromSysApp();
            VideoManager.initializeFromSysApp();
            MusicPlayer.init();
            resetMuteAlarms();
            if (sendRadioReport())
                initRadioBugReportDispatcher();
            Registrar.isSysAppReady();
            System.err.println("SysApp(): resume done");
        }
        catch (Throwable e)
        {
            System.err.println("SysApp failed to resume: " + e.getMessage());
            e.printStackTrace();
            USBManager.forceRemoteOnline();
            if (e instanceof java.lang.ExceptionInInitializerError)
            {
                java.lang.ExceptionInInitializerError eiie = (java.lang.ExceptionInInitializerError)e;
                System.err.println("ExceptionInInitializerError : " + eiie.getMessage());
                eiie.printStackTrace();
            }

            throw new RuntimeException("Exception in SysApp resume: " + e.getMessage());
        }
    }

    public AlarmDispatcher getAlarmDispatcher() {
        return mAlarmDispatcher;
    }

    public static boolean isSysApp(Application in) {
        if (in == sSysApp)
          return true;
        else
          return false;
    }

    private static String sLeftShoulderHeldRecipient;
    private static IPCMessage sLeftShoulderHeldMsg;
    private static int sLeftShoulderHeldPriority;

    public static boolean registerForLeftShoulderHeld(String recipient, IPCMessage msg, int priority) {
        synchronized (sSysApp) {
            if(priority < sLeftShoulderHeldPriority) {
                return false;
            }

            sLeftShoulderHeldRecipient = recipient;
            sLeftShoulderHeldPriority = priority;
            sLeftShoulderHeldMsg = msg;

            return true;
        }
    }

    public static void unregisterForLeftShoulderHeld(String recipient) {
        synchronized (sSysApp) {
            if(sLeftShoulderHeldRecipient != null && sLeftShoulderHeldRecipient.equals(recipient)) {
                sLeftShoulderHeldRecipient = null;
                sLeftShoulderHeldMsg = null;
                sLeftShoulderHeldPriority = 0;
            }
        }
    }

    public static boolean leftShoulderButtonHeld() {
        // while a call is active or ringing, the button is not handled here
        if (Hardware.getPhoneInterface().isOffHookOrRinging())
            return false;
        else if (sLeftShoulderHeldMsg != null)
        {
            Registrar.sendMessage(sLeftShoulderHeldRecipient, sLeftShoulderHeldMsg , null);
            return true;
        }
        else
            return false;
    }

    private void restoreSystemSettings() {
        /** Restore things like the Time Zone */
        Application.registerForEvent(this, EventType.EVENT_PREFERENCES_CHANGED);

        Preferences.init();

        Hardware.getPhoneInterface().prefsChanged();
        usePreferencesSettings();

        int id = Settings.getIntValue(Settings.TIME_ZONE_ID, 0);
        if (id != 0) {
            TimeZone.setDefault(id);
            /* Clear the system restored flag */
            TimeZone.hasBeenRestored();
        } else {
            /* HACK : Setup the timezone if none has been set */
            TimeZone danger = TimeZone.getDefault();
            java.util.TimeZone j =  danger.getJavaTimeZone();
            java.util.TimeZone.setDefault(j);
            java.util.Calendar cal = java.util.Calendar.getInstance(j);
            cal.setTime(new java.util.Date(DateUtils.dangerSecToUnixMillis(Hardware.getDate())));
            int ofset = (cal.get(java.util.Calendar.ZONE_OFFSET)
                         + cal.get(java.util.Calendar.DST_OFFSET)) / 1000;
            Hardware.setTimeZoneOffset(ofset);
        }
    }
    private boolean mSuppressSimRemovedEvent;
    private AlarmDispatcher mAlarmDispatcher;

    public static boolean isInSysAppThread() {
        return (Thread.currentThread() == sSysAppThread);
    }

    private static final String SYSTEM_INFO_DBNAME = "SysInfo";

    private static Alarm sStartMuteAlarm;
    private static Alarm sEndMuteAlarm;
    // the start of a new schedule day
    private static Alarm sDayBeginAlarm;

    public static SystemTimer getAutoSyncTimer()
    {
        if (sSysApp == null)
        {
            return null;
        }
        return sSysApp.mAutoSyncTimer;
    }

    public static boolean getAutoSyncTimerTurnedOn()
    {
        if (sSysApp == null)
        {
            return false;
        }
        return sSysApp.mAutoSyncTimerTurnedOn;
    }

    public static int getLastAutoSyncTime()
    {
        if (sSysApp == null)
        {
            return 0;
        }
        return sSysApp.mLastAutoSyncTime;
    }
}
