/*
 * Abstract backend that FileReader's static methods forward to; its package-private abstract
 * methods can only be implemented by classes in danger.io.
 */
package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileReaderImpl {
	abstract InputStream read(String fileName, String fileType);
	abstract void write(byte[] data, String fileName, String fileType);
	abstract void write(byte[] data, OutputStream output);
	abstract OutputStream openFile(String fileName, String appendOnly);
	abstract void closeFile(OutputStream file);
}
