/*
 * Holds a text SMS message as a String payload on top of the shared timestamp and address.
 * newMessage creates it with null text, while handleIncoming passes the received text.
 */
package danger.jsr120;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/**
 * Implementation of the TextMessage interface.
 */
final class TextMessageImpl extends MessageImpl
                            implements TextMessage
{
    private String mPayload;

    TextMessageImpl(Date timeStamp, String address, String payload)
    {
        super(timeStamp, address);
        mPayload = payload;
    }
    
    public String getPayloadText()
    {
        return mPayload;
    }

    public void setPayloadText(String data)
    {
        mPayload = data;
    }
}
