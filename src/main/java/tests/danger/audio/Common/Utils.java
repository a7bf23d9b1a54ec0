package tests.danger.audio.Common;

import danger.app.Bundle;
import danger.app.ResourceDatabase;
import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.Profile;
import danger.audio.RingToneObject;
import danger.audio.Sequence;
import danger.audio.Tone;
import danger.system.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class contains utility methods that can be used by multiple tests.
 *
 *
 */
public class Utils {

    /** Default resource file. **/
    public static final String RSRC_FILE1 = "resources/AudioClip1.wav";

    /** the Java path to the directory on the microSD on the device **/
    public static final String SD_CARD_MUSIC_FOLDER = "/removable0/Music";

    /** Starting value for "new" media IDs. **/
    public static final int MEDIA_ID_DANGER_BASE = -1000;

    /**
     * Meta IDs form one block starting at 0x70000000, which is 1879048192 in decimal. The keys in
     * metaIDs are written in decimal, so 1879048193 is META_ID_FIRST + 1.
     */
    public static final int META_ID_FIRST = 0x70000000;
    /**
     * 0x700000FA is META_ID_FIRST + 250, which is 1879048442. Every key in metaIDs except 0 falls
     * between the two bounds; the highest is 1879048409, or FIRST + 217.
     */
    public static final int META_ID_LAST = 0x700000FA;

    /** playback rate **/
    public static final int DEFAULT_PLAYBACK_RATE = 100;

    /** milliseconds wait time for a callback **/
    public static final long AUDIO_RENDERING_CALLBACK_CYCLE = 20;

    /** Tone ID used for debugging. **/
    public static final int DEBUG_TONE = 0x100;

    /**
     * This is a string array resource ID that is passed to Strings.getArray in
     * getDefaultProfileNames.
     */
    private static final int ID_PROFILE_GALLERY_DEFAULT_NAMES = -102;

    /** Resource IDs of the system sounds. **/
    public static final int[] SYSTEM_SOUNDS = {
        -110, -113, -114, -119, -121, -135, -136, -137, -138, -139, -140, -147,
        -148, -154, -155, -163, -166, -241, -242
    };

    /** Map of event types. **/
    private static final HashMap<Integer, String> eventTypes = new HashMap<Integer, String>(3);

    /** Map of audio events. **/
    private static final HashMap<Integer, String> audioEvents = new HashMap<Integer, String>(16);

    /** Map of audio file types. **/
    private static final HashMap<Integer, String> audioFileTypes = new HashMap<Integer, String>(18);

    /** Map of tone classes. **/
    private static final HashMap<Integer, String> toneClasses = new HashMap<Integer, String>(18);

    /**
     * Map of meta IDs (see Meta.java).
     **/
    public static final HashMap<Integer, String> metaIDs = new HashMap<Integer, String>(50);

