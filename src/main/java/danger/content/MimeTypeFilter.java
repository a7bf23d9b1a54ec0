/*
 * Decides whether a file passes by matching its lowercased mime type against exact types and
 * against group prefixes such as "image/". In default-include mode a file passes unless an
 * excluded group or type matches it, and an included type lets it back in. In default-exclude mode
 * a file passes only if an included group or type matches it and no excluded type does. The four
 * add methods throw IllegalStateException unless the entry refines the mode. Default-include
 * allows excluding groups and types, and including a type under an excluded group. Default-exclude
 * allows including groups and types, and excluding a type under an included group.
 */
package danger.content;

import java.util.HashSet;
import java.util.Iterator;

public class MimeTypeFilter
    extends ContentFilter
{
    /**
     *  If true, will accept anything except excludes, otherwise
     *  will accept nothing except includes.
     */
    private boolean mIncludeAll;
    
    /**
     *  Mime-type matches to  include.
     */
    private HashSet<String>   mIncludedTypes;
    
    /**
     *  Mime-type matches to exclude.
     */
    private HashSet<String>   mExcludedTypes;
    
    /**
     *  Mime-type matches to  include ( partial types, ie "video", "application" ).
     */
    private HashSet<String>   mIncludedGroups;
    
    /**
     *  Mime-type matches to exclude ( partial types, ie "video", "application" ).
     */
    private HashSet<String>   mExcludedGroups;
    
    
    /**
     * Construct a new exclusive mime-type filter.
     */
    public MimeTypeFilter(){
        // The no-argument form is default-exclude: nothing passes until something is included.
        this( false );
    }
    
    /**
     * Construct a new mime-type filter.
     * 
     * @param includeAll If true, this filter will accept anything except filtered
     *     types and groups, otherwise this filter will accept only included
     *     types and groups.
     */
    public MimeTypeFilter( boolean includeAll ){
        mIncludeAll = includeAll;
        mIncludedTypes = new HashSet<String>();
        mExcludedTypes = new HashSet<String>();
        mIncludedGroups = new HashSet<String>();
        mExcludedGroups = new HashSet<String>();
    }
    
    
    public void includeType( String mimeType ){
        // Entries are lowercased so that matching in accept ignores case; a null argument throws
        // NullPointerException at this call.
        String mimeTypeLower = mimeType.toLowerCase();
        
        // In default-exclude mode, with "image/" included, includeType("image/png") throws because
        // the group already covers it, while "text/plain" is added. In default-include mode, a
        // type is added only as an exception under an excluded group.
        if ( ( !mIncludeAll && !isGroupAlreadyIncluded( mimeTypeLower ) ) 
                || (mIncludeAll && isGroupAlreadyExcluded( mimeTypeLower ) ) )
        {
            mIncludedTypes.add( mimeTypeLower );
        } else{
            throw new IllegalStateException( "filter already includes this type" );
        }
    }
    
    public void excludeType( String mimeType ){
        String mimeTypeLower = mimeType.toLowerCase();
        
        // In default-include mode, this is allowed unless an excluded group already covers the
        // type. In default-exclude mode, it is allowed only to carve a type out of an included
        // group, such as "image/gif" under "image/".
        if ( ( mIncludeAll && !isGroupAlreadyExcluded( mimeTypeLower ) )
                || ( !mIncludeAll && isGroupAlreadyIncluded( mimeTypeLower ) ) )
        {
            mExcludedTypes.add( mimeTypeLower );
        } else{
            throw new IllegalStateException( "filter already excludes this type" );
        }
    }
    
    public void includeGroup( String mediaType ){
        String mediaTypeLower = mediaType.toLowerCase();
        
        // Throws in default-include mode, and also when an included type starts with the bare
        // name, e.g. "image" after includeType("image/png").
        if ( mIncludeAll || isTypeAlreadyIncluded( mediaTypeLower ) ){
            throw new IllegalStateException( "filter already includes this" +
                    " group or a type under it" );
        } else{
            // The '/' is appended so that "image" matches "image/png" in accept but not a type
            // such as "imagex/foo".
            mIncludedGroups.add( mediaTypeLower + '/' );
        }
    }
    
    public void excludeGroup( String mediaType ){
        String mediaTypeLower = mediaType.toLowerCase();
        
        // Mirrors includeGroup: allowed only in default-include mode, and only when no excluded
        // type starts with the name.
        if ( !mIncludeAll || isTypeAlreadyExcluded( mediaTypeLower ) ){
            throw new IllegalStateException( "filter already excludes this" +
                    " group or a type under it" );
        } else{
            mExcludedGroups.add( mediaTypeLower + '/' );
        }
    }
    
    public boolean accept( ContentFile file )
        throws StoreException
    {
        String mimeType = file.getMimeType().toLowerCase();
        
        if ( mIncludeAll ){
            boolean excluded = true;
            // With "video/" as an excluded group and "video/mp4" as an included type, "video/mp4"
            // fails the group test but the final OR lets it back in; "video/avi" stays rejected.
            excluded = ( excluded && !isGroupExcluded( mimeType ) );
            excluded = ( excluded && !isTypeExcluded( mimeType ) );
            excluded = ( excluded || isTypeIncluded( mimeType ) );
            return excluded;
        } else{
            boolean included = false;
            // Excluded groups are not consulted in this mode. With "image/" included and
            // "image/gif" excluded, "image/png" passes and "image/gif" does not.
            included = ( included || isGroupIncluded( mimeType ) );
            included = ( included || isTypeIncluded( mimeType ) );
            included = ( included && !isTypeExcluded( mimeType ) );
            return included;
        }
    }
    
    public void dump()
    {
        String mediaType;
        
        ContentManager.log.info( "MimeTypeFilter..." );
        
        if ( mIncludeAll ){
            ContentManager.log.info( "    include all by default" );
        } else{
            ContentManager.log.info( "    exclude all by default" );
        }
        
        // Groups print with the trailing '/' that was added when they were stored.
        if ( mIncludedGroups.size() > 0 ){
            ContentManager.log.info( "    include groups:" );
            for ( Iterator iter = mIncludedGroups.iterator(); iter.hasNext(); ){
                mediaType = (String)iter.next();
                ContentManager.log.info( "        " + mediaType );
            }
        }
        
        if ( mExcludedGroups.size() > 0 ){
            ContentManager.log.info( "    exclude groups:" );
            for ( Iterator iter = mExcludedGroups.iterator(); iter.hasNext(); ){
                mediaType = (String)iter.next();
                ContentManager.log.info( "        " + mediaType );
            }
        }
        
        if ( mIncludedTypes.size() > 0 ){
            ContentManager.log.info( "    include types:" );
            for ( Iterator iter = mIncludedTypes.iterator(); iter.hasNext(); ){
                mediaType = (String)iter.next();
                ContentManager.log.info( "        " + mediaType );
            }
        }
        
        if ( mExcludedTypes.size() > 0 ){
            ContentManager.log.info( "    exclude types:" );
            for ( Iterator iter = mExcludedTypes.iterator(); iter.hasNext(); ){
                mediaType = (String)iter.next();
                ContentManager.log.info( "        " + mediaType );
            }
        }
    }
    
    private boolean isGroupIncluded( String mimeType ){
        for ( Iterator iter = mIncludedGroups.iterator(); iter.hasNext(); ){
            // Group entries end in '/', so this prefix test covers the whole media type: "audio/"
            // matches "audio/mpeg".
            if ( mimeType.startsWith( (String)iter.next() ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isTypeIncluded( String mimeType ){
        for ( Iterator iter = mIncludedTypes.iterator(); iter.hasNext(); ){
            if ( mimeType.equals( (String)iter.next() ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isGroupExcluded( String mimeType ){
        for ( Iterator iter = mExcludedGroups.iterator(); iter.hasNext(); ){
            if ( mimeType.startsWith( (String)iter.next() ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isTypeExcluded( String mimeType ){
        for ( Iterator iter = mExcludedTypes.iterator(); iter.hasNext(); ){
            if ( mimeType.equals( (String)iter.next() ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isGroupAlreadyExcluded( String mediaType ){
        for ( Iterator iter = mExcludedGroups.iterator(); iter.hasNext(); ){
            // Same prefix test as isGroupExcluded, used when adding a type to find an excluded
            // group that covers it.
            if ( mediaType.startsWith( (String)iter.next() ) ){
                return true;
            }
        } 
        
        return false;
    }
    
    private boolean isGroupAlreadyIncluded( String mediaType ){
        for ( Iterator iter = mIncludedGroups.iterator(); iter.hasNext(); ){
            if ( mediaType.startsWith( (String)iter.next() ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isTypeAlreadyExcluded( String mediaType ){
        for ( Iterator iter = mExcludedTypes.iterator(); iter.hasNext(); ){
            // Runs the prefix test the other way round: it checks whether a stored type begins
            // with the bare group name being added, e.g. "audio/mpeg" begins with "audio".
            if ( ( (String)iter.next() ).startsWith( mediaType ) ){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isTypeAlreadyIncluded( String mediaType ){
        for ( Iterator iter = mIncludedTypes.iterator(); iter.hasNext(); ){
            // Same reversed test over the included types; only includeGroup uses it.
            if ( ( (String)iter.next() ).startsWith( mediaType ) ){
                return true;
            }
        }
        
        return false;
    }
}
