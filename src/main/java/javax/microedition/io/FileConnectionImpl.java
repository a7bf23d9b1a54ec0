package javax.microedition.io;

import danger.io.FileAttributeControl;
import danger.midlet.MIDletSecurityManager;
import danger.storage.MountPoint;
import danger.storage.StorageManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.IllegalModeException;

class FileConnectionImpl implements FileConnection {

	private boolean open;   // set if connection is not closed
	private File fileItem;   // java.io.File for the current file support
	private static final String FILE_PROTOCOL = "file://";
	private String fileHost;   // file URL protocol & host info
	private String fileRoot;   // fileRoot of filesystem
	private String filePath;   // relative filePath from connection String
	private String fileName;   // file name specified by connection String
	private String pathURL;  // URL representing the filePath
	private FCInputStream fis;   // present input stream
	private FCOutputStream fos;   // present output stream
	private int mode; // READ / WRITE / READ_WRITE
	private String filter; // used for list(Pattern)
	private String suffix; // fileName / filePath representation

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the file or the filePath, whose connection is needed
	 * @param mode
	 *            Access mode of connection
	 */
	FileConnectionImpl(String name, int mode) {
		openConnection(name, mode);
	}

	private String encodeFileURL(String input) {
		// % encoding of the input String
		String enc = URLEncoder.encode(input);
		// Java encodes ' ' as '+', but FileConnection defines it as '%20'
		// and that is stored in the URL.
		// So the '+' is replaced by %20 and used everywhere.
		enc = enc.replaceAll("\\+", "%20");
		return enc;
	}

	private String decodeFileURL(String input) {
		// A '+' is a plain character in a file URL, not an encoded ' ', so it is kept.
		return URLDecoder.decode(input.replaceAll("\\+", "%2B"));
	}

//	 Save the suffix, trimming it in case of fileName / filePath
	private String processSuffix(String inputName) {
		// This sets the suffix field as a side effect, so any call here, including the one from
		// rename, changes what getName and getURL report.
		if (inputName.endsWith("/")) {
			suffix = "/";
			return inputName.substring(0, inputName.length() - 1);
		} else {
			suffix = "";
			return inputName;
		}
	}

	// Opening the initial connection
	private void openConnection(String connectionName) {
		// The path is rejected if it contains "/." or a backslash, which blocks "/../" segments
		// and hidden names before any File is built.
		checkPath(connectionName);

		// # strip the leading '/'; connectionName includes the filePath & fileName
		String newName = connectionName.substring(1);

		// saving the suffix
		newName = processSuffix(newName);

		// Example: "removable/a/b.txt" splits at index 11 into filePath "/removable/a/" and
		// fileName "b.txt". A trailing '/' was already moved into suffix, so "removable/a/" gives
		// fileName "a" with suffix "/".
		int oldIndex= newName.lastIndexOf("/");
		if (oldIndex != -1) {
			filePath = "/" + newName.substring(0, oldIndex + 1);
			fileName = newName.substring(oldIndex + 1);
		} else {
			// With no inner '/', the connection names a root such as "/removable/", so fileName
			// stays empty and the suffix is folded into filePath. getSuffix and the ".." check in
			// setFileConnection depend on this empty fileName.
			filePath = "/" + newName + suffix;
			fileName = "";
			suffix = "";
		}

		// creating File object
		fileItem = new File(filePath + fileName);

		// setting the pathURL
		pathURL = FILE_PROTOCOL + fileHost;
		// The '/' delimiters are returned as tokens so they are copied through unencoded, and only
		// the segments between them are percent-encoded.
		StringTokenizer st = new StringTokenizer(filePath, "/", true);
		String token;

		// % encoding of the URL
		while (st.hasMoreElements()) {
			token = st.nextToken();
			pathURL = pathURL +
					(token.equals("/") ? token : encodeFileURL(token));
		}
	}

