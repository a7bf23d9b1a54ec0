package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
* Utilities for reading files.
*
* @see java.io.FileReader
*/
	public class FileReader
	{
		private static FileReaderImpl mImpl;
		
		public static void installImpl(FileReaderImpl impl)
		{
			mImpl = impl;
		}
		
		/**
		 * Returns null when no implementation is installed; write calls then silently do nothing.
		 */
		public static InputStream read(String fileName, String fileType)
		{
			if (mImpl != null)
				return mImpl.read(fileName, fileType);
			return null;
		}
		
		/**
		* Saves the data byte[] to a file on the system 
		*
		* @param data The data to write out
		* @param fileName name of file to save
		* @param fileType type of file
		* @see #openFile
		* @see #closeFile
		*/
		public static void write(byte[] data, String fileName, String fileType)
		{
			if (mImpl != null)
				mImpl.write(data, fileName, fileType);
		}
		
		public static void write(byte[] data, OutputStream output)
		{
			if (mImpl != null)
				mImpl.write(data, output);
		}
		
		/**
		* Open an output stream for writing, e.g. to create a file. 
		*
		* @param fileName name of file
		* @param appendOnly second argument passed to the installed implementation
		* @see #write
		* @see #closeFile
		*/
		public static OutputStream openFile(String fileName, String appendOnly)
		{
			if (mImpl != null)
				return mImpl.openFile(fileName, appendOnly);
			return null;
		}

		/**
		* Closes the output stream to the file. 
		*
		* @param file OutputStream returned from openFile
		* @see #write
		* @see #openFile
		*/
		public static void closeFile(OutputStream file)
		{
			if (mImpl != null)
				mImpl.closeFile(file);
		}
		
	}
