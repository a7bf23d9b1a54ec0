/*
 * Decides whether the running MIDlet suite may use a protected API, and asks the user when no
 * answer is stored yet. Permissions and groups share one number space. getPermissionNum turns a
 * permission string into its index in PERMISSION_NAMES, and getPermissionGroup folds that index
 * into a group; the per-application AppInfo holds the setting and answer for each group.
 * verifyPermission reads the stored answer and calls promptUser only when it is UNKNOWN.
 * promptUser builds a form, forces it on screen through the shared sForcedDisplayables table and
 * blocks until the form's listener records the choice and wakes it. Other helpers shift values
 * between this numbering and a UI numbering, and compact group numbers into 0 to 9.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.ResourceDatabase;
import danger.util.WeakIdentityHashtable;
import danger.util.format.StringFormat;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Every member is static, so the class is used only through its static methods and constants.
 */
public final class MIDletSecurityManager {

    /**
     * Return values for {@link #checkPermission(String)} and {@link #checkPermission(int)}.
     */
    public static final int DENIED = 0;
    public static final int ALLOWED = 1;
    /**
     * UNKNOWN also marks "no answer yet" in promptUser's result holder, where it must differ from
     * both ALLOWED and DENIED.
     */
    public static final int UNKNOWN = -1;

    /**
     * The four bits run from most to least permissive, so shifting a setting right by one steps to
     * the next weaker setting; promptUser relies on this when it preselects a choice.
     */
    public static final int SETTING_BLANKET = 1 << 4;   // at this setting prompts are suppressed, we always grant them
    public static final int SETTING_SESSION = 1 << 3;   // prompts grant permission for a session
    public static final int SETTING_ONESHOT = 1 << 2;   // one-shot prompts user every time
    public static final int SETTING_NO = 1 << 1;        // the setting never grants these permissions

    /**
     * Value for an unknown permission string.
     */
    public static final int PERM_UNKNOWN = -2;
    /**
     * Value for an unknown permission group.
     */
    public static final int GROUP_UNKNOWN = -1;

    /**
     * Permission group: <b>net_access</b>
     */
    public static final int PERM_HTTP = 0;
    public static final int PERM_HTTPS = 1;
    /**
     * Number 2 is skipped here because it belongs to GROUP_PHONE_CALL, and its slot in
     * PERMISSION_NAMES is null.
     */
    public static final int PERM_SOCKET = 3;
    public static final int PERM_SSL = 4;
    public static final int PERM_UDP = 5;
    public static final int PERM_UDP_SERVER = 6;
    public static final int PERM_SERVER_SOCKET = 7;
    /**
     * Group numbers 26 to 32 sit between permission numbers 25 and 33, and each maps to a null
     * name.
     */
    public static final int GROUP_NET_ACCESS = 26;

    /**
     * Permission group: <b>phone_call</b>
     */
    public static final int GROUP_PHONE_CALL = 2;

    /**
     * Permission group: <b>local_connectivity</b>
     */
    public static final int PERM_COMM = 8;
    /**
     * Numbers 36 to 41 are listed under local connectivity, but getPermissionGroup files the two
     * TCP OBEX numbers (38 and 41) under GROUP_NET_ACCESS.
     */
    public static final int PERM_BLUE_CLIENT = 36;
    public static final int PERM_BLUE_OBEX_CLIENT = 37;
    public static final int PERM_BLUE_OBEX_CLIENT_TCP = 38;
    public static final int PERM_BLUE_SERVER = 39;
    public static final int PERM_BLUE_OBEX_SERVER = 40;
    public static final int PERM_BLUE_OBEX_SERVER_TCP = 41;
    public static final int GROUP_LOCAL_CONNECTIVITY = 27;

    /**
     * Permission group: <b>application_auto_invocation</b>
     */
    public static final int PERM_PUSH = 9;
    public static final int GROUP_APPLICATION_AUTO_INVOCATION = 28;

    /**
     * Permission group: <b>messaging</b>
     */
    public static final int PERM_SMS = 10;
    public static final int PERM_CBS = 11;
    public static final int PERM_MMS = 12;
    public static final int PERM_SMS_SEND = 13;
    public static final int PERM_SMS_RECEIVE = 14;
    public static final int PERM_CBS_RECEIVE = 15;
    public static final int PERM_MMS_SEND = 16;
    public static final int PERM_MMS_RECEIVE = 17;
    public static final int PERM_IM = 33;
    public static final int PERM_IM_SEND = 34;
    public static final int PERM_IM_RECEIVE = 35;
    public static final int GROUP_MESSAGING = 29;

