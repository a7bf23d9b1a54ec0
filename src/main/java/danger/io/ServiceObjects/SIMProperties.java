package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Hardware;

import java.io.IOException;

/**
*   Sends the SIM's ICCID and group identifiers (GID1, GID2) to the service.
*/

public class SIMProperties implements Storable {
    private String mICCID;
    private String mEFGID1;
    private String mEFGID2;


	/**
	 * The identifiers are read once, when the object is built, so a SIM change after that is not
	 * reflected when it is written.
	 */
	public SIMProperties() {
        mICCID = Hardware.getPhoneInterface().getICCID();
        mEFGID1 = Hardware.getPhoneInterface().getGID1();
        mEFGID2 = Hardware.getPhoneInterface().getGID2();
    }

	public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
        // this is a write-only command.
    }

	public void writeToStream(ObjectOutputStream stream) throws IOException
    {
        // This count must equal the number of name/value pairs written below; add or remove a pair
        // and change it to match.
        int nprops = 3;
        stream.writeShort((short)nprops);
        
        // FIXME: are we guaranteed that all strings coming into here are valid utf-8 strings?
        stream.writeString("iccid");
        stream.writeString(mICCID);
        
        stream.writeString("efgid1");
        stream.writeString(mEFGID1);
        
        stream.writeString("efgid2");
        stream.writeString(mEFGID2);
	}

	public int getClassID()                                 { return NetworkObject.TYPE_SIM_PROPERTIES; }

	public int getClassVersion()                            { return 1; }
}
