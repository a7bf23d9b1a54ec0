/*
 * Changes the system attributes of a file or directory through native calls. set and clear first
 * check that the path exists, then get a descriptor (opendir for directories, open read-write for
 * files). They call setAttrs, read the attributes back, and close the descriptor. Success means a
 * non-negative setAttrs result; a missing path, a negative file descriptor or any Exception gives
 * false. The six public methods only choose the attribute constant.
 */
package danger.io;

import java.io.File;

/**
* Allows the system attributes of a file to be changed.
*/
	public class FileAttributeControl
	{
		private static native int open(String fileName, int mode);
		private static native int close(int fd);
		private static native int getAttrs(int fd);
		private static native int setAttrs(int fd, int attrs);
		private static native int opendir(String fileName);
		private static native int closedir(int fd);
		
		/**
		 * Attribute bits; set and clear shift each left by three when building the value for
		 * setAttrs.
		 */
		private static final int READABLE = 32;
		private static final int WRITABLE = 64;
		private static final int HIDDEN = 128;
		private static final int FILE_OPEN_RDWR = 2;
		
		private static boolean set(String fileName, int attribute)
		{
			int fd = 0;
			int result;
			try {
				File f = new File(fileName);
				if (!f.exists())
				{
					return false;
				}

				if (f.isDirectory())
				{
					fd = opendir(fileName);
					// The value sent is the attribute shifted left by three combined with the
					// attribute itself: READABLE 32 becomes 256 | 32 = 288.
					result = setAttrs(fd, (attribute << 3) | attribute);
					if (result >= 0)
					{
						// The read-back value is not used; the result still comes from setAttrs.
						getAttrs(fd);
					}
					closedir(fd);
				}
				else
				{
					fd = open(fileName, FILE_OPEN_RDWR);
					if (fd < 0)
					{
						return false;
					}
					int z = (attribute << 3) | attribute;
					System.err.println("SET: "+z);
					z = setAttrs(fd, z);
					result = z;
					System.err.println("SET: "+z);
					if (z >= 0)
					{
						z = getAttrs(fd);
					}
					System.err.println("SET: "+z);
					close(fd);
				}
				// result holds the setAttrs return value from whichever branch ran.
				return result >= 0;
			} catch (Exception e) {
				return false;
			}
		}

		private static boolean clear(String fileName, int attribute)
		{
			int fd = 0;
			int result;
			try {
				File f = new File(fileName);
				if (!f.exists())
				{
					return false;
				}
				if (f.isDirectory())
				{
					fd = opendir(fileName);
					// Clearing sends only the shifted bit, so READABLE 32 becomes 256 with the
					// attribute's own bit left at zero.
					result = setAttrs(fd, (attribute << 3));
					if (result >= 0)
					{
						getAttrs(fd);
					}
					closedir(fd);
				}
				else
				{
					fd = open(fileName, FILE_OPEN_RDWR);
					if (fd < 0)
					{
						return false;
					}
					int z = (attribute << 3);
					System.err.println("CLEAR: "+z);
					z = setAttrs(fd, z);
					result = z;
					System.err.println("CLEAR: "+z);
					if (z >= 0)
					{
						z = getAttrs(fd);
					}
					System.err.println("CLEAR: "+z);
					close(fd);
				}
				return result >= 0;
			} catch (Exception e) {
				return false;
			}
		}

		/** 
		* Sets the file in question to be readable. 
		*/
		public static boolean setReadable(String fileName)
		{
			return set(fileName, READABLE);
		}
		/** 
		* Sets the file in question to be writable. 
		*/
		public static boolean setWritable(String fileName)
		{
			return set(fileName, WRITABLE);
		}
		/** 
		* Sets the file in question to be hidden. 
		*/
		public static boolean setHidden(String fileName)
		{
			return set(fileName, HIDDEN);
		}
		
		/** 
		* Clears the file in question of readable status. 
		*/
		public static boolean clearReadable(String fileName)
		{
			return clear(fileName, READABLE);
		}
		
		/** 
		* Clears the file in question of writable status. 
		*/
		public static boolean clearWritable(String fileName)
		{
			return clear(fileName, WRITABLE);
		}
		
		/** 
		* Clears the file in question of hidden status. 
		*/
		public static boolean clearHidden(String fileName)
		{
			return clear(fileName, HIDDEN);
		}
	}
