package danger.io;

import java.io.IOException;

/**
* A DataTruncatedException extends IOException is usually thrown to
* signify that data could not be read due to interruption, such as
* data service becoming suddenly not available.
*/
	public class DataTruncatedException extends IOException
	{
		/**
		* Constructs a DataTruncatedException with no specified message.
		*/
		public DataTruncatedException() 
		{
		}

		/**
		* Constructs a DataTruncatedException with a detailed message.
		* @param msg The message string.
		*/
		public DataTruncatedException(String msg)
		{
			super(msg);
		}
	}
