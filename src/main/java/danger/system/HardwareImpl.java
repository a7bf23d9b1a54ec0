/*
 * Declares the device operations the system layer uses: backlights and LEDs, clock, display
 * scaling, sleep and power, battery and light sensing, radio and phone, key repeat, file loading,
 * diagnostics and capability lookup. Most methods are abstract, so a concrete subclass must supply
 * them. The rest have bodies that act as defaults a subclass may override: hooks that do nothing,
 * queries that report false, 0, -1 or true, and IR transfers that throw IOException.
 */
package danger.system;

import danger.app.Bundle;
import danger.io.ATInterface;
import danger.system.phone.Phone;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * Every member is package-private, so only code in danger.system can call these methods. A
 * subclass can implement or override them only if it is also declared in danger.system; a subclass
 * in another package could never become concrete.
 */
public abstract class HardwareImpl {

	/* package */ abstract void setBacklight(boolean state);

	/* package */ abstract boolean isBacklightOn();
	
	/* package */ abstract int setKeyboardBacklightState(int rate);
	
	/* package */ abstract int getKeyboardBacklightState();

	/* package */ abstract void setSendEndBacklight(boolean state);
	
	/* package */ abstract boolean isSendEndBacklightOn();

	/* package */ abstract void setLEDHSV(int h, int s, int v);

	/* package */ abstract void setLEDRGB(int red, int green, int blue);
	
	/* package */ abstract void setLED(int index, boolean state);

	/* package */ abstract void setFlashLEDRGB(int rgb, int dim, int brightness);

	/* package */ abstract int getDate();

	/* package */ abstract void setDate(int date);

	/* package */ abstract void setDateSecure(int date);

	/* package */ abstract void setTimeZoneOffset(int offset);

	/* package */ abstract int getSystemTime();

	/* package */ abstract int getAbsoluteTime();

	/* package */ abstract void setDisplayScale(int scale);

	/* package */ abstract int getDisplayScale();

	/* package */ abstract void setDisplayScaleStyle(int style);

	/* package */ abstract int getDisplayScaleStyle();

	/* package */ abstract void setDisplayOffsets(int xOffset, int yOffset);

	/* package */ abstract int getDisplayXOffset();

	/* package */ abstract int getDisplayYOffset();

	/* package */ abstract int getDisplayMaxXOffset();

	/* package */ abstract int getDisplayMaxYOffset();

	/* package */ abstract boolean isHingeOpen();

	/* package */ abstract int getHingeRotationCount();

	/* package */ abstract void setHingeRotationCount(int count);

	/* package */ abstract void installChargeParameter(String key, int value, boolean publish);

	/* package */ abstract int serviceChargeFault(boolean isSleeping, boolean batteryDetach, byte[] bundleId);

	/* package */ abstract String getBootMode();

	/* package */ abstract int getBootCount();

	/* package */ abstract void reboot();

	/* package */ abstract void resetSleepTimeout();

	/* package */ abstract void resetDeepSleepTimeout(int timeoutMs);

	/* package */ abstract boolean enterSleepMode(int state);

	/* package */ abstract void enterKeyGuardMode(boolean enable);

	/* package */ abstract void wakeupFromSleep();

	/* package */ abstract void powerOff(int restart, int reason, int mode, int freeze);

	/* package */ abstract void enterLowBatteryMode();

	/* package */ abstract void disconnectBattery();

	/* package */ abstract boolean isBatteryDoorAttached();

	/* package */ abstract int getLightLevel();

	/* package */ abstract void enablePhotoDiode(boolean enable);

	/* package */ abstract void useLightMeter(boolean auto);

	/* package */ abstract int getContrast();

	/* package */ abstract void setContrast(int contrast);
	
	/* package */ abstract void setTrackballVerticalSpeed(int multiplier);
	
	/* package */ abstract void setTrackballHorizontalSpeed(int multiplier);

	/* package */ abstract int getContrastMin();

	/* package */ abstract int getContrastMax();

	/* package */ abstract String getDeviceID();

	/* package */ abstract String getDeviceIDType();

	/* package */ abstract void bootSuccess();

	/* package */ abstract int lastBootState();

	/* package */ abstract Phone getPhoneInterface();

	/* package */ abstract boolean isSIMPresent();

	/* package */ abstract void enableRadio(boolean enable, boolean cache);

	/* package */ abstract boolean isRadioEnabled();

	/* package */ abstract boolean isRadioBroken();

