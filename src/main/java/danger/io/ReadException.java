package danger.io;

import java.io.IOException;

/**
 * ReadException indicates that an object could not be successfully
 * read from a stream.
 */
public class ReadException extends IOException
{
  /**
   * Response.readFromStream throws this when the response count is negative.
   */
  public ReadException()
  { 
    super();
  }

  public ReadException(String msg)
  { 
    super(msg);
  }
}
