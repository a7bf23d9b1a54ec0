package danger.internal.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * Labeled contact field. Labels are interned in one static table shared by every instance, and
 * each instance keeps only an index into it, so equal label strings always share one index.
 */
public class LabeledContactData 
{
    // Field type list
    static public final int kDataType_Phone = 0;    
    static public final int kDataType_Email = 1;    
    static public final int kDataType_IM = 2;    
    static public final int kDataType_URL = 3;    
    static public final int kDataType_StreetAddress = 4;    
    static public final int kDataType_Birthday = 5;    
    static public final int kDataType_Note = 6;    

    protected int mDataType;
    protected int mUID;
    protected String mData;           // editable string rep of data
    protected int mLabelIndex;

    // static arrays for label management
    static private String[] sLabelList = null;
    /**
     * Number of slots in use in sLabelList; entries at or past this index are unused.
     */
    static private int sLabelCount = 0;

    /**
     * The table is created lazily by the constructors, so static lookups that run before any
     * instance exists will find it null.
     */
    public LabeledContactData() {
	if (sLabelList == null) {
	    sLabelList = new String[kLabelListChunkSize];
	}
    }

    public LabeledContactData(int dataType) {
	mDataType = dataType;
	if (sLabelList == null) {
	    sLabelList = new String[kLabelListChunkSize];
	}
    }

    /**
     * The table is created first, so setLabel has one to add to even for the first instance.
     */
    public LabeledContactData(int dataType, String label) {
	mDataType = dataType;
	if (sLabelList == null) {
	    sLabelList = new String[kLabelListChunkSize];
	}
	setLabel(label);
    }

    /**
     * Copies the index rather than the label text, so both objects keep pointing at the same
     * shared slot.
     */
    public LabeledContactData(LabeledContactData data) {
	copy(data);
    }
    
    public int type() { return mDataType;}

    /**
     * Reads back in the same order writeToStream writes: uid, label, data. The version argument is
     * not used here.
     */
    public void readFromStream(ObjectInputStream stream, int version) throws IOException {
        mUID = stream.readInt();
        setLabel(stream.readString());
        mData = stream.readString();
    }

    public void writeToStream(ObjectOutputStream stream, int version) throws IOException {
        stream.writeInt(mUID);
        stream.writeString(getLabel());
        stream.writeString(mData);
    }

    // use loosely typed base class so data can be derived
    void copy(LabeledContactData labeledData) {
	this.mDataType = labeledData.mDataType;
	this.mUID = labeledData.mUID;
	this.mData = labeledData.mData;
	this.mLabelIndex = labeledData.mLabelIndex;
    }

    /**
     * Compares labels by index, which works because setLabel never stores a duplicate string.
     * Throws if either mData is null.
     */
    boolean equals(LabeledContactData labeledData) {
	return 
	    mDataType == labeledData.mDataType	&&
	    mLabelIndex == labeledData.mLabelIndex &&
	    mData.compareTo(labeledData.mData) == 0;
    }

    final String getLabel() {
	return sLabelList[mLabelIndex];
    }

    /**
     * A null label becomes the empty string. A string not yet in the table is appended, and
     * mLabelIndex then points at the new last slot.
     */
    final void setLabel(String labelStr) {
	String[] labels = sLabelList;
	int labelCount = sLabelCount;

	if (labelStr == null) {
	    labelStr = "";
	}

	// does the label exist already??
	int i = 0;
	for (; i < labelCount; i++) {
	    if (labels[i].compareTo(labelStr) == 0) {
		mLabelIndex = i;
		break;
	    }
	}
	// The loop ran to the end without a match, so the label is new.
	if (i == labelCount) {
	    // safe to add label
	    addLabel(labelStr);
	    mLabelIndex = sLabelCount - 1;
	}
    }

    // static method that allows clients to set labels as they see fit
    static void setLabel( String label, int index)
    {
	// Overwrites the slot in place, so every instance using that index sees the new text. The
	// index is not checked against sLabelCount.
	sLabelList[index] = label;
    }

    // look up the index of a specified label. will return -1 if not found
    // does NOT add label to list
    static int getLabelIndex( String label)
    {
	int index = -1;
	String[] labels = sLabelList;
	int labelCount = sLabelCount;
	for (int i = 0; i < labelCount; i++) {
	    if (labels[i].compareTo(label) == 0) {
		index = i;
		break;
	    }
	}
    	return index;
    }

    /**
     * Renames the first matching label in place, so all instances sharing it change with it.
     * Returns -1 if there is no match.
     */
    static int updateLabel( String oldLabel, String newLabel) {
	int index = -1;
	String[] labels = sLabelList;
	int labelCount = sLabelCount;
	for (int i = 0; i < labelCount; i++) {
	    if (labels[i].compareTo(oldLabel) == 0) {
		labels[i] = newLabel;
		index = i;
		break;
	    }
	}
    	return index;
    }

    /**
     * Phone and street address types get their own subclasses; the other known types use the base
     * class. Any unknown type returns null.
     */
    public static LabeledContactData factory(int type) {
	LabeledContactData data = null;
		
	switch (type) {
	case kDataType_Phone:
	    data = new LabeledPhoneData();
	    break;
	case kDataType_Email:
	case kDataType_IM:
	case kDataType_URL:
	case kDataType_Birthday:
	case kDataType_Note:
	    data = new LabeledContactData(type);
	    break;
	case kDataType_StreetAddress:
	    data = new LabeledStreetAddress();
	    break;
	default:
	}

	return data;
    }

    /**
     * Grows the table by kLabelListChunkSize slots when it is full. For example, a full 6-slot
     * table becomes 12, with the old entries copied over.
     */
    private final void addLabel(String label) {
	String[] oldLabels = sLabelList;
	int labelCount = sLabelCount;
		
	// need to grow the array??
	if (sLabelCount == oldLabels.length) {
	    String[] newLabels = new String[labelCount + kLabelListChunkSize];

	    for (int i = 0; i < labelCount; i++)
		newLabels[i] = oldLabels[i];
	    sLabelList = newLabels;
	}

	// at this point, the array can accomodate the new label
	sLabelList[labelCount] = label;
	LabeledContactData.sLabelCount++;
    }

    /**
     * This is both the initial table size and the number of slots added each time it grows.
     */
    static final private int kLabelListChunkSize = 6;
}
