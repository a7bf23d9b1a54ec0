/*
 * Names the audio file types this handler knows. getMimeType lowercases the file's extension and
 * returns the type at the same index, so "MP3" becomes "mp3", index 0, audio/mpeg.
 */
package danger.content;

import danger.util.FileUtils;

/**
 * Maps audio file extensions to MIME types.
 */
public class AudioHandler extends FileHandler {

    // Extensions and their MIME types, matched by index.
    private static final String EXTENSIONS[] = {
        "mp3", "wav", "mid", "midi", "amr", "aac", "m4a", "wma"};

    /**
     * Entry i is the type of EXTENSIONS[i], so both tables must keep the same length and order.
     */
    private static final String MIME_TYPES[] = {
        "audio/mpeg", "audio/wav",
        "audio/midi", "audio/midi",
        "audio/amr", "audio/aac",
        "audio/mp4", "audio/x-ms-wma"};

    public String[] getSupportedExtensions() {
        return EXTENSIONS;
    }

    public String[] getSupportedMimeTypes() {
        return MIME_TYPES;
    }

    public String getMimeType(String filename) {
        String ext = FileUtils.getFileExtension(filename).toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(ext))
                return MIME_TYPES[i];
        }
        // An extension not in the table gives null.
        return null;
    }
}
