/*
 * Reads device capability sections as text through Hardware.getCapability, parses each
 * semicolon-separated key=value list into a Hashtable, and caches chosen entries in static fields.
 * determineCapabilities fills the feature flags, the screen size and color space, the speaker type
 * and the camera capture format. hasFeature and the typed getters only read those cached fields,
 * so before determineCapabilities runs they report false, 0 or null. get bypasses the cache and
 * returns a section's raw text. dumpCapabilities parses the sections again and prints every entry
 * to standard error.
 */
package danger.system;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Final with only a private constructor, so it can be neither instantiated nor subclassed; all
 * state lives in static fields shared by every caller.
 */
public final class HardwareCapabilities {

	private HardwareCapabilities() {
	}

	/**
	 * Returns a section's text unparsed and uncached, so each call goes back to
	 * Hardware.getCapability; pass one of the public section-name constants, such as SCREEN.
	 */
	public static String get(String section) {
		return Hardware.getCapability(section);
	}

	/**
	 * Holds the screen section's width entry as stored by determineCapabilities; it is 0 before
	 * that runs, or when the entry is missing or not an integer.
	 */
	public static final int getScreenWidth() {
		return sScreenWidth;
	}

	/**
	 * Same rules as getScreenWidth, taken from the height entry.
	 */
	public static final int getScreenHeight() {
		return sScreenHeight;
	}

	/**
	 * Same rules as getScreenWidth, taken from the phys_width entry.
	 */
	public static final int getScreenPhysicalWidth() {
		return sScreenPhysicalWidth;
	}

	/**
	 * Same rules as getScreenWidth, taken from the phys_height entry.
	 */
	public static final int getScreenPhysicalHeight() {
		return sScreenPhysicalHeight;
	}

	/**
	 * One of the codes returned by getCapabilityColorSpace, or 0 before determineCapabilities has
	 * run.
	 */
	public static final int getScreenColorSpace() {
		return sScreenColorSpace;
	}

	/**
	 * Indices at or above the array length (NUM_FEATURES, 43) return false rather than throwing,
	 * but a negative index still throws ArrayIndexOutOfBoundsException. Example:
	 * hasFeature(FEATURE_CAMERA) reads slot 28, which determineCapabilities sets from the camera
	 * section's present entry.
	 */
	public static final boolean hasFeature(int n) {
		if (n >= sHasFeature.length /* NUM_FEATURES */)
			return false;
		return sHasFeature[n];
	}
	
	/**
	 * The speaker section's type text exactly as given, or null when the entry is missing or
	 * determineCapabilities has not run.
	 */
	public static final String getSpeakerType() {
		return sSpeakerType;
	}

	/**
	 * The camera section's capture_format text as given, or null when absent; it is stored even
	 * when the camera's present entry is false.
	 */
	public static final String cameraCaptureFormat() {
		return sCameraCaptureFormat;
	}

