/*
 * IOException subtype that carries only a message and can be built only inside this package.
 */
package danger.io;

import java.io.IOException;

public class SizeMismatchException extends IOException
{
  SizeMismatchException(String msg)
  { 
    super(msg);
  }


}