	// Opening the connection - 2
	private void openConnection(String name, int mode) {
		switch(mode) {
		case Connector.READ:
		case Connector.WRITE:
		case Connector.READ_WRITE:
			break;
		default:
			throw new IllegalArgumentException("Invalid mode");
		}

		// The mode is saved and the connection is marked open before the URL is checked. When
		// parsing throws, no instance is returned, so these fields are never seen.
		this.mode = mode;
		open = true;

		// The whole URL is decoded before parsing, so an encoded '/' or '.' takes part in the
		// host, root and checkPath tests below.
		name = decodeFileURL(name);

		if (name.startsWith(FILE_PROTOCOL) == false) {
			throw new IllegalArgumentException("Malformed file URL: Invalid Protocol");
		}

		name = name.substring(FILE_PROTOCOL.length());

		int index = name.indexOf("/");
		if (index == -1) {
			throw new IllegalArgumentException("Malformed file URL: Host missing !");
		}

		fileHost = name.substring(0, index);

		index = name.indexOf("/", index + 1);
		if (index == -1) {
			throw new IllegalArgumentException("Malformed file URL: Root missing !");
		}

		fileRoot = name.substring(fileHost.length(), index);

		String localName = name.substring(fileHost.length());

		// Only roots under /removable are served, and any other root is refused before a path is
		// parsed, so no File object is ever built outside them.
		if (fileRoot.startsWith("/removable") == true) {
			openConnection(localName);
		} 
		else {
			throw new SecurityException("filesystem unavailable: " + FILE_PROTOCOL + name);
		}
	}

	/**
	 * Close the connection.
	 */
	public void close() throws IOException {
		scrubIO();
		fileItem = null;
		open = false;
	}

	/**
	 * Returns the status of the connection
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public InputStream openInputStream() throws IOException {
		if (isOpen() == false) {
			throw new IOException("Connection Closed !");
		}
		checkReadMode();
		checkPermissions( Connector.READ, filePath + fileName);
		// Checking the file's availability
		checkExists();
		// Cannot open more than one very input stream.
		if ((fis != null) && (fis.isClosed() == false)) {
			throw new IOException("Stream already open!");
		}

		fis = new FCInputStream(fileItem);
		return fis;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public OutputStream openOutputStream() throws IOException {
		if (isOpen() == false) {
			throw new IOException("Connection Closed !");
		}
		checkWriteMode();
		checkPermissions( Connector.WRITE, filePath + fileName);
		checkExists();

		// Cannot open two output streams if one is already open.
		if (fos != null && fos.isClosed() == false) {         
			throw new IOException("Stream already open!");
		}

		fos = new FCOutputStream(fileItem);
		return fos;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public OutputStream openOutputStream(long offset) throws IOException {
		if (isOpen() == false) {
			throw new IOException("Connection Closed !");
		}
		checkWriteMode();
		checkPermissions( Connector.WRITE, filePath + fileName);
		checkOffset(offset);
		checkExists();
		if (fos != null && fos.isClosed() == false) {
			throw new IOException("Stream is open!");
		}
		RandomAccessFile raf = new RandomAccessFile(fileItem,"rw");

		// An offset past the end is clamped to the current length, so writing starts at end of
		// file and no gap is filled in. A file of 100 bytes opened at offset 500 is written from
		// byte 100.
		raf.seek(Math.min(offset, raf.length()));

		// The stream takes the file descriptor of this RandomAccessFile, so writes start at the
		// seek position set above.
		fos = new FCOutputStream(raf.getFD());
		return fos;
	}

	private MountPoint getRootMountPoint() {
		MountPoint mp;

		// go through the list
		for(Iterator i = StorageManager.getRemovableMounts().iterator(); i.hasNext();) {
			// get the mount point for this disk
			mp = (MountPoint) i.next();

			// The root matches only when a removable mount's path equals it exactly. When none
			// matches, the size queries return -1.
			if (fileRoot.equals(mp.getPath())) {
				return mp;
			}
		}
		return null;
	}

	/**
	 * Returns the predefined total size of the filesystem of this connection.
	 * @returns
	 *          the predefined total size of the filesystem
	 */
	public long totalSize() {
		checkOpen();
		checkReadMode();

		// Only a "filesystem unavailable" failure, which checkPermissions turns into an
		// IOException, gives -1. Any other SecurityException still reaches the caller.
		try {
			checkPermissions( Connector.READ, fileRoot);
		} catch (IOException ioe) {
			return -1;
		}

		MountPoint mp = getRootMountPoint();
		if (mp != null) {
			// The mount reports sizes in bytes; it turns the kernel's units of 1024 bytes into
			// bytes, for example 2048 into 2097152.
			return mp.getTotalSpace();
		}
		return -1;
	}

