package danger.ui.file;

import danger.app.Application;
import danger.ui.DialogWindow;
import danger.util.WeakHashtable;

import java.io.File;

/**
 * Base of the file dialogs.  Remembers the last folder a file dialog showed in each
 * application, so the next dialog the application opens can start there.
 */
public class BaseFileDialog extends DialogWindow {

    /**
     * The last folder per application.  Applications are held weakly, so an application
     * that has gone away takes its entry with it.
     */
    private static final WeakHashtable sLastDirs = new WeakHashtable();

    protected BaseFileDialog()
    {
    }

    /**
     * Returns the last folder a file dialog showed in the current application.
     *
     * @return the folder, or <tt>null</tt> if none was recorded
     */
    protected File getLastDirForApp()
    {
        // Only setLastDirForApp writes this table, so the value is always a File. The result is
        // null when nothing was recorded and when the entry went with its application.
        return (File) sLastDirs.get(Application.getCurrentApp());
    }

    /**
     * Records the folder a file dialog is showing in the current application.
     *
     * @param dir the folder; <tt>null</tt> forgets the recorded folder
     */
    protected void setLastDirForApp(File dir)
    {
        // Both branches key on whichever application is current at the time of the call.
        if (dir != null)
            sLastDirs.put(Application.getCurrentApp(), dir);
        else
            sLastDirs.remove(Application.getCurrentApp());
    }
}
