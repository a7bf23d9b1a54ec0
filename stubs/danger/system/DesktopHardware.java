// Stands in for the device's hardware layer (clock, screen capabilities, lights, power, radio):
// the desktop has a real clock and a fixed screen, and no lights, battery, radio or flash. Its
// AT channels open the simulated modem (danger.io.DesktopATInterfaceFactory), and the phone is
// the platform's SystemPhone over them.
package danger.system;

import danger.io.ATInterface;
import danger.system.phone.Phone;
import danger.system.phone.SystemPhone;
import danger.util.NETDEBUG;

import java.util.Hashtable;

class DesktopHardware extends HardwareImpl {

	// seconds from 1970-01-01 to 2000-01-01 UTC, the device clock's epoch
	private static final long EPOCH_2000 = 946684800L;

	DesktopHardware(int width, int height) {
		// physical sizes are in micrometres (Screen.calcDPI), 0.2 mm a pixel
		mCapabilities.put("screen", "color_space=RGB16_BGR;width=" + width + ";height=" + height
				+ ";phys_width=" + (width * 200) + ";phys_height=" + (height * 200));
		mCapabilities.put("keyboard", "has_tab_key=1");
		mCapabilities.put("nav_devices", "has_dpad=1");
		mCapabilities.put("back_button", "present=1");
		mCapabilities.put("display_mechanism", "type=fixed");
		// the speaker type keys the per-device preferences (font size, profiles)
		mCapabilities.put("speaker", "type=desktop");
		// the recorder stand-in (DesktopRecorder) records from a file or a generated tone
		mCapabilities.put("external_microphone", "present=1");
		// a memory card slot: the card's folder is the mount that the sysctl tree describes
		// (sys.bio.devices, sys.fsil.mounts; StorageManager)
		mCapabilities.put("sd_card", "present=1");
		mBootTime = System.currentTimeMillis();
	}

	String getCapability(String key) {
		String s = (String) mCapabilities.get(key);
		return s == null ? "" : s;
	}

	int getDate() {
		return (int) (System.currentTimeMillis() / 1000 - EPOCH_2000 + mDateOffset);
	}

	void setDate(int date) {
		mDateOffset = date - (int) (System.currentTimeMillis() / 1000 - EPOCH_2000);
	}

	void setDateSecure(int date) {
		setDate(date);
	}

	void setTimeZoneOffset(int offset) {
		mTimeZoneOffset = offset;
	}

	// milliseconds since boot
	int getSystemTime() {
		return (int) (System.currentTimeMillis() - mBootTime);
	}

	int getAbsoluteTime() {
		return (int) (System.currentTimeMillis() / 1000 - EPOCH_2000);
	}

	void setBacklight(boolean state) { mBacklight = state; }
	boolean isBacklightOn() { return mBacklight; }
	int setKeyboardBacklightState(int rate) { int old = mKeyboardBacklight; mKeyboardBacklight = rate; return old; }
	int getKeyboardBacklightState() { return mKeyboardBacklight; }
	void setSendEndBacklight(boolean state) { mSendEndBacklight = state; }
	boolean isSendEndBacklightOn() { return mSendEndBacklight; }
	/**
	 * Empty: the desktop has no lights, so LED colours and states are dropped.
	 */
	void setLEDHSV(int h, int s, int v) { }
	void setLEDRGB(int red, int green, int blue) { }
	void setLED(int index, boolean state) { }
	void setFlashLEDRGB(int rgb, int dim, int brightness) { }

	void setDisplayScale(int scale) { mDisplayScale = scale; }
	int getDisplayScale() { return mDisplayScale; }
	void setDisplayScaleStyle(int style) { mDisplayScaleStyle = style; }
	int getDisplayScaleStyle() { return mDisplayScaleStyle; }
	void setDisplayOffsets(int xOffset, int yOffset) { }
	int getDisplayXOffset() { return 0; }
	int getDisplayYOffset() { return 0; }
	int getDisplayMaxXOffset() { return 0; }
	int getDisplayMaxYOffset() { return 0; }

	/**
	 * The hinge never closes here; only the rotation count can change.
	 */
	boolean isHingeOpen() { return true; }
	int getHingeRotationCount() { return mHingeCount; }
	void setHingeRotationCount(int count) { mHingeCount = count; }

	void installChargeParameter(String key, int value, boolean publish) { }
	int serviceChargeFault(boolean isSleeping, boolean batteryDetach, byte[] bundleId) { return 0; }

