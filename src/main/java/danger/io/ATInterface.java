package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* An implementation of an AT interface.
*/
	public class ATInterface 
	{
		public static final int INFINITE_TIMEOUT = -1;
		
		/**
		 * This constructor leaves the implementation null, so any other method throws
		 * NullPointerException until a timeout constructor is used.
		 */
		public ATInterface() throws IOException
		{
		}

		/**
		* Opens a device with a given timeout (in milliseconds).
		* 
		* @see #INFINITE_TIMEOUT
		*/
		public ATInterface(int timeout) throws IOException
		{
			// Requires installFactory to have been called first; with no factory installed this
			// line throws NullPointerException.
			mATInterfaceImpl = mFactory.newInstance();
			if (mATInterfaceImpl == null)
				throw new IOException("Could not create ATInterface");
			mATInterfaceImpl.open(timeout);
		}

		/**
	 	*   Closes this connection.
		*/
		public void close()
		{
			// After close the implementation is null, so any further call on this object throws
			// NullPointerException.
			mATInterfaceImpl.destroy();
			mATInterfaceImpl = null;
		}

		/**
	 	* Sets the read timeout of the connection (in milliseconds). 
	 	* 
	 	* @see #INFINITE_TIMEOUT
	 	* 
	 	* @param timeout Read timeout value
	 	*/
		public void setReadTimeout(int timeout)
		{
			mATInterfaceImpl.setReadTimeout(timeout);
		}

		/**
	 	*   Returns the serial port input stream. 
	 	*
	  	* @return The current input stream.
	 	*/
		public InputStream getInputStream()
		{
			return mATInterfaceImpl.getInputStream();
		}
		
		/**
	 	*   Returns the serial port output stream. 
	 	*
	  	* @return The current output stream.
	 	*/
		public OutputStream getOutputStream()
		{
			return mATInterfaceImpl.getOutputStream();
		}

		/**
	  	* Sets the ATInterfaceImplFactory.
	 	* 
	  	* @param factory The ATInterfaceImplFactory. 
	  	*/
		public static void installFactory(ATInterfaceImplFactory factory)
		{
			// The factory is static, so every later ATInterface uses it; instances already created
			// keep their own implementation.
			mFactory = factory;
		}
		
		private ATInterfaceImpl mATInterfaceImpl;
		private static ATInterfaceImplFactory mFactory;
	}
