package danger.io;

/**
* Address, port and connection settings of a network location.
*/
public class LocationRecord 
{
	public String mIPAddr;
	public int mPort;
	public boolean mUseEncryption;
	public short mRetryCount;

}
