package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* An internal implementation of an AT interface.
* 
* @see ATInterface
*/
	public interface ATInterfaceImpl 
	{
		/**
		 * A timeout of ATInterface.INFINITE_TIMEOUT (-1) means no limit.
		 */
		void open(int timeout) throws IOException;
		void close();
		void destroy();
		void setReadTimeout(int timeout);
		InputStream getInputStream();
		OutputStream getOutputStream();
	}
