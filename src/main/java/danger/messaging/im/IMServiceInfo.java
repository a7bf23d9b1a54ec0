package danger.messaging.im;

/**
 * Instances of this class contain information about registered IM
 * services.
 *
 * @see IMServices#registerIMService
 */
public class IMServiceInfo {

    // --- public constructors --------------------------------------------------

    public IMServiceInfo( final String wichName, final String monikor, final String theIPCService ) {
 
        // All three fields are final and set only here, so an instance does not change after
        // construction.
        mName = wichName;
        mLabel = monikor;
        mIPCServiceName = theIPCService;
    }


    // --- public methods -------------------------------------------------------

    /**
     * Returns the passed in service name. Note: this name does not
     * necessarily have to be human-readable or identical to the
     * <code>serviceLabel</code>.
     *
     * @return the passed in service name.
     *
     * @see #getLabel
     */
    public final String getName() {
        return mName;
    }

    /**
     * Returns the human-readable label for the IM service
     *
     * @return the passed human-readable service label
     */
    public final String getLabel() {
        return mLabel;
    }

    /**
     * Returns the IPC service associated with this information.
     *
     * @return the IPC service name as a string
     */
    public final String getIPCServiceName() { 
        return mIPCServiceName;
    }

    // --- private members ------------------------------------------------------

    /* The name for the IM service. IM client apps should look to mLabel for a user-friendly
     * and human-readable version of of the service.
     */
    private final String mName;
    /**
     * The label, not the name, is what IMServices uses to look services up in pimFromLabel and
     * isValidServiceLabel.
     */
    private final String mLabel;

    /* The IPC service name for the IPC service associated with this IM service */
    private final String mIPCServiceName;
}
