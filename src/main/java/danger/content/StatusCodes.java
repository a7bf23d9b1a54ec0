package danger.content;

/**
 * Status codes reported by the store library. Negative values are errors,
 * which {@link StatusDecoder} converts to a {@link StoreException}.
 */
interface StatusCodes {
    /**
     * Zero and positive values are successes; StatusDecoder checks only for negative values.
     */
    public static final int STORE_OK                    = 0; /* Successful result */
    /* beginning-of-error-codes */
    public static final int STORE_ERR_UNDEFINED         = -1;  /* Undefined system error */
    public static final int STORE_ERR_LOCKED_FILE       = -2;  /* File currently locked */
    public static final int STORE_ERR_LOCKED_TABLE      = -3;  /* Table currently locked */
    public static final int STORE_ERR_MEMORY            = -4;  /* Unable to allocate memory */
    public static final int STORE_ERR_READONLY          = -5;  /* Attempt to write a readonly database */
    public static final int STORE_ERR_IOERR             = -6;  /* IO error */
    public static final int STORE_ERR_CORRUPT           = -7;  /* Database is corrupt */
    public static final int STORE_ERR_FULL              = -8;  /* Database is full */
    public static final int STORE_ERR_CANTOPEN          = -9;  /* Unable to open file */
    public static final int STORE_ERR_SCHEMA            = -10; /* Database schema has changed */
    public static final int STORE_ERR_MISUSE            = -11; /* Library used incorrectly */
    public static final int STORE_ERR_BIND_RANGE        = -12; /* Parameter number out of range */
    public static final int STORE_ERR_SCHEMA_INVALID    = -13; /* Store schema is invalid */
    public static final int STORE_ERR_INVALID_TYPE      = -14; /* Invalid column access type specified */
    public static final int STORE_ERR_ARGUMENT          = -15; /* Argument to C-function invalid */
    public static final int STORE_ERR_NOT_FOUND         = -16; /* entry not found */
    public static final int STORE_ERR_FSIL              = -17; /* filesystem/io layer error */
    public static final int STORE_ERR_NOT_READY         = -18; /* database not ready yet */
    public static final int STORE_ERR_TRANSACTION       = -19; /* database transaction failed */
}