	/* package */ abstract void notifyRadioAttach(boolean attached);

	/* package */ abstract void notifyRadioPDPDeactivation(int reason);

	/* package */ void writeNetLog(int len, String msg) {
		// The base version ignores len and passes msg unchanged to DEBUG.p.
		DEBUG.p(msg);
	}

	/* package */ abstract void setKeyRepeatRate(int rate);

	/* package */ abstract int getKeyRepeatRate();

	/* package */ abstract void setKeyRepeatDelay(int delay);

	/* package */ abstract int getKeyRepeatDelay();

	/* package */ abstract void setWheelAcceleration(int rate);

	/* package */ abstract int getWheelAcceleration();

	/* package */ void dumpTCPStates() {
	}

	/* package */ abstract void cancelModemPassthroughMode();

	/* package */ void enableExternalHookDetect(boolean enable) {
	}

	/* package */ void beginVoiceActivity() {
	}

	/* package */ void endVoiceActivity() {
	}

	/* package */ abstract ATInterface getATInterface(int channel)
			throws Exception;

	/* package */ void notifySideToneChanged() {
	}

	/* package */ void beginBTPhoneAudio() {
	}

	/* package */ void endBTPhoneAudio() {
	}

	/* package */ void muteCodecMic(boolean mute) {
	}

	/* package */ void muteTrackball(boolean mute) {
	}

	/* package */ int getMicjackStatus() {
		// The default status is 0 unless a subclass overrides it.
		return 0;
	}

	/* package */ boolean isUSBOnline() {
		// By default USB is reported offline, so callers see no USB link unless a subclass
		// overrides this.
		return false;
	}

	/* package */ boolean isUSBAttached() {
		// Also false by default; the two USB queries are separate, and a subclass may override
		// either one alone.
		return false;
	}

	/* package */ boolean isSafeToUpgrade() {
		// Defaults to true, so unless a subclass overrides it, callers are told an upgrade may
		// proceed.
		return true;
	}

	/* package */ abstract void enableRestartOnX(boolean enable);

	/* package */ abstract int getFlashSize();

	/* package */ abstract int getRAMSize();

	/* package */ abstract String getRadioResetReason();

	/* package */ abstract void debugEnableTracing(String feature, boolean enable);

	/* package */ abstract int ping(String address);

	/* package */ abstract void traceroute(String address);

	/* package */ abstract void hackResetRadio();

	/* package */ abstract void notifyGprsMacError();

	/* package */ abstract void notifySlotAllocationError();

	/* package */ abstract int loadFile(int filenum, byte[] data);

	/* package */ abstract int loadFile(int filenum, char[] data);

	/* package */ abstract int loadFile(int filenum, int[] data);

	/* package */ abstract int findFile(int filenum);

	/* package */ abstract void takeScreenShot(byte[] data, int width, int height);

	/* package */ abstract void objStats(int flags);

	/* package */ abstract void heapInfo();

	/* package */ abstract void useReducedScreenDepth(boolean enable);

	/* package */ abstract boolean isInReducedScreenDepth();

	/* package */ void startBusy() {
	}

	/* package */ void stopBusy() {
	}

	/* package */ void sendIRXmodem(byte[] buffer) throws IOException {
		// The base version sends nothing and always throws an IOException with no message, so
		// callers must handle the exception.
		throw new IOException();
	}

	/* package */ int recvIRXmodem(byte[] buffer) throws IOException {
		// Never returns a byte count in the base version; it throws before touching the buffer.
		throw new IOException();
	}

	/* package */ int installSystemPackage(byte[][] buffers, int numBuffers,
			int[] sizes, String filename, String mimetype) {
		// Returns -1 without reading any of the buffers, sizes or names.
		return -1;
	}
	
	/* package */ int removeBundleFromFlash(Bundle bundle) {
		// Returns -1 and leaves flash unchanged.
		return -1;
	}

	/* package */ int saveBundleToFlash(Bundle bundle) {
		// Returns the same -1 as removal, and the bundle is not written.
		return -1;
	}

	/* package */ boolean isBundleSavedToFlash(Bundle bundle) {
		// Reports false for every bundle by default, which matches saveBundleToFlash never storing
		// one.
		return false;
	}
	
	/* package */ int getHardwareVersion() {
		// Returns -1 unless a subclass overrides it, so callers that compare versions should allow
		// for that value.
		return -1;
	}

	/* package */ abstract String getCapability(String key);
	
	/* package */ abstract void setPingTimeout(int timeout);
}
