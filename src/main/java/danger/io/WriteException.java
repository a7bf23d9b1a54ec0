/*
 * IOException subtype that carries only an optional message.
 */
package danger.io;

import java.io.IOException;

public class WriteException extends IOException
{
	public WriteException()
	{
		super();
	}
	public WriteException(String s)
	{
		super(s);
	}
}