    // This block fills the lookup maps.
    static {

        // Create event types.
        eventTypes.put(-18, "EVENT_AUDIO");
        // The keys are sparse negative values, so lookups go through a map rather than an array
        // index.
        eventTypes.put(-117, "EVENT_AUDIO_MEDIA_VOLUME_CHANGED");
        eventTypes.put(-122, "EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED");

        // Create audio events.
        audioEvents.put(-1, "WHAT_SEQUENCE_STOPPED");
        audioEvents.put(-2, "WHAT_SOUND_STOPPED");
        audioEvents.put(-3, "WHAT_SEQUENCE_PURGED");
        audioEvents.put(-4, "WHAT_SOUND_PURGED");
        audioEvents.put(-5, "WHAT_TONE_INSTALLED");
        audioEvents.put(-6, "WHAT_TONE_REMOVED");
        audioEvents.put(-7, "WHAT_RECORDING_STARTED");
        audioEvents.put(-8, "WHAT_RECORDING_STOPPED");
        audioEvents.put(-9, "WHAT_RECORDING_ABORTED");
        audioEvents.put(-10, "WHAT_TONE_START");
        audioEvents.put(-11, "WHAT_TONE_STOP");
        audioEvents.put(-12, "WHAT_SEQUENCE_LOOPED");
        audioEvents.put(-13, "WHAT_SOUND_LOOPED");
        audioEvents.put(-14, "WHAT_STREAM_STOPPED");
        audioEvents.put(-15, "WHAT_STREAM_LOOPED");
        audioEvents.put(-16, "WHAT_POSITION_REACHED");

        // Create audio file types.
        audioFileTypes.put(-2, "RAW_PCM");
        audioFileTypes.put(-1, "INVALID");
        audioFileTypes.put(0, "UNKNOWN");
        audioFileTypes.put(1, "MIDI");
        audioFileTypes.put(2, "RMF");
        audioFileTypes.put(3, "WAV");
        audioFileTypes.put(4, "AIF");
        audioFileTypes.put(6, "NRT");
        audioFileTypes.put(7, "AMR");
        audioFileTypes.put(8, "JTS");
        // Key 8 is put twice. HashMap keeps the later value, so getAudioFileTypeName(8) returns
        // "TSQ" and never "JTS".
        audioFileTypes.put(8, "TSQ");
        audioFileTypes.put(9, "MP3");
        audioFileTypes.put(10, "XMF");
        audioFileTypes.put(11, "SMAF");
        audioFileTypes.put(12, "IMELODY");
        // Insertion order does not matter here because every key except 8 is distinct. Key 5 is
        // absent and reports as unknown.
        audioFileTypes.put(14, "MP4");
        audioFileTypes.put(13, "AAC");
        audioFileTypes.put(15, "WMA");

        // Create tone classes.
        toneClasses.put(0, "NONE");
        // The single-bit classes are powers of two from 1 to 1024, plus 32768. The combined
        // entries that follow are ORs of these bits.
        toneClasses.put(1, "FOREGROUND");
        toneClasses.put(2, "BACKGROUND");
        toneClasses.put(4, "SYSTEM");
        toneClasses.put(8, "CUSTOM");
        toneClasses.put(16, "KEY");
        toneClasses.put(32, "UNMUTABLE");
        toneClasses.put(64, "ON_PHONE");
        toneClasses.put(128, "BACKGROUND_SYSTEM");
        toneClasses.put(256, "FOREGROUND_SYSTEM");
        toneClasses.put(512, "ON_PHONE_ONLY");
        toneClasses.put(1024, "MOOD");
        toneClasses.put(32768, "HIDDEN");
        // 265 = 256 | 8 | 1, which is FOREGROUND_SYSTEM | CUSTOM | FOREGROUND. 138 = 128 | 8 | 2,
        // and 395 = 265 | 138.
        toneClasses.put(265, "FOREGROUND_DEFAULT");
        toneClasses.put(138, "BACKGROUND_DEFAULT");
        toneClasses.put(395, "MEDIAPLAYER_FORCE_FOLLOW");
        // -65536 is 0xFFFF0000, the upper sixteen bits. -1 has every bit set.
        toneClasses.put(-65536, "APPS");
        toneClasses.put(-1, "ALL");

        // Create Meta IDs.
        metaIDs.put(0, "INVALID");
        metaIDs.put(1879048193, "BEEP_COMMAND_ACCEPTED");
        metaIDs.put(1879048194, "BEEP_COMMAND_REJECTED");
        metaIDs.put(1879048195, "BEEP_ACTION_SUCCESS");
        metaIDs.put(1879048196, "BEEP_ACTION_FAIL");
        metaIDs.put(1879048202, "SCROLL_LIMIT");
        metaIDs.put(1879048203, "SCROLL_WHEEL_UP");
        metaIDs.put(1879048204, "SCROLL_WHEEL_DOWN");
        metaIDs.put(1879048212, "FEEDBACK_WHEEL_BUTTON");
        metaIDs.put(1879048213, "FEEDBACK_MENU_BUTTON");
        metaIDs.put(1879048214, "FEEDBACK_JUMP_BUTTON");
        metaIDs.put(1879048215, "FEEDBACK_BACK_BUTTON");
        metaIDs.put(1879048216, "FEEDBACK_KEY_ONCE");
        metaIDs.put(1879048217, "FEEDBACK_KEY_REPEAT");
        metaIDs.put(1879048218, "FEEDBACK_DELETE_KEY_ONCE");
        metaIDs.put(1879048219, "FEEDBACK_DELETE_KEY_REPEAT");
        metaIDs.put(1879048220, "FEEDBACK_RETURN_KEY_ONCE");
        metaIDs.put(1879048221, "FEEDBACK_RETURN_KEY_REPEAT");
        metaIDs.put(1879048222, "FEEDBACK_SPACE_KEY_ONCE");
        metaIDs.put(1879048223, "FEEDBACK_SPACE_KEY_REPEAT");
        // This key is already mapped to FEEDBACK_BACK_BUTTON, and this later put replaces it.
        // Lookups of 1879048215 therefore return "FEEDBACK_DONE_BUTTON".
        metaIDs.put(1879048215, "FEEDBACK_DONE_BUTTON");
        metaIDs.put(1879048224, "FEEDBACK_CANCEL_BUTTON");
        metaIDs.put(1879048232, "FEEDBACK_PAGE_UP");
        metaIDs.put(1879048233, "FEEDBACK_PAGE_DOWN");
        metaIDs.put(1879048234, "FEEDBACK_AUTO_REPLACE");
        metaIDs.put(1879048235, "FEEDBACK_AUTO_CAP");
        metaIDs.put(1879048236, "FEEDBACK_PROFILE_VOL");
        metaIDs.put(1879048237, "FEEDBACK_SEND_BUTTON");
        metaIDs.put(1879048238, "FEEDBACK_END_BUTTON");
        metaIDs.put(1879048239, "FEEDBACK_LEFT_SHOULDER_BUTTON");
        metaIDs.put(1879048240, "FEEDBACK_RIGHT_SHOULDER_BUTTON");
        metaIDs.put(1879048241, "FEEDBACK_POWER_SWITCH_BUTTON");
        metaIDs.put(1879048245, "FEEDBACK_HEADSET_BUTTON");
        metaIDs.put(1879048242, "ZOOM_IN");
        metaIDs.put(1879048243, "ZOOM_OUT");
        metaIDs.put(1879048244, "ZOOM_OUT_FURTHER");
        metaIDs.put(1879048246, "ENTER_SUB_CHOOSER");
        metaIDs.put(1879048247, "JUMP_TO_CHOOSER");
        metaIDs.put(1879048248, "JUMP_SHORTCUT");
        metaIDs.put(1879048252, "CHARGER_CONNECTED");
        metaIDs.put(1879048253, "CHARGER_DISCONNECTED");
        metaIDs.put(1879048260, "LOW_BATTERY");
        metaIDs.put(1879048261, "BATTERY_FAILURE_IMMINENT");
        metaIDs.put(1879048249, "LOW_BATTERY_ON_PHONE");
        metaIDs.put(1879048264, "BATTERY_COVER_REMOVED");
        metaIDs.put(1879048265, "ENTER_KEYGUARD");
        metaIDs.put(1879048262, "LID_OPEN");
        metaIDs.put(1879048263, "LID_CLOSE");
        metaIDs.put(1879048266, "CALL_BUSY");
        metaIDs.put(1879048267, "CALL_WAITING");
        metaIDs.put(1879048268, "CALL_ENDED");
        metaIDs.put(1879048270, "CALL_DROPPED");
        metaIDs.put(1879048271, "CALL_REORDER");
        metaIDs.put(1879048272, "MENU_ACTIVATION");
        metaIDs.put(1879048273, "MENU_DISMISS");
        metaIDs.put(1879048274, "MENU_SHORTCUT");
        metaIDs.put(1879048282, "DIALOG_OPEN");
        metaIDs.put(1879048283, "DELETE_ITEM");
        metaIDs.put(1879048284, "DELETE_TRASH");
        metaIDs.put(1879048292, "FEEDBACK_NETWORK_X");
        metaIDs.put(1879048293, "FEEDBACK_NETWORK_PHONEONLY");
        metaIDs.put(1879048294, "FEEDBACK_NETWORK_1");
        metaIDs.put(1879048295, "FEEDBACK_NETWORK_2");
        metaIDs.put(1879048296, "FEEDBACK_NETWORK_3");
        metaIDs.put(1879048297, "FEEDBACK_NETWORK_G");
        metaIDs.put(1879048392, "DEFAULT_FOREGROUND");
        metaIDs.put(1879048393, "DEFAULT_BACKGROUND");
        metaIDs.put(1879048394, "SYSTEM_FOREGROUND");
        metaIDs.put(1879048395, "SYSTEM_BACKGROUND");
        metaIDs.put(1879048402, "APP_SMS_RECEIVED");
        metaIDs.put(1879048403, "APP_PHONE_RING");
        metaIDs.put(1879048404, "APP_PHONE_NEW_VOICE_MAIL");
        metaIDs.put(1879048405, "APP_MMS_RECEIVED");
        metaIDs.put(1879048406, "APP_WEB_DONE");
        metaIDs.put(1879048407, "APP_WAP_DONE");
        metaIDs.put(1879048408, "APP_EMAIL_RECEIVED");
        metaIDs.put(1879048409, "APP_CALENDAR_EVENT");
    }

