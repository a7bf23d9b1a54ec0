package danger.system.phone;

/**
  * @hide SIM AT Commands codes
  *
  */

public interface SIMCommands {

    /**
      * Invalidate a file.
      *
      */

    public static final int INS_INVALIDATE     = 0x04;

    /**
      * Rehabilitate a file.
      *
      */

    public static final int INS_REHABILITATE   = 0x44;

    /**
      * Read Binary.
      *
      */

    public static final int INS_READ_BINARY    = 0xB0;

    /**
      * Read Record.
      *
      */

    public static final int INS_READ_RECORD    = 0xB2;

    /**
      * Get Response.
      *
      */

    public static final int INS_GET_RESPONSE   = 0xC0;

    /**
      * Update Binary.
      *
      */

    public static final int INS_UPDATE_BINARY  = 0xD6;

    /**
      * Update Record.
      *
      */

    public static final int INS_UPDATE_RECORD  = 0xDC;
}
