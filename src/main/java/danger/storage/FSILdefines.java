/*
 * Constants shared with the native file-system layer: seek origins, buffer lengths, open flags,
 * and the status codes that StatusDecoder turns into exceptions.
 */
package danger.storage;

/**
 * 
 * Constants from the FSIL.
 * 
 */
interface FSILdefines
{

    /**
     * Seek origins: from the start, from the current position, and from the end.
     */
    public final static int FILE_SEEK_SET = 0;
    public final static int FILE_SEEK_CUR = 1;
    public final static int FILE_SEEK_END = 2;

    /**
     * Lengths for path and file name buffers.
     */
    public final static int D_PATHLEN = 512;
    public final static int D_FILE_NAMELEN = 256;

    /**
     * Open flags are bit values meant to be ORed together. Read-only is 0, so it is the mode when
     * neither write bit is set; for example, WRONLY|CREATE|TRUNCATE is 0x0241.
     */
    public final static int FILE_OPEN_RDONLY = 0x0000;
    public final static int FILE_OPEN_WRONLY = 0x0001;
    public final static int FILE_OPEN_RDWR = 0x0002;
    public final static int FILE_OPEN_CREATE = 0x0040;
    public final static int FILE_OPEN_EXCLUSIVE = 0x0080;
    public final static int FILE_OPEN_TRUNCATE = 0x0200;
    public final static int FILE_OPEN_APPEND = 0x0400;
    public final static int FILE_OPEN_SYNC = 0x1000;

    // Status codes returned by the native FSIL.
    public final static int D_OK = 0;
    /**
     * Failures are negative and 0 means success; -1 to -16 are general errors.
     */
    public final static int D_ERROR = -1;
    public final static int D_OUT_OF_MEMORY = -2;
    public final static int D_TIMED_OUT = -3;
    public final static int D_BAD_ID = -4;
    public final static int D_BAD_VALUE = -5;
    public final static int D_BAD_HANDLE = -6;
    public final static int D_LOCKED = -7;
    public final static int D_NULL_POINTER = -8;
    public final static int D_NOT_FOUND = -9;
    public final static int D_TYPE_MISMATCH = -10;
    public final static int D_INTERRUPTED = -11;
    /**
     * StatusDecoder reports this code as a SafeModeException.
     */
    public final static int D_AGAIN = -12;
    public final static int D_NO_PERMISSION = -13;
    public final static int D_UNIMPLEMENTED = -14;
    public final static int D_NOT_ALLOWED = -15;
    public final static int D_INVALID_ARG = -16;

    /**
     * -17 to -26 are device I/O errors.
     */
    public final static int D_READ_ONLY = -17;
    public final static int D_IO_ERROR = -18;
    public final static int D_IO_MEDIACHANGED = -19;
    public final static int D_IO_DISCARD = -20;
    public final static int D_IO_WRITE = -21;
    public final static int D_IO_READ = -22;
    public final static int D_IO_VERIFY = -23;
    public final static int D_IO_FLUSH = -24;
    public final static int D_IO_FORCECHANGE = -25;
    public final static int D_IO_RESET = -26;

    /**
     * -100 and below are file-system level errors; no constant here uses the values between the
     * groups.
     */
    public final static int D_EOF = -100;
    public final static int D_NO_SUCH_DEVICE = -101;
    public final static int D_NO_SUCH_FILE = -102;
    public final static int D_FILE_CHANGED = -103;
    public final static int D_OPERATION_NOT_AVAILABLE = -104;
    public final static int D_NO_SUCH_FS = -105;
    public final static int D_NO_SUCH_PATH = -106;
    public final static int D_IS_DIR = -107;
    public final static int D_NOT_DIR = -108;
    public final static int D_ALREADY_EXISTS = -109;
    public final static int D_DIR_NOT_EMPTY = -110;
    public final static int D_ACCESS_DENIED = -111;
    public final static int D_PATH_TOO_LONG = -112;
    public final static int D_DEVICE_FULL = -113;
    public final static int D_READ_ONLY_FS = -114;
    public final static int D_BAD_PATH = -115;
    public final static int D_VOLUME_UNFORMATTED = -116;
    public final static int D_BAD_BLOCK = -117;
    public final static int D_VOLUME_FULL = -118;
    public final static int D_DIR_FULL = -119;
}
