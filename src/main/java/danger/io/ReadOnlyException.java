/*
 * IOException subtype adding no state, built with or without a message.
 */
package danger.io;

import java.io.IOException;

public class ReadOnlyException extends IOException
{
  public ReadOnlyException()
  { 
    super();
  }

  public ReadOnlyException(String msg)
  { 
    super(msg);
  }

}
