package danger.util;

import java.io.File;
import java.io.IOException;

public class FileUtils
{
    private FileUtils() {}

    /**
     * Delete a directory and its files recursively.  Be careful about
     * symlinks.
     *
     * Not very efficient.
     *
     * Not thread-safe.
     *
     * @return true if the delete was a success, false on error.
     */
    public static boolean rmdirs(File dir) {
        // A missing directory skips the walk, and the final delete then reports false.
        if (dir.exists()) {
            File[] files = dir.listFiles();

            // listFiles() returns null for a plain file
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() && !isSymlink(files[i])) {
                        // The nested result is ignored, so a failed inner delete shows up only as
                        // this directory's delete failing.
                        rmdirs(files[i]);
                    } else {
                        // XXX not very good error handling!
                        files[i].delete();
                    }
                }
            }
        }

        // Fails if any child could not be removed, since only an empty directory deletes.
        return dir.delete();
    }

    private static boolean isSymlink(File file) {
        try {
            File canon = new File(file.getParentFile().getCanonicalFile(), file.getName());
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Currently written to not do segment reduction "/a//b/../c".
     */
    public static String getParentPath(String path) {
        // Strip off trailing path separators
        path = stripTrailingSeparators(path);
        int sep = path.lastIndexOf('/');
        // A separator at index 0 means the parent is the root, such as "/a" giving "/". The root
        // itself and names with no slash have no parent and return null.
        switch (sep) {
        case -1:
            return null;
        case 0:
            if (path.length() != 1) {
                return "/";
            }
            return null;
        default:
            return path.substring(0, sep);
        }
    }

    public static String getFileName(String path) {
        path = stripTrailingSeparators(path);
        int sep = path.lastIndexOf('/');
        return (-1 != sep) ? path.substring(sep + 1) : path;
    }

    public static String getFileExtension(String path) {
        String filename = getFileName(path);
        int ext = filename.lastIndexOf('.');
        return (-1 != ext) ? filename.substring(ext + 1) : "";
    }

    public static String stripTrailingSeparators(String in) {
        // Leaves a lone "/" intact so the root keeps its name. An empty string throws, since
        // charAt(-1) is out of range.
        while (!in.equals("/") && in.charAt(in.length() - 1) == '/') {
            in = in.substring(0, in.length() - 1);
        }
        return in;
    }

    /**
     * Be sure the strings use forward slashes; the comparison is
     * case-insensitive.
     */
    public static boolean isPathContained(String base, String sub,
                                          boolean equalResult) {
        // Lowercasing both makes "/A/b" and "/a" compare as contained.
        String lbase = base.toLowerCase();
        String lsub = sub.toLowerCase();
        lbase = stripTrailingSeparators(lbase);
        lsub = stripTrailingSeparators(lsub);

        // This checks that base lies under sub, despite the argument names: ("/a/b", "/a") is
        // true.
        if (!lbase.startsWith(lsub)) {
            return false;
        }

        int len = lsub.length();
        if (lbase.length() == len) {
            return equalResult;
        }

        // Requires a separator at the boundary, so "/ab" is not inside "/a".
        return lbase.charAt(len) == '/';
    }
}