    /**
     * Returns the name of the input event type.
     * @param   eventType   an event type as defined in Event.java
     * @return  a string representation, or "unknown event type" if it doesn't
     *          find it in the list of known types
     **/
    public static String getEventTypeName(final int eventType) {
        // A miss falls back to a message that carries the raw value, so callers always get a
        // non-null string.
        String result = eventTypes.get(eventType);
        if (null == result) {
            result = "unknown event type: " + eventType;
        }
        return result;
    }

    /**
     * Returns the name of the input audio event.
     * @param   audioEvent  an audio event as defined in AudioEvent.java
     * @return  a string representation, or "unknown audio event" if it doesn't
     *          find it in the list of known events
     **/
    public static String getAudioEventName(final int audioEvent) {
        String result = audioEvents.get(audioEvent);
        if (null == result) {
            result = "unknown audio event: " + audioEvent;
        }
        return result;
    }

    /**
     * Returns the name of the input audio file type.
     * @param   audioFileType   an audio file type as defined in AudioFile.java
     * @return  a string representation, or "unknown audio file type" if it
     *          doesn't find it in the list of known types
     **/
    public static String getAudioFileTypeName(final int audioFileType) {
        String result = audioFileTypes.get(audioFileType);
        if (null == result) {
            result = "unknown audio file type: " + audioFileType;
        }
        return result;
    }

