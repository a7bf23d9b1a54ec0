/*
 * Maps video filename extensions to MIME types, answering lookups by extension and offering no
 * precache properties.
 */
package danger.content;

import danger.util.FileUtils;

public class VideoHandler extends FileHandler {

    // Extensions and their MIME types, matched by index.
    private static final String EXTENSIONS[] = {
        "3gp", "3gpp", "mpg", "mpeg", "wmv", "avi"};

    /**
     * Must match EXTENSIONS in length and order, since a lookup returns the type at the same
     * index.
     */
    private static final String MIME_TYPES[] = {
        "video/3gpp", "video/3gpp",
        "video/mpeg", "video/mpeg",
        "video/x-ms-wmv", "video/x-msvideo"};

    public String[] getSupportedExtensions() {
        return EXTENSIONS;
    }

    public String[] getSupportedMimeTypes() {
        return MIME_TYPES;
    }

    public String getMimeType(String filename) {
        // Lowercasing lets "clip.MPEG" match "mpeg" and yield "video/mpeg".
        String ext = FileUtils.getFileExtension(filename).toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(ext))
                return MIME_TYPES[i];
        }
        // Unlisted extensions yield null.
        return null;
    }

    public FileProperty[] getPrecacheProperties(String filename)
        throws StoreException {
        return new FileProperty[0];
    }
}
