/*
 * Carries a connection up or down code as one int through the Storable stream methods; the read
 * ignores classVersion, since version 1 is the only one reported.
 */
package danger.io;

import java.io.IOException;

public class ConnectionStatus implements Storable 
{
	public static final int CONNECTION_UP = 0x0001;
	public static final int CONNECTION_DOWN = 0x0002;

	public ConnectionStatus(int status)
	{
		mConnectionStatus = status;
	}
	
	/* Storable interface */
	public void writeToStream(ObjectOutputStream dos) throws IOException 
    {
		dos.writeInt(mConnectionStatus);
	}
    
	public void readFromStream(ObjectInputStream dis, int classVersion) throws IOException 
    {
		mConnectionStatus = dis.readInt();
	}

	public int getClassID()
	{
		return NetworkObject.TYPE_CONNECTION_STATUS;
	}
    public int getClassVersion() { return 1; }

	public int mConnectionStatus;
}
