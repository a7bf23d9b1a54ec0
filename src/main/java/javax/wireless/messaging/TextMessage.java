package javax.wireless.messaging;

/**
 * A message with a text payload (JSR-120).
 */
public interface TextMessage extends Message {
    public String getPayloadText();

    /**
     * setPayloadText replaces the whole text payload.
     */
    public void setPayloadText(String data);
}