    /**
     * Permission group: <b>multimedia_recording</b>
     */
    public static final int PERM_RECORD = 18;
    public static final int PERM_VIDEO_SNAP = 19;
    public static final int GROUP_MULTIMEDIA_RECORDING = 30;

    /**
     * Permission group: <b>read_user_data_access</b>
     */
    public static final int PERM_CONTACT_READ = 20;
    public static final int PERM_EVENT_READ = 21;
    public static final int PERM_TODO_READ = 22;
    /**
     * Landmark store numbers 45 to 48 follow the location numbers, but read and write are grouped
     * with user data access rather than location.
     */
    public static final int PERM_LOC_LANDSTORE_READ = 45;
    public static final int GROUP_READ_USER_DATA_ACCESS = 31;

    /**
     * Permission group: <b>write_user_data_access</b>
     */
    public static final int PERM_CONTACT_WRITE = 23;
    public static final int PERM_EVENT_WRITE = 24;
    public static final int PERM_TODO_WRITE = 25;
    public static final int PERM_LOC_LANDSTORE_WRITE = 46;
    public static final int PERM_LOC_LANDSTORE_CATEGORY = 47;
    public static final int PERM_LOC_LANDSTORE_MANAGEMENT = 48;
    public static final int GROUP_WRITE_USER_DATA_ACCESS = 32;

    /**
     * Permission group: <b>location</b>
     */
    public static final int PERM_LOC_LOCATION = 42;
    public static final int PERM_LOC_ORIENTATION = 43;
    public static final int PERM_LOC_PROXIMITY_LISTENER = 44;
    public static final int GROUP_LOCATION = 49;

    /**
     * Equals PERMISSION_NAMES.length: one past the highest number in use, 52 (PERM_FILE_READ).
     * uiToStandard uses it as the threshold between plain and shifted values.
     */
    public static final int NUM_PERMISSION_BYTES = 53;

    /**
     * Permission group: <b>file</b>
     */
    public static final int PERM_FILE_WRITE = 51;
    public static final int PERM_FILE_READ = 52;
    public static final int GROUP_FILE = 50;

    /**
     * Matches the range 0 to 9 that downSampleGroup produces.
     */
    public static final int NUM_GROUPS = 10;
    /**
     * The permission values used in the UI are offset by 255 from the internal standard numbers.
     */
    public static final int UI_OFFSET = 0xff;

    /**
     * UI constants corresponding to the standard MIDletSecurityManager values.
     */
    public static final int DENIED_UI = DENIED + UI_OFFSET;
    public static final int UNKNOWN_UI = UNKNOWN + UI_OFFSET;
    public static final int PERM_UNKNOWN_UI = PERM_UNKNOWN + UI_OFFSET;
    public static final int GROUP_UNKNOWN_UI = GROUP_UNKNOWN + UI_OFFSET;
    /**
     * PERM_HTTP and DENIED are both 0, so both map to 255 in UI numbering.
     */
    public static final int PERM_HTTP_UI = PERM_HTTP + UI_OFFSET;

