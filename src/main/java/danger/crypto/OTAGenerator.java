package danger.crypto;

/**
 * Generates and decrypts OTA tokens. Nothing related to encryption is actually
 * in this class; all of that is deferred to the installed generator object.
 */
public abstract class OTAGenerator
{
	/**
	 * Install a generator implementation into the system. The installed
	 * generator replaces any previously installed one.
	 */
	public static void installGenerator(OTAGenerator generator)
	{
		generatorImpl = generator;
	}

	/**
	 * Retrieve the current generator implementation.
	 */
	public static OTAGenerator getGenerator()
	{
		// Returns null until installGenerator has been called, so callers must check the result
		// before use.
		return generatorImpl;
	}

	/**
	 * Generate an OTA token for use on the system
	 *
	 * @return The OTA token string.
	 */
	public abstract String generateToken();

	/**
	 * Decrypt an OTA token.
	 *
	 * @param otaToken The OTA token string to decrypt.
	 * @return The decrypted OTA token string.
	 */
	public abstract String decryptToken (String otaToken);
	
	/**
	 * A single generator shared by the whole system; each install replaces it.
	 */
	static private OTAGenerator generatorImpl	= null;
}
