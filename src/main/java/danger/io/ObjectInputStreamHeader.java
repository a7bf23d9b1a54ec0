package danger.io;

/** this holds the info of each packet type when reading from the network.
 *
 * {@hide}
 */
class ObjectInputStreamHeader extends Object
{
    /** constructor */
    ObjectInputStreamHeader()
    {
    }

    //------- Object version

    /** returns Object Version */
    int getObjectVersion()
    {
        return mObjectVersion;
    }

    /** sets Object Version */
    void setObjectVersion(int objectVersion)
    {
        // The version occupies four bits on the wire, 0..15.
        mObjectVersion = objectVersion;
    }

    //------- Flat Body Length

    /** returns Flat Body Length */
    int getFlatBodyLength()
    {
        return mFlatBodyLength;
    }

    /** sets FlatBody Length */
    void setFlatBodyLength(int flatBodyLength)
    {
        mFlatBodyLength = flatBodyLength;
    }
    
    //------- Class ID

    /** returns Class ID */
    int getClassID()
    {
        return mClassID;
    }

    /** sets Class ID */
    void setClassID(int classID)
    {
        mClassID = classID;
    }

    //------- Sequence ID

    /** returns Sequence ID */
    short getSequenceID()
    {
        return mSequenceID;
    }

    /** sets Sequence ID */
    void setSequenceID(short sequenceID)
    {
        mSequenceID = sequenceID;
    }
    //------- Has sequence ID

    /** returns Has sequence ID */
    boolean getHasSequence()
    {
        return mHasSequence;
    }

    /** sets Has sequence ID */
    void setHasSequence(boolean hasSequence)
    {
        mHasSequence = hasSequence;
    }

    // member data.

    // Note: access to members by method only.
    int mObjectVersion;
    /**
     * This holds up to 27 bits, 0..134217727, as decoded by ObjectInputStream.readHeader.
     */
    int mFlatBodyLength;
    int mClassID;
    /**
     * These are the raw 16 bits from the wire. Values above 32767 read as negative, so mask with
     * 0xffff before printing.
     */
    short mSequenceID;
    /**
     * When this is false, mSequenceID is 0 and carries no meaning.
     */
    boolean mHasSequence;
}
