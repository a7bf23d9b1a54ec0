package danger.io;

import java.io.IOException;

	public class DropBoxException extends IOException
	{
		/**
		* Constructs a DropBoxException with a detailed message.
		*/
		DropBoxException(String msg)
		{
			super(msg);
		}
	}