    /**
     * Returns the name of the input meta ID for a RingToneObject.
     * @param   id  a meta ID from Meta.java
     * @return  a string representation, or "unknown meta ID" if it
     *          doesn't find id in the list of known meta IDs
     **/
    public static String getMetaIDName(final int id) {
        // Only known IDs get the "Meta." prefix. For example, 1879048193 gives
        // "Meta.BEEP_COMMAND_ACCEPTED", and an unmapped ID gives "unknown meta ID: " followed by
        // the number, with no prefix.
        String result = metaIDs.get(id);
        if (null == result) {
            result = "unknown meta ID: " + id;
            return result;
        }
        result = new String("Meta." + result);
        return result;
    }

    /**
     * Returns a string of the Tone class.
     * @param   toneClass   tone class as defined in Tone.java
     * @return  a string representation, or "" if it
     *          doesn't find it in the list of known types
     **/
    public static String getToneClassName(final int toneClass) {
        // An exact match returns the stored name, including the combined values such as 265. Any
        // value that is not a key yields the empty string, never null.
        String result = toneClasses.get(toneClass);
        if (null == result) {
            result = "";

            for (int i = 1; i < 0x8000; i = i << 1) {
                String temp = toneClasses.get(i);
                if ((null != temp) && ((i & toneClass) != 0)) {
                }
            }
        }
        return result;
    }

    /**
     * Returns a File object for an audio file in the given directory.
     * If there is a problem (like there is no microSD), then the method will
     * return null.  Caller better check the return value !
     * @return a java.io.File object created with the URI of the file
     **/
    public static File getAudioFile(final String directoryName, final String extension) {

        // This returns null on every failure path, so callers must check before use.
        File file = null;

        // Constructing the File does not touch the file system. The checks below do.
        final File audioDirectory = new File(directoryName);

        // does the directory exist ?
        if (!audioDirectory.exists()) {
            System.out.println("getAudioFile(): "
                    + directoryName + " does not exist");
            return null;
        }

        // make sure the directory is, in fact, a directory
        if (!audioDirectory.isDirectory()) {
            System.out.println("getAudioFile(): "
                    + directoryName + " is not a directory");
            return null;
        }

        // make sure the directory is readable
        if (!audioDirectory.canRead()) {
            System.out.println("getAudioFile(): "
                    + directoryName + " is not readable");
            return null;
        }

        // list the files in the directory
        final String[] audioFiles = audioDirectory.list();

        // do we have any files ?
        if (audioFiles == null) {
            System.out.println("getAudioFile(): no audio files found"
                    + " (audioFiles==null)");
            return null;
        }

        // do we have any files ?
        if (audioFiles.length == 0) {
            System.out.println("getAudioFiles(): no audio files found"
                    + " (audioFiles.length==0)");
            return null;
        }

        // walk the list of files until a file with the extension is found
        for (int i = 0; i < audioFiles.length; i++) {

            final String fileName = audioFiles[i];
            System.out.println("getAudioFile(): found audio file: " + fileName);
            file = null;

            // only consider files with the requested extension
            if (fileName.endsWith(extension)) {
                // Names are joined with "/", so directoryName should not end with a separator if a
                // clean path is wanted.
                file = new File(directoryName + "/" + fileName);
                if (    (file != null)
                    &&  (file.exists())
                    &&  (file.canRead()) ) {
                  return file;
                }
            }
        }

        // This is reached when no name both ends with the extension and refers to a readable file.
        return null;
    }

