package danger.audio;

import danger.util.StringUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class functions as an abstraction for meta tag information for a sound file.
 */
public class Metatag
{
    public Metatag(File f)
    {
        mFile = f;
        mTable = new Hashtable();
    }

    /**
     * Add a value to the underlying table. If v is null, store an empty string. If
     * t is non-null, store the mapping t->v in the table.
     * @param t the key.
     * @param v the value.
     */
    public void add(String t, String v)
    {
        // A null value is stored as "", so get() never returns null for a key that exists.
        if (v == null)
            v= "";
        
        // Null keys are dropped silently, because Hashtable rejects null keys.
        if (t != null)
            mTable.put(t, v);
    }

    /**
     * Return an un-parsed value given a key. If the value does not exist, return empty string
     * @param t the key.
     * @return the value (or empty string if the tag does not exist).
     */
    public String get(String t)
    {
        String ret= "";

        // A missing key gives "" and not null.
        if (mTable.containsKey(t))
            ret = (String)mTable.get(t);
            
        return ret;
    }
    
    public void display()
    {
        System.out.println("{");
        for (Enumeration e= mTable.keys(); e.hasMoreElements(); ) 
        {
            String t= (String)e.nextElement();
            System.out.println("  " + t + "=" + mTable.get(t));
        }
        System.out.println("}");
    }

    /**
     * Return a value given the assigned canonical ID.
     * @param t the id (TITLE, ALBUM, etc.).
     * @return the value (or empty string if the tag does not exist).
     */
    String get(int t)
    {
        String ret= "";
        
        switch( t )
        {
        case TITLE:
            ret= get("title");
            break;
        case ARTIST:
            ret= get("artist");
            break;
        case ALBUM:
            ret= get("album");
            // COMPOSER and GENRE map to constants 5 and 6, but the switch does not depend on that
            // order.
            break;
        case YEAR:
            ret= get("year");
            break;
        case COMMENT:
            ret= get("comment");
            break;
        case TRACK_NUMBER:
            ret= get("track number");
            break;
        case GROUPING:
            ret= get("grouping");
            break;
        case COMPOSER:
            ret= get("composer");
            break;
        case GENRE:
            ret= get("genre");
            break;
        case TRACK_LENGTH:
            ret= get("track length");
            break;
        case COPYRIGHT:
            ret= get("copyright");
            break;
        // TRACK_COUNT, ALBUM_ART, SOURCE and unknown IDs all land here and return "".
        default:  
        }
            
        if (StringUtils.isEmpty(ret))
            ret= "";
        
        return ret;
    }

    String getTitle()
    {
        return get( Metatag.TITLE );
    }
    
    String getSortTitle()
    {
        // The sort title comes from the file name and not from the tag, unlike getTitle().
        return mFile.getName();
    }

    String getTagTitle()
    {
        return get( Metatag.TITLE );
    }
    
    String getArtist()
    {
        return get( Metatag.ARTIST );
    }
    
    String getSortArtist()
    {
        return get( Metatag.ARTIST );
    }

    String getAlbum()
    {
        return get( Metatag.ALBUM );
    }

    String getSortAlbum()
    {
        return get( Metatag.ALBUM );
    }
    
    String getYear()
    {
        return get( Metatag.YEAR );
    }

    String getComment()
    {
        return get( Metatag.COMMENT );
    }

    int getTrackNumber()
    {
        String t = get( Metatag.TRACK_NUMBER );
        // Returns -1 when there is no track number. A value that is present is passed to
        // StringUtils.toInt unchecked.
        if (StringUtils.isEmpty(t))
            return -1;
        else
            return StringUtils.toInt(t);
    }

    String getGrouping()
    {
        return get( Metatag.GROUPING );
    }

    String getComposer()
    {
        return get( Metatag.COMPOSER );
    }

    String getTrackCount()
    {
        // This always returns "", because get(int) has no case for TRACK_COUNT.
        return get( Metatag.TRACK_COUNT );
    }
    
    String getGenre()
    {
        return get( Metatag.GENRE );
    }
    
    String getTrackNumberCount()
    {
        return "";
    }
    
    int getLengthMsec()
    {
        return 0;
    }
    
    /**
     * Returns whether the iTunes compliation bit is set; always false here.
     */
    boolean getITunesCompliationBit()
    {
        return false;
    }

    /** Canonical property field strings. */
    static final int TITLE                = 0;  // "title";
    static final int ARTIST               = 1;  // "artist";
    static final int ALBUM                = 2;  // "album";
    static final int YEAR                 = 3;  // "year";
    static final int COMMENT              = 4;  // "comment";
    static final int COMPOSER             = 5;  // "composer";
    static final int GENRE                = 6;  // "genre";
    static final int TRACK_NUMBER         = 7;  // "track number";      
    static final int GROUPING             = 8;  // "grouping";
    static final int TRACK_COUNT          = 9;  // Number of Tracks on this album
    static final int TRACK_LENGTH         = 10; // "track length";
    static final int ALBUM_ART            = 11; // Album Art Data
    static final int SOURCE               = 12; // The Data Source for this metatag
    static final int COPYRIGHT            = 13; // "copyright";

    File                mFile;
    Hashtable  mTable;  // tag name -> value
}