	/**
	 * Indices into sHasFeature. Each must stay below NUM_FEATURES, and a new feature needs both a
	 * constant here and an assignment in determineCapabilities, or hasFeature keeps reporting
	 * false for it.
	 */
	public static final int FEATURE_CANCEL_BUTTON = 0;
	public static final int FEATURE_DONE_BUTTON = 1;
	public static final int FEATURE_BACK_BUTTON = 2;
	public static final int FEATURE_VOLUME_BUTTONS = 3;
	public static final int FEATURE_SEND_BUTTON = 4;
	public static final int FEATURE_END_BUTTON = 5;
	public static final int FEATURE_WHEEL = 6;
	public static final int FEATURE_TRACKBALL = 7;
	public static final int FEATURE_DPAD = 8;
	public static final int FEATURE_SHOULDER_BUTTONS = 9;
	public static final int FEATURE_EXTERNAL_POWER_BUTTON = 10;
	public static final int FEATURE_TAB_KEY = 11;
	public static final int FEATURE_SYM_KEY = 12;
	public static final int FEATURE_ORANGE_DEL_KEY = 13;
	public static final int FEATURE_GREEN_POWER_KEY = 14;
	public static final int FEATURE_DIALPAD_OVERLAY = 15;
	public static final int FEATURE_SPEAKER_PHONE = 16;
	public static final int FEATURE_EXTERNAL_MIC = 17;
	/**
	 * No constant uses index 18, so that slot is never assigned and hasFeature(18) stays false.
	 */
	public static final int FEATURE_CAMERA_REMOVABLE = 19;
	public static final int FEATURE_CAMERA_CAN_FLIP = 20;
	public static final int FEATURE_CAMERA_FLASH = 21;
	public static final int FEATURE_CAMERA_LOW_LIGHT_MODE = 22;
	public static final int FEATURE_BLUETOOTH = 23;
	public static final int FEATURE_SD_CARD = 24;
	public static final int FEATURE_BLUETOOTH_AUDIO = 25;
	public static final int FEATURE_REMOVE_SIM_WHILE_RUNNING = 26;
	public static final int FEATURE_REMOVABLE_BATTERY = 27;
	public static final int FEATURE_CAMERA = 28;
	public static final int FEATURE_LIGHT_METER = 29;
	public static final int FEATURE_STEREO_HEADSET = 30;
	public static final int FEATURE_CAMERA_IS_LED_FLASH = 31;
	public static final int FEATURE_READABLE_WITH_BACKLIGHT_OFF = 32;
	public static final int FEATURE_DISPLAY_SWIVELS = 33;
	public static final int FEATURE_HOT_SWAPPABLE_MEDIA = 34;
	public static final int FEATURE_CAMERA_CAN_SHARPEN = 35;
	public static final int FEATURE_DISPLAY_REQUIRES_REFRESH = 36;
	public static final int FEATURE_MOOD_LIGHTS = 37;
	public static final int FEATURE_BATTERY_COVER_SENSOR = 38;
	public static final int FEATURE_DPAD_LED = 39;
	public static final int FEATURE_TRACKBALL_LED = 40;
	public static final int FEATURE_MONO_HEADSET = 41;
	public static final int FEATURE_CAMERA_CAN_DETECT_FLUORESECENT_HZ = 42;
	/**
	 * Sizes sHasFeature and must exceed the largest feature index, 42; otherwise assigning that
	 * feature throws inside determineCapabilities and the assignments after it are skipped.
	 */
	private static final int NUM_FEATURES = 43;
	

	/**
	 * Section names passed to Hardware.getCapability; parseCapabilityList expects each section's
	 * text to be a semicolon-separated list of key=value pairs.
	 */
	public static final String SCREEN = "screen";
	public static final String FLASH = "flash";
	public static final String RAM = "ram";
	public static final String CANCEL_BUTTON = "cancel_button";
	public static final String BACK_BUTTON = "back_button";
	public static final String DONE_BUTTON = "done_button";
	public static final String SEND_BUTTON = "send_button";
	public static final String END_BUTTON = "end_button";
	public static final String VOLUME_BUTTONS = "volume_buttons";
	public static final String SPEAKER = "speaker";
	public static final String SPEAKER_PHONE = "speaker_phone";
	public static final String EXTERNAL_MICROPHONE = "external_microphone";
	public static final String KEYBOARD = "keyboard";
	public static final String SHOULDER_BUTTONS = "shoulder_buttons";
	public static final String POWER_BUTTON = "power_button";
	public static final String CAMERA = "camera";
	/**
	 * The private section names are used here and in dumpCapabilities, but callers of get or
	 * dumpCapabilities(String) must spell these strings out themselves.
	 */
	private static final String NAVIGATION_DEVICES = "nav_devices";
	private static final String BLUETOOTH = "bluetooth";
	private static final String SD_CARD = "sd_card";
	private static final String BLUETOOTH_AUDIO = "bluetooth_audio";
	public static final String REMOVE_SIM_WHILE_RUNNING = "remove_sim_while_running";
	public static final String REMOVABLE_BATTERY = "removable_battery";
	public static final String LIGHT_METER = "light_meter";
	private static final String STEREO_HEADSET = "stereo_headset";
	private static final String MONO_HEADSET = "mono_headset";
	private static final String DISPLAY_MECHANISM = "display_mechanism";
	private static final String HOT_SWAPPABLE_MEDIA = "hot_swappable_media";
	private static final String MOOD_LIGHTS = "mood_lights";
	private static final String BATTERY_COVER_SENSOR = "battery_cover_sensor";
	private static final String DPAD_LED = "dpad_led";
	private static final String TRACKBALL_LED = "trackball_led";

	/**
	 * One flag per feature index, all false until determineCapabilities runs; a later run
	 * overwrites the same array in place.
	 */
	private static boolean[] sHasFeature = new boolean[NUM_FEATURES];

