package danger.messaging;

import java.util.Vector;

/**
 * One instance exists per registered app class, held in IMServices.sServices.
 */
class PrivateIMServiceInfo {
  /**
   * The published information for this IM service.
   */
  public IMServiceInfo 	mBaseInfo;

  /**
   * Is there someone logged in on this service at this moment?
   */
  public boolean 	mLoggedIn;

  /**
   * This is a list of all users on the service that are currently online.  This list
   * is kept in sorted order at all times.
   */
  public Vector 	mOnlineBuddies;

  /**
   * Initialize the internal data.
   */
  private final void initFields() {
    // The vector is created here so the buddy calls can use it without a null check.
    mOnlineBuddies = new Vector();
  }

  PrivateIMServiceInfo() {
    initFields();
  }
}
