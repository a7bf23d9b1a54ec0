/*
 * Shows the user one alert per NoService error code, using either a full alert window or a
 * scrolling marquee notice. AlertHandleError serves normal operation and priority2AlertHandleError
 * serves watchdog or crash time. Both first ask currentlyVisibleAlert whether an alert for the
 * same code is still posted, and if so show nothing new. The alert windows they display are
 * recorded with their code in the shared sCurrentAlerts vector, which currentlyVisibleAlert also
 * prunes. Marquee notices are kept instead in two static slots, and each new notice first removes
 * the one in its slot.
 */
package danger.system;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.BitmapIDs;
import danger.ui.AlertWindow;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.MetaStrings;
import danger.util.format.StringFormat;

import java.util.Vector;

// Handles displaying a set of pre-defined alerts when a NoService error has occurred.

public final class NoServiceErrorHandler extends Listener implements NoServiceErrorTypes {
    /**
     * Has no body; calling it forces this class to load and run its static initializers, which
     * create sCurrentAlerts.
     */
    static void init() {
        // Empty.  Calling it makes sure that the class is initialized.
    }

    /**
     * Program a group of priority 1 alerts for NoService errors.  During normal operation
     * priority 1 alerts are displayed with this method.
     *
     * @param error The interface error code.
     */

    public static void AlertHandleError(int error)
    {
        // Defaults to no title override and window style 1.
        AlertHandleError(error, null, true);
    }

