package danger.crypto;

public class SecureRandom
{
	/**
	 * Fills the given range of the buffer with secure random bytes.
	 **/
	 
	public static void getBytes(byte buf[], int start, int nbytes)
	{
		// the implementation is created lazily and guarded by the class lock
		synchronized (SecureRandom.class)
		{
			// The factory is consulted only on the first request, not when the class loads.
			if (sImplementation == null)
			{
				sImplementation =
					CryptoFactory.getFactory().makeSecureRandomImpl();
			}

			// The draw also runs under the class lock, so concurrent callers are served one at a
			// time.
			sImplementation.getBytes(buf, start, nbytes);
		}
	}

	public static void getBytes(byte buf[])
	{
		getBytes(buf, 0, buf.length);
	}

	/**
	 * Never instantiated; only the static methods are used.
	 */
	private SecureRandom()
	{
	}

	private static SecureRandomImpl sImplementation	= null;
}