	String getBootMode() { return "normal"; }
	int getBootCount() { return 1; }
	/**
	 * Both reboot and powerOff end the host VM, whatever the arguments, and nothing comes back up.
	 */
	void reboot() { System.exit(0); }
	void resetSleepTimeout() { }
	void resetDeepSleepTimeout(int timeoutMs) { }
	boolean enterSleepMode(int state) { return false; }
	void enterKeyGuardMode(boolean enable) { }
	void wakeupFromSleep() { }
	void powerOff(int restart, int reason, int mode, int freeze) { System.exit(0); }
	void enterLowBatteryMode() { }
	void disconnectBattery() { }
	boolean isBatteryDoorAttached() { return true; }

	int getLightLevel() { return 0; }
	void enablePhotoDiode(boolean enable) { }
	void useLightMeter(boolean auto) { }
	int getContrast() { return mContrast; }
	void setContrast(int contrast) { mContrast = contrast; }
	void setTrackballVerticalSpeed(int multiplier) { }
	void setTrackballHorizontalSpeed(int multiplier) { }
	int getContrastMin() { return 0; }
	int getContrastMax() { return 100; }

	String getDeviceID() { return "desktop"; }
	String getDeviceIDType() { return "desktop"; }
	void bootSuccess() { }
	int lastBootState() { return 0; }

	// made on first use, once the settings it reads are in place
	synchronized Phone getPhoneInterface() {
		if (mPhone == null)
			mPhone = new SystemPhone();
		return mPhone;
	}
	// the simulated modem holds a SIM
	boolean isSIMPresent() { return true; }
	void enableRadio(boolean enable, boolean cache) { mRadio = enable; }
	boolean isRadioEnabled() { return mRadio; }
	boolean isRadioBroken() { return false; }
	void notifyRadioAttach(boolean attached) { }
	void notifyRadioPDPDeactivation(int reason) { }

	void setKeyRepeatRate(int rate) { mKeyRepeatRate = rate; }
	int getKeyRepeatRate() { return mKeyRepeatRate; }
	void setKeyRepeatDelay(int delay) { mKeyRepeatDelay = delay; }
	int getKeyRepeatDelay() { return mKeyRepeatDelay; }
	void setWheelAcceleration(int rate) { mWheelAcceleration = rate; }
	int getWheelAcceleration() { return mWheelAcceleration; }

	void cancelModemPassthroughMode() { }

	ATInterface getATInterface(int channel) throws Exception {
		return new ATInterface(ATInterface.INFINITE_TIMEOUT);
	}

	// the device's network log was a debug display of its own: only its high-priority lines come
	// to the console here, the routine ones (the AT channel's traffic, polls) stay out
	void writeNetLog(int priority, String msg) {
		if (priority != NETDEBUG.PRIORITY_LOW)
			super.writeNetLog(priority, msg);
	}

	void enableRestartOnX(boolean enable) { }
	int getFlashSize() { return 0; }
	int getRAMSize() { return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE); }
	String getRadioResetReason() { return ""; }
	void debugEnableTracing(String feature, boolean enable) { }
	/**
	 * No packet is sent; every address gives -1.
	 */
	int ping(String address) { return -1; }
	void traceroute(String address) { }
	void hackResetRadio() { }
	void notifyGprsMacError() { }
	void notifySlotAllocationError() { }

	// the device's numbered ROM files; none here
	int loadFile(int filenum, byte[] data) { return -1; }
	int loadFile(int filenum, char[] data) { return -1; }
	int loadFile(int filenum, int[] data) { return -1; }
	int findFile(int filenum) { return -1; }

	void takeScreenShot(byte[] data, int width, int height) { }
	void objStats(int flags) { }
	void heapInfo() {
		Runtime r = Runtime.getRuntime();
		System.err.println("heap: " + r.totalMemory() + " total, " + r.freeMemory() + " free");
	}
	void useReducedScreenDepth(boolean enable) { }
	boolean isInReducedScreenDepth() { return false; }
	void setPingTimeout(int timeout) { }

	private final Hashtable mCapabilities = new Hashtable();
	private final long mBootTime;
	private int mDateOffset;
	private int mTimeZoneOffset;
	private boolean mBacklight = true;
	private int mKeyboardBacklight;
	private boolean mSendEndBacklight;
	private int mDisplayScale;
	private int mDisplayScaleStyle;
	private int mHingeCount;
	private int mContrast = 50;
	private boolean mRadio;
	private Phone mPhone;
	private int mKeyRepeatRate;
	private int mKeyRepeatDelay;
	private int mWheelAcceleration;
}
