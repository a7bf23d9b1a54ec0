/*
 * Maps the extension of a path to a mime type through two arrays matched by index, covering XML,
 * M3U playlist, GIF and PNG files.
 */
package danger.content;

import danger.util.FileUtils;

/**
 *  Just handles mime-types.
 */
public class KitchenSinkHandler
    extends FileHandler
{
    
    private static final String[] EXTENSIONS = new String[] {
        "xml", "m3u", "gif", "png"
    };
    private static final String[] MIME_TYPES = new String[] {
        "text/xml", "audio/x-mpegurl", "image/gif", "image/png"
    };    
    
    
    public String[] getSupportedExtensions()
    {
        return EXTENSIONS;
    }

    public String[] getSupportedMimeTypes()
    {
        return MIME_TYPES;
    }

    public String getMimeType( String path )
    {
        // Lowercased first, so "Logo.PNG" gives "png", index 3, and returns "image/png"; any
        // unlisted extension returns null.
        String extension = FileUtils.getFileExtension( path ).toLowerCase();
        
        for ( int i = 0; i < KitchenSinkHandler.EXTENSIONS.length; i++ ){
            if (KitchenSinkHandler.EXTENSIONS[i].equals(extension)) {
                return KitchenSinkHandler.MIME_TYPES[i];
            }
        }
        
        return null;
    }
}
