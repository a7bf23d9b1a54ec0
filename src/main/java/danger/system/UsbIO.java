package danger.system;

/**
 * A class that gives you access to raw IO through the spare USB port.
 *
 * @hide
 */
public class UsbIO
{
    /**
     * A constant for the function port to talk TCP/IP through.
     */
    public final static int FC_DANGER     = 5; // function code 5

    /**
     * Reserved function code.
     *
     * @deprecated Reserved.
     */
    public final static int FC_UNUSED1    =  6; // function code 6
    
    /** 
     * @deprecated
     */
    public final static int FC_PROXY    =  6; // function code 6

    /**
     * A constant for the function port to use to talk Danger-specific
     * protocols with, as distinct from the TCP/IP protocol which uses
     * function code 5.
     */
    public final static int FC_NETWORK    = 7; // function code 7

    /**
     * Returns true if the USB cable is in, false otherwise.
     */
    public native static boolean online();

    /**
     * Raw bytes in.
     *
     * @param buf  : Byte array
     * @param ofs  : Offset into buf
     * @param len  : Number of bytes to read
     * @param fc   : Function code
     * @return bytesRead Actual number of bytes read
     */
    public native static int read(byte[] buf, int ofs, int len, int fc);
    
    /**
     * Raw bytes out.
     *
     * @param buf  : Byte array
     * @param ofs  : Offset into buf
     * @param len  : Number of bytes to write
     * @param fc   : Function code
     * @return bytesWritten Actual number of bytes written
     */
    public native static int write(byte[] buf, int ofs, int len, int fc);
}
