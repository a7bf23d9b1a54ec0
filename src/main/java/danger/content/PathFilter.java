package danger.content;

import danger.util.FileUtils;

import java.util.HashSet;
import java.util.Iterator;

/**
 *  Filter files by path; files that match this filter that do not match at
 *  least one include and no exclude are rejected.
 */
public class PathFilter
    extends ContentFilter
{    
    /**
     *  If true, will accept anything except excludes, otherwise
     *  will accept nothing except includes.
     */
    private boolean mIncludeAll;
    
    /**
     *  Paths to include, and their max levels deep.
     */
    private HashSet<IncludeEntry>    mIncludedEntries;
    
    /**
     *  Paths ( and children ) to exclude.
     */
    private HashSet<ExcludeEntry>    mExcludedEntries;
    
    /**
     * A depth of -1 includes every level below the path; 0 includes only the path itself.
     */
    public static final int PATH_FILTER_INCLUDE_ALL         = -1;
    public static final int PATH_FILTER_INCLUDE_ONLY_ME     = 0;
    
    
    
    /**
     *  Describes an inclusive path component of this path filter.
     */
    static class IncludeEntry {
        String  path;
        int     depth;
    }
    
    /**
     *  Describes an exclusive path component of this path filter.
     */
    static class ExcludeEntry {
        String  path;
    }
    
    
    /**
     *  Construct an exclusive path filter.
     */
    public PathFilter(){
        this( false );
    }
    
    /**
     *  Construct a new path filter.
     * 
     *  @param includeAll if true, this filter will accept anything except
     *     filtered paths, otherwise this filter will accept only included
     *     paths.
     */
    public PathFilter( boolean includeAll ){
        mIncludeAll = includeAll;
        mIncludedEntries = new HashSet<IncludeEntry>();
        mExcludedEntries = new HashSet<ExcludeEntry>();
    }
    
    
    
    /**
     *  Add a path to the inclusion set. The includePath() and excludePath()
     *  methods may not both be called on the same filter instance.
     * 
     *  @param path
     *  @param levels: the numbers of subfolder levels to include, 
     *      use PATH_FILTER_INCLUDE_ONLY_ME or PATH_FILTER_INCLUDE_ALL for 
     *      convenience
     */
    public void includePath( String path, int levels ){
        // An include-all filter rejects includes, and an exclusive one rejects excludes, so each
        // instance uses only one kind of list.
        if ( mIncludeAll ){
            throw new IllegalStateException( "filter is inclusive, and does" +
                    " not allow additional inclusions" );
        } else{
            IncludeEntry e = new IncludeEntry();
            // Paths are stored without trailing separators and in lower case, so "/A/B/" and
            // "/a/b" give the same entry.
            e.path = FileUtils.stripTrailingSeparators( path ).toLowerCase();
            e.depth = levels;
            mIncludedEntries.add( e );
        }
    }
    
    /**
     *  Add a path to the exclude set. The includePath() and excludePath()
     *  methods may not both be called on the same filter instance.
     * 
     *  @param path
     */
    public void excludePath( String path ){
        if ( !mIncludeAll ){
            throw new IllegalStateException( "filter is exclusive, and does" +
                    " not allow additional exclusions" );
        } else{
            ExcludeEntry e = new ExcludeEntry();
            e.path = FileUtils.stripTrailingSeparators( path ).toLowerCase();
            mExcludedEntries.add( e );
        }
    }
    
    
    public boolean accept( ContentFile file )
        throws StoreException
    {
        // The path is lower-cased here so it compares with the stored lower-case entries.
        return accept( file.getPath().toLowerCase() );
    }
    
    public void dump()
    {
        String path;

        ContentManager.log.info( "PathFilter..." );
        
        if ( mIncludeAll ){
            ContentManager.log.info( "    include all by default" );
        } else{
            ContentManager.log.info( "    exclude all by default" );
        }
        
        if ( mIncludedEntries.size() > 0 ){
            ContentManager.log.info( "    include paths:" );
            for ( Iterator iter = mIncludedEntries.iterator(); iter.hasNext(); ){
                IncludeEntry e = (IncludeEntry)iter.next();
                ContentManager.log.info( "        " 
                        + ((e.depth == PATH_FILTER_INCLUDE_ALL)?
                                "all of " : 
                            (e.depth == PATH_FILTER_INCLUDE_ONLY_ME)?
                                "only " : 
                            (""+e.depth+" level(s) under ")
                        )
                        +"'" + e.path + "'" );
            }
        }
        
        if ( mExcludedEntries.size() > 0 ){
            ContentManager.log.info( "    exclude paths:" );
            for ( Iterator iter = mExcludedEntries.iterator(); iter.hasNext(); ){
                ExcludeEntry e = (ExcludeEntry)iter.next();
                path = e.path;
                ContentManager.log.info( "        '" + path + "'" );
            }
        }
    }
    
    boolean accept( String path ){
        // Trailing separators are removed so a directory path matches the entries stored by
        // includePath and excludePath.
        path = FileUtils.stripTrailingSeparators( path );
        
        boolean accept;
        if ( mIncludeAll ) {
            // In include-all mode a path is rejected only when it lies within an excluded path.
            accept = !isPathExcluded( path );
        } else {
            accept = isPathIncluded( path );
        }
        return accept;
    }
    
    private boolean isPathExcluded(String path) {
        for (ExcludeEntry e : mExcludedEntries) {
            if (FileUtils.isPathContained(path, e.path, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Determine whether a path is included; lame implementation of inclusion
     *  comparison is to generate candidates for containing by successive
     *  removal of last-path-item, and compare everything up-to included-path
     *  to assure depth is kept.
     */
    private boolean isPathIncluded( String mimePath ){
        
        for (IncludeEntry e : mIncludedEntries) {
            String inclDir = e.path;
            
            // An entry is skipped unless the path lies within it; the depth test runs only after
            // that.
            if (!FileUtils.isPathContained(mimePath, inclDir, true) ) {
                continue;
            }
            
            int levels = e.depth;
            
            // unlimited depth: any contained path is included
            if ( levels == PATH_FILTER_INCLUDE_ALL ){
                return true;
            } else{
                String mc = mimePath;
                
                // The path is walked up one parent at a time; the path is within the depth limit
                // if it leaves the included directory within levels + 1 steps.
                for ( int i = 0; i <= levels; i++ ){
                    mc = FileUtils.getParentPath( mc );

                    if ( !FileUtils.isPathContained( mc, inclDir, true ) 
                        && i <= levels )
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

}
