package danger.crypto;

/**
 * <p>Manager of all Crypto Impl classes.</p> 
 * <p>Any call to an XXXImpl class should come through this so that libraries can be
 * changed without users of this class having to be notified.</p>
 */
public abstract class CryptoFactory
{
    /**
     * Install an implementation of the crypto factory that serves all implementation
     * classes used by the danger.crypto package. If an implementation has already
     * been installed, this will do nothing
     */
    public static void installFactory(CryptoFactory factory)
    {
	// The first install wins and later calls are silently ignored. Passing null leaves nothing
	// installed, so a later call can still install.
	if (null == sFactory) {
	    sFactory = factory;
	}
    }
    

    /**
	 * Makes instance of SHA1 appropriate to platform implementation.
	 */
    abstract SHAImpl makeSHAImpl();
    
    /**
	 * Makes instance of SHA256 appropriate to platform implementation.
	 */
    abstract SHA256Impl makeSHA256Impl();

    /**
	 * Makes instance of MD5 appropriate to platform implementation.
	 */
    abstract MD5Impl makeMD5Impl();
    
    /**
	 * @return an instance of SecureRandom appropriate to platform implementation.
	 */
    abstract SecureRandomImpl makeSecureRandomImpl();
    
    abstract BigIntegerImpl makeBigIntegerImpl();
    
    abstract CipherImpl makeCipherImpl();
    
    
    /**
     * Returns null until installFactory has run, and every wrapper constructor dereferences it.
     */
    static CryptoFactory getFactory() { return sFactory; }

    /**
	 * Must be installed externally by platform before use.
	 */
    private static CryptoFactory sFactory = null;
}
