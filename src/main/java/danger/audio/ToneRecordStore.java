/*
 * Keeps a tone's settings and audio in one flat byte buffer, reading and writing each value in
 * place so the buffer can be stored and reloaded as it is. Fixed 4-byte int fields sit at their
 * slot index times four. After them come length-prefixed variable fields (audio data, name, group
 * name, product ID), whose offsets getFieldOffset computes by chaining through the stored lengths.
 * Setters for variable fields first splice in a new buffer through writeBytes and only then
 * rewrite the size word, because the splice needs the old size. createTone turns a record into a
 * Tone, and Getter loads records on demand from a SettingsDB key.
 */
package danger.audio;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.internal.Date;
import danger.util.ByteArray;
import danger.util.DEBUG;

/**
 * Cloneable so that clone() can hand out a record with its own copy of the buffer.
 */
class ToneRecordStore implements Cloneable
{
	/**
	 * The whole serialized record; every getter and setter reads or writes it through
	 * getFieldOffset, and each variable-field write replaces it with a resized array.
	 */
	private byte[] mData;

	/**
	 * Held only in the object, not in mData, so toByteArray and the settings store never see it;
	 * pDefault resets it to 0.
	 */
	private int mRuntimeID;

	/**
	 * Field ids 0 to 19 double as 4-byte slot indices, so DATA_TYPE (17) lives at byte 68 and the
	 * DATA bytes start at byte 76; later ids have offsets computed from stored lengths. writeBytes
	 * relies on each variable field's id being one more than the id of its length field.
	 */
	private interface Field
	{
		/**	1 is clear text, 2 is encrypted */
		final int STRUCTURE_VERSION 	= 0;
		final int TONE_ORIGIN 			= 1;
		final int DATE_CREATED 			= 2;
		final int TONE_ROUTE_BUS		= 3;
		final int TONE_VOLUME 			= 4;
		final int TONE_PRIORITY 		= 5;
		final int TONE_CLASS 			= 6;
		final int TONE_FILTER 			= 7;
		final int TONE_RESOURCE_ID 		= 8;
		final int TONE_LOOP 			= 9;
		final int TONE_TEMPO 			= 10;
		final int TONE_TRANSPOSE 		= 11;
		final int TONE_RIGHTS			= 12;
		final int UNUSED0 				= 13;
		final int UNUSED1				= 14;
		final int UNUSED2 				= 15;
		final int UNUSED3				= 16;
		final int DATA_TYPE 			= 17;
		final int DATA_SIZE 			= 18;
		final int DATA 					= 19;
		final int NAME_LENGTH 			= 20;
		final int NAME 					= 21;
		final int GROUP_NAME_LENGTH 	= 22;
		final int GROUP_NAME 			= 23;
		final int PRODUCT_ID_LENGTH 	= 24;
		final int PRODUCT_ID 			= 25;
		final int LAST 					= PRODUCT_ID;
	}
	/**
	 * The only values of the version word that setByteArray accepts.
	 */
	private static final int FIELD_STRUCTURE_VERSION_PLAIN  = 1;
	private static final int FIELD_STRUCTURE_VERSION_SECURE = 2;

	/**
	 * Size of a fresh buffer: with all lengths zero, the fixed header ends at 76, the name, group
	 * name and product ID length words sit at 76, 80 and 84, and the rest is spare zero bytes.
	 */
	private static final int MIN_CREATION_SIZE = 100;

	/**
	 * Key given to the "aes-ecb" cipher by both getAudioData and setAudioData; because it is
	 * static and package-visible, one value serves every record.
	 */
	static byte[] sToneKey		= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// *****************************
	//		Initializing
	// *****************************
	void pDefault ()
	{
		// Replaces any earlier buffer, so every field, including the lengths, starts at zero; the
		// setters below must run after this allocation.
		mData = new byte[MIN_CREATION_SIZE];

		this.setDateCreated(new Date());
		// Version 1 is the plain layout, so audio written afterwards through setAudioData is
		// stored as given.
		this.setStructureVersion(1);
		this.setAudioDataType(-1);

		mRuntimeID = 0;
	}

	public ToneRecordStore ()
	{
		this.pDefault();
	}

	public ToneRecordStore (byte[] theData)
	{
		this.pDefault();

		// setByteArray has already swapped in the new bytes when it reports a bad version, so the
		// record is rebuilt from defaults on failure; null input also lands here.
		if (this.setByteArray(theData) == false)
			this.pDefault();
	}