	/**
	 * Returns the actual space available to the java implementation on the
	 * filesystem of this connection
	 * @returns
	 *          the actual available size of the filesystem
	 */
	public long availableSize() {
		checkOpen();
		checkReadMode();

		try {
			checkPermissions( Connector.READ, fileRoot);
		} catch (IOException ioe) {
			return -1;
		}

		MountPoint mp = getRootMountPoint();
		if (mp != null) {
			return mp.getFreeSpace();
		}
		return -1;
	}
	
	/**
	 * Returns the size used on the filesystem of this connection
	 */
	public long usedSize() {
		checkOpen();
		checkReadMode();

		try {
			checkPermissions( Connector.READ, fileRoot);
		} catch (IOException ioe) {
			return -1;
		}

		MountPoint mp = getRootMountPoint();
		if (mp != null) {
			return mp.getTotalSpace() - mp.getFreeSpace();
		}
		return -1;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public long directorySize(boolean includeSubDirs) throws IOException {
		checkOpen();
		checkReadMode();
		// State checks
		try {
			checkPermissions(Connector.READ, filePath);
			checkExists();
		} catch (IOException ioe) {
			return -1;
		}
		checkDirectoryExists();

		// using iterative traverseTree approach instead of
		// # some recursive approach
		return iterativeTraverseTree(includeSubDirs);
	}

	/**
	 * The tree is walked breadth-first using a work list instead of recursion, so deep trees
	 * cannot overflow the stack. Any exception, such as list() returning null for an unreadable
	 * directory, makes the whole result -1.
	 */
	private long iterativeTraverseTree(boolean includeSubDirs) {
		long usedSize = 0;

		// Creating a list to store the file names
		ArrayList fileNames = new ArrayList();

		// Adding the relative fileNames to the list. They are relative
		// # to the filePath of the connection
		String[] appender = fileItem.list();

		for (int x = 0; x < appender.length; x++) {
			// Entries are built as children of fileItem, for example "/removable/a" and "x" give
			// "/removable/a/x".
			fileNames.add(new File(fileItem, appender[x]).getPath());
		}

		while (fileNames.size() > 0) {
			// Loop pick up the file names one by one and keep scanning

			// picking up the first file name
			String currFile = (String) fileNames.get(0);

			try {
				File fh = new File(currFile);
				// When includeSubDirs is false, a subdirectory entry falls through to length(), so
				// its own File.length() is added rather than its contents.
				if (fh.isDirectory() && includeSubDirs) {
					// storing the names in the list
					for(String i:fh.list()) {
						fileNames.add(currFile + "/" +i);
					}
				} else {
					// adding the file length
					usedSize += fh.length();
				}
				// removing the traversed file name
				fileNames.remove(0);
			} catch (Exception e) {
				return -1; 
			}
		}
		return usedSize;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public long fileSize() throws IOException {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.READ, filePath + fileName);
			checkExists();
		} catch (IOException ioe) {
			return -1;
		}
		checkFileExists();

		return fileItem.length();
	}

