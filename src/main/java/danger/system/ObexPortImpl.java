package danger.system;

/** Don't call this.  This pairs with ObexPort.installImpl() to complete
 * the abstraction of the system API to OBEX IO.
 */

abstract class ObexPortImpl
{
  /**
   * Returns true when objects can be sent and received.
   */
  public abstract boolean isObexSupported();
  public abstract ObexObject getNextObject();
  public abstract boolean sendObject(ObexObject o);
}