	public ToneRecordStore (byte[] theData, int theToneType)
	{
		this.pDefault();
		// Runs after pDefault, so DATA_SIZE starts at 0 and writeBytes inserts the audio at offset
		// 76 without dropping any old bytes.
		this.setAudioData(theData, theToneType);
	}

	// *****************************
	//	 Provide access to data
	// *****************************
	public Object clone ()
	{
		Object aNewRecord = null;

		try
		{
			// super.clone copies mRuntimeID but shares mData, so the next line gives the clone its
			// own buffer and edits to one record don't reach the other.
			aNewRecord = super.clone();
			((ToneRecordStore) aNewRecord).mData = this.toByteArray();
		}
		catch (CloneNotSupportedException e)
		{
			// Object.clone throws this only for classes that don't implement Cloneable, and this
			// one does.
			throw new RuntimeException();
		}

		return aNewRecord;
	}

	/**
	 * Returns a copy, so callers can store or change the bytes without touching this record.
	 */
	byte[] toByteArray()
	{
		byte[] aData = new byte[mData.length];
		System.arraycopy(mData, 0, aData, 0, mData.length);
		return aData;
	}

	public int size()
	{
		return mData.length;
	}

	public void setRuntimeID (int theRuntimeID)
	{
		mRuntimeID = theRuntimeID;
	}

	public int getRuntimeID ()
	{
		return mRuntimeID;
	}

	/**
	 * Copies the input and then validates the version word read from that copy; mData is replaced
	 * even when false is returned.
	 */
	boolean setByteArray(byte[] theData)
	{
		boolean aSuccess = false;

		if (theData != null)
		{
			mData = new byte[theData.length];
			System.arraycopy(theData, 0, mData, 0, theData.length);

			switch (this.getStructureVersion())
			{
				case FIELD_STRUCTURE_VERSION_PLAIN:
				case FIELD_STRUCTURE_VERSION_SECURE:
					aSuccess = true;
					break;
				default:
					DEBUG.p("AUDIO::ToneRecordStore structure invalid version");
			}
		}
		else
			DEBUG.p("AUDIO::ToneRecordStore null data");

		return aSuccess;
	}

