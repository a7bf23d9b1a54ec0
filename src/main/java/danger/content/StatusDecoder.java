/*
 * Turns a store status code into a thrown StoreException when it is negative, pairing each known
 * error code with a readable description, and returns quietly for zero or any positive value.
 * StoreConnection passes the results of its underscore-prefixed calls straight in, and
 * Store.getIDFromPath sends only negative results here. Either way, success values flow on
 * unchanged and every failure surfaces as an exception that still carries the original code.
 */
package danger.content;

public final class StatusDecoder {
    /**
     * The private constructor blocks instances, since the class holds only a static helper.
     */
    private StatusDecoder() {}
    
    /**
     * Converts the given status code into an exception, if the status code
     * does not indicate the operation was successful (i.e. status code < 0).
     * 
     * @param status the status code to be converted
     * @throws StoreException if the status code < 0.
     */
    public static void toException(int status) throws StoreException {
        // Only negative codes count as errors. STORE_OK (0), or a positive record ID such as 57,
        // falls through without throwing.
        if (status < 0) {
            String desc = null;
            // The StatusCodes fields are compile-time constants, which lets them serve directly as
            // case labels.
            switch (status) {
                case StatusCodes.STORE_ERR_UNDEFINED:
                    desc = "undefined store problem";
                    break;
                case StatusCodes.STORE_ERR_LOCKED_FILE:
                    desc = "store database file is locked";
                    break;                
                case StatusCodes.STORE_ERR_LOCKED_TABLE:
                    desc = "store database table is locked";
                    break;                
                case StatusCodes.STORE_ERR_MEMORY:
                    desc = "unable to allocate memory";
                    break;
                case StatusCodes.STORE_ERR_READONLY:
                    desc = "store database file is opened only for READ";
                    break;
                case StatusCodes.STORE_ERR_IOERR:
                    desc = "IO error accessing store database file";
                    break;
                case StatusCodes.STORE_ERR_CORRUPT:
                    desc = "store database file was corrupted";
                    break;
                case StatusCodes.STORE_ERR_FULL:
                    desc = "store is full";
                    break;
                case StatusCodes.STORE_ERR_CANTOPEN:
                    desc = "unable to open store database file";
                    break;
                case StatusCodes.STORE_ERR_SCHEMA:
                    desc = "store database file schema changed while statements open";
                    break;
                case StatusCodes.STORE_ERR_MISUSE:
                    desc = "library routines out of sync";
                    break;
                case StatusCodes.STORE_ERR_BIND_RANGE:
                    desc = "invalid bind parameter index specified";
                    break;
                case StatusCodes.STORE_ERR_SCHEMA_INVALID:
                    desc = "store database schema is invalid";
                    break;
                case StatusCodes.STORE_ERR_INVALID_TYPE:
                    desc = "invalid bind parameter type specified";
                    break;
                case StatusCodes.STORE_ERR_ARGUMENT:
                    desc = "invalid argument specified to a library routine";
                    break;
                case StatusCodes.STORE_ERR_NOT_FOUND:
                    desc = "requested object was not found in the store database";
                    break;
                case StatusCodes.STORE_ERR_FSIL:
                    desc = "filesystem error";
                    break;
                case StatusCodes.STORE_ERR_NOT_READY:
                    desc = "store database is not ready to be accessed yet";
                    break;
                case StatusCodes.STORE_ERR_TRANSACTION:
                    desc = "store database transaction failed";
                    break;
                // Any negative code not listed above, for example -42, becomes "unknown error
                // (-42)", so the number still reaches the log.
                default:                        
                    desc = "unknown error (" + status + ")";
                    break;
            }
            
            // The exception keeps the raw status next to the text. Callers can therefore test
            // getStatus() against a value such as STORE_ERR_NOT_FOUND rather than parse the
            // message.
            throw new StoreException(status, desc);
        }       
    }
}
