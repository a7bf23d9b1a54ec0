package danger.bluetooth;

/**
 * This exception is thrown when an invalid Bluetooth address is used.
 */
public class InvalidAddressException extends Exception {
    /**
     * Thrown when a Bluetooth address is not valid.
     */
    public InvalidAddressException() { super(); }
    public InvalidAddressException(String message) { super(message); }
}