	/**
	 * Written only by determineCapabilities; like the other int fields they default to 0.
	 */
	private static int sScreenWidth;
	private static int sScreenHeight;

	private static int sScreenPhysicalWidth;
	private static int sScreenPhysicalHeight;

	private static int sScreenColorSpace;
	/**
	 * Copied straight from the section text, so null when the key is missing.
	 */
	private static String sSpeakerType;
	private static String sCameraCaptureFormat;

	/**
	 * Each call asks Hardware again and builds a new Hashtable; nothing is cached at this level.
	 */
	private static final Hashtable getCapabilityTable(String key) {
		String s = Hardware.getCapability(key);
		return parseCapabilityList(s);
	}

	/**
	 * Returns the text after the first '=' unchanged, or null when the key is absent.
	 */
	private static final String getCapabilityString(Hashtable hashtable, String key) {
		return (String)hashtable.get(key);
	}

	/**
	 * A missing key passes null to Integer.parseInt, which throws NumberFormatException, so
	 * missing and non-numeric values both log one line to standard error and give 0. Example:
	 * width=320 gives 320, while width=wide gives 0.
	 */
	private static final int getCapabilityInt(Hashtable hashtable, String key) {
		String intString = (String)hashtable.get(key);
		try {
			return Integer.parseInt(intString);
		}
		catch(NumberFormatException nfe) {
			System.err.println("HardwareCapabilities.getCapabilityInt - " + nfe);
			return 0;
		}
	}
	
	/**
	 * Only the first character counts: values starting with t, T or 1 are true, so true, T and 10
	 * are true, while yes, false and 0 are false. A missing key gives false, but an empty value
	 * such as present= makes charAt(0) throw StringIndexOutOfBoundsException.
	 */
	private static final boolean getCapabilityBoolean(Hashtable hashtable, String key) {
		String booleanString = (String)hashtable.get(key);
		if (booleanString == null)
			return false;
		char c= booleanString.charAt(0);
		if (c == 't' || c == 'T' || c == '1')
			return true;
		return false;
	}

	/**
	 * Only the four names listed are matched, ignoring case. Any other name, or a missing key,
	 * falls back to the same code as RGB16_BGR.
	 */
	private static final int getCapabilityColorSpace(Hashtable hashtable, String key) {
		String colorSpaceString = ((String)hashtable.get(key));
		if (colorSpaceString == null)
			return 265;
		if (colorSpaceString.equalsIgnoreCase("RGB16_BGR"))
			return 265;
		if (colorSpaceString.equalsIgnoreCase("RGB16_RGB_LE"))
			return 521;
		if (colorSpaceString.equalsIgnoreCase("RGB16_BGR_BE"))
			return 777;
		if (colorSpaceString.equalsIgnoreCase("GRAY4"))
			return 259;
		return 265;
	}

