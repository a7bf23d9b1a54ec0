/*
 * Records one backing store operation as a short code plus parallel arrays of record UIDs and
 * record bytes, where mData[i] belongs to mUIDs[i]. writeToStream emits the code and the UID
 * count, then for each UID its value, a byte length and that many bytes. readFromStream consumes
 * the same layout. addToStringBuffer uses operationString to render a label from the code and UID
 * count, followed by a UID, length and Adler-32 checksum for each record.
 */
package danger.datastore;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.Adler32;

import java.io.IOException;

public class BackingStoreOperation
{
    private final static String NEWLINE = "\n";
    /**
     * operationString labels codes 0, 1 and 2 as add, remove and update; it shows any other value
     * as unknown.
     */
    private short mOperation;
    private int[] mUIDs = null;
    /**
     * Indexed in step with mUIDs, so when set it must have at least as many slots as mUIDs. A null
     * array or a null slot is treated as a record with no data.
     */
    private byte[][] mData = null;

    public BackingStoreOperation()
    {
    }

    public void setData(byte[][] data)
    {
        mData = data;
    }

    public byte[][] getData()
    {
        return mData;
    }

    public void setUIDs(int[] uids)
    {
        mUIDs = uids;
    }

    public int[] getUIDs()
    {
        return mUIDs;
    }

    public void setOperation(short operation)
    {
        mOperation = operation;
    }

    public short getOperation()
    {
        return mOperation;
    }

    public void addToStringBuffer(StringBuffer uiString)
    {
        int numUids = 0;
        if(mUIDs != null)
        {
            numUids = mUIDs.length;
        }
        uiString.append("    ").append(operationString());

        if(numUids > 0)
        {
            uiString.append(NEWLINE).append("    ");
        }

        // One checksum object serves every record, so reset must run before each update or the
        // previous record's bytes would feed into the next value.
        Adler32 adler = new Adler32();
        for(int i = 0; i < numUids; i++)
        {
            if(mData != null && mData[i] != null)
            {
                adler.reset();
                adler.update(mData[i]);
                // For example, UID 5 with 3 bytes of data appends (5,3,h), where h is that
                // record's checksum in hexadecimal.
                uiString.append("(").append(mUIDs[i]).append(",");
                uiString.append(mData[i].length).append(",");
                uiString.append(Integer.toHexString(adler.getValue()));
                uiString.append(") ");
            }
            else
            {
                // no data: write a zero length and no checksum
                uiString.append("(").append(mUIDs[i]).append(",");
                // A record without data shows as (uid,0,-), matching the zero length that
                // writeToStream writes for it.
                uiString.append("0").append(",");
                uiString.append("-");
                uiString.append(") ");
            }
        }
        uiString.append(NEWLINE);
    }

    public void writeToStream(ObjectOutputStream objStream)
        throws IOException
    {
        DataStoreManager manager = DataStoreManager.getInstance();
        
        manager.debugPrint("    ***** Writing backing store operation *****");

        manager.debugPrint("      Writing operation code: " + mOperation);
        
        objStream.writeShort(mOperation);
        
        int numUids = 0;
        if(mUIDs != null)
        {
            numUids = mUIDs.length;
        }
        
        manager.debugPrint("      Writing number of records to follow: " +
                   numUids);
        
        // A null UID array is written as a count of 0 with nothing after it, so reading it into a
        // fresh object leaves both arrays null.
        objStream.writeInt(numUids);

        for(int i = 0; i < numUids; i++)
        {
            manager.debugPrint("        Writing UID: " + mUIDs[i]);
            objStream.writeInt(mUIDs[i]);
            if(mData != null && mData[i] != null)
            {
                manager.debugPrint("        Writing length of record with UID " +
                           mUIDs[i] + ": " + mData[i].length);
                // The length precedes the bytes so readFromStream can size its buffer. A record
                // without data gets a length of 0 and no bytes, and reads back as an empty array
                // rather than null.
                objStream.writeInt(mData[i].length);

                manager.debugPrint("        Writing data of record with UID " + mUIDs[i]);
                objStream.writeBytes(mData[i]);
            }
            else
            {
                manager.debugPrint("        Writing a zero length for record with UID" +
                           mUIDs[i]);
                objStream.writeInt(0);
            }
        }
    }

    public void readFromStream(ObjectInputStream objStream,
                               int backingStoreVersion) throws IOException
    {
        DataStoreManager manager = DataStoreManager.getInstance();
        manager.debugPrint("    ***** Reading backing store operation *****");
        mOperation = objStream.readShort();
        manager.debugPrint("      Read operation code: " + mOperation);
        
        int numUids = objStream.readInt();
        manager.debugPrint("      Read number of records to follow: " + numUids);
        
        // With a count of 0 or below, nothing more is read and any arrays already held stay as
        // they were.
        if(numUids > 0)
        {
            mUIDs = new int[numUids];
            mData = new byte[numUids][];

            for(int i = 0; i < numUids; i++)
            {
                mUIDs[i] = objStream.readInt();
                manager.debugPrint("        Read UID: " + mUIDs[i]);
                int length = objStream.readInt();
                manager.debugPrint("        Read length of record with UID " + mUIDs[i] + ": " + length);
                // A negative length from the stream makes this allocation throw
                // NegativeArraySizeException.
                mData[i] = new byte[length];

                objStream.readBytes(mData[i]);
                manager.debugPrint("        Read data of record with UID " +
                           mUIDs[i]);
            }
        }

    }

    /**
     * Builds the label from the code and the UID count: code 0 with 3 UIDs gives "0: Add 3
     * records", code 1 with none gives "1: Delete DataStore", and code 7 gives "UNKNOWN OPERATION
     * (7)".
     */
    private String operationString()
    {
        int numUids = 0;
        if(mUIDs != null)
        {
            numUids = mUIDs.length;
        }
        String returnString = "UNKNOWN OPERATION (" + mOperation + ")";

        switch(mOperation)
        {
        case 0: // create / add records
            if(numUids == 0)
            {
                returnString = mOperation + ": Create DataStore";
            }
            else if(numUids == 1)
            {
                returnString = mOperation + ": Add 1 record";
            }
            else
            {
                returnString = mOperation + ": Add " + numUids + " records";
            }
            break;
        case 1: // delete / remove records
            if(numUids == 0)
            {
                returnString = mOperation + ": Delete DataStore";
            }
            else if(numUids == 1)
            {
                returnString = mOperation + ": Remove 1 record";
            }
            else
            {
                returnString = mOperation + ": Remove " + numUids + " records";
            }
            break;
        // Unlike codes 0 and 1, zero UIDs gets no special label here, so code 2 with none reads
        // "2: Update 0 records".
        case 2: // update records
            if(numUids == 1)
            {
                returnString = mOperation + ": Update 1 record";
            }
            else
            {
                returnString = mOperation + ": Update " + numUids + " records";
            }
            break;
        default:
        }

        return returnString;
    }
}
