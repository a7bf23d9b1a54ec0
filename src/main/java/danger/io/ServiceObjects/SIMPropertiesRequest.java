package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
*   Request for the SIM properties; carries no data.
*/

public class SIMPropertiesRequest implements Storable {

	public SIMPropertiesRequest() {
    }

	public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
    }

	public void writeToStream(ObjectOutputStream stream) throws IOException
    {
        // nothing to write; this is just a notification that we want
        // to send the result back.
	}

	/**
	 * The service knows this request by class ID alone; nothing is read or written in either
	 * direction.
	 */
	public int getClassID()                                 { return NetworkObject.TYPE_SIM_PROPERTIES_REQUEST; }

	public int getClassVersion()                            { return 1; }
}