    /**
     * Returns a File object for a sample audio file on the microSD of the device.
     * If there is a problem (like there is no microSD), then the method will
     * return null.  Caller better check the return value !
     * @return a java.io.File object created with the URI of the file
     **/
    public static File getWavFileFromSd() {
        // This returns the first readable .wav in the microSD music folder, or null when there is
        // no card or no match.
        return getAudioFile(SD_CARD_MUSIC_FOLDER, ".wav");
    }

    /**
     * This is an alias that always reads from the microSD card.
     */
    public static File getWavFile() {
        return getWavFileFromSd();
    }

    /**
     * Returns a File object for a sample audio file on the microSD of the device.
     * If there is a problem (like there is no microSD), then the method will
     * return null.  Caller better check the return value !
     * @return a java.io.File object created with the URI of the file
     **/
    public static File getMp3FileFromSd() {
        // The same lookup as getWavFileFromSd, for files ending in ".mp3".
        return getAudioFile(SD_CARD_MUSIC_FOLDER, ".mp3");
    }

    /**
     * Gets a set of String names for the default profiles.
     * @return an array of profile names
     **/
    public static String[] getDefaultProfileNames() {
        return Strings.getArray(ID_PROFILE_GALLERY_DEFAULT_NAMES);
    }

    /**
     * Gets a list of resource IDs specific to the system ResourceDatabase.
     * @param resourceType  a resource type as defined in ResourceDatabase.java
     * @return  an array of resource IDs from the System ResourceDatabase
     *			of a given resourceType
     **/
    private static int[] getSystemResourceIDs(final int resourceType) {
        // This stays null when there is no system ResourceDatabase, so callers see null rather
        // than an empty array.
        int[] systemResourceIDs = null;
        final ResourceDatabase systemResources = ResourceDatabase.getSystemResources();
        if (systemResources != null) {
            systemResourceIDs = systemResources.getIds(resourceType);
        }
        return systemResourceIDs;
    }

    /**
     * Returns an array of resource IDs from the System ResourceDatabase
     * that correspond to the Sound resource types.
     * @return  an array of resource IDs from the System ResourceDatabase.
     **/
    public static int[] getSystemSoundResourceIDs() {
        return getSystemResourceIDs(ResourceDatabase.RSRC_SOUND);
    }

    /**
     * Returns an array of resource IDs from the System ResourceDatabase
     * that correspond to the Sequence resource types.
     * @return  an array of resource IDs from the System ResourceDatabase.
     **/
    public static int[] getSystemSequenceRsrcIDs() {
        return getSystemResourceIDs(ResourceDatabase.RSRC_SEQUENCE);
    }

