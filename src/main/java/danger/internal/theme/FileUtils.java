/*
 * Static helpers that read whole files into byte arrays and turn them into strings, bitmaps or
 * tones, plus path builders that join parts with slashes. load does the reading, and loadDontThrow
 * wraps it so that every other loader returns null instead of throwing.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* Collection of loading and file utility methods.
*/
public final class FileUtils {

    // Static utility class, not instantiated.
    private FileUtils() {
    }

    public static byte[] load(String path) throws FileNotFoundException, IOException {
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            // Create temporary buffer.
            final File f = new File(path);
            // The buffer is sized from the file's length up front, so the returned array always
            // has that length.
            bytes = new byte[(int)f.length()];
            // Read total array.
            int off = 0;
            fis = new FileInputStream(f);
            int read = fis.read(bytes, off, bytes.length);
            // Reads repeat until end of stream or until the buffer is full, since a single read
            // may return fewer bytes than requested.
            while (read != -1 && off + read < bytes.length) {
                off += read;
                read = fis.read(bytes, off, bytes.length - off);
            }
        } finally {
            // The stream is closed even when reading fails, and an error while closing is
            // swallowed so that it cannot replace the reading error.
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception e) {
                // suppress exception when closing stream
            }
        }
        return bytes;
    }

    public static byte[] loadDontThrow(String path) {
        try {
            return load(path);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String loadToString(String path) {
        byte[] b = loadDontThrow(path);
        return b != null ? new String(b) : null;
    }

    public static String makePath(String parentPath, String themeName) {
        // Joins with one slash: themes and blue give themes/blue, with no trimming of separators
        // already present.
        return parentPath+"/"+themeName;
    }

    public static String makePath(String parentPath, String themeName, String subDir) {
        return parentPath+"/"+themeName+"/"+subDir;
    }

    public static String makePath(String parentPath, String themeName, String subDir1, String subDir2) {
        return parentPath+"/"+themeName+"/"+subDir1+"/"+subDir2;
    }

    public static Bitmap loadBitmap(String path) {
        byte[] bytes = loadDontThrow(path);
        return bytes != null ? ImageCodec.decodeImage(bytes) : null;
    }

    public static String loadTextFile(String path) {
        byte[] bytes = loadDontThrow(path);
        return bytes != null ? new String(bytes) : null;
    }

    public static Tone loadSound(String path) {
        byte[] bytes = loadDontThrow(path);
        if (bytes == null) {
            return null;
        }
        // Files larger than 102400 bytes are refused and return null, just as missing files do.
        if (bytes.length > 100*1024) {
            return null; // skip it if > 100K
        }
        
        return new Tone(bytes, ToneGallery.generateResourceID(), false, false, 5, 90, 1, 4, "open!", "##UI");
    }

}