	/**
	 * All 29 sections are fetched and parsed before any field is written, so a failure while
	 * fetching leaves every field as it was. A failure during the assignments, such as an empty
	 * boolean value, leaves the fields after that point unchanged. Any Throwable is logged with
	 * its stack trace and not rethrown, so a caller cannot tell a partial result from a full one.
	 */
	protected static final void determineCapabilities() {
		try {
			Hashtable backbutton = getCapabilityTable(BACK_BUTTON);
			Hashtable cancelbutton = getCapabilityTable(CANCEL_BUTTON);
			Hashtable donebutton = getCapabilityTable(DONE_BUTTON);
			Hashtable endbutton = getCapabilityTable(END_BUTTON);
			Hashtable screen = getCapabilityTable(SCREEN);
			Hashtable sendbutton = getCapabilityTable(SEND_BUTTON);
			Hashtable volumebuttons = getCapabilityTable(VOLUME_BUTTONS);
			Hashtable speaker = getCapabilityTable(SPEAKER);
			Hashtable speakerphone = getCapabilityTable(SPEAKER_PHONE);
			Hashtable externalMicrophone = getCapabilityTable(EXTERNAL_MICROPHONE);
			Hashtable keyboard = getCapabilityTable(KEYBOARD);
			Hashtable shoulderbuttons = getCapabilityTable(SHOULDER_BUTTONS);
			Hashtable powerbutton = getCapabilityTable(POWER_BUTTON);
			Hashtable camera = getCapabilityTable(CAMERA);
			Hashtable navigationDevices = getCapabilityTable(NAVIGATION_DEVICES);
			Hashtable bluetooth = getCapabilityTable(BLUETOOTH);
			Hashtable sdCard = getCapabilityTable(SD_CARD);
			Hashtable bluetoothAudio = getCapabilityTable(BLUETOOTH_AUDIO);
			Hashtable removeSimWhileRunning = getCapabilityTable(REMOVE_SIM_WHILE_RUNNING);
			Hashtable removableBattery = getCapabilityTable(REMOVABLE_BATTERY);
			Hashtable lightMeter = getCapabilityTable(LIGHT_METER);
			Hashtable stereoHeadset = getCapabilityTable(STEREO_HEADSET);
			Hashtable monoHeadset = getCapabilityTable(MONO_HEADSET);
			Hashtable displayMechanism = getCapabilityTable(DISPLAY_MECHANISM);
			Hashtable hotSwappableMedia = getCapabilityTable(HOT_SWAPPABLE_MEDIA);
			Hashtable moodLights = getCapabilityTable(MOOD_LIGHTS);
			Hashtable batteryCoverSensor = getCapabilityTable(BATTERY_COVER_SENSOR);
			Hashtable dpadLed = getCapabilityTable(DPAD_LED);
			Hashtable trackballLed = getCapabilityTable(TRACKBALL_LED);
			
			sHasFeature[FEATURE_CANCEL_BUTTON] = getCapabilityBoolean(cancelbutton, "present");
			sHasFeature[FEATURE_DONE_BUTTON] = getCapabilityBoolean(donebutton, "present");
			sHasFeature[FEATURE_BACK_BUTTON] = getCapabilityBoolean(backbutton, "present");
			sHasFeature[FEATURE_VOLUME_BUTTONS] = getCapabilityBoolean(volumebuttons, "present");
			sHasFeature[FEATURE_SEND_BUTTON] = getCapabilityBoolean(sendbutton, "present");
			sHasFeature[FEATURE_END_BUTTON] = getCapabilityBoolean(endbutton, "present");
			// The three navigation devices share one section, each with its own key, not a present
			// entry.
			sHasFeature[FEATURE_WHEEL] = getCapabilityBoolean(navigationDevices, "has_wheel");
			sHasFeature[FEATURE_TRACKBALL] = getCapabilityBoolean(navigationDevices, "has_track_ball");
			sHasFeature[FEATURE_DPAD] = getCapabilityBoolean(navigationDevices, "has_dpad");
			sHasFeature[FEATURE_SHOULDER_BUTTONS] = getCapabilityBoolean(shoulderbuttons, "present");
			// The power-button flag comes from the external key rather than from present.
			sHasFeature[FEATURE_EXTERNAL_POWER_BUTTON] = getCapabilityBoolean(powerbutton, "external");
			sHasFeature[FEATURE_TAB_KEY] = getCapabilityBoolean(keyboard, "has_tab_key");
			sHasFeature[FEATURE_SYM_KEY] = getCapabilityBoolean(keyboard, "has_sym_key");
			sHasFeature[FEATURE_ORANGE_DEL_KEY] = getCapabilityBoolean(keyboard, "del_is_orange");
			sHasFeature[FEATURE_GREEN_POWER_KEY] = getCapabilityBoolean(keyboard, "power_is_green");
			sHasFeature[FEATURE_DIALPAD_OVERLAY] = getCapabilityBoolean(keyboard, "has_dial_pad_overlay");
			sHasFeature[FEATURE_SPEAKER_PHONE] = getCapabilityBoolean(speakerphone, "present");
			sHasFeature[FEATURE_EXTERNAL_MIC] = getCapabilityBoolean(externalMicrophone, "present");


			// A screen section with no color_space entry gives the same code as RGB16_BGR.
			sScreenColorSpace = getCapabilityColorSpace(screen, "color_space");
			// Height, width and the two phys_ values each fall back to 0 on their own when missing
			// or not numeric.
			sScreenHeight = getCapabilityInt(screen, "height");
			sScreenWidth = getCapabilityInt(screen, "width");
			sScreenPhysicalHeight = getCapabilityInt(screen, "phys_height");
			sScreenPhysicalWidth = getCapabilityInt(screen, "phys_width");
			sHasFeature[FEATURE_READABLE_WITH_BACKLIGHT_OFF] = getCapabilityBoolean(screen, "readable_with_backlight_off");
			sHasFeature[FEATURE_DISPLAY_REQUIRES_REFRESH] = getCapabilityBoolean(screen, "requires_refresh");

			sSpeakerType = getCapabilityString(speaker, "type");

			sCameraCaptureFormat = getCapabilityString(camera, "capture_format");
			sHasFeature[FEATURE_CAMERA] = getCapabilityBoolean(camera, "present");
			sHasFeature[FEATURE_CAMERA_REMOVABLE] = getCapabilityBoolean(camera, "removable");
			sHasFeature[FEATURE_CAMERA_CAN_FLIP] = getCapabilityBoolean(camera, "can_flip");
			sHasFeature[FEATURE_CAMERA_FLASH] = getCapabilityBoolean(camera, "has_flash");
			sHasFeature[FEATURE_CAMERA_LOW_LIGHT_MODE] = getCapabilityBoolean(camera, "has_low_light_mode");
			sHasFeature[FEATURE_CAMERA_IS_LED_FLASH] = getCapabilityBoolean(camera, "led_flash");
			sHasFeature[FEATURE_CAMERA_CAN_SHARPEN] = getCapabilityBoolean(camera, "can_sharpen");
			sHasFeature[FEATURE_CAMERA_CAN_DETECT_FLUORESECENT_HZ] = getCapabilityBoolean(camera, "can_detect_fluorescent_hz");
			
			sHasFeature[FEATURE_BLUETOOTH] = getCapabilityBoolean(bluetooth, "present");
			sHasFeature[FEATURE_SD_CARD] = getCapabilityBoolean(sdCard, "present");
			sHasFeature[FEATURE_BLUETOOTH_AUDIO] = getCapabilityBoolean(bluetoothAudio, "present");
			sHasFeature[FEATURE_REMOVE_SIM_WHILE_RUNNING] = getCapabilityBoolean(removeSimWhileRunning, "present");
			sHasFeature[FEATURE_REMOVABLE_BATTERY] = getCapabilityBoolean(removableBattery, "present");
			sHasFeature[FEATURE_LIGHT_METER] = getCapabilityBoolean(lightMeter, "present");
			sHasFeature[FEATURE_STEREO_HEADSET] = getCapabilityBoolean(stereoHeadset, "present");
			sHasFeature[FEATURE_MONO_HEADSET] = getCapabilityBoolean(monoHeadset, "present");

			// The type is compared with equals, so it must be exactly "flips". A missing type
			// reads as a display that does not swivel.
			String displayType = getCapabilityString(displayMechanism, "type");
			sHasFeature[FEATURE_DISPLAY_SWIVELS] = "flips".equals(displayType);
			sHasFeature[FEATURE_HOT_SWAPPABLE_MEDIA] = getCapabilityBoolean(hotSwappableMedia, "present");
			sHasFeature[FEATURE_MOOD_LIGHTS] = getCapabilityBoolean(moodLights, "present");
			sHasFeature[FEATURE_BATTERY_COVER_SENSOR] = getCapabilityBoolean(batteryCoverSensor, "present");
			sHasFeature[FEATURE_DPAD_LED] = getCapabilityBoolean(dpadLed, "present");
			sHasFeature[FEATURE_TRACKBALL_LED] = getCapabilityBoolean(trackballLed, "present");
		}
		catch (Throwable throwable) {
			// Logs and swallows the error; fields assigned before the failure keep their new
			// values.
			System.err.println("Hardware.determineCapabilities - " + throwable);
			throwable.printStackTrace();
		}
	}