    /**
     * Returns an array of resource IDs from the System ResourceDatabase
     * that correspond to the Sequence resource types and type.
     * @return  an array of resource IDs from the System ResourceDatabase.
     **/
    public static Integer[] getSystemSequenceRsrcIDs(int type) {
        // A null array here means there is no system database. In that case, and when nothing
        // matches, the method returns null rather than an empty array.
        int[] systemSequences = getSystemSequenceRsrcIDs();
        Vector <Integer> systemSequenceRsrcIDs = new Vector<Integer>();

        if (systemSequences != null) {
            for (int i = 0; i < systemSequences.length; i++) {
                Sequence testSequence = null;
                try {
                    // A new Sequence is created for each resource ID. A failed creation is
                    // swallowed, and that ID is simply skipped.
                    testSequence = AudioManager.createSequence();
                } catch (AudioException ae) {
                    // we do nothing
                }
                if (testSequence != null) {
                    // Only a Sequence loaded from a resource is compared with the requested type.
                    // Each one is destroyed before the next is created, so at most one is alive at
                    // a time.
                    testSequence.loadFromResource(systemSequences[i]);
                    if (testSequence.getType() == type) {
                        systemSequenceRsrcIDs.add(Integer.valueOf(systemSequences[i]));
                    }
                    testSequence.destroy();
                }
            }
        }
        if (systemSequenceRsrcIDs == null) {
            return null;
        }
        // This is sized to the match count. An empty result returns null instead of a zero-length
        // array.
        Integer [] integerArray = new Integer[systemSequenceRsrcIDs.size()];
        if ((integerArray == null) || (integerArray.length == 0)) {
            return null;
        }
        // Because the array is exactly the right size, toArray fills it and returns it.
        return systemSequenceRsrcIDs.toArray(integerArray);
    }

    /**
     * Gets a ResourceDatabase from an audio application
     * @param name the name of the application from which we wish to get the
     *             ResourceDatabase
     * @return a ResourceDatabase from the specified application, or 
     *         null if the database was not found.
     **/
    private static ResourceDatabase getResourcesForApp(final String name) {
        ResourceDatabase database = null;
        // The application's own ResourceDatabase is returned as provided by its Bundle.
        final Bundle bundle = Bundle.findByName(name);
        if (bundle != null) {
            database = bundle.getResources();
        }
        return database;
    }

    /**
     * Returns an array of sound resource IDs defined by the input application.
     * Please note that it does NOT return the names of the sound
     * resources, just their resource IDs.
     * @param name the name of the application from which we wish to get the
     *             ResourceDatabase
     * @return  an array of resource IDs from the application's ResourceDatabase.
     **/
    public static int[] getSoundResourceIDsForApp(final String name) {
        int[] soundResourceIDs = null;
        final ResourceDatabase database = getResourcesForApp(name);
        if (database != null) {
            // Type 3 is the same value getSystemSoundResourceIDs uses for sound resources.
            soundResourceIDs = database.getIds(3);
        }
        return soundResourceIDs;
    }

