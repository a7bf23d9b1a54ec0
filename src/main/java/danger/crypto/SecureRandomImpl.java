package danger.crypto;

/**
 * Internal SecureRandom generator implementation class
 */
abstract class SecureRandomImpl
{
	/**
	 * Fills buf[start] through buf[start + nbytes - 1]. SecureRandom calls this only while holding
	 * its class lock.
	 */
	public abstract void getBytes(byte buf[], int start, int nbytes);
}
