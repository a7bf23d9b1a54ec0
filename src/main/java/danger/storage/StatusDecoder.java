/*
 * Turns a native status code from FSILdefines into a thrown exception, or returns normally on
 * success. One switch maps each known negative code to an exception type and message. Codes it
 * does not list fall through to a generic IOException that carries the number.
 */
package danger.storage;

import danger.io.DirectoryFullException;
import danger.io.ReadException;
import danger.io.ReadOnlyException;
import danger.io.SafeModeException;
import danger.io.VolumeFullException;
import danger.io.WriteException;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * 
 * Decodes a status integer returned from the native code into the
 * matching Java exception.
 * 
 */
public final class StatusDecoder implements FSILdefines
{
    /**
     * Only static use; nothing can create an instance.
     */
    private StatusDecoder()
    {
        }

    /**
     * Takes a status straight from a native call; the caller goes on only if this returns.
     */
    public static void decode(int status) throws IOException
    {
        // Zero and any positive value return without throwing.
        if (status < 0)
        {
            switch (status)
            {
            case D_ERROR:
                throw new IOException("Generic error");
            // A few codes map to unchecked throwables rather than IOException: this Error,
            // NullPointerException and IllegalArgumentException. A catch on IOException will not
            // handle any of them.
            case D_OUT_OF_MEMORY:
                throw new OutOfMemoryError();
            case D_TIMED_OUT:
                throw new IOException("Timed out");
            case D_BAD_ID:
                throw new IOException("Bad ID");
            case D_BAD_VALUE:
                throw new IOException("Bad value");
            case D_BAD_HANDLE:
                throw new IOException("Bad handle");
            case D_LOCKED:
                throw new IOException("Locked");
            case D_NULL_POINTER:
                throw new NullPointerException();
            case D_NOT_FOUND:
                throw new IOException("Not found");
            case D_TYPE_MISMATCH:
                throw new IOException("Type mismatch");
            // Interruption uses the standard InterruptedIOException, which is an IOException.
            case D_INTERRUPTED:
                throw new InterruptedIOException();
            case D_AGAIN:
                throw new SafeModeException("Safe mode");
            case D_NO_PERMISSION:
                throw new IOException("No permission");
            case D_UNIMPLEMENTED:
                throw new IOException("Unimplemented");
            case D_NOT_ALLOWED:
                throw new IOException("Not allowed");
            case D_INVALID_ARG:
                throw new IllegalArgumentException();

            // D_READ_ONLY gets its own ReadOnlyException, while D_READ_ONLY_FS below is a plain
            // IOException, so callers can tell the two apart only by type or message.
            case D_READ_ONLY:
                throw new ReadOnlyException("Read-only");
            case D_IO_ERROR:
                throw new IOException("Generic I/O error");
            case D_IO_MEDIACHANGED:
                throw new IOException("Media changed");
            case D_IO_DISCARD:
                throw new IOException("Discard error");
            case D_IO_WRITE:
                throw new WriteException("Write error");
            case D_IO_READ:
                throw new ReadException("Read error");
            case D_IO_VERIFY:
                throw new IOException("Verify error");
            case D_IO_FLUSH:
                throw new IOException("Flush error");
            case D_IO_FORCECHANGE:
                throw new IOException("Force change");
            case D_IO_RESET:
                throw new IOException("I/O Reset");

            // D_EOF is thrown like any other failure, so callers that expect end of file need to
            // catch it.
            case D_EOF:
                throw new IOException("EOF");
            case D_NO_SUCH_DEVICE:
                throw new IOException("No such device");
            case D_NO_SUCH_FILE:
                throw new IOException("No such file");
            case D_FILE_CHANGED:
                throw new IOException("File changed");
            case D_OPERATION_NOT_AVAILABLE:
                throw new IOException("Operation not available");
            case D_NO_SUCH_FS:
                throw new IOException("No such filesystem");
            case D_NO_SUCH_PATH:
                throw new IOException("No such path");
            case D_IS_DIR:
                throw new IOException("Is a directory");
            case D_NOT_DIR:
                throw new IOException("Not a directory");
            case D_ALREADY_EXISTS:
                throw new IOException("Already exists");
            case D_DIR_NOT_EMPTY:
                throw new IOException("Directory not empty");
            case D_ACCESS_DENIED:
                throw new IOException("Access denied");
            case D_PATH_TOO_LONG:
                throw new IOException("Path too long");
            case D_DEVICE_FULL:
                throw new IOException("Device full");
            case D_READ_ONLY_FS:
                throw new IOException("Read-only filesystem");
            case D_BAD_PATH:
                throw new IOException("Bad path");
            case D_VOLUME_UNFORMATTED:
                throw new IOException("Volume unformatted");
            case D_BAD_BLOCK:
                throw new IOException("Bad block");
            // Volume full and directory full get their own types, whereas D_DEVICE_FULL above is a
            // plain IOException.
            case D_VOLUME_FULL:
                throw new VolumeFullException("Volume full");
            case D_DIR_FULL:
                throw new DirectoryFullException("Directory full");

            // Unlisted negative codes keep their number in the message: -50 becomes "unknown
            // error:-50".
            default:
                throw new IOException("unknown error:" + status);
            }
        }
    }
}
