/*
 * Collects a device passcode one key at a time, checks it against the stored passcode or master
 * code kept in Settings, and counts failed checks to work out a growing delay. Callers feed
 * keyEntry until it returns true, then call verifyCode; reset clears both the typed text and the
 * failure count. The static methods turn security on or off by writing the stored passcode, and an
 * empty stored code means security is off.
 */
package danger.system;

import danger.ui.NotificationManager;
import danger.util.StringUtils;

public class Security {
    /**
     * Text typed so far; the methods here keep it non-null and never longer than PASSCODE_LENGTH.
     */
    String mLastPassCodeEntered = "";

    /**
     * Failed verifyCode calls since the last reset or clearPasscodeAttempts; it drives
     * computeDelay.
     */
    int mPasscodeAttempts;

    public static final int PASSCODE_RETRY_COUNT_ALLOWED = 3;

    public static final int PASSCODE_LENGTH = 3;

    static final String DEVICE_CODE_KEY = "PASSCODE";

    static final boolean _DEBUG = false;

    public void reset() {
        clearPasscode();
        clearPasscodeAttempts();
    }

    public boolean isEmpty() {
        return mLastPassCodeEntered.length() == 0;
    }

    /**
     * Returns true exactly when this key completes PASSCODE_LENGTH characters. Once the code is
     * full, further keys are ignored and return false.
     */
    public boolean keyEntry(int ch) {
        int nCharsTyped = mLastPassCodeEntered.length();

        if (nCharsTyped == PASSCODE_LENGTH) {
            return false;
        }

        mLastPassCodeEntered += ch;
        nCharsTyped++;

        return (nCharsTyped == PASSCODE_LENGTH);
    }

    /**
     * On an empty entry, this plays the notify sound instead of deleting anything.
     */
    public void removeLastChar() {
        int nCharsTyped = mLastPassCodeEntered.length();
        if (nCharsTyped > 0) {
            mLastPassCodeEntered = mLastPassCodeEntered.substring(0,
                    nCharsTyped - 1);

        } else {
            NotificationManager.playNotifySound();
        }
    }

    /**
     * Only failures increment the attempt count; a success leaves it unchanged.
     */
    public boolean verifyCode() {
        boolean verified = false;
        if (unlockDevice(mLastPassCodeEntered)) {
            verified = true;
        } else {
            mPasscodeAttempts += 1;

        }
        return verified;
    }

    public String getLastPassCodeEntered() {
        return mLastPassCodeEntered == null ? "" : mLastPassCodeEntered;
    }

    public void clearPasscode() {
        mLastPassCodeEntered = "";
    }

    public int getPasscodeAttempts() {
        return mPasscodeAttempts;
    }

    public void clearPasscodeAttempts() {
        mPasscodeAttempts = 0;
    }

    /**
     * Attempts 0 to 3 give 0, 4 gives 10, 5 to 9 give 30, and 10 to 14 give 60. From 15 on, the
     * delay is attempts times 30, so 16 attempts give 480.
     */
    public int computeDelay() {
        int timeToSleep = 0;

        if (mPasscodeAttempts <= PASSCODE_RETRY_COUNT_ALLOWED) {
            return timeToSleep;
        } else if (mPasscodeAttempts < 5) {
            timeToSleep = 10;
        } else if (mPasscodeAttempts < 10) {
            timeToSleep = 30;
        } else if (mPasscodeAttempts < 15) {
            timeToSleep = 60;
        } else {
            timeToSleep = mPasscodeAttempts * 30;
        }
        return timeToSleep;
    }

    /**
     * Treats a stored passcode that StringUtils.isEmpty considers empty as security being off.
     */
    public static boolean isSecurityEnabled() {
        String code = Settings.getDevicePassCode();

        boolean isEmpty = StringUtils.isEmpty(code);

        return !isEmpty;
    }

    public static void enableSecurity(String code) {
        Settings.setDevicePassCode(code);

    }

    public static void disableSecurity() {
        Settings.setDevicePassCode("");
    }

    static void setMasterCode(String code) {
        Settings.setDeviceMasterCode(code);

    }

    /**
     * Returns true when security is off. Otherwise, the code must equal the stored passcode or,
     * when one is set, the master code.
     */
    public static boolean unlockDevice(String code) {
        boolean unlockStatus = true;

        if (isSecurityEnabled()) {
            unlockStatus = false;

            String storedCode = Settings.getDevicePassCode();
            String masterCode;

            if (code.equals(storedCode)) {
                unlockStatus = true;

            } else if ((masterCode = Settings.getDeviceMasterCode()) != null) {

                if (code.equals(masterCode)) {
                    unlockStatus = true;
                }
            }
        }

        return unlockStatus;
    }

}
