package javax.wireless.messaging;

/**
 * A message with a binary payload (JSR-120).
 */
public interface BinaryMessage extends Message {
    public byte[] getPayloadData();

    /**
     * setPayloadData replaces the whole payload.
     */
    public void setPayloadData(byte[] data);
}
