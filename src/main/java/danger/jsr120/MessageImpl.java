package danger.jsr120;

import java.util.Date;

import javax.wireless.messaging.Message;

/**
 * Implementation of the Message interface.
 */
abstract class MessageImpl implements Message
{
    private final Date mTimestamp;
    /**
     * Unlike the timestamp, the address can be changed after construction, and it may be null for
     * an anonymous message.
     */
    private String mAddress;

    MessageImpl(Date timeStamp, String address)
    {
        // The timestamp Date is stored and returned by reference, so a caller that mutates it
        // changes this message's timestamp.
        mTimestamp = timeStamp;
        mAddress = address;
    }
    
    /**
     * Returns the address of the sender of this message.
     * A null return value means that the sender address
     * is undefined.
     *
     * @return address the address of the sender of this
     * message or null if the sender address is undefined.
     */
    public String getAddress()
    {
        return mAddress;
    }

    /**
     * Returns the date stamp of when this message arrived.
     * The time is set to be when the message arrives at the
     * device.  The timestamp is relative to the Coordinated Universal
     * Time (UTC) system.
     *
     * @return the timestamp indicating when this message arrived,
     * UTC time.
     */
    public Date getTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Set the address of this message.
     *
     * @param     addr the address to be associated with this message
     */
    public void setAddress(String addr)
    {
        mAddress = addr;
    }
}
