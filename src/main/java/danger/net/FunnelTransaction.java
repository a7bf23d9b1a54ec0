/*
 * Carries one funnel message as a Storable: writeToStream writes outgoing requests, device data
 * and miscellaneous payloads, and readFromStream fills the same fields from incoming messages.
 * Both directions start with the command int, then follow a layout chosen by that command, so each
 * layout must match the peer's field for field. Connection classes in this package set the
 * package-private fields directly before handing the object to Service.send, and the transaction
 * wrappers read them back. On read, a class version other than 1 makes it send its own version
 * preference and then fail.
 */
package danger.net;

import danger.io.NetworkObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

public class FunnelTransaction implements Storable
{
	/**
	 * Commands with no case here, such as EVENT_FUNNEL_DATA or EVENT_FUNNEL_ENABLE_APP, fall
	 * through the switch and write nothing, not even the command int.
	 */
	public void writeToStream(ObjectOutputStream stream) throws IOException
	{
		switch (mCommand)
		{
			case EVENT_FUNNEL_VERSION_PREF:
			{
				stream.writeInt(mCommand);
				stream.writeInt(mVersion);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_VERSION_PREF sending 8 bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_WAP_REQUEST:
			case EVENT_FUNNEL_REQUEST:
			{
                		// Both request kinds share one layout; only the command int written first
                		// tells them apart.
                		int totalDataLength = writeURLToStream(stream);

				if (DEBUG_FUNNEL)
				{
					if (mCommand == EVENT_FUNNEL_WAP_REQUEST)
					{
						System.err.println("  -> EVENT_FUNNEL_WAP_REQUEST:" + mAppClassName + ": sending " + totalDataLength + " bytes");
					}
					else
					{
						System.err.println("  -> EVENT_FUNNEL_REQUEST:" + mAppClassName + ": sending " + totalDataLength + " bytes");
					}
				}	
						
				break;
			}
			
			case EVENT_FUNNEL_DEVICE_DATA:
			{	
				stream.writeInt(mCommand);
				stream.writeInt(mSequenceID);
				stream.writeString(mAppID);
				stream.writeString(mAppClassName);
				stream.writeString(mFromUsername);
				stream.writeString(mToUsername);
				// The data block goes last, after four strings that a reader must consume in this
				// order: app ID, class name, sender, recipient.
				stream.writeBinary(mData);
				
				int totalDataLength = 10 + lengths(mData, mAppID, mAppClassName, mFromUsername, mToUsername);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_DEVICE_DATA:" + mAppClassName + ": sending " + totalDataLength + " bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_MISCELLANEOUS:
			{
				// Same as the device-data layout without the two usernames, so usernames set on
				// the object are not sent.
				stream.writeInt(mCommand);
				stream.writeInt(mSequenceID);
				stream.writeString(mAppID);
				stream.writeString(mAppClassName);
				stream.writeBinary(mData);

				int totalDataLength = 8 + lengths(mData, mAppID, mAppClassName, null, null);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_MISCELLANEOUS:" + mAppClassName + ": sending " + totalDataLength + " bytes");
				}
				break;
			}
		}
	}
	
	/**
	 * Writes command, sequence ID, app ID, class name, URL, flags as a 16-bit short, headers, then
	 * body, and returns the figure shown in the debug line.
	 */
	private int writeURLToStream(ObjectOutputStream stream) throws IOException
	{
        	stream.writeInt(mCommand);
        	stream.writeInt(mSequenceID);
        	stream.writeString(mAppID);
        	stream.writeString(mAppClassName);
        	stream.writeString(mURL);
        	stream.writeShort(mFlags);
        	stream.writeString(mHeaders);
        	stream.writeBinary(mData);
 
        	// For example, a 5-byte body with app ID "abc" and null class name, URL and headers
        	// gives 10 + 5 + 3 = 18.
        	int totalDataLength = 10 + lengths(mData, mAppID, mAppClassName, mURL, mHeaders);
		
		return (totalDataLength);
	}

	
	/**
	 * Adds the array length and each string's String.length() character count, with null counting
	 * as zero, so missing fields never throw here; callers reuse the last two slots for URL and
	 * headers or for the response message.
	 */
	private int lengths(byte[] bytes, String ID, String className, String fname, String tname)
	{
		int length = 0;
		
		if (bytes != null)
		{
			length += bytes.length;
		}
		
		if (ID != null)
		{
			length += ID.length();
		}
		
		if (className != null)
		{
			length += className.length();
		}
		
		if (fname != null)
		{
			length += fname.length();
		}
		
		if (tname != null)
		{
			length += tname.length();
		}
		
		return length;
		
	}
	
	public void readFromStream(ObjectInputStream in, int classVersion)
	throws IOException, ObjectFormatException
	{
		// The version is checked before anything is read, so a rejected call consumes nothing from
		// the stream.
		switch (classVersion)
		{
			case 1:
			{
				break;
			}
			
			default:
			{
				// Sends a VERSION_PREF carrying APP_PROTOCOL_VERSION through Service before the
				// exception reaches the caller.
				sendVersionPreference();
				throw new ObjectFormatException("FunnelTransaction: can't handle version " + classVersion);
			}
		}
		
		mCommand = in.readInt();
		
		switch (mCommand)
		{
			case EVENT_FUNNEL_VERSION_PREF:
			{
				mVersion = in.readInt();
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_VERSION_PREF receiving 8 bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_DATA:
			{
				mSequenceID = in.readInt();
				mAppID = in.readString();
				mAppClassName = in.readString();
				mResponse = in.readInt();
				// The status message is present only for non-200 responses; after a 200 response
				// mResponseMessage keeps its earlier value, null on a fresh object.
				if (mResponse != 200)
				{
					mResponseMessage = in.readString();
				}
				mHeaders = in.readString();
				mData = in.readBinary();
				
				// These three ints follow the data block and are returned unchanged by getOffset,
				// getLength and getTotal.
				mOffset = in.readInt();
				mLength = in.readInt();
				mTotal = in.readInt();
				

				int totalDataLength = 22 + lengths(mData, mAppID, mAppClassName, mResponseMessage, mHeaders);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_DATA:" + mAppClassName + ": receiving " + totalDataLength + " bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_PUSH_DATA:
			{
				mSequenceID = in.readInt();
				mAppID = in.readString();
				mAppClassName = in.readString();
				mData = in.readBinary();

				int totalDataLength = 8 + lengths(mData, mAppID, mAppClassName, null, null);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_PUSH_DATA:" + mAppClassName + ": receiving " + totalDataLength + " bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_DEVICE_DATA:
			{
				mSequenceID = in.readInt();
				mAppID = in.readString();
				mAppClassName = in.readString();
				mFromUsername = in.readString();
				mToUsername = in.readString();
				mData = in.readBinary();

				int totalDataLength = 8 + lengths(mData, mAppID, mAppClassName, mFromUsername, mToUsername);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_DEVICE_DATA:" + mAppClassName + ": receiving " + totalDataLength + " bytes");
				}
				break;
			}
			
			case EVENT_FUNNEL_MISCELLANEOUS:
			{
				mSequenceID = in.readInt();
				mAppID = in.readString();
				mAppClassName = in.readString();
				mData = in.readBinary();

				int totalDataLength = 8 + lengths(mData, mAppID, mAppClassName, null, null);
				if (DEBUG_FUNNEL)
				{
					System.err.println("  -> EVENT_FUNNEL_MISCELLANEOUS:" + mAppClassName + ": receiving " + totalDataLength + " bytes");
				}
				break;
			}

			// Enable and disable messages carry only the app ID after the command; every other
			// field keeps its previous value.
			case EVENT_FUNNEL_ENABLE_APP:
			case EVENT_FUNNEL_DISABLE_APP:
			{
				mAppID = in.readString();
				break;
			}

			default:
			{
				// Nothing after the command is read for an unknown type, and no exception is
				// thrown.
				System.err.println("FunnelTransaction: unknown event type");
				break;
			}
		}
	}

	/**
	 * Only the command and version are set, so it goes out in the two-int VERSION_PREF layout.
	 */
	public static void sendVersionPreference()
	{
		FunnelTransaction trans = new FunnelTransaction();
		
		trans.mCommand = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;
		trans.mVersion = FunnelTransaction.APP_PROTOCOL_VERSION;
		

		Service.send(trans);
	}

	public int		getClassID() { return(NetworkObject.TYPE_FUNNEL_TRANSACTION); }

	/**
	 * Starts as APP_PROTOCOL_VERSION and changes when a sender sets it or a VERSION_PREF message
	 * is read.
	 */
	public int		getClassVersion() { return(mVersion); }
	
	public String		getAppClassName() { return(mAppClassName); }
	
	public String		getAppID() { return(mAppID); }
	
	public int		getCommand() { return(mCommand); }
	
	public int		getSequenceID() { return(mSequenceID); }
	
	public int		getResponse() { return(mResponse); }
	
	public String		getResponseMessage() { return(mResponseMessage); }
	
	public String		getURL() { return(mURL); }
	
	public String		getFromUsername() { return(mFromUsername); }

	public String		getToUsername() { return(mToUsername); }

	public short		getFlags() { return(mFlags); }

	public String		getHeaders() { return(mHeaders); }

	public byte[]		getBytes() { return(mData); }

	/**
	 * Decodes with the platform default charset; mData must not be null.
	 */
	public String		getString() { return(new String(mData)); }

	public int		getOffset() { return(mOffset); }
	
	public int		getLength() { return(mLength); }

	public int		getTotal() { return(mTotal); }
	
	int 		mVersion = APP_PROTOCOL_VERSION;
	
	int			mCommand;
	
	int 		mSequenceID;
	
	String 		mAppID;	
	
	String 		mAppClassName;	
	
	int			mResponse;
	
	String		mResponseMessage;
	
	String		mURL;
	
	String 		mFromUsername;

	String		mToUsername;

	short		mFlags;

	String		mHeaders;

	byte[] 		mData;
	
	int			mOffset;
	
	int			mLength;

	int			mTotal;

	
	static final int APP_PROTOCOL_VERSION = 1;
	
	/**
	 * Event codes count down from -800: VERSION_PREF is -800, REQUEST -801, and so on to
	 * ENABLE_APP at -808.
	 */
	static final int EVENT_FUNNEL_BASE = -800;
	
	public static final int EVENT_FUNNEL_VERSION_PREF = (EVENT_FUNNEL_BASE);
		
	public static final int EVENT_FUNNEL_REQUEST = (EVENT_FUNNEL_BASE - 1);

	public static final int EVENT_FUNNEL_DATA = (EVENT_FUNNEL_BASE - 2);

	public static final int EVENT_FUNNEL_PUSH_DATA = (EVENT_FUNNEL_BASE - 3);
	
	public static final int EVENT_FUNNEL_DEVICE_DATA = (EVENT_FUNNEL_BASE - 4);
	
	public static final int EVENT_FUNNEL_DISABLE_APP = (EVENT_FUNNEL_BASE - 5);

	static final int EVENT_FUNNEL_WAP_REQUEST = (EVENT_FUNNEL_BASE - 6);

	public static final int EVENT_FUNNEL_MISCELLANEOUS = (EVENT_FUNNEL_BASE - 7);
	
	public static final int EVENT_FUNNEL_ENABLE_APP = (EVENT_FUNNEL_BASE - 8);
	
	/**
	 * Constant true, so each send or receive of a handled command prints a size line to
	 * System.err.
	 */
	private static final boolean DEBUG_FUNNEL = true;
}
