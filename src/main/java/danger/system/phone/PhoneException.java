package danger.system.phone;

/**
  * Used to report the errors from these phone API's
  *
  */

public final class PhoneException extends Exception {

    /**
      * A PUK is required for unlocking.
      *
      */

    public static final int SIM_PUK_REQUIRED = 1;

    /**
      * Locked out - SIM is locked for attempts.
      *
      */

    public static final int SIM_LOCKED_OUT = 2;

    /**
      * SIM error.
      *
      */

    public static final int SIM_ERROR = 3;

    /**
      * No radio present.
      *
      */

    public static final int NO_RADIO = 7;

    /**
      * Channel closed.
      *
      */

    public static final int CHANNEL_CLOSED = 8;

    /**
     * Generic error
     */
    public static final int ERROR_GENERIC = 9;

    /*
     * Invalid pin entered
     */

    public static final int INCORRECT_PASSWORD = 10;

    /**
     * The error code.
     *
     */

    public final int mCode;


    /**
      * @hide Create a new phone exception with a code
      *
      */

    public PhoneException(int code) {

        // The code is stored as given and is never checked against the constants above.
        mCode = code;
    }



    /**
      * @hide Create a new phone exception with an ATDriverError code
      *
      */

    public PhoneException(ATDriverError errCode) {

        // SIM I/O errors are checked first because they carry status words that give a more
        // specific code than the generic driver error code.
        if (errCode instanceof SIMIOError) {

            SIMIOError e = (SIMIOError)errCode;
            // A security status word means the SIM rejected a PIN or password check, so it becomes
            // INCORRECT_PASSWORD; every other status word becomes a generic error.
            if (e.sw1 == SIMIOError.SW1_SECURITY) {
                mCode = INCORRECT_PASSWORD;
            } else {
                mCode = ERROR_GENERIC;
            }
        } else if(errCode instanceof ModemErrorResult) {
            ModemErrorResult e = (ModemErrorResult)errCode;
            // This is an exact, case-sensitive text match; any other wording from the modem falls
            // through to ERROR_GENERIC.
            if (e.response.equals("+CME ERROR: incorrect password")) {
                mCode = INCORRECT_PASSWORD;
            } else {
                mCode = ERROR_GENERIC;
            }
        } else if (errCode.mCode == ATDriverError.ERROR_CHANNEL_CLOSED) {
            // The AT channel was closed
            mCode = CHANNEL_CLOSED;
        } else if (errCode.mCode == ATDriverError.ERROR_RADIO_NOT_PRESENT) {
            // The AT channel does not exist
            mCode = NO_RADIO;
        } else {
            mCode = ERROR_GENERIC;
        }
    }
}
