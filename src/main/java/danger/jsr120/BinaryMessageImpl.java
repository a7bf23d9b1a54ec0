/*
 * Holds a binary SMS message as a byte-array payload on top of the shared timestamp and address.
 * The array is stored and returned as given, with no copy.
 */
package danger.jsr120;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

/**
 * Implementation of the BinaryMessage interface.
 */
final class BinaryMessageImpl extends MessageImpl
                              implements BinaryMessage
{
    private byte[] mPayload;

    BinaryMessageImpl(Date timeStamp, String address, byte[] payload)
    {
        super(timeStamp, address);
        mPayload = payload;
    }

    public byte[] getPayloadData()
    {
        return mPayload;
    }

    public void setPayloadData(byte[] data)
    {
        mPayload = data;
    }
}
