/*
 * Holds a ring tone either as a gallery ID or as raw bytes with a name, along with filter flags
 * that gate sound, buzzer and flasher. Setting an ID clears the bytes and name, and setting bytes
 * sets the ID to 0. getBytes and getName therefore fall back to ToneGallery lookups by ID only
 * when no bytes or name are held. Old numeric IDs are mapped to current Meta IDs by pConvertOld in
 * the ID and copy constructors, in setID, in the getters and on version-1 loads; the static
 * initialize decides from the speaker type whether system sounds also map to default ones, and
 * until it runs that mapping stays off. Objects are stored through writeToStream and
 * readFromStream, and the class version tells the reader which layout follows.
 */
package danger.audio;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.HardwareCapabilities;
import danger.util.ByteArray;

import java.io.IOException;

public class RingToneObject implements Storable, Cloneable {
    public RingToneObject() {
        this(Meta.DEFAULT_BACKGROUND, ToneFilter.ALL);
    }

    public RingToneObject(int id) {
        this(id, ToneFilter.ALL);
    }


    /* Old-style IDs are converted to their current equivalents.
     */
    public RingToneObject(int id, int filter) {
	mID = id;
	mFilter = filter;
	mBytes = null;
        mName = null;
	pConvertOld();
    }

    public RingToneObject(byte[] bytes, String name) {
        this(bytes, name, ToneFilter.ALL);
    }

    public RingToneObject(byte[] bytes, String name, int filter) {
	// ID 0 marks a byte-backed tone; isValid treats ID 0 with no bytes as holding nothing to play.
	mID = 0;
	mFilter = filter;
	mBytes = bytes;
        mName = name;
    }

    public RingToneObject(RingToneObject other) {
	if (other != null) {
	    mID = other.mID;
	    mFilter = other.mFilter;
            // The copy shares the source's byte array; setBytes and getBytes are where arrays get
            // copied.
            mBytes = other.mBytes;
            mName = other.mName;
	    pConvertOld();
	} else {
	    mID = Meta.DEFAULT_BACKGROUND;
	    mFilter = ToneFilter.ALL;
	    mBytes = null;
            mName = null;
	}
    }

    public Object clone() {
	try {
	    // Object.clone makes a shallow copy, so the clone shares mBytes and mName with this
	    // object.
	    return super.clone();
	} catch (CloneNotSupportedException x) {
	    return null;
	}
    }

    public void setID(int id) {
	mID = id;
	mBytes = null;
        mName = null;
	pConvertOld();
    }

    public void setBytes(byte[] bytes, String name) {
        mID = 0;
	// The bytes are copied, so later changes to the caller's array do not reach this tone; a null
	// array throws NullPointerException here.
	mBytes = new byte[bytes.length];
        mName = name;
	System.arraycopy(bytes, 0, mBytes, 0, bytes.length);
    }

    public int getID() {
	pConvertOld();
	return mID;
    }

    public byte[] getBytes() {
        if (mBytes == null){
            pConvertOld();
            // With no stored bytes, the data comes from the gallery tone for the ID, and an
            // unknown ID gives null.
            Tone t = ToneGallery.getToneFromID(mID);
            if (t != null){
                return t.getFormattedData();
            }
            return null;
        } else {
            // Stored bytes are handed out as a copy so callers cannot alter them.
            byte[] retValue = new byte[mBytes.length];
            System.arraycopy(mBytes, 0, retValue, 0, mBytes.length);
            return retValue;
        }
    }

    public boolean hasBytes(){
        return mBytes != null;
    }

    public void setName(String name){
        mName = name;
    }
    
    public String getName() {
	if (mName != null){
            return mName;
        } else {
            pConvertOld();
            return ToneGallery.getNameFromID(mID);            
        }
    }

    public void setFilterFlags(int filter) {
	mFilter = filter;
    }

    public int getFilterFlags() {
	return mFilter;
    }
    