    /**
     * Array mapping permission values to their names. Note that the array has PERM_HTTP as first entry;
     * group numbers have no name and map to null.
     */
    private static final String[] PERMISSION_NAMES = {
        "javax.microedition.io.Connector.http",
        "javax.microedition.io.Connector.https",
        null,
        "javax.microedition.io.Connector.socket",
        "javax.microedition.io.Connector.ssl",
        "javax.microedition.io.Connector.datagram",
        "javax.microedition.io.Connector.datagramserver",
        "javax.microedition.io.Connector.serversocket",
        "javax.microedition.io.Connector.comm",
        "javax.microedition.io.PushRegistry",
        "javax.microedition.io.Connector.sms",
        "javax.microedition.io.Connector.cbs",
        "javax.microedition.io.Connector.mms",
        "javax.microedition.io.Connector.sms.send",
        "javax.microedition.io.Connector.sms.receive",
        "javax.microedition.io.Connector.cbs.receive",
        "javax.microedition.io.Connector.mms.send",
        "javax.microedition.io.Connector.mms.receive",
        "javax.microedition.media.control.RecordControl",
        "javax.microedition.media.control.VideoControl.getSnapshot",
        "javax.microedition.pim.PIM.contact.readonly",
        "javax.microedition.pim.PIM.event.readonly",
        "javax.microedition.pim.PIM.todo.readonly",
        "javax.microedition.pim.PIM.contact.readwrite",
        "javax.microedition.pim.PIM.event.readwrite",
        "javax.microedition.pim.PIM.todo.readwrite",
        null, null, null, null, null, null, null,
        "javax.microedition.io.Connector.im",
        "javax.microedition.io.Connector.im.send",
        "javax.microedition.io.Connector.im.receive",
        "javax.microedition.io.Connector.bluetooth.client",
        "javax.microedition.io.Connector.obex.client",
        "javax.microedition.io.Connector.obex.client.tcp",
        "javax.microedition.io.Connector.bluetooth.server",
        "javax.microedition.io.Connector.obex.server",
        "javax.microedition.io.Connector.obex.server.tcp",
        "javax.microedition.location.Location",
        "javax.microedition.location.Orientation",
        "javax.microedition.location.ProximityListener",
        "javax.microedition.location.LandmarkStore.read",
        "javax.microedition.location.LandmarkStore.write",
        "javax.microedition.location.LandmarkStore.category",
        "javax.microedition.location.LandmarkStore.management",
        null, null,
        "javax.microedition.io.Connector.file.write",
        "javax.microedition.io.Connector.file.read"
    };

    /**
     *
     * @param uiPermission UI value for a standard MIDletSecurityManager constant
     * @return the standard MIDletSecurityManager constant value corresponding to this UI permission value
     */
    public static int uiToStandard(int uiPermission) {
        // Only values of 53 or more are shifted back. For example, UNKNOWN_UI 254 gives -1,
        // PERM_UNKNOWN_UI 253 gives -2, and 10 (PERM_SMS) passes through unchanged.
        return (uiPermission >= NUM_PERMISSION_BYTES) ? uiPermission - UI_OFFSET : uiPermission;
    }

    /**
     * Convert a standard MIDletSecurityManager constant value to the UI equivalent value.
     *
     * @param standardValue the standard value to be converted
     * @return the converted value
     */
    public static int standardToUI(int standardValue) {
        // Only zero and negative values are shifted, so the results land at 253 to 255, above
        // every permission number. For example, DENIED 0 gives 255, UNKNOWN -1 gives 254, and
        // PERM_SMS 10 stays 10.
        return (standardValue <= 0) ? standardValue + UI_OFFSET : standardValue;
    }

    public static String getPermissionName(int permission) {
        // Out-of-range numbers return null, as do group slots: for example, 2, 26, 53 and -2 all
        // give null.
        return (0 <= permission && permission < PERMISSION_NAMES.length) ? PERMISSION_NAMES[permission] : null;
    }

    public static int getPermissionNum(String str) {
        // Interning lets the loop compare by reference against the literal entries, which are
        // interned. A null argument throws NullPointerException here.
        str = str.intern();
        for ( int i = 0; i < PERMISSION_NAMES.length; ++i ) {
            // Null slots can never match because the interned argument is non-null. The returned
            // index is the matching PERM_ constant; "javax.microedition.io.Connector.sms.send"
            // gives 13, for example.
            if (str == PERMISSION_NAMES[i]) {
                return i;
            }
        }
        // Group numbers are never returned here, because their names are null.
        return PERM_UNKNOWN;
    }

