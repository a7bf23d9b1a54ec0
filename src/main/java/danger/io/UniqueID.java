package danger.io;

import java.io.IOException;

/**	A UniqueID is a Storable holding a single int identifier.
 */
public class UniqueID implements Storable
{
	/**
	 * The stream form is a single int. The file version number is not used when reading.
	 */
	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		s.writeInt(mUID);
	}
	public void readFromStream(ObjectInputStream s, int pFileVersionNumber) throws IOException
	{
		mUID	= s.readInt();
	}
	public int getClassID() { return NetworkObject.TYPE_UID; }
	public int getClassVersion() { return 1; }

    /**	Stores the UniqueID as an int.				*/
	public int				mUID;
}
