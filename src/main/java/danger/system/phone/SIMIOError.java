package danger.system.phone;

/**
  * @hide
  *
  */

public final class SIMIOError extends ATDriverError {

    public final int sw1;

    public final int sw2;


    /**
      * File not in present directory.
      *
      */

    public static final int SW1_FILE_NOT_FOUND = 0x94;

    /**
      * Security error.
      *
      */

    public static final int SW1_SECURITY = 0x98;

    /**
      * Generic SIM I/O error.
      *
      */

    public SIMIOError(int sw1, int sw2) {
        // SIM I/O error code
        super(3);
        // sw1 and sw2 are the SIM's two status words; PhoneException and the record loader look
        // only at sw1.
        this.sw1 = sw1;
        this.sw2 = sw2;
    }
}