    /**
     * 
     * @param permission the number returned from {@link #getPermissionNum(String)} after verifying it is not {@link #PERM_UNKNOWN}
     * @return the number of the group for the given permission
     */
    public static int getPermissionGroup(int permission) {
        // Each permission number and each group number maps to its group, so passing a group
        // returns that group. For example, 38 (PERM_BLUE_OBEX_CLIENT_TCP) gives 26, while
        // PERM_UNKNOWN (-2) and any unlisted number give GROUP_UNKNOWN.
        switch (permission) {
        // <b>phone_call</b>
        case GROUP_PHONE_CALL:
            return GROUP_PHONE_CALL;
            // <b>local_connectivity</b>
        case PERM_COMM:
        case GROUP_LOCAL_CONNECTIVITY:
        case PERM_BLUE_CLIENT:
        case PERM_BLUE_OBEX_CLIENT:
        case PERM_BLUE_SERVER:
        case PERM_BLUE_OBEX_SERVER:
            return GROUP_LOCAL_CONNECTIVITY;
            // <b>application_auto_invocation</b>
        case PERM_PUSH:
        case GROUP_APPLICATION_AUTO_INVOCATION:
            return GROUP_APPLICATION_AUTO_INVOCATION;
            // <b>messaging</b>
        case PERM_SMS:
        case PERM_CBS:
        case PERM_MMS:
        case PERM_SMS_SEND:
        case PERM_SMS_RECEIVE:
        case PERM_CBS_RECEIVE:
        case PERM_MMS_SEND:
        case PERM_MMS_RECEIVE:
        case GROUP_MESSAGING:
        case PERM_IM:
        case PERM_IM_SEND:
        case PERM_IM_RECEIVE:
            return GROUP_MESSAGING;
            // <b>multimedia_recording</b>
        case PERM_RECORD:
        case PERM_VIDEO_SNAP:
        case GROUP_MULTIMEDIA_RECORDING:
            return GROUP_MULTIMEDIA_RECORDING;
            // <b>read_user_data_access</b>
        case PERM_CONTACT_READ:
        case PERM_EVENT_READ:
        case PERM_TODO_READ:
        case GROUP_READ_USER_DATA_ACCESS:
        case PERM_LOC_LANDSTORE_READ:
            return GROUP_READ_USER_DATA_ACCESS;
            // <b>write_user_data_access</b>
        case PERM_CONTACT_WRITE:
        case PERM_EVENT_WRITE:
        case PERM_TODO_WRITE:
        case GROUP_WRITE_USER_DATA_ACCESS:
        case PERM_LOC_LANDSTORE_WRITE:
        case PERM_LOC_LANDSTORE_CATEGORY:
        case PERM_LOC_LANDSTORE_MANAGEMENT:
            return GROUP_WRITE_USER_DATA_ACCESS;
            // <b>location</b>
        case PERM_LOC_LOCATION:
        case PERM_LOC_ORIENTATION:
        case PERM_LOC_PROXIMITY_LISTENER:
        case GROUP_LOCATION:
            return GROUP_LOCATION;
            // <b>file</b>
        case GROUP_FILE:
        case PERM_FILE_WRITE:
        case PERM_FILE_READ:
            return GROUP_FILE;
            // <b>net_access</b>
        case PERM_HTTP:
        case PERM_HTTPS:
        case PERM_SOCKET:
        case PERM_SSL:
        case PERM_UDP:
        case PERM_UDP_SERVER:
        case PERM_SERVER_SOCKET:
        case GROUP_NET_ACCESS:
        // These two TCP OBEX permissions count as network access, not local connectivity.
        case PERM_BLUE_OBEX_CLIENT_TCP:
        case PERM_BLUE_OBEX_SERVER_TCP:
            return GROUP_NET_ACCESS;
        default:
            return GROUP_UNKNOWN;
        }
    }

    public static int translateSetting(String str) {
        if ("blanket".equals(str)) {
            return SETTING_BLANKET;
        } else if ("session".equals(str)) {
            return SETTING_SESSION;
        } else if ("oneshot".equals(str)) {
            return SETTING_ONESHOT;
        }
        // Only the three words above are recognised. Any other string, including "no" and null,
        // gives GROUP_UNKNOWN (-1), which is distinct from every positive SETTING_ bit.
        return GROUP_UNKNOWN;
    }

    /**
     * Rearrange a group into a compact range.
     * @param group the group number
     * @return ranges from 0 - 9, or GROUP_UNKNOWN if the group is not a known group
     */
    public static int downSampleGroup(int group) {
        // Phone call maps to 0 and network access to 1, so the compact order does not follow the
        // raw group numbers (2, then 26).
        switch (group) {
            case GROUP_NET_ACCESS: return 1;
            case GROUP_PHONE_CALL: return 0;
            case GROUP_LOCAL_CONNECTIVITY: return 2;
            case GROUP_APPLICATION_AUTO_INVOCATION: return 3;
            case GROUP_MESSAGING: return 4;
            case GROUP_MULTIMEDIA_RECORDING: return 5;
            case GROUP_READ_USER_DATA_ACCESS: return 6;
            case GROUP_WRITE_USER_DATA_ACCESS: return 7;
            case GROUP_LOCATION: return 8;
            case GROUP_FILE: return 9;
        }
        return GROUP_UNKNOWN;
    }
    
