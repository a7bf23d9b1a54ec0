package danger.io;

/**
 * Service callback argument containing the error code associated with
 * the call.
 */
public class ServiceCallbackEventArg
{
  /**
   * Stays 0 until setError() is called; only danger.io code can set it.
   */
  int mError;

  /**
   * Return the error associated with the callback.
   * 
   * @return The error code.
   */
  public int getError() 
    { return mError; }

  /**
   * Set the error associated with the callback.
   *
   * @param error The error code.
   */
  void setError(int error)
  {
    mError = error;
  }
}
