package danger.io;

import java.io.IOException;

/**
* A DataNotAvailableException extends IOException, and is usually thrown to
* signify that a connection cannot be established because the remote
* service associated with it is temporarily unavailable.
* This may include the case where the device has data service but there's 
* no data connection currently established, and so any attempt to make
* one will fail.
*/
	public class DataNotAvailableException extends IOException
	{
		/**
		* Constructs a DataNotAvailableException with no specified message.
		*/
		public DataNotAvailableException() 
		{
		}

		/**
		* Constructs a DataNotAvailableException with a detailed message.
		* @param msg The message string.
		*/
		public DataNotAvailableException(String msg)
		{
			super(msg);
		}
	}