	/**
	 * Unlike the no-argument form, this does not catch exceptions, so a section whose text cannot
	 * be parsed throws to the caller.
	 */
	public static final void dumpCapabilities(String key) {
		Hashtable hashtable = getCapabilityTable(key);
		dumpTable(key, hashtable);
	}

	/**
	 * Prints each section between banner lines; entries inside a section appear in Hashtable
	 * enumeration order, which is not sorted.
	 */
	public static final void dumpCapabilities() {
		System.err.println("############################################");
		System.err.println("Device capabilities:\n");
		// The first failing section stops the rest from printing, but the closing banner still
		// prints because the catch covers only this block.
		try {
			dumpTable(SCREEN, getCapabilityTable(SCREEN));
			dumpTable(CANCEL_BUTTON, getCapabilityTable(CANCEL_BUTTON));
			dumpTable(DONE_BUTTON, getCapabilityTable(DONE_BUTTON));
			dumpTable(BACK_BUTTON, getCapabilityTable(BACK_BUTTON));
			dumpTable(SEND_BUTTON, getCapabilityTable(SEND_BUTTON));
			dumpTable(END_BUTTON, getCapabilityTable(END_BUTTON));
			dumpTable(VOLUME_BUTTONS, getCapabilityTable(VOLUME_BUTTONS));
			dumpTable(SPEAKER, getCapabilityTable(SPEAKER));
			dumpTable(SPEAKER_PHONE, getCapabilityTable(SPEAKER_PHONE));
			dumpTable(EXTERNAL_MICROPHONE, getCapabilityTable(EXTERNAL_MICROPHONE));
			dumpTable(KEYBOARD, getCapabilityTable(KEYBOARD));
			dumpTable(SHOULDER_BUTTONS, getCapabilityTable(SHOULDER_BUTTONS));
			dumpTable(POWER_BUTTON, getCapabilityTable(POWER_BUTTON));
			dumpTable(CAMERA, getCapabilityTable(CAMERA));
			dumpTable(NAVIGATION_DEVICES, getCapabilityTable(NAVIGATION_DEVICES));
			dumpTable(BLUETOOTH, getCapabilityTable(BLUETOOTH));
			dumpTable(BLUETOOTH_AUDIO, getCapabilityTable(BLUETOOTH_AUDIO));
			dumpTable(SD_CARD, getCapabilityTable(SD_CARD));
			dumpTable(REMOVE_SIM_WHILE_RUNNING, getCapabilityTable(REMOVE_SIM_WHILE_RUNNING));
			dumpTable(REMOVABLE_BATTERY, getCapabilityTable(REMOVABLE_BATTERY));
			dumpTable(LIGHT_METER, getCapabilityTable(LIGHT_METER));
			dumpTable(STEREO_HEADSET, getCapabilityTable(STEREO_HEADSET));
			dumpTable(MONO_HEADSET, getCapabilityTable(MONO_HEADSET));
			dumpTable(DISPLAY_MECHANISM, getCapabilityTable(DISPLAY_MECHANISM));
			dumpTable(HOT_SWAPPABLE_MEDIA, getCapabilityTable(HOT_SWAPPABLE_MEDIA));
			dumpTable(MOOD_LIGHTS, getCapabilityTable(MOOD_LIGHTS));
			dumpTable(BATTERY_COVER_SENSOR, getCapabilityTable(BATTERY_COVER_SENSOR));
			dumpTable(DPAD_LED, getCapabilityTable(DPAD_LED));
			dumpTable(TRACKBALL_LED, getCapabilityTable(TRACKBALL_LED));
		} catch (Throwable throwable) {
			System.err.println("Hardware.dumpCapabilities - " + throwable);
		}
		System.err.println("############################################");
	}

