/*
 * Phone-number entry of a contact that adds a number, a favorite flag and optional call and SMS
 * ringtones to the UID and shared label handling of LabeledContactData. writeToStream emits the
 * UID, the label and the number, then for each ringtone either its id plus filter flags or an
 * empty marker. readFromStream must consume the same items in the same order for the same version
 * number. Copies rebuild each ringtone from its id and filter flags rather than reusing the
 * source's objects.
 */
package danger.internal.contacts;

import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.io.IOException;

public class LabeledPhoneData extends LabeledContactData 
{
    // phone-specific data
    String mPhoneNumber;
    /**
     * Ringtone for incoming calls; null means none, which the stream methods encode as an empty
     * string or a zero id.
     */
    RingToneObject mPhoneRingTone;
    /**
     * Ringtone for SMS, held and serialized the same way as mPhoneRingTone.
     */
    RingToneObject mSMSRingTone;
    /**
     * Carried along by copy; equals and the stream methods do not read it.
     */
    boolean mIsFavorite;

    public LabeledPhoneData() 
    {
	// explicit declaration to initialize type
	mDataType = kDataType_Phone;
    }

    public LabeledPhoneData(int dataType) 
    {
	// explicit declaration to initialize type
	mDataType = kDataType_Phone;
    }

    public LabeledPhoneData(LabeledPhoneData phoneData) 
    {
	// Resolves to copy(LabeledPhoneData), which does not touch mDataType; it stays at its default
	// 0, which is kDataType_Phone.
	copy(phoneData);
    }

    void copy(LabeledPhoneData phoneData) 
    {	
	mLabelIndex = phoneData.mLabelIndex;
	mUID = phoneData.mUID;
        mPhoneNumber = phoneData.mPhoneNumber;
        mIsFavorite = phoneData.mIsFavorite;

        if (phoneData.mPhoneRingTone != null) {
            // A fresh RingToneObject is built from the id and filter flags, so later changes to
            // the source's ringtone do not reach this copy.
            mPhoneRingTone = new RingToneObject(phoneData.mPhoneRingTone.getID());
            mPhoneRingTone.setFilterFlags(phoneData.mPhoneRingTone.getFilterFlags());
        } else {
            mPhoneRingTone = null;
        }                   
        if (phoneData.mSMSRingTone != null) {
            mSMSRingTone = new RingToneObject(phoneData.mSMSRingTone.getID());
            mSMSRingTone.setFilterFlags(phoneData.mSMSRingTone.getFilterFlags());
        } else {
            mSMSRingTone = null;
        }                   
    }

    /**
     * Two entries are equal when label index, number and both ringtones match; the UID and the
     * favorite flag play no part.
     */
    boolean equals(LabeledPhoneData phoneData) {
	if (mLabelIndex != phoneData.mLabelIndex) {
            return false;
        }

	if (mPhoneNumber.compareTo(phoneData.mPhoneNumber) != 0) {
            return false;
        }

	if (mPhoneRingTone != null && phoneData.mPhoneRingTone != null) {
            if (!mPhoneRingTone.equals(phoneData.mPhoneRingTone)) {
                return false;
            }
        } else if (mPhoneRingTone != phoneData.mPhoneRingTone) {
            return false;
        }

	if (mSMSRingTone != null && phoneData.mSMSRingTone != null) {
            if (!mSMSRingTone.equals(phoneData.mSMSRingTone)) {
                return false;
            }
        } else if (mSMSRingTone != phoneData.mSMSRingTone) {
            return false;
        }

	return true;
    }

    public void readFromStream(ObjectInputStream stream, int version) throws IOException {
        mUID = stream.readInt();
        // setLabel points mLabelIndex at an existing entry in the shared label table, or appends
        // the label if it is new.
        setLabel(stream.readString());        
        mPhoneNumber = stream.readString();
        int id = 0;
        
        // after version 1, the id is stored as a string
        if (version > 1) {
            // From version 2 the id is text such as "au:42"; an empty string leaves id at 0,
            // meaning no ringtone.
            String idString = stream.readString();
            if (!StringUtils.isEmpty(idString)) {
                // Passed the length of kRingToneIDPrefix, the prefix that writeToStream puts in
                // front of the id.
                id = StringUtils.toInt(idString, kRingToneIDPrefix.length());
            }
        } else {
            id = stream.readInt();
        }
        
        // Filter flags follow in the stream only when a ringtone was written, so they are read
        // only for a nonzero id; otherwise the next item is the SMS ringtone.
        if (id != 0) {
            mPhoneRingTone = new RingToneObject(id);
            mPhoneRingTone.setFilterFlags(stream.readInt());
        } else {
            mPhoneRingTone = null;            
        }        

        // Reset so that an empty SMS id in the version 2 format gives no ringtone instead of
        // reusing the call ringtone's id.
        id = 0;
        if (version > 1) {
            String idString = stream.readString();
            if (!StringUtils.isEmpty(idString)) {
                id = StringUtils.toInt(idString, kRingToneIDPrefix.length());
            }
        } else {
            id = stream.readInt();
        }

        if (id != 0) {
            mSMSRingTone = new RingToneObject(id);
            mSMSRingTone.setFilterFlags(stream.readInt());
        } else {
            mSMSRingTone = null;            
        }        
    }

    public void writeToStream(ObjectOutputStream stream, int version) throws IOException {
        stream.writeInt(mUID);
        stream.writeString(getLabel());

	stream.writeString(mPhoneNumber);

        // after version 1, the id is stored as a string
        if (mPhoneRingTone != null) {
            // Example: a ringtone with id 42 is written as "au:42" then its flags at version 2, or
            // as the int 42 then its flags at version 1.
            if (version > 1) {
                stream.writeString(kRingToneIDPrefix + mPhoneRingTone.getID());
            } else {
                stream.writeInt(mPhoneRingTone.getID());
            }
            stream.writeInt(mPhoneRingTone.getFilterFlags());
        } else {
            // No ringtone writes only the empty marker and no flags, which readFromStream turns
            // back into null.
            if (version > 1) {
                stream.writeString("");
            } else {
                stream.writeInt(0);
            }
        }

        if (mSMSRingTone != null) {
            if (version > 1) {
                stream.writeString(kRingToneIDPrefix + mSMSRingTone.getID());
            } else {
                stream.writeInt(mSMSRingTone.getID());
            }
            stream.writeInt(mSMSRingTone.getFilterFlags());
        } else {
            if (version > 1) {
                stream.writeString("");
            } else {
                stream.writeInt(0);
            }
        }        
    }
    
    static String kRingToneIDPrefix = "au:"; // ringtone ids are written as "au:" followed by the numeric id
}