    public boolean equals(RingToneObject b) {
        if (b == null) {
            return false;
        }
        if (mID != b.mID) {
            return false;
        }
        if (mFilter != b.mFilter) {
            return false;
        }
        if (!ByteArray.equals(mBytes,b.mBytes)) {
            return false;
        }
        // Names match only when both are null or both are equal strings.
        if (mName == null) {
            if (b.mName != null) { 
                return false;
            }
        } else {
            if (b.mName == null) {
                return false;
            }
            if (!mName.equals(b.mName)) { 
                return false;
            }
        }
        return true;
    }
    

    /**
     * Bit 1 gates sound, bit 2 the buzzer and bit 4 the flasher; each setter changes only its own
     * bit and keeps the others.
     */
    public void allowSound(boolean yn) {
        if (yn) {
            mFilter |= 1;
        } else {
            mFilter &= ~1;
        }
    }

    public boolean allowSound() {
        return (mFilter & 1) != 0;
    }


    public void allowBuzzer(boolean yn) {
        if (yn) {
            mFilter |= 2;
        } else {
            mFilter &= ~2;
        }
    }

    public boolean allowBuzzer() {
        return (mFilter & 2) != 0;
    }



    public void allowFlasher(boolean yn) {
        if (yn) {
            mFilter |= 4;
        } else {
            mFilter &= ~4;
        }
    } 

    public boolean allowFlasher() {
        return (mFilter & 4) != 0;
    }
    

    public boolean isValid() {
        if ((mID == 0) && (mBytes == null)) {
            return false;       // no data
        }
        return true;
    }


    public void writeToStream(ObjectOutputStream out) 
        throws IOException 
        {
            // Both layouts begin with ID and filter; only the byte-backed layout, class version 2,
            // adds the length, the bytes and the name, which is the order readFromStream expects.
            if (mBytes == null){
                out.writeInt(mID);
                out.writeInt(mFilter);
            } else {
                out.writeInt(mID);
                out.writeInt(mFilter);
                out.writeInt(mBytes.length);
                out.writeBytes(mBytes);
                out.writeString(mName);
            }
        }

    public void readFromStream(ObjectInputStream in, int version) 
        throws IOException
        {
            // The version selects the layout written by writeToStream, and any other version
            // leaves every field untouched; version 1 clears mBytes but keeps whatever mName
            // already held.
            if (version == 1){
                mID = in.readInt();
                mFilter = in.readInt();
                mBytes = null;
                pConvertOld();
            } else if (version == 2){
                mID = in.readInt();
                mFilter = in.readInt();
                final int len = in.readInt();
                mBytes = new byte[len];
                in.readBytes(mBytes);
                mName = in.readString();
            }
        }

    public int getClassID() 
        {
            return 41;
        }
    

    public int getClassVersion() {
        if (mBytes == null){
            return 1;
        }
        return 2;
    }


    /**
     * Example: ID 201 becomes DEFAULT_BACKGROUND, while ID 210 becomes APP_SMS_RECEIVED and then,
     * by falling through, DEFAULT_FOREGROUND when foreground conversion is on.
     */
    private void pConvertOld() {
        switch (mID) {
        case 200:
            mID = Meta.DEFAULT_FOREGROUND;
            break;
        case 201:
            mID = Meta.DEFAULT_BACKGROUND;
            break;
        case 202:
            mID = Meta.SYSTEM_FOREGROUND;
            break;
        case 203:
            mID = Meta.SYSTEM_BACKGROUND;
            break;
        case 210:
            mID = Meta.APP_SMS_RECEIVED;
            // Fall through:
        case Meta.SYSTEM_FOREGROUND:
            if( mConvertForegroundSounds ){
                mID = Meta.DEFAULT_FOREGROUND;
            }
            break;
        case Meta.SYSTEM_BACKGROUND:
            if( mConvertForegroundSounds ){
                mID = Meta.DEFAULT_BACKGROUND;
            }
            break;
        }
    }

    /* Decides from the speaker type whether foreground sounds get
     * converted in pConvertOld().
     */
    static void initialize(){
        String speakertype = HardwareCapabilities.getSpeakerType();
        // Conversion is on for every speaker type except m2 and style.
        mConvertForegroundSounds = 
            ( !speakertype.equals("m2") && !speakertype.equals("style") );
    }
    
    public int          mID;
    public int          mFilter;
    public byte[]       mBytes;
    public String       mName;

    private static boolean mConvertForegroundSounds = false;
    
};
