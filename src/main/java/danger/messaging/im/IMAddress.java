package danger.messaging.im;

/** A text address.
 * <p>
 * IM addresses have no consistently enforced domain format, each
 * service provider protects and maintains control over its own
 * namespace. For this reason this object simply maintains
 * the address as an opaque value.
 *
 * @see danger.messaging.Address
 *
 */
public class IMAddress {

    /** String form for a generic IM address */
    String  mBuddyName;
    String  mServiceProvider;

    public static final String  SERVICE_PROVIDER_AOL   = "AIM";
    public static final String  SERVICE_PROVIDER_YAHOO = "Yahoo!";
    public static final String  SERVICE_PROVIDER_MSN   = "MSN";


    /**
     * Creates a new IMAddress object.
     *
     * @param imName The name or handle of the remote client.
     * @param serviceProviderName The name of the public
     *  service providing support for the IM session. For example "AIM".
     */
    public IMAddress( String imName, String serviceProviderName ) {
        mBuddyName       = imName;
        mServiceProvider = serviceProviderName;
    }

    /**
     * The buddy's screen name
     *
     * @return buddy's screen name
     */
    public String getBuddyName() {
        return mBuddyName;
    }

    /**
     * Returns the name of the service providing support for this
     * IMAddress.
     *
     * @return the name of the IM service provider
     *
     */
    public String getServiceProvider() {
        return mServiceProvider;
    }

    /**
     * Compares two <code>IMAddress</code> objects for equality, ignoring case.
     *
     * @param o the object to check
     *
     * @return whether the object contains the same IM information
     */
    public boolean equals(Object o) {
        if (!(o instanceof IMAddress)) return false;

        IMAddress a = (IMAddress) o;
        // Throws NullPointerException if this address has a null buddy name or provider. hashCode
        // folds case the same way, so equal addresses hash alike in hashed collections.
        return mBuddyName.equalsIgnoreCase(a.mBuddyName) && mServiceProvider.equalsIgnoreCase(a.mServiceProvider) ;
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}, ignoring case.
     *
     * @return the hash code for this address
     */
    public int hashCode() {
        return 31 * foldHash(mBuddyName) + foldHash(mServiceProvider);
    }

    private static int foldHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * Get a string representation of this object, for debugging.
     *
     */
    public String toString() {
        // Either part prints as "null" when unset, e.g. "bob@null".
        return mBuddyName + "@" + mServiceProvider;
    }
}
