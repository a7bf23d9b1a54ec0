package danger.messaging.im;

import java.util.Vector;

/** Service info extension for managing individual registered IMServices.
 */
class PrivateIMServiceInfo
{
    /** Public service info about this service */
    public IMServiceInfo mBaseInfo;

    /** Whether a user is currently logged in to this service */
    public boolean mLoggedIn;

    /** A sorted list of all online buddies for this service */
    public Vector mOnlineBuddies;

    /**
     * The list starts empty, which is sorted by definition, and mLoggedIn starts false.
     */
    public PrivateIMServiceInfo()
    {
        mOnlineBuddies = new Vector();
    }
}