    public static int checkPermission(String name) {
        // An unrecognised name becomes PERM_UNKNOWN (-2), and that value is passed on; the result
        // then depends on AppInfo.getPermission.
        return checkPermission(getPermissionNum(name));
    }

    public static int checkPermission(int permission) {
        // Only reads the stored answer and never prompts, so callers may get UNKNOWN back.
        AppInfo info = AppInfo.getAppInfo();
        return info.getPermission(permission);
    }

    public static void verifyPermission(int permission, String perm_name) {
        int perm;

        AppInfo info = AppInfo.getAppInfo();
        perm = info.getPermission(permission);
        // Only an UNKNOWN answer brings up the prompt; a stored DENIED throws below without
        // asking.
        if (perm == UNKNOWN) {
            perm = promptUser(permission, perm_name, info);
        }

        // Anything other than ALLOWED throws, including an UNKNOWN left in place when the wait in
        // promptUser is interrupted.
        if (perm != ALLOWED) {
            throw new SecurityException("permission denied");
        }
    }

    /**
     * Asks the user whether the permission's group may be used, stores the chosen
     * setting for the group and returns {@link #ALLOWED} or {@link #DENIED}.
     */
    private static int promptUser(int permission, String perm_name,
                                AppInfo info) {

        // Settings and answers are kept per group, so the prompt and its outcome cover every
        // permission in the same group.
        int group = getPermissionGroup(permission);
        // A one-element array lets the anonymous listener write the answer that this thread later
        // reads; UNKNOWN means the user has not answered yet.
        int[] result = { UNKNOWN };
        // A bit mask of SETTING_ values this group may take.
        int allowed = info.getAllowedSettings(group);
        int setting = 0;
        int title;
        int message;

        // nothing but "no" is allowed, so there is nothing to ask.
        if ((allowed & ~SETTING_NO) == 0) {
            // For example, allowed = SETTING_NO (2) gives 2 & ~2 = 0, so no form is shown; an
            // empty mask of 0 also ends here.
            return DENIED;
        }

        // For some groups, blanket is withdrawn from the choices while a related group already
        // holds a blanket grant. Each case also picks the resource keys for the title and the
        // message text.
        switch (group) {
        case GROUP_NET_ACCESS:
            if (info.getSetting(GROUP_APPLICATION_AUTO_INVOCATION) == SETTING_BLANKET ||
                    info.getSetting(GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                    info.getSetting(GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            // These are keys passed to sResources.getString once the resources are loaded, not
            // text.
            title = -10000; message = -10001;
            break;

        case GROUP_PHONE_CALL:
            title = -10009; message = -10010;
            break;

        case GROUP_LOCAL_CONNECTIVITY:
            if (info.getSetting(GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                    info.getSetting(GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            title = -10011; message = -10012;
            break;

        case GROUP_APPLICATION_AUTO_INVOCATION:
            if (info.getSetting(GROUP_NET_ACCESS) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            title = -10013; message = -10014;
            break;

        case GROUP_MESSAGING:
            if (info.getSetting(GROUP_MULTIMEDIA_RECORDING) == SETTING_BLANKET ||
                    info.getSetting(GROUP_READ_USER_DATA_ACCESS) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            title = -10015; message = -10016;
            break;

        case GROUP_MULTIMEDIA_RECORDING:
            if (info.getSetting(GROUP_NET_ACCESS) == SETTING_BLANKET ||
                    info.getSetting(GROUP_MESSAGING) == SETTING_BLANKET ||
                    info.getSetting(GROUP_LOCAL_CONNECTIVITY) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            title = -10017; message = -10018;
            break;

        case GROUP_READ_USER_DATA_ACCESS:
            if (info.getSetting(GROUP_NET_ACCESS) == SETTING_BLANKET ||
                    info.getSetting(GROUP_MESSAGING) == SETTING_BLANKET ||
                    info.getSetting(GROUP_LOCAL_CONNECTIVITY) == SETTING_BLANKET) {
                allowed &= (~SETTING_BLANKET);          // do not allow blanket anymore
            }
            title = -10019; message = -10020;
            break;

        case GROUP_WRITE_USER_DATA_ACCESS:
            title = -10021; message = -10022;
            break;

        case GROUP_LOCATION:
            title = -10063; message = -10064;
            break;

        case GROUP_FILE:
            title = -10082; message = -10083;
            break;

        default:
            // A group not listed above, such as GROUP_UNKNOWN, is denied without a prompt.
            return DENIED;
        }

        // preselect the stored setting, stepping down to the next one that is still allowed
        setting = info.getSetting(group);
        // For example, a stored SETTING_BLANKET (16) with allowed = 14 (session, oneshot, no)
        // gives 16 & 14 = 0, so it shifts to 8, and 8 & 14 is non-zero, so session is preselected.
        // A stored 0 ends the loop at once.
        while (setting != 0 && (setting & allowed) == 0) {
            setting >>= 1;
        }

        // The resource bundle is looked up once and cached in sResources, under the class lock so
        // that concurrent prompts do not race on the first load.
        synchronized (MIDletSecurityManager.class) {
            if (sResources == null) {
                sResources = Bundle.findByName("apps.midp").getResources();
            }
        }

        String titleString = sResources.getString(title);
        String messageFormat = sResources.getString(message);
        // The message template receives the suite name and the caller's permission name as its two
        // arguments.
        String messageString = StringFormat.withFormat(messageFormat, info.suiteName, perm_name);
        final PermissionScreen form = new PermissionScreen(titleString);
        final StringItem item = new StringItem(null, messageString);
        final ChoiceGroup choice = new ChoiceGroup(null, Choice.EXCLUSIVE);
        // At most five entries can be appended: blanket, session, allow once, deny once and deny
        // always.
        final int[] indexToSetting = new int[5];
        int selected = 0;
        int index;

        // Choices are appended from strongest to weakest. append returns the new index, and
        // indexToSetting records what each row means.
        if ((allowed & SETTING_BLANKET) != 0) {
            index = choice.append(sResources.getString(-10023), null);
            indexToSetting[index] = SETTING_BLANKET;
            if (setting == SETTING_BLANKET) {
                selected = index;
            }
        }
        if ((allowed & SETTING_SESSION) != 0) {
            index = choice.append(sResources.getString(-10024), null);
            indexToSetting[index] = SETTING_SESSION;
            if (setting == SETTING_SESSION) {
                selected = index;
            }
        }
        if ((allowed & SETTING_ONESHOT) != 0) {
            index = choice.append(sResources.getString(-10002), null);  // Allow Once
            // One-shot adds two rows that store ALLOWED (1) and DENIED (0). These differ from the
            // setting bits 2, 8 and 16, so the listener's switch can tell all five rows apart.
            indexToSetting[index] = ALLOWED;
            if (setting == SETTING_ONESHOT) {
                selected = index;
            }
            index = choice.append(sResources.getString(-10003), null);  // Deny Once
            // Deny Once is never preselected, even when the stored setting is one-shot.
            indexToSetting[index] = DENIED;
        }
        if ((allowed & SETTING_NO) != 0) {
            index = choice.append(sResources.getString(-10004), null);  // Deny Always
            indexToSetting[index] = SETTING_NO;
            if (setting == SETTING_NO) {
                selected = index;
            }
        }

        // If nothing matched, or the stored setting was 0, selected stays 0 and the first row is
        // chosen.
        choice.setSelectedIndex(selected, true);

        // Remembered so the listener can put back whatever was showing once the user answers.
        final Displayable oldDisplayable = info.display.getCurrent();
        // A final copy that the anonymous listener captures, separate from the parameter.
        final AppInfo appInfo = info;
        final Command cmd = new Command(sResources.getString(-10006), Command.OK, 0);
        form.append(item);
        form.append(choice);
        form.addCommand(cmd);
        form.setCommandListener(new CommandListener() {
                public void commandAction(Command cmd2, Displayable displayable) {
                    // Events from any other command or screen are ignored, so only OK on this form
                    // completes the prompt.
                    if (cmd2 != cmd || displayable != form) {
                        return;
                    }
                    int which = choice.getSelectedIndex();

                    // Locks the same monitor that the prompting thread waits on, so the result
                    // write and notify happen under the lock that wait needs.
                    synchronized (appInfo) {
                        int setting = indexToSetting[which];
                        int newSetting = SETTING_NO;
                        int permission = DENIED;

                        switch (setting) {
                        case ALLOWED:
                        case DENIED:
                            // one-shot answer: ask again next time
                            result[0] = setting;
                            permission = UNKNOWN;
                            newSetting = SETTING_ONESHOT;
                            break;

                        case SETTING_NO:
                            permission = DENIED;
                            result[0] = DENIED;
                            newSetting = SETTING_NO;
                            break;

                        case SETTING_SESSION:
                        case SETTING_BLANKET:
                            permission = ALLOWED;
                            result[0] = ALLOWED;
                            newSetting = setting;
                            break;
                        }
                        // Stored under the group number, so one answer covers every permission in
                        // the group.
                        SecurityInfo info = appInfo.getSecurityInfo();

                        info.setSetting(group, newSetting);
                        // Storing UNKNOWN for a one-shot answer makes the next verifyPermission in
                        // this group prompt again; session and blanket store ALLOWED, deny always
                        // stores DENIED.
                        info.setPermission(group, permission);
                        // Persists the new setting and permission right away rather than waiting
                        // for the application to exit.
                        info.save();

                        // remove this dialog and go back to what was showing before.
                        setForcedCurrent(appInfo.app, (Displayable) null);
                        // Restores the screen shown before the prompt, after the forced form has
                        // been released.
                        appInfo.display.setCurrent(oldDisplayable);
                        // Ends the nested event pump if promptUser is running inside one.
                        appInfo.app.childEventPumpDone();
                        // Wakes promptUser if it is blocked in info.wait() instead of a nested
                        // pump.
                        appInfo.notify();
                    }
                }
            });

        // show the prompt
        setForcedCurrent(info.app, form);

        // wait for response.
        if (!info.app.childEventPump()) {
            // childEventPump returned false, so no nested pump ran. This thread instead waits on
            // info until the listener sets result[0] and calls notify.
            synchronized (info) {
                try {
                    // The loop guards against wakeups that arrive before an answer. An interrupt
                    // leaves the loop and may leave result[0] as UNKNOWN, which verifyPermission
                    // treats as a denial.
                    while (result[0] == UNKNOWN) {
                        info.wait();
                    }
                }
                catch (InterruptedException ex) {
                }
            }
        }

        // Returns ALLOWED, DENIED, or UNKNOWN if the wait was interrupted; a one-shot choice
        // returns the chosen ALLOWED or DENIED directly.
        return result[0];
    }

    /**
     * Makes sure that the forced displayable is in place
     * @param application the application 
     */
    public static void show(Application application) {
        // Applications that are not a MIDletApplication are left alone.
        if (application instanceof MIDletApplication) {
            Displayable forced = (Displayable) sForcedDisplayables.get(application);

            if (forced != null) {
                // Puts the forced screen on the Display of the application's current MIDlet,
                // replacing whatever it was showing.
                Display.getDisplay(((MIDletApplication) application).getCurrentMIDlet()).setCurrent(forced);
            }
        }
    }

    /**
     * Associate an application with a <b>Displayable</b> so that each time the application
     * becomes active, instead of showing the current displayable, we show this displayable
     * 
     * @param application the application
     * @param forced the displayable to replace the current displayable, or null to remove the association
     */
    public static void setForcedCurrent(Application application, Displayable forced) {
        if (forced != null) {
            // Replaces any screen already forced for the same application.
            sForcedDisplayables.put(application, forced);

            // make sure this one is showing
            show(application);
        } else {
            // Only the table entry is removed; the screen shown is unchanged, so callers restore
            // their own screen, as the prompt listener does.
            sForcedDisplayables.remove(application);
        }
    }

    /**
     * A form to display the permission request.
     */
    final static private class PermissionScreen extends Form implements SystemScreen {
        /**
         * The prompt form, which also carries the SystemScreen type.
         */
        PermissionScreen(String title) {
            super(title);
        }
    }

    /**
     * Cached resources for prompt text, loaded lazily in promptUser under the class lock.
     */
    private static ResourceDatabase sResources;

    /**
     * Maps each application object to the screen that show() must keep in front.
     */
    private static final WeakIdentityHashtable sForcedDisplayables = new WeakIdentityHashtable();

    /**
     * Holds a separate value per thread. This class never sets or reads it; it only hands out the
     * ThreadLocal through getApprovedMIDletClass.
     */
    private static final ThreadLocal tApprovedMIDletClass = new ThreadLocal();

    /**
     * Returns the shared ThreadLocal itself, so callers set and read their own thread's value
     * directly.
     */
    public static final ThreadLocal getApprovedMIDletClass()
    {
        return tApprovedMIDletClass;
    }

} // end of class MIDletSecurityManager