    /**
     * Program a group of priority 1 alerts for NoService errors.  During normal operation
     * priority 1 alerts are displayed with this method.
     *
     * @param error The interface error code.
     *
     * @param text Title for the alert, if not null; passed on for SIM errors.
     *
     * @param escape If true, the alert gets window style 1.
     *
     * @return The alert window displayed to the user, or null if none was shown.
     */
    public static AlertWindow    AlertHandleError(int error, String text, boolean escape)
    {
    	// If an alert for this code is still posted, that same alert is returned as it is, and the
    	// title and style arguments are not applied to it.
    	AlertWindow alert = currentlyVisibleAlert(error);
        if (alert != null) return alert;

	// Most cases fetch a system alert by resource ID and fill in its message text, then break to
	// the shared code below, which applies the title and style, shows the alert and records it.
	switch (error) {
            case BROKEN_RADIO:
	    {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_NOT_FOUND_ALERT);
	        alert.setMessageFormatText(MetaStrings.get(3),
	                                   Strings.get(-9143));
	        break;
	    }
            case RADIO_OFF:
	    {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_OFF_ALERT);
	        alert.setMessageFormatText(Strings.get(-9134));
	        break;
	    }
	    case NOT_READY_SIMCARD:
	    {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_SIM_NOT_READY_ALERT);
	        alert.setMessageFormatText(Strings.get(-9251));
	        break;
	    }
            // These five SIM codes are handed to Authentication.sMe.showSIMError with the caller's
            // title and return null. Nothing is recorded here, so the next call for the same code
            // is not suppressed.
            case MISSING_SIMCARD:
            case INVALID_SIMCARD:
            case NOT_DATA_ENABLED_SIMCARD:
            case LOCKED_OUT_SIMCARD:
            case LOCKED_SIMCARD:
            {
                Authentication.sMe.showSIMError(text);
                return null;
            }
            case RADIO_UNREGISTERED:
            {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_UNREGISTERED_ALERT);
	        alert.setMessageFormatText(Strings.get(-9144));
		break;
	    }
	    case RADIO_DATA_UNAVAILABLE:
	    case NETWORK_ERROR:
	    case SERVICE_NOT_AVAILABLE:
	    case SERVER_ERROR:
            {
                String errorStr;
                // Four codes share one alert and differ only in the message, with
                // SERVICE_NOT_AVAILABLE and SERVER_ERROR sharing the last string.
                if (error == RADIO_DATA_UNAVAILABLE)
                    errorStr = Strings.get(-9139);
                else if (error == NETWORK_ERROR)
                    errorStr = Strings.get(-9137);
                else
                    errorStr = Strings.get(-9140);

		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_UNAVAILABLE_ALERT);
		alert.setMessageFormatText(errorStr);
		break;
	    }
            case NOT_LOGGED_IN:
            {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEED_LOGIN_ALERT);
		alert.setMessageFormatText(Strings.get(-9141));
		break;
	    }
            case ACCOUNT_DISABLED:
	    {
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ACCOUNT_DISABLED_ALERT);
		alert.setMessageFormatText(Strings.get(-9142));
		break;
	    }
	    case ROAMING_RADIO_OFF:
	    {
		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ROAMING_RADIO_OFF_ALERT);
		alert.setMessageFormatText(Strings.get(-9135));
		break;
	    }
	    case ROAMING_DATA_OFF:
	    {
		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ROAMING_DATA_OFF_ALERT);
		alert.setMessageFormatText(Strings.get(-9138));
		break;
	    }
	    case VOICE_CALL_ACTIVE_NO_DATA_ALLOWED:
	    {
		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_PHONE_IN_USE_ALERT);
		alert.setMessageFormatText(Strings.get(-9136));
		break;
	    }
	    // This method sets no message text on these last three alerts.
	    case INVALID_APN:
	    {
		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INVALID_APN_ALERT);
                break;
	    }
	    case NETWORK_AUTHORIZATION_FAILED:
	    {
		alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_AUTHORIZATION_FAILED_ALERT);
                break;
	    }
            case INSUFFICIENT_FUNDS:
            {
                alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INSUFFICIENT_FUNDS_ALERT);
                break;
            }
	    // Unlisted codes, including NO_ERROR and UNKNOWN_ERROR, show nothing and return null.
	    default:
		return null;
	}

        // The title and style are applied before show, so they are in place when the alert
        // appears.
        if (text != null) alert.setTitle(text);

        if (escape) alert.setWindowStyle(1);
	alert.show();

	// Recording the alert with its code lets currentlyVisibleAlert suppress repeats until the
	// alert is no longer posted.
	NoServiceErrorAlert errorAlert = new NoServiceErrorAlert(alert, error);
        sCurrentAlerts.addElement(errorAlert);

	return alert;
    }

    /**
     * Program a group of priority 2 alerts for NoService errors.  During watchdog time
     * or crash time priority 2 alerts are displayed with this method.  Most of them
     * are shown as marquee alerts.
     *
     * @param error The interface error code.
     */

    public static void priority2AlertHandleError(int error) 
    {
    	// Runs the same duplicate check as AlertHandleError, so alert is null on entering the
    	// switch and stays null unless a case below opens an alert window.
    	AlertWindow alert = currentlyVisibleAlert(error);
        if (alert != null) return ;

	// Four codes (BROKEN_RADIO, ACCOUNT_DISABLED, INVALID_APN, NETWORK_AUTHORIZATION_FAILED) open
	// an alert window with style 1, and the other listed codes post a marquee notice.
	// VOICE_CALL_ACTIVE_NO_DATA_ALLOWED falls to the default and shows nothing.
	switch (error) {
            case BROKEN_RADIO:
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_NOT_FOUND_ALERT);
	        alert.setMessageFormatText(MetaStrings.get(3),
	                                   Strings.get(-9143));
                alert.setWindowStyle(1);
	        alert.show();
                break;
	    case RADIO_OFF:
	        // Login and network notices share one slot, so each new notice removes the last one
	        // this class stored in that slot before replacing it.
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9215),
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
		break;
            case NOT_READY_SIMCARD:
	        // SIM notices use their own slot, so a SIM notice and a login notice can be posted at
	        // the same time.
	        removeSIMErrorMarqueeAlert();
                sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9260),
                                                         Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                         MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                break;
	    case MISSING_SIMCARD:
	        removeSIMErrorMarqueeAlert();
                sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9126),
                                                         Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                         MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                break;
	    case INVALID_SIMCARD:
	    case NOT_DATA_ENABLED_SIMCARD:
	    {
		// Both codes share one formatted message built from a resource string and
		// MetaStrings.get(3).
		String errorStr = StringFormat.fromRsrc(-9111, MetaStrings.get(3));

		removeSIMErrorMarqueeAlert();
                sSIMErrorMarqueeAlert = new MarqueeAlert(errorStr,
                                                         Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                         MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                break;
	    }
            case LOCKED_OUT_SIMCARD:
	        removeSIMErrorMarqueeAlert();
                sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9115), 
                                                         Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                         MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                break;
	    case LOCKED_SIMCARD:
	        removeSIMErrorMarqueeAlert();
                sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9116),
                                                         Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                         MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                break;
            case RADIO_UNREGISTERED:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9219),
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    case RADIO_DATA_UNAVAILABLE:
            case NETWORK_ERROR:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9152), 
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    case SERVICE_NOT_AVAILABLE:
	    case SERVER_ERROR:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9219), 
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    case NOT_LOGGED_IN:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9169),
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
            case ACCOUNT_DISABLED:
	        alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ACCOUNT_DISABLED_ALERT);
		alert.setMessageFormatText(Strings.get(-9142));
                alert.setWindowStyle(1);
		alert.show();
                break;
	    case ROAMING_RADIO_OFF:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9242),
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    case ROAMING_DATA_OFF:
	        removeLoginErrorMarqueeAlert();
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9239), 
                                                           Bitmaps.get (BitmapIDs.ID_ICON_ERROR_ALERT),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    case INVALID_APN:
                alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INVALID_APN_ALERT);
                alert.setWindowStyle(1);
		alert.show();
                break;
	    case NETWORK_AUTHORIZATION_FAILED:
                alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_AUTHORIZATION_FAILED_ALERT);
                alert.setWindowStyle(1);
		alert.show();
                break;
            case INSUFFICIENT_FUNDS:
                removeLoginErrorMarqueeAlert();
                // Only this notice uses the insufficient-funds icon; every other marquee here uses
                // the error icon.
                sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9755), 
                                                           Bitmaps.get (BitmapIDs.ID_ICON_INSUFFICIENT_FUNDS),
                                                           MARQUEE_ALERT_REPEAT_COUNT);
                NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                break;
	    default:
		break;
	}

        // Only alert windows are recorded. Marquee notices are not, so currentlyVisibleAlert never
        // suppresses a repeated marquee code.
        if (alert != null) {
	    NoServiceErrorAlert errorAlert = new NoServiceErrorAlert(alert, error);
            sCurrentAlerts.addElement(errorAlert);
        }
    }

    /**
     * Tell the system to remove the SIM error marquee alerts if the alert exists.
     */

    public static void removeSIMErrorMarqueeAlert()
    {
        // The field is not cleared after removal, so it keeps naming the last marquee created for
        // this slot.
        if (sSIMErrorMarqueeAlert != null) {
            NotificationManager.marqueeAlertRemove(sSIMErrorMarqueeAlert);
        }
    }

    /**
     * Tell the system to remove the login error marquee alerts if the alert exists.
     */

    public static void removeLoginErrorMarqueeAlert()
    {
        // Works the same as the SIM variant, for the slot used by login and network notices.
        if (sLoginErrorMarqueeAlert != null) {
            NotificationManager.marqueeAlertRemove(sLoginErrorMarqueeAlert);
        }
    }

    /**
     * Simple method to provide a descriptive string for a NoService error code; used for
     * debugging & testing.
     *
     * @param errType The interface error code.
     */

    public static String getErrorString(int errType)
    {
        // Codes index ERROR_NAMES directly. An index outside 0 to 0x15, such as UNKNOWN_ERROR
        // (-999), throws and yields an empty string.
        try {
	    return ERROR_NAMES[errType];
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Scans the recorded alerts and drops any that NotificationManager no longer reports as
     * posted. Returns the first posted alert recorded for the given code, or null.
     */
    private static AlertWindow currentlyVisibleAlert(int error)
    {
        int count = sCurrentAlerts.size();
        for (int i = 0; i < count; i++) {
            NoServiceErrorAlert cmp = (NoServiceErrorAlert)sCurrentAlerts.elementAt(i);
            if (!NotificationManager.isPosted(cmp.m_alert)) {
                sCurrentAlerts.removeElementAt(i);
                // Stepping i and count back after a removal keeps the loop on the element that
                // shifted into slot i. With records [A code 2 not posted, B code 5 posted] and
                // error 5, A is removed, i returns to 0 and B is found.
                i--;
                count--;
            } else {
                // Returning here leaves later records in the list unpruned until a later scan.
                if (cmp.m_status == error) return cmp.m_alert;
            }
        }
        return null;
    }
    
    private static MarqueeAlert  sLoginErrorMarqueeAlert = null;
    private static MarqueeAlert  sSIMErrorMarqueeAlert = null;
    /**
     * Holds a NoServiceErrorAlert for each alert window shown by either handler method, until a
     * scan finds it no longer posted.
     */
    private static final Vector sCurrentAlerts =  new Vector();
    
    /**
     * Passed to every MarqueeAlert created here.
     */
    private static final int MARQUEE_ALERT_REPEAT_COUNT = 1;
}
