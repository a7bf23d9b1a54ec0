package danger.io;

import java.io.IOException;

/**
* A DirectoryFullException extends IOException, and is thrown to
* signify that a directory has run out of space.
*/
	public class DirectoryFullException extends IOException
	{
		/**
		* Constructs a DirectoryFullException with no specified message.
		*/
		public DirectoryFullException() 
		{
		}

		/**
		* Constructs a DirectoryFullException with a detailed message.
		* @param msg The message string.
		*/
		public DirectoryFullException(String msg)
		{
			super(msg);
		}
	}
