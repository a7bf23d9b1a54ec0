/*
 * Handles JPEG files: it maps a path's extension to "image/jpeg" and fills FileProperty objects
 * for a fixed list of property IDs. CACHEABLE is filled from PRECACHE once, when the class loads,
 * so isCacheable, getSupportedPropertyIDs and getPrecacheProperties all work from the same IDs.
 * Both load methods pass the loader's status to StatusDecoder.toException, which is where
 * StoreException can arise.
 */
package danger.content;

import danger.util.ArrayUtils;
import danger.util.FileUtils;

import java.util.HashSet;

/**
 *  Simple file handler; supports loadProperties() and precaching
 *  of cacheable properties.
 */
public class JpegHandler
    extends FileHandler
{
    
    private static final int[] PRECACHE = {
        393217, 
        393218,
        393232
    };
    
    /**
     * Set form of PRECACHE, giving isCacheable a hash lookup instead of an array scan.
     */
    private static final HashSet<Integer> CACHEABLE = new HashSet<Integer>();
    static {
        for (int i = 0; i < PRECACHE.length; i++) {
            JpegHandler.CACHEABLE.add(PRECACHE[i]);
        }
    }
    
    private static final String[] EXTENSIONS = new String[] {
        "jpg", "jpeg"
    };
    /**
     * Matched to EXTENSIONS by index, so both "jpg" and "jpeg" resolve to "image/jpeg".
     */
    private static final String[] MIME_TYPES = new String[] {
        "image/jpeg", "image/jpeg"
    };
    
    /**
     *  Return an array of properties for which this handler can load values.
     */
    public int[] getSupportedPropertyIDs()
    {
        // Built from a HashSet, so the order need not follow PRECACHE.
        return ArrayUtils.toArray( CACHEABLE );
    }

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
        // Lowercasing makes the match ignore case, so "IMG.JPG" gives "jpg" and returns
        // "image/jpeg"; any other extension returns null.
        String extension = FileUtils.getFileExtension( path ).toLowerCase();
        
        for ( int i = 0; i < JpegHandler.EXTENSIONS.length; i++ ){
            if (JpegHandler.EXTENSIONS[i].equals(extension)) {
                return JpegHandler.MIME_TYPES[i];
            }
        }
        
        return null;
    }

    public FileProperty[] getPrecacheProperties( String path )
        throws StoreException
    {
        // One empty FileProperty per PRECACHE ID, in that order, all filled by a single load call.
        FileProperty[] precacheProperties = 
            new FileProperty[JpegHandler.PRECACHE.length];
        
        for ( int i = 0; i < precacheProperties.length; i++ ){
            precacheProperties[i] = new FileProperty
                ( JpegHandler.PRECACHE[i] );
        }
        
        StatusDecoder.toException( _loadProperties( path, precacheProperties ) );
        
        return precacheProperties;
    }

    public boolean isCacheable( int id )
    {
        return JpegHandler.CACHEABLE.contains(id);
    }

    public void loadProperties( String path, FileProperty[] properties )
        throws StoreException
    {
        StatusDecoder.toException( _loadProperties( path, properties ) );
    }
    
    
    private int _loadProperties( String path, FileProperty[] properties ){
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
}