    /**
     * Reads a class-path resource fully into memory. It returns null when the resource cannot be
     * found.
     */
    public static byte[] getResourceAsBytes(String resourceName) {
        Utils u = new Utils();
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package, so RSRC_FILE1 is looked up under tests/danger/audio/Common.
        InputStream is = u.getClass().getResourceAsStream(resourceName);

        if (is == null) {
            System.out.println(
                "DEBUG: getResourceAsBytes failed to create InputStream");
            return (null);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (baos == null) {
            System.out.println(
                "DEBUG: getResourceAsBytes failed to create ByteArrayOutputStream");
            return (null);
        }

        // -2 is only a starting value; read() returns -1 solely at end of stream.
        int b = -2;
        try {

            // The stream is copied one byte at a time until read() returns -1.
            while ((b = is.read()) != -1) {
                baos.write(b);
            }
        } catch (IOException ie) {
            // On an I/O error the bytes read so far are still returned, so a short array is
            // possible rather than null.
            System.out.println(
                "DEBUG: getResourceAsBytes() caught " + ie);
        }
        return baos.toByteArray();
    }

    /**
     * Determines if the input route is valid.
     * @param route an audio route.
     * @return true if the device is OK, false otherwise
     **/
    public static boolean isValidRoute(int route) {

        // Routes 0 through 4 inclusive are accepted, and every other value, including negatives,
        // is rejected.
        boolean result = true;
        switch (route) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 4 :
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Prints every Meta query for one ID. The name lookup goes through getMetaIDName, so unknown
     * IDs are still printed.
     */
    public static void showMetaInfo(int metaID) {
        System.out.println("DEBUG:  entering Utils.showMetaInfo(" + metaID + ")");
        System.out.println("DEBUG:    id " + metaID
                + " = " + Utils.getMetaIDName(metaID));
        System.out.println("DEBUG:    Meta.isInitialized() = " + Meta.isInitialized());
        System.out.println("DEBUG:    Meta.getDefaultVolume(" + metaID + ") = " + Meta.getDefaultVolume(metaID));
        System.out.println("DEBUG:    Meta.getVolume(" + metaID + ") = " + Meta.getVolume(metaID));
        System.out.println("DEBUG:    Meta.isDone(" + metaID + ") = " + Meta.isDone(metaID));
        System.out.println("DEBUG:    Meta.isIDMuted(" + metaID + ") = " + Meta.isIDMuted(metaID));
        System.out.println("DEBUG:    Meta.isInstalled(" + metaID + ") = " + Meta.isInstalled(metaID));
        System.out.println("DEBUG:    Meta.isMetaID(" + metaID + ") = " + Meta.isMetaID(metaID));
        System.out.println("DEBUG:  leaving Utils.showMetaInfo(" + metaID + ")");
    }

    /**
     * Dumps a Profile's state to standard output. A null profile logs once and returns without
     * calling any getters.
     */
    public static void showProfileInfo(Profile inProfile) {
      System.out.println("DEBUG:  entering Utils.showProfileInfo()");
      if (inProfile == null) {
        System.out.println("DEBUG:    null Profile.  Returning.");
        return;
      }
      // A null byte array is reported instead of dereferenced.
      byte[] test1bytes = inProfile.toByteArray();
      if (test1bytes == null) {
        System.out.println("DEBUG:    (Profile) toByteArray() returned null");
      }
      else {
        System.out.println("DEBUG:    (Profile) toByteArray() returned array of size " +
          test1bytes.length);
      }
      System.out.println("DEBUG:    (Profile) getProfileClass() = " + inProfile.getProfileClass());
      System.out.println("DEBUG:    (Profile) allowFlash() = " + inProfile.allowFlash());
      System.out.println("DEBUG:    (Profile) allowBuzz() = " + inProfile.allowBuzz());
      System.out.println("DEBUG:    (Profile) isNameDefault() = " + inProfile.isNameDefault());
      System.out.println("DEBUG:    (Profile) isDefault() = " + inProfile.isDefault());
      System.out.println("DEBUG:    (Profile) getMaxVolume() = " + inProfile.getMaxVolume());
      System.out.println("DEBUG:    (Profile) getForegroundVolume() = " + inProfile.getForegroundVolume());
      System.out.println("DEBUG:    (Profile) getBackgroundVolume() = " + inProfile.getBackgroundVolume());
      System.out.println("DEBUG:    (Profile) getSystemVolume() = " + inProfile.getSystemVolume());
      System.out.println("DEBUG:    (Profile) getKeyVolume() = " + inProfile.getKeyVolume());
      System.out.println("DEBUG:    (Profile) getTrackballVolume() = " + inProfile.getTrackballVolume());
      System.out.println("DEBUG:    (Profile) getRoute() = " + inProfile.getRoute());
      System.out.println("DEBUG:    (Profile) getName() = " + inProfile.getName());
      System.out.println("DEBUG:    (Profile) getNameLength() = " + inProfile.getNameLength());
      System.out.println("DEBUG:    (Profile) getRuntimeID() = " + inProfile.getRuntimeID());

      System.out.println("DEBUG:  leaving Utils.showProfileInfo()");
    }

    /**
     * Dumps a RingToneObject and the Meta state tied to it. A null argument logs and returns
     * early.
     */
    public static void showRingToneObjectInfo(RingToneObject inRTO) {
      System.out.println("DEBUG: entering Utils.showRingToneObjectInfo()");
      if (inRTO == null) {
        System.out.println("DEBUG:   RingToneObject parameter is null.  Returning.");
        return;
      }

      int metaID = inRTO.getID();
      System.out.println("DEBUG:   (RingToneObject) getID() = " + metaID +
        " (" + Utils.getMetaIDName(metaID) + ")");

      boolean ifBytes = inRTO.hasBytes();
      System.out.println("DEBUG:   (RingToneObject) hasBytes() = " + ifBytes);
      // getBytes is only called when hasBytes reports true, and even then a null result is
      // reported rather than dereferenced.
      if (ifBytes == true) {
        byte[] test1bytes = inRTO.getBytes();
        if(test1bytes == null) {
          System.out.println("DEBUG:      but getBytes() returned null !");
        }
        else {
          System.out.println("DEBUG:    (RingToneObject) getBytes() returns array of size " + test1bytes.length);
        }
      }

      System.out.println("DEBUG:   (RingToneObject) getName() = " + inRTO.getName());
      System.out.println("DEBUG:   (RingToneObject) getFilterFlags() = " + inRTO.getFilterFlags());
      System.out.println("DEBUG:   (RingToneObject) allowSound() = " + inRTO.allowSound());
      System.out.println("DEBUG:   (RingToneObject) allowBuzzer() = " + inRTO.allowBuzzer());
      System.out.println("DEBUG:   (RingToneObject) allowFlasher() = " + inRTO.allowFlasher());
      System.out.println("DEBUG:   (RingToneObject) isValid() = " + inRTO.isValid());
      System.out.println("DEBUG:   (RingToneObject) getClassID() = " + inRTO.getClassID());
      System.out.println("DEBUG:   (RingToneObject) getClassVersion() = " + inRTO.getClassVersion());

      // now some static methods in Meta
      System.out.println("DEBUG:   Meta.isInstalled(RingToneObject) = "
          + Meta.isInstalled(inRTO));
      System.out.println("DEBUG:   Meta.getVolume(RingToneObject) = "
          + Meta.getVolume(inRTO));
      System.out.println("DEBUG:   Meta.getDefaultVolume(RingToneObject) = "
          + Meta.getDefaultVolume(inRTO));

      System.out.println("DEBUG: leaving Utils.showRingToneObjectInfo()");
    }

    /**
     * Dumps a Tone's state. Any exception from a getter is printed along with its stack trace
     * instead of propagating to the test.
     */
    public static void showToneInfo(Tone testTone) {
        System.out.println("DEBUG:  now in Utils.showToneInfo()");
        if (testTone == null) {
            System.out.println("DEBUG:   Utils.showToneInfo(): testTone is null");
            return;
        }
        try {
            // If getData returns null, the getClass call throws, and the catch below ends the dump
            // at this point.
            Object data = testTone.getData();
            System.out.println("DEBUG:   (Tone) : getData() returns a " + data.getClass().getName());
            System.out.println("DEBUG:   (Tone) getDefaultLoop() = " + testTone.getDefaultLoop());
            System.out.println("DEBUG:   (Tone) getDefaultLoopEnable() = " + testTone.getDefaultLoopEnable());
            System.out.println("DEBUG:   (Tone) getDefaultVolume() = " + testTone.getDefaultVolume());
            byte[] test1AudioBytes = testTone.getFormattedData();
            if (test1AudioBytes == null) {
                System.out.println("DEBUG:   (Tone) getFormattedData() returned null");
            }
            else {
                System.out.println("DEBUG:   (Tone) getFormattedData() returned " + test1AudioBytes.length + " bytes");
            }

            System.out.println("DEBUG:   (Tone) getLoop() = " + testTone.getLoop());
            System.out.println("DEBUG:   (Tone) getLoopCount() = " + testTone.getLoopCount());
            System.out.println("DEBUG:   (Tone) getLoops() = " + testTone.getLoops());
            System.out.println("DEBUG:   (Tone) getMimeType() = " + testTone.getMimeType());
            System.out.println("DEBUG:   (Tone) getPriority() = " + testTone.getPriority());
            System.out.println("DEBUG:   (Tone) getResourceID() = " + testTone.getResourceID());
            System.out.println("DEBUG:   (Tone) getRights() = " + testTone.getRights());
            System.out.println("DEBUG:   (Tone) getRoute() = " + testTone.getRoute());
            System.out.println("DEBUG:   (Tone) getTempo() = " + testTone.getTempo());
            System.out.println("DEBUG:   (Tone) getTranspose() = " + testTone.getTranspose());
            System.out.println("DEBUG:   (Tone) getVolume() = " + testTone.getVolume());
            System.out.println("DEBUG:   (Tone) isDone() = " + testTone.isDone());
            System.out.println("DEBUG:   (Tone) isLoaded() = " + testTone.isLoaded());
            System.out.println("DEBUG:   (Tone) isLoopingEnabled() = " + testTone.isLoopingEnabled());
            System.out.println("DEBUG:   (Tone) isMuted() = " + testTone.isMuted());
            System.out.println("DEBUG:   (Tone) isPaused() = " + testTone.isPaused());
        }
        catch (Exception e) {
            System.out.println("DEBUG:   Utils.showToneInfo() caught " + e);
            e.printStackTrace();
        }
        finally {
            // This runs whether or not a getter threw, so every dump ends with the "leaving" line.
            System.out.println("DEBUG:  leaving Utils.showToneInfo()");

        }

    }

}
