/*
 * Describes one backing-store database operation and serializes it through the Storable stream
 * methods. The operation is a command, a database name and version, and per-record UIDs that carry
 * either data or a replacement UID. The class version comes from state: once BackingStoreEntries
 * are attached it is 3, and both reading and writing are handed entirely to that object. Otherwise
 * it is 2 and the fields are written in a fixed order. readFromStream also accepts version 1, and
 * the addToStringBuffer methods render a readable summary.
 */
package danger.io;

import danger.datastore.BackingStoreEntries;
import danger.util.Adler32;
import danger.util.DEBUG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BackingStoreTransaction implements Storable {
	public BackingStoreTransaction()
	{
	}

	public void setCommand(short command)
	{
		mCommand = command;
	}
	
	public short getCommand()
	{
		return mCommand;
	}

	public void setDBName(String name)
	{
		mDBName = name;
	}

	public String getDBName()
	{
		return mDBName;
	}

	/**
	 * Set the version of the DB to be created.
	 * @param version The version to give the DB 
	 */
	public void setDBVersion(int version)
	{
		mDBVersion = version;
	}

	/**
	 * Retrive the version to use for the DB to be created.
	 * @return The version to give the DB 
	 */
	public int getDBVersion()
	{
		return mDBVersion;
	}

	public int[] getUIDs()
	{
		return mUIDs;
	}

	public void setUIDs(int[] uids)
	{
		mUIDs = uids;
	}

	public void setNewUIDs(int[] uids)
	{
		mNewUIDs = uids;
	}

	public byte[][] getRecords()
	{
		return mData;
	}

	public void setRecords(byte[][] records)
	{
		mData = records;
	}

	/* Storable interface */

	public void writeToStream(ObjectOutputStream dos) throws IOException
	{
		// Version 3 transactions are written by the backing store entries.
		if (getClassVersion() > 2)
			{
				mBackingStoreEntries.writeToStream(dos);
				return;
			}
		
		int i = 0;
		// Field order must match readFromStream: name, version (only from version 2), command,
		// count, then one entry per UID.
		dos.writeString(mDBName);
		if (getClassVersion() > 1)
			dos.writeInt(mDBVersion);
		
		dos.writeShort(mCommand);
		// A null UID array is written as a count of zero; otherwise every UID is written, so for
		// UID updates mNewUIDs must be at least as long as mUIDs.
		int count = (mUIDs != null) ? mUIDs.length : 0;
		dos.writeInt(count);
		for (i = 0; i < count; i++)
		{
			dos.writeInt(mUIDs[i]);	// The recordID
			// A missing data array or null record is written as length 0, which readRecordData
			// later turns into an empty array rather than null.
			if (mCommand == EVENT_BACKINGSTORE_UPDATE_UID)
				dos.writeInt(mNewUIDs[i]);
			else if (mData == null || mData[i] == null)
				dos.writeInt(0); // length of data
			else
			{
				dos.writeInt(mData[i].length);	// length of data
				dos.writeBytes(mData[i]);		// the data
			}
		}
	}

	public void readFromStream(ObjectInputStream dis, int classVersion) throws IOException
	{
		// Version 3 transactions are read by the backing store entries.
		if (classVersion > 2)
			{
				mBackingStoreEntries = new BackingStoreEntries();
				mBackingStoreEntries.readFromStream(dis, classVersion);
				return;
			}
		
		int i = 0;
		
		mDBName = dis.readString();
		// Version 1 streams carry no DB version, so it defaults to 0.
		if (classVersion > 1)
			mDBVersion = dis.readInt();
		else
			mDBVersion = 0;
		mCommand = dis.readShort();
		int count = dis.readInt();
		int len = 0;
		try
		{
			// A count of zero or less reads no records and leaves the UID and data arrays as they
			// were.
			if (count > 0)
			{
				// Arrays start at no more than 16 slots instead of count, so memory follows the
				// records actually read rather than the length field.
				int capacity = Math.min(count, INITIAL_RECORD_CAPACITY);
				mUIDs = new int[capacity];
				mData = new byte[capacity][];
				mNewUIDs = new int[capacity];
				// UID updates are read as the new UID; every other entry is read as a length
				// followed by data.
				for (i = 0; i < count; i++)
				{
					if (i == mUIDs.length)
					{
						// Doubling is capped at count and computed in long to avoid int overflow;
						// for count 40 the capacity goes 16, 32, 40, so after a full read every
						// array has exactly count entries.
						int newCapacity = (int) Math.min((long) count, 2L * mUIDs.length);
						int[] uids = new int[newCapacity];
						System.arraycopy(mUIDs, 0, uids, 0, i);
						byte[][] data = new byte[newCapacity][];
						System.arraycopy(mData, 0, data, 0, i);
						int[] newUids = new int[newCapacity];
						System.arraycopy(mNewUIDs, 0, newUids, 0, i);
						mUIDs = uids;
						mData = data;
						mNewUIDs = newUids;
					}
					mUIDs[i] = dis.readInt();
					if (mCommand == EVENT_BACKINGSTORE_UPDATE_UID)
						mNewUIDs[i] = dis.readInt();
					else
					{
						len = dis.readInt();
						mData[i] = readRecordData(dis, len);
					}
				}
			}
		}
		catch (SizeMismatchException smmex)
		{
			DEBUG.p("### BackingStoreTransaction.ReadFromStream() caught SizeMismatchException");
			DEBUG.p("    dbName = " + mDBName);
			DEBUG.p("    command = " + mCommand);
			DEBUG.p("    num records = " + count);
			throw smmex; // Rethrow!
		}
	}

	/**
	 * Reads len bytes in blocks of at most 4096, so memory grows with the data read rather than
	 * being reserved from len; for len 10000 it reads 4096, 4096, then a reallocated 1808-byte
	 * block. A length of 0 yields an empty array and a negative one throws SizeMismatchException.
	 */
	private static byte[] readRecordData(ObjectInputStream dis, int len) throws IOException
	{
		if (len < 0)
			throw new SizeMismatchException("Invalid record length " + len);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_BLOCK_SIZE));
		byte[] block = new byte[Math.min(len, READ_BLOCK_SIZE)];
		int remaining = len;
		while (remaining > 0)
		{
			int n = Math.min(remaining, block.length);
			if (n != block.length)
				block = new byte[n];
			dis.readBytes(block);
			out.write(block, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_BACKINGSTORE_TRANSACTION;
	}

	public int getClassVersion()
	{
		// The version reported, and so the format writeToStream uses, depends only on whether
		// entries were attached.
		return ((mBackingStoreEntries == null) ?
				2 :
				3);
	}
	
	public void setBackingStoreEntries(BackingStoreEntries backingStoreEntries)
	{
		mBackingStoreEntries = backingStoreEntries;
	}
	
	public BackingStoreEntries getBackingStoreEntries()
	{
		return mBackingStoreEntries;
	}

	public void addToStringBuffer(StringBuffer buf)
	{
		int version = getClassVersion();
		switch(version)
		{
		case 2:
			buf.append("V2 transaction\n");
			addV2ToStringBuffer(buf);
			break;
		case 3:
			buf.append("V3 transaction\n");
			addV3ToStringBuffer(buf);
			break;
		default:
			buf.append("Unknown transaction version: "+getClassVersion()+"\n");
			break;
		}
	}

	public void addV2ToStringBuffer(StringBuffer buf)
	{
		String sCommand = null;
		String sNoun = null;
		Adler32 adler32 = new Adler32();
		int count = (mUIDs != null) ? mUIDs.length : 0;

		if (mDBName != null && mDBName.length() > 0)
		{
			buf.append(" " + mDBName + "\n");
		}
		else if (mDBName == null)
		{
			buf.append(" mDBName is null\n");
		}
		else
		{
			buf.append(" length of mDBName is 0\n");
		}
		sNoun = ((count == 1) ? " record" : " records");
		switch(mCommand)
		{
		case EVENT_BACKINGSTORE_ADD:
			// An add or remove with no records is summarised as creating or deleting the whole
			// data store.
			if (count == 0)
			{
				sCommand = "Create DataStore";
			}
			else
			{
				sCommand = "Add " + count + sNoun;
			}
			break;
		case EVENT_BACKINGSTORE_REMOVE:
			if (count == 0)
			{
				sCommand = "Delete DataStore";
			}
			else
			{
				sCommand = "Remove " + count + sNoun;
			}
			break;
		case EVENT_BACKINGSTORE_UPDATE:
			sCommand = "Update " + count + sNoun;
			break;
		case EVENT_BACKINGSTORE_RETRIEVE:
			sCommand = "Retrieve DataStore";
			break;
		case EVENT_BACKINGSTORE_UPDATE_UID:
			sCommand = "***** Update " + count + sNoun + "*****";
			break;
		case EVENT_BACKINGSTORE_ACTIVATE:
			sCommand = "Activate Bundle";
			break;
		case EVENT_BACKINGSTORE_DEACTIVATE:
			sCommand = "Deactivate Bundle";
			break;
		default:
			buf.append("Unknown transaction command: " + mCommand + "\n");
			sCommand = "unknown command";
			break;
		}
		buf.append(" " + sCommand);
		if (count > 0)
		{
			buf.append("\n ");
			for (int i = 0; i < count; ++i)
			{			
				// Commands that carry record data also show its length and checksum
				if (mCommand == EVENT_BACKINGSTORE_ADD ||
					mCommand == EVENT_BACKINGSTORE_RETRIEVE ||
					mCommand == EVENT_BACKINGSTORE_UPDATE)
				{
					// The checksum is reset for each record so each hex value covers that record
					// alone; mData[i] must be non-null here.
					adler32.reset();
					adler32.update(mData[i]);
					buf.append("(" + mUIDs[i] + ", " + mData[i].length + ", " +
							   Integer.toHexString(adler32.getValue()) + ") ");
				}
				else
				{
					buf.append(mUIDs[i] + " ");
				}
			}
		}
	}

	public void addV3ToStringBuffer(StringBuffer buf)
	{
		mBackingStoreEntries.addToStringBuffer(buf);
	}	

	public static final boolean DEBUG_LARGE_TRANSACTION = false;

	/**
	 * Starting array size for readFromStream before it doubles toward the declared count.
	 */
	private static final int INITIAL_RECORD_CAPACITY = 16;
	/**
	 * Largest chunk readRecordData reads and allocates at once.
	 */
	private static final int READ_BLOCK_SIZE = 4096;
	
	private BackingStoreEntries mBackingStoreEntries = null;
	String mDBName;
	int mDBVersion;
	int[] mUIDs;
	int[] mNewUIDs;
	byte[][] mData;
	short mCommand;
	/**
	 * Command codes stored in mCommand and written as a short; UPDATE_UID switches the per-record
	 * payload from data to a new UID.
	 */
	public static final short EVENT_BACKINGSTORE_ADD = 0;
	public static final short EVENT_BACKINGSTORE_REMOVE = 1;
	public static final short EVENT_BACKINGSTORE_UPDATE = 2;
	public static final short EVENT_BACKINGSTORE_RETRIEVE = 3;
	public static final short EVENT_BACKINGSTORE_UPDATE_UID = 4;
	public static final short EVENT_BACKINGSTORE_ACTIVATE = 5;
	public static final short EVENT_BACKINGSTORE_DEACTIVATE = 6;

}