	/**
	 * Splits on ';', then splits each piece at its first '=', so a value may itself contain '='.
	 * StringTokenizer skips empty pieces, so ;; or a trailing ; adds nothing, and a repeated key
	 * keeps its last value. Example: present=true;type=flips;type=fixed maps present to true and
	 * type to fixed.
	 */
	private static final Hashtable parseCapabilityList(String capabilityList) {
		StringTokenizer stringTokenizer = new StringTokenizer(capabilityList,
				";");
		// countTokens only sets the initial capacity; the table would still grow if needed.
		Hashtable hashtable = new Hashtable(stringTokenizer.countTokens());
		while (stringTokenizer.hasMoreTokens()) {
			String property = stringTokenizer.nextToken();
			// A piece without '=' gives -1, so the substring(0, -1) below throws
			// StringIndexOutOfBoundsException and ends the whole parse.
			int indexOfEquals = property.indexOf('=');
			String key = property.substring(0, indexOfEquals);
			String value = property.substring(indexOfEquals + 1);
			hashtable.put(key, value);
		}
		return hashtable;
	}

	/**
	 * Prints one line per entry in the form section: key = value; an empty table prints nothing.
	 */
	private static final void dumpTable(String tableName, Hashtable hashtable) {
		Enumeration keyEnum = hashtable.keys();
		while (keyEnum.hasMoreElements()) {
			String key = (String)keyEnum.nextElement();
			String value = (String)hashtable.get(key);
			System.err.println(tableName + ":" + " " + key + " = " + value);
		}
	}
}
