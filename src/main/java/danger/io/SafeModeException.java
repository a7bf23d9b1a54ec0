/*
 * IOException subtype adding no state, built with or without a message.
 */
package danger.io;

import java.io.IOException;

public class SafeModeException extends IOException
{
  public SafeModeException()
  { 
    super();
  }

  public SafeModeException(String msg)
  { 
    super(msg);
  }

}
