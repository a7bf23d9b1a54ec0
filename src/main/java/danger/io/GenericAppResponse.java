/*
 * A message with an empty body: both stream methods do nothing, so only its class ID and version 1
 * identify it.
 */
package danger.io;

import java.io.IOException;

/** A generic response message with no body.
 */

public class GenericAppResponse implements Storable {

	public void writeToStream(ObjectOutputStream dos) throws IOException	{
    }
    
	public void readFromStream(ObjectInputStream dis, int classVersion) throws IOException
    {
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_GENERIC_APP_RESPONSE;
	}
    public int getClassVersion() { return 1; }

}
