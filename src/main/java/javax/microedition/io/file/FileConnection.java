/*
 * Declares the JSR-75 file connection over StreamConnection: queries and changes on one file or
 * directory, the sizes of its file system, and retargeting the open connection with
 * setFileConnection.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

/**
 * A connection to a file or directory of a file system (JSR-75).
 */
public interface FileConnection extends StreamConnection {
    public boolean isOpen();

    /**
     * Output starts at byteOffset rather than at the start of the file; FCOutputStream's
     * descriptor constructor writes from wherever the position was set.
     */
    public OutputStream openOutputStream(long byteOffset) throws IOException;

    /**
     * Sizes of the whole file system that holds the target, unlike directorySize and fileSize,
     * which measure the target itself.
     */
    public long totalSize();

    public long availableSize();

    public long usedSize();

    public long directorySize(boolean includeSubDirs) throws IOException;

    public long fileSize() throws IOException;

    public boolean canRead();

    public boolean canWrite();

    public boolean isHidden();

    public void setReadable(boolean readable) throws IOException;

    public void setWritable(boolean writable) throws IOException;

    public void setHidden(boolean hidden) throws IOException;

    public Enumeration list() throws IOException;

    /**
     * Listing with a name filter and a choice of whether hidden entries are included.
     */
    public Enumeration list(String filter, boolean includeHidden) throws IOException;

    public void create() throws IOException;

    public void mkdir() throws IOException;

    public boolean exists();

    public boolean isDirectory();

    public void delete() throws IOException;

    public void rename(String newName) throws IOException;

    public void truncate(long byteOffset) throws IOException;

    public void setFileConnection(String fileName) throws IOException;

    public String getName();

    public String getPath();

    public String getURL();

    public long lastModified();
}