	/**
	 * Returns true if the file exists and is readable (Java).
	 */
	public boolean canRead() {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.READ, filePath + fileName);
			checkExists();
		} catch (IOException ioe) {
			return false;
		}
		return fileItem.canRead();
	}

	/**
	 * Returns true if the file exists and is writable (Java)
	 */
	public boolean canWrite() {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.WRITE, filePath + fileName);
			checkExists();
		} catch (IOException ioe) {          
			return false;
		}
		return fileItem.canWrite();
	}

	/**
	 * Return always false
	 */
	public boolean isHidden() {
		checkOpen();
		checkReadMode();
		try{
			checkPermissions(Connector.READ, filePath + fileName);
			checkExists();
		} catch (IOException ioe) {          
			return false;
		}

		return false;
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void setReadable(boolean readable) throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath + fileName);
		checkExists();

		if (readable) {
			FileAttributeControl.setReadable(fileItem.getPath());
		} else {
			FileAttributeControl.clearReadable(fileItem.getPath());
		}
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void setWritable(boolean writable) throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath + fileName);
		checkExists();

		if (writable) {
			FileAttributeControl.setWritable(fileItem.getPath());
		} else {
			FileAttributeControl.clearWritable(fileItem.getPath());
		}
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void setHidden(boolean hidden) throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath + fileName);
		checkExists();

		// do nothing; the hidden attribute is not supported
	}

	private void addDirectorySeparators(String[] fileNames) {
		// Appending the directory names with "/"
		for (int i = 0; i < fileNames.length; i++) {
			// A '/' is appended to directory names so callers can tell them apart from files, and
			// each entry costs one extra file-system lookup.
			if (new File(fileItem, fileNames[i]).isDirectory()) {
				fileNames[i] += "/";
			}
		}
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public Enumeration list() throws IOException {
		checkOpen();
		checkReadMode();
		checkPermissions(Connector.READ, filePath);
		checkDirectoryExists();
		String [] allFileNames = fileItem.list();
		addDirectorySeparators(allFileNames);
		return Collections.enumeration(Arrays.asList(allFileNames));
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public Enumeration list(String fileNamePattern,
			boolean includeHiddenFiles) throws IOException {
		checkOpen();
		checkReadMode();
		checkPermissions(Connector.READ, filePath);
		checkDirectoryExists();

		// Getting the key fileName
		fileNamePattern = decodeFileURL(fileNamePattern);
		// The pattern is rejected if it is empty or contains ':', '\' or '/', so a filter can only
		// match names inside this directory.
		checkFilter(fileNamePattern);

		// catering to Star expressions
		// # every character other than '*' is quoted so it matches literally
		// # '*' is turned into the RegExp wildcard '.*'
		fileNamePattern = "\\Q" + fileNamePattern.replaceAll("\\*", "\\\\E.*\\\\Q") + "\\E";

		// Storing the key filter
		filter = "^" + fileNamePattern + "$";

		// # Hidden files are not distinguished
		// # Getting the list of all matching file names
		String [] fileNames = fileItem.list(new FilenameFilter() {
			public boolean accept(File invoker, String fileName) {
				// This reads the filter field, not a local copy, so a concurrent list call on the
				// same connection can change the pattern while a listing runs.
				return fileName.matches(filter);
			}
		});
		addDirectorySeparators(fileNames);
		return Collections.enumeration(Arrays.asList(fileNames));
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void create() throws IOException {
		checkOpen();
		checkWriteMode();
		// second variable should have name as it is used for
		// Security test.That method requires file name
		checkPermissions(Connector.WRITE, filePath + fileName);

		// a directory cannot be created with createNewFile()
		if (this.suffix.equals("/")) {
			throw new IOException("Create called on a directory ! Use mkdir() instead !");
		}

		if (fileItem.createNewFile() == false) {
			throw new IOException("File not created !");
		}
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void mkdir() throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath);

		if (fileItem.mkdir() == false) {
			throw new IOException("Directory not made !");
		}
	}

	/**
	 * @throws SecurityException
	 */
	public boolean exists() {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.READ,filePath + fileName);
		} catch (IOException ioe) {
			return false;
		}
		return fileItem.exists();
	}

	/**
	 * @throws SecurityException
	 */
	public boolean isDirectory() {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.READ, filePath + fileName);
		} catch (IOException ioe) {
			return false;
		}
		return fileItem.isDirectory();
	}

	/**
	 * Deletes the file or directory.
	 * @throws SecurityException
	 *          if the caller does not have write access.
	 */
	public void delete() throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath + fileName);

		// Open streams are closed before deleting, so no stream held by this connection is left on
		// a removed file.
		scrubIO();
		if (fileItem.delete() == false)
			throw new IOException("Delete failed!");
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 */
	public void rename(String newName) throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE,filePath + fileName);
		checkExists();
		newName = decodeFileURL(newName);
		// A trailing '/' is allowed, but a '/' anywhere else is not, so the target stays in the
		// same directory; "d/" passes and "a/b" is rejected.
		checkContainsNoPathSpecification(newName);

		// creating new File object
		File newFile = new File(filePath + newName);

		// Checking the presence of new file name
		if (newFile.exists()) {
			throw new IOException("Target already there!");
		}

		// cleanup I/O
		scrubIO();
		if (fileItem.renameTo(newFile) == false) {
			throw new IOException("Rename failed!");
		}

		// After a successful rename the connection follows the new name. pathURL and filePath stay
		// valid because the directory does not change.
		fileItem = newFile;
		fileName = processSuffix(newName);
	}

	/**
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public void truncate(long byteOffset) throws IOException {
		checkOpen();
		checkWriteMode();
		checkPermissions(Connector.WRITE, filePath + fileName);
		checkOffset(byteOffset);
		checkFileExists();

		// Truncation happens only when shrinking. An offset at or past the length leaves the file
		// as it is and leaves open streams untouched.
		if (byteOffset < fileItem.length()) {
			// cleanup I/O for the file
			scrubIO();
			// wrapping a RandomAccessFile on this file to do the truncation
			RandomAccessFile raf = new RandomAccessFile(fileItem,"rw");
			// cutting the file to the new length
			raf.setLength(byteOffset);

			// The new length is synced to the device before the file is closed.
			raf.getFD().sync();
			// closing the raf
			raf.close();
		}
	}

	/**
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public void setFileConnection(String fileName) throws IOException {
		checkOpen();
		// state check
		checkDirectoryExists();

		if (fileName == null) {
			throw new NullPointerException("File target is null");
		}

		// fileName % decoding
		fileName = decodeFileURL(fileName);

		if (fileName.indexOf(":") != -1) {
			throw new IOException("Illegal characters found!");
		}

		checkContainsNoPathSpecification(fileName);

		String currFileName;

		// For setFileConnection to ".."
		if (fileName.equals("..")) {
			// if the file support is a fileRoot then get an IOException
			if (this.fileName.length() == 0) {
				throw new IOException("Cannot set FileConnection to '..' " +
						"from a file system fileRoot");
			}
			currFileName = filePath;
		} else {
			currFileName = filePath + this.fileName + getSuffix() + fileName;
		}

		// Checking read permission
		if (mode == Connector.READ || mode == Connector.READ_WRITE) {
			// Permission is checked against the target before the connection state is changed, so
			// a denial leaves the connection as it was.
			MIDletSecurityManager.verifyPermission(52,
					"file://" + currFileName);
		}

		// Checking write permission
		if (mode == Connector.WRITE || mode == Connector.READ_WRITE) {
			MIDletSecurityManager.verifyPermission(51,"file://" + currFileName);
		}

		// storing the temporary filePath & fileName
		String oldFileName = filePath + this.fileName + suffix;

		// Using this function to confirm the presence of target file.
		// so that the file support points to a valid path
		openConnection(currFileName);

		try {
			checkExists();
		} catch (IOException ioe) {
			openConnection(oldFileName);
			throw new IllegalArgumentException("Target " + fileName +
							" does not exist !");
		} finally {
			// Streams are closed whether or not the move succeeds, so no stream stays tied to a
			// file the connection no longer names.
			scrubIO();
		}
	}

	// To Process the suffix
	private String getSuffix() {
		// If the file support is a filesystem fileRoot then return
		// an empty String

		if (fileName.equals("")) {
			return "";
		}

		// If the connection exists then check whether it is a directory
		if (fileItem.exists()) {
			return fileItem.isDirectory() ? "/" : "";
		}

		// Connection doesn't exist, so return the saved suffix
		return suffix;
	}

	/**
	 * the name of this FileConnection.
	 *
	 * @return the name of this FileConnection.
	 */
	public String getName() {
		return fileName + getSuffix();
	}

	public String getPath() {
		return filePath;
	}

	/**
	 * returns the URL representation of this FileConnection.
	 *
	 * @return the URL representation of this FileConnection.
	 */
	public String getURL() {
		return pathURL + encodeFileURL(fileName) + getSuffix();
	}

	/**
	 * @throws SecurityException
	 */
	public long lastModified() {
		checkOpen();
		checkReadMode();
		try {
			checkPermissions(Connector.READ, filePath + fileName);
		} catch (IOException ioe) {
			return 0;
		}
		return fileItem.lastModified();
	}

	// internal methods

	// Check if connection is open

	protected void checkOpen() {
		if (isOpen() == false) {
			throw new ConnectionClosedException("Connection is closed !");
		}
	}

	private void checkReadMode() {
		if (mode == Connector.WRITE) {
			throw new IllegalModeException("Connection opened in WRITE mode !");
		}
	}

	private void checkWriteMode() {
		if (mode == Connector.READ) {
			throw new IllegalModeException("Connection opened in READ mode !");
		}
	}

	private void checkPermissions(int flags, String path) throws IOException {
		SecurityManager secMan = new SecurityManager();
		try {
			if (flags == Connector.READ) {
				secMan.checkRead(path);
			} else if (flags == Connector.WRITE) {
				secMan.checkWrite(path);
			} else if (flags == Connector.READ_WRITE) {
				secMan.checkWrite(path);
				secMan.checkRead(path);
			}
		} catch (SecurityException e) {
			// Only the "filesystem unavailable" denial, which openConnection raises for
			// unsupported roots, is turned into an IOException. Callers that catch IOException
			// then return -1 or false instead of throwing.
			if (e.getMessage().startsWith("filesystem unavailable")) {
				throw new IOException(e.getMessage());
			} else {
				throw e;
			}
		}
	}

	private void checkPath(String path) {
		if ((path.indexOf("/.") == -1)
				&& (path.indexOf("\\") == -1)) {
			return;
		}
		throw new IllegalArgumentException("Malformed URL: Illegal characters found !");
	}



	private void checkFilter(String path) {
		if ("".equals(path) ||
				 (path.indexOf(":") != -1) ||
				 (path.indexOf('\\') != -1) ||
				 (path.indexOf("/") != -1)) {
				throw new IllegalArgumentException("Illegal filter!");
		}
	}

	private void checkOffset(long offset) {
		if (offset < 0) {
			throw new IllegalArgumentException("Negative offset");
		}
	}

	private void checkExists() throws IOException {
		if (fileItem.exists() == false) {
			throw new IOException("file support is not created yet!");
		}
	}

	private void checkDirectoryExists() throws IOException {
		if (fileItem.isDirectory() == false) {
			throw new IOException("Not a directory");
		}
	}

	private void checkFileExists() throws IOException {
		if (fileItem.isFile() == false) {
			throw new IOException("Connection points to a directory");
		}
	}

	private void checkContainsNoPathSpecification(String newName) {
		// To check newName & target doesn't contain path specification
		int index = newName.indexOf("/");
		// This allows a single trailing '/' only, so "dir/" is a valid name and "a/b" or "/x" is
		// not.
		if ((index != -1) && (index != newName.length() - 1)) {
			throw new IllegalArgumentException("contains filePath specification !");
		}
	}

	// clean up the I/O streams.
	private void scrubIO() throws IOException {
		// close input stream
		if (fis != null) {
			fis.close();
			fis = null;
		}

		// close output stream
		if (fos != null) {
			fos.close();
			fos = null;
		}
	}

	/**
	 * A connection that is still open when it is collected gets its streams closed here. Errors
	 * are printed because a finalizer has no caller to report them to.
	 */
	@Override
	protected void finalize() {
		if (isOpen()) {
			try { 
				close();
			} catch (IOException iex) {
				iex.printStackTrace();
			}
		}
	}
}
