package javax.microedition.io.file;

/**
 * Receives the addition and removal of file system roots (JSR-75).
 */
public interface FileSystemListener {
    /**
     * The values passed as state to rootChanged.
     */
    public static final int ROOT_ADDED = 0;
    public static final int ROOT_REMOVED = 1;

    public void rootChanged(int state, String rootName);
}
