package danger.system;

/** ObexPort is a class that represents the interface to the system's
 * OBEX (Object Exchange) port.  It's typically
 * used in one of two modes - either by starting a listener service (using
 * startListener) and receiving objects in the background, or using
 * isObexSupported() and sendObject(ObexObject) to send data directly
 * to another device.
 **/

public class ObexPort
{
  /** installImpl() is called to register an implementation of ObexPort
   * for later use.  Only the first registered implementation is kept.
   * Don't call this.
   */

  static public void installImpl(ObexPortImpl aImpl)
  {
    // Later calls are ignored once an implementation is set.
    if(null == sImpl)
    {
      sImpl = aImpl;
    }
  }

  /** Start the OBEX service listener - this must be called before
   * listening for services.
   */

  static public void startListener()
  {
    // Only one service is ever created, so at most one receiving thread runs.
    if(null == sService)
      sService = new ObexService();
  }

  static private ObexService sService = null;
  static private ObexPortImpl sImpl = null;
  
  /** Check to see if ObexPort is enabled.  If not, you cannot send data
   * out over the air.
   */
  
  static public boolean isObexSupported() { return sImpl.isObexSupported(); }

  /** This call blocks until an obex object is next present in the system
   * queue.  The class ObexObject contains the specific pieces of the object -
   * the name, the type, and the data itself.
   */

  static public ObexObject getNextObject() { return sImpl.getNextObject(); }

  /** Calling this sends the specified object out over the air.  You must
   * fill in fields in the obex object passed here with the name you'd like
   * it to use, and also fill in the data field with a byte array.
   * @param theObject The data to send.
   * @return True if the send suceeded, false otherwise.
   */

  static public boolean sendObject(ObexObject theObject) { return sImpl.sendObject(theObject); }
}