	public int getAudioDataType ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.DATA_TYPE));
	}

	public int getAudioDataSize ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.DATA_SIZE));
	}

	/**
	 * Reads DATA_SIZE bytes starting at offset 76; version 2 records are decrypted with sToneKey,
	 * and the raw bytes come back if no cipher instance is available.
	 */
	public byte[] getAudioData()
	{
		int aSize = this.getAudioDataSize();
		byte[] aData = readBytes(this.getFieldOffset(Field.DATA), aSize);

		if (this.getStructureVersion() == FIELD_STRUCTURE_VERSION_SECURE)
		{
			Cipher aCipher = Cipher.getInstance("aes-ecb");
			if (aCipher != null)
			{
				try { aCipher.init(sToneKey, null /*iv*/); } catch (CipherException e) {}
				aData = aCipher.decrypt(aData);
			}
		}
		return aData;
	}

	/**
	 * Builds a Tone from the decoded audio and the metadata fields; product ID, default volume,
	 * origin, route and rights are applied through setters after construction.
	 */
	public Tone createTone ()
	{
		Tone aTone = new Tone(this.getAudioData(),
							  this.getToneResourceID(),
							  false, this.getToneLooped(),
							  this.getTonePriority(),
							  this.getToneVolume(),
							  this.getToneFilter(),
							  this.getToneClass(),
							  this.getName(),
							  this.getGroupName());
		if (aTone != null)
		{
			aTone.setProductID(this.getProductID());
			aTone.setDefaultVolume(this.getToneVolume());
			aTone.setOrigin(this.getToneOrigin());
			aTone.setRoute(this.getToneRoute());
			aTone.setRights(this.getToneRights());
		}

		return aTone;
	}

	/**
	 * Reads the record once through the Getter for its metadata, but hands Tone the Getter itself
	 * instead of audio bytes; returns null when the Getter yields no record.
	 */
	public static Tone createTone (Getter theGetter)
	{
		ToneRecordStore aStore = theGetter.get();
		if (aStore == null)
			return null;
		Tone aTone = new Tone(theGetter, aStore.getToneResourceID(),
							  false, aStore.getToneLooped(),
							  aStore.getTonePriority(),
							  aStore.getToneVolume(),
							  aStore.getToneFilter(),
							  aStore.getToneClass(),
							  aStore.getName(),
							  aStore.getGroupName());
		if (aTone != null)
		{
			aTone.setProductID(aStore.getProductID());
			aTone.setDefaultVolume(aStore.getToneVolume());
			aTone.setOrigin(aStore.getToneOrigin());
			aTone.setRoute(aStore.getToneRoute());
			aTone.setRights(aStore.getToneRights());
		}

		return aTone;
	}

	public int getNameLength ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.NAME_LENGTH));
	}

	/**
	 * The bytes go in first, while NAME_LENGTH still holds the old size that writeBytes needs to
	 * know how many old bytes to drop; the stored length is the encoded byte count, not the
	 * character count.
	 */
	public void setName (String theName)
	{
		this.writeString(Field.NAME, theName);
		this.setNameLength(this.pGetStringLength(theName));
	}

	/**
	 * Decoded with the platform default charset, which matches the getBytes() used when writing.
	 */
	public String getName ()
	{
		return this.readString(this.getFieldOffset(Field.NAME), this.getNameLength());
	}

	public int getProductIDLength ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.PRODUCT_ID_LENGTH));
	}

	private void setProductIDLength (int theLength)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.PRODUCT_ID_LENGTH), theLength);
	}

	public void setToneRights (int theDefault)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_RIGHTS), theDefault);
	}

	public int getToneRights ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_RIGHTS));
	}

	public void setToneRoute (int theDefault)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_ROUTE_BUS), theDefault);
	}

	public int getToneRoute ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_ROUTE_BUS));
	}

	/**
	 * Same write-then-length order as setName, for the same reason.
	 */
	public void setProductID (String theProductID)
	{
		this.writeString(Field.PRODUCT_ID, theProductID);
		this.setProductIDLength(this.pGetStringLength(theProductID));
	}

	public String getProductID ()
	{
		return this.readString(this.getFieldOffset(Field.PRODUCT_ID), this.getProductIDLength());
	}

	public int getGroupNameLength ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.GROUP_NAME_LENGTH));
	}

	public void setGroupName (String theName)
	{
		this.writeString(Field.GROUP_NAME, theName);
		this.setGroupNameLength(this.pGetStringLength(theName));
	}

	public String getGroupName ()
	{
		return this.readString(this.getFieldOffset(Field.GROUP_NAME), this.getGroupNameLength());
	}

	/**
	 * The stored int is the value setDateCreated took from getUnixTimeGMT, passed back to the Date
	 * constructor.
	 */
	public Date getDateCreated ()
	{
		int aUnixTime = ByteArray.readInt(mData, this.getFieldOffset(Field.DATE_CREATED));
		return new Date(aUnixTime);
	}

	/**
	 * Only reads: it logs header values with their byte offsets and hex-dumps the audio as
	 * getAudioData returns it, so secure records show decrypted bytes.
	 */
	public void dumpRecord ()
	{
		DEBUG.p("--- Dumping ToneStoreRecord");
		DEBUG.p("Date: " + this.getDateCreated().getUnixTimeGMT() + " at offset " + this.getFieldOffset(Field.DATE_CREATED));
		DEBUG.p("Type: " + this.getAudioDataType() + " at offset " + this.getFieldOffset(Field.DATA_TYPE));
		DEBUG.p("Data size: " + this.getAudioDataSize() + " at offset " + this.getFieldOffset(Field.DATA_SIZE));
		DEBUG.p("Name size: " + this.getNameLength() + " at offset " + this.getFieldOffset(Field.NAME_LENGTH));
		DEBUG.p("Name: " + this.getName());
		DEBUG.p("Version: " + this.getStructureVersion());
		DEBUG.p("Data:");
		DEBUG.hexDump(this.getAudioData(), 0, false, true);
		DEBUG.p("--- End");
	}

	// *****************************
	//	Update the data
	// *****************************
	void setAudioDataType(int toneType)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.DATA_TYPE), toneType);
	}

	/**
	 * For version 2 records, the audio is copied into a zero-filled buffer rounded up to whole
	 * cipher blocks and then encrypted; with a 16-byte block, 20 bytes become (1 + 20/16) * 16 =
	 * 32 and 32 bytes become 48, so at least one padding byte is always added.
	 */
	private void setAudioData(byte[] theData, int theToneType)
	{
		if (this.getStructureVersion() == FIELD_STRUCTURE_VERSION_SECURE)
		{
			Cipher aCipher = Cipher.getInstance("aes-ecb");
			if (aCipher != null)
			{
				try {	aCipher.init(sToneKey, null /*iv*/); } catch (CipherException e) {};

				byte[] aData = new byte[(1 + (theData.length / aCipher.getBlockSize())) * aCipher.getBlockSize()];
				System.arraycopy(theData, 0, aData, 0, theData.length);

				byte[] aEncrypted = aCipher.encrypt(aData);
				if (aEncrypted == null)
					DEBUG.p("AUDIO:Failed to crypt");
				theData = aEncrypted;
			}
		}

		// DATA_SIZE is updated only after writeBytes, which reads the old size to splice the new
		// bytes in.
		this.writeBytes(Field.DATA, theData, theData.length);
		this.setAudioDataSize(theData.length);
		this.setAudioDataType(theToneType);
	}

	void setDateCreated (danger.internal.Date theDate)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.DATE_CREATED), theDate.getUnixTimeGMT());
	}

	void setToneOrigin (int theOrigin)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_ORIGIN), theOrigin);
	}

	int getToneOrigin ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_ORIGIN));
	}

	private void setNameLength (int theSize)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.NAME_LENGTH), theSize);
	}

	private void setGroupNameLength (int theSize)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.GROUP_NAME_LENGTH), theSize);
	}

	private void setAudioDataSize (int theSize)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.DATA_SIZE), theSize);
	}

	private int getStructureVersion ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.STRUCTURE_VERSION));
	}

	private void setStructureVersion (int theVersion)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.STRUCTURE_VERSION), theVersion);
	}

	int getToneVolume ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_VOLUME));
	}

	void setToneVolume (int theVolume)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_VOLUME), theVolume);
	}

	int getToneClass ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_CLASS));
	}

	void setToneClass (int theClass)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_CLASS), theClass);
	}

	int getToneFilter ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_FILTER));
	}

	void setToneFilter (int theFilter)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_FILTER), theFilter);
	}

	int getTonePriority ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_PRIORITY));
	}

	void setTonePriority (int thePriority)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_PRIORITY), thePriority);
	}

	int getToneResourceID ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_RESOURCE_ID));
	}

	void setToneResourceID (int theResourceID)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_RESOURCE_ID), theResourceID);
	}

	int getToneTranspose ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_TRANSPOSE));
	}

	void setToneTranspose (int theTranspose)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_TRANSPOSE), theTranspose);
	}

	int getToneTempo ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_TEMPO));
	}

	void setToneTempo (int theTempo)
	{
		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_TEMPO), theTempo);
	}

	/**
	 * Any nonzero word counts as looped; setToneLooped writes only 0 or 1.
	 */
	boolean getToneLooped ()
	{
		return ByteArray.readInt(mData, this.getFieldOffset(Field.TONE_LOOP)) !=0;
	}

	void setToneLooped (boolean theLooped)
	{
		int aMakeInt = 0;

		if (theLooped == true)
			aMakeInt = 1;

		ByteArray.writeInt(mData, this.getFieldOffset(Field.TONE_LOOP), aMakeInt);
	}

	// *****************************
	// 	Internal Accessors
	// *****************************
	private int getFieldOffset (int theField)
	{
		int anOffset = -1;

		switch (theField)
		{
			case Field.STRUCTURE_VERSION:
			case Field.TONE_ORIGIN:
			case Field.DATE_CREATED:
			case Field.TONE_ROUTE_BUS:
			case Field.TONE_VOLUME:
			case Field.TONE_PRIORITY:
			case Field.TONE_CLASS:
			case Field.TONE_FILTER:
			case Field.TONE_RESOURCE_ID:
			case Field.TONE_LOOP:
			case Field.TONE_TEMPO:
			case Field.TONE_TRANSPOSE:
			case Field.TONE_RIGHTS:
			case Field.UNUSED0:
			case Field.UNUSED1:
			case Field.UNUSED2:
			case Field.UNUSED3:
			case Field.DATA_TYPE:
			case Field.DATA_SIZE:
			case Field.DATA:
				anOffset = theField * 4;
				break;
			case Field.NAME_LENGTH:
				// Each step reads a length word from the buffer, so every later offset shifts as
				// soon as an earlier stored length changes.
				anOffset = this.getFieldOffset(Field.DATA);
				anOffset += ByteArray.readInt(mData, this.getFieldOffset(Field.DATA_SIZE));
				break;
			case Field.NAME:
				anOffset = this.getFieldOffset(Field.NAME_LENGTH);
				anOffset += 4;
				break;
			case Field.GROUP_NAME_LENGTH:
				anOffset = this.getFieldOffset(Field.NAME);
				anOffset += ByteArray.readInt(mData, this.getFieldOffset(Field.NAME_LENGTH));
				break;
			case Field.GROUP_NAME:
				anOffset = this.getFieldOffset(Field.GROUP_NAME_LENGTH);
				anOffset += 4;
				break;
			case Field.PRODUCT_ID_LENGTH:
				anOffset = this.getFieldOffset(Field.GROUP_NAME);
				anOffset += ByteArray.readInt(mData, this.getFieldOffset(Field.GROUP_NAME_LENGTH));
				break;
			case Field.PRODUCT_ID:
				anOffset = this.getFieldOffset(Field.PRODUCT_ID_LENGTH);
				anOffset += 4;
				break;
			default:
				DEBUG.p("AUDIO::ToneRecordStore.GetFieldOffset invalid field " + theField);
				break;
		}

		return anOffset;
	}

	/**
	 * The caller must keep theOffset + theLength within mData, otherwise System.arraycopy throws.
	 */
	private byte[] readBytes (int theOffset, int theLength)
	{
		byte[] aRetval = new byte[theLength];
		System.arraycopy(mData, theOffset, aRetval, 0, theLength);

		return aRetval;
	}

	private void writeBytes (int theField, byte[] theBytes)
	{
		this.writeBytes(theField, theBytes, theBytes.length);
	}

	/**
	 * Builds a buffer of the old length plus the size change, then copies the bytes before the
	 * field, the new bytes, and everything after the old bytes. For example, writing a 4-byte name
	 * into a fresh 100-byte record (name at 80, old size 0) gives 104 bytes: 80 copied, 4 written,
	 * then the 20 trailing bytes moved to 84.
	 */
	private void writeBytes (int theField, byte[] theBytes, int theSize)
	{
		// The field just before a variable field holds its current size
		int aOldSizeOffset = this.getFieldOffset(theField - 1);
		int aOldSize = ByteArray.readInt(mData, aOldSizeOffset);

		byte[] aRetval = new byte[mData.length + (theSize - aOldSize)];
		int anOffset = this.getFieldOffset(theField);

		try
		{
			System.arraycopy(mData, 0, aRetval, 0, anOffset);
			System.arraycopy(theBytes, 0, aRetval, anOffset, theSize);
			// The tail is read from past the old bytes, so the old value is dropped rather than
			// shifted along.
			System.arraycopy(mData, anOffset + aOldSize, aRetval, anOffset + theSize, mData.length - (anOffset + aOldSize));
		}
		catch (ArrayIndexOutOfBoundsException anE)
		{
			DEBUG.p("## Caught ArrayIndexOutOfBoundsException in ToneRecordStore.writeBytes()");
			anE.printStackTrace();
		}
		mData = aRetval;
	}

	private String readString (int theOffset, int theLength)
	{
		String aString = null;

		try
		{
			aString = new String(mData, theOffset, theLength);
		}
		catch (ArrayIndexOutOfBoundsException anE)
		{
			DEBUG.p("ToneRecordStore.ReadString - ArrayIndexOutOfBoundsException");
		}

		return aString;
	}

	/**
	 * Uses the platform default charset; pGetStringLength encodes the same way, so the stored
	 * length matches the number of bytes written.
	 */
	private void writeString (int theField, String theString)
	{
		this.writeBytes(theField, theString.getBytes());
	}

	private int pGetStringLength (String theString)
	{
		return theString.getBytes().length;
	}

	// *****************************
	//		Utilities
	// *****************************
	public static class Getter
	{
		/**
		 * Remembers where a record lives so that it can be read again on each get().
		 */
		private SettingsDB mDB;
		private String mKey;

		public Getter (SettingsDB theDB, String theKey)
		{
			mDB = theDB;
			mKey = theKey;
		}

		/**
		 * Reads the bytes afresh on each call and wraps them in a new store; returns null after
		 * printing the trace if the settings lookup throws, and a null byte array would yield a
		 * default record through the constructor.
		 */
		public ToneRecordStore get()
		{
			ToneRecordStore aToneRecordStore = null;
			try
			{
				aToneRecordStore = new ToneRecordStore(mDB.getBytes(mKey));
			}
			catch (SettingsDBException anException)
			{
				anException.printStackTrace();
			}


			return aToneRecordStore;
		}
	}

}
