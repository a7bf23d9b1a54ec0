/*
 * Static front end to one installed SysctlImpl backend. Typed getters and setters pass straight
 * through to it, while query parses the backend's flat text listing into TreeNode entries that
 * exists, getType and the recursive dump printer use.
 */
package danger.system;

import java.util.Vector;

public class Sysctl
{
	public static final int TYPE_UNKNOWN 	= 1;
	public static final int TYPE_NODE 		= 2;
	public static final int TYPE_LONG 		= 3;
	public static final int TYPE_STRING 	= 4;

	private static SysctlImpl impl;
	private Sysctl() {}

	/**
	 * Only the first backend is kept; later calls are ignored.
	 */
	public static void installImpl( SysctlImpl newImpl )
	{
		if( impl == null )
		{
			impl = newImpl;
		}
	}

    /**
     * A name exists when query yields any entry. A null result, or a runtime exception such as one
     * from a malformed listing, counts as absent.
     */
    public static boolean exists(String name)
    {
		TreeNode[] result = null;
		try
		{
			result = query(name, true);
		}
		catch ( RuntimeException e ) {}
		return ( result != null ) ? true : false;
    }

	public static int getType( String name )
	{
		// Gives the type of the first listed entry, or TYPE_UNKNOWN when nothing is listed; unlike
		// exists, it lets exceptions from query propagate.
		TreeNode[] result = query(name, true);
		return ( result != null ) && ( result.length != 0 ) ? result[0].type : TYPE_UNKNOWN;
    }

	/**
	 * These delegate straight to the backend, so installImpl must have run first. Booleans are
	 * stored as longs: true is written as 1, and any non-zero value reads as true.
	 */
	public static boolean getBoolean( String name )	{return (getLong(name)!=0);}
	public static long getLong( String name )		{return impl.getLong(name);}
	public static String getString( String name )	{return impl.getString(name);}
	public static String getUCS2( String name )		{return impl.getUCS2(name);}

	public static void setBoolean( String name, boolean value )	{setLong(name, value ? 1 : 0);}
	public static void setLong( String name, long value )		{impl.setLong(name, value);}
	public static void setString( String name, String value )	{impl.setString(name, value);}
	public static void setUCS2( String name, String value )		{impl.setUCS2(name, value);}
	
	
	//XXX MUST be changed to something more elegant and efficient in the next Sysctl implementation
	public static String getString(TreeNode[] tree, String itemName)
	{
		// Starts at index 1, skipping the first entry, and uses the first name that ends with
		// itemName. This is a plain suffix test, so "c" matches both "a.b.c" and "a.b.abc"; the
		// result is null when nothing matches.
		for( int i=1; i<tree.length; i++ )
		{
			if(tree[i].name.endsWith(itemName))
				return getString(tree[i].name);
		}
		return null;
	}
	
	/**
	 * Same suffix search as the string version, but it returns 0 when nothing matches, which looks
	 * the same as a stored 0.
	 */
	public static long getLong(TreeNode[] tree, String itemName)
	{
		for( int i=1; i<tree.length; i++ )
		{
			if(tree[i].name.endsWith(itemName))
				return getLong( tree[i].name );
		}
		return 0;
	}

	public static class TreeNode
	{
		public int type;
		public String name;
	}

	public static TreeNode[] query( String name, boolean recursive )
	{
		if( impl == null ) return null;

		Vector nodeList = new Vector();
		// The listing is a run of entries, each made of a name, a comma, a four-letter type code
		// and one separator, e.g. "a.b,NODE,a.b.c,SINT,". Tracing it: the comma at 3 gives "a.b",
		// the type comes from 4 to 8, and head moves to 9. The loop's own increment resumes at 10,
		// and the comma at 14 gives "a.b.c".
		final String tempStr = impl.query(name, recursive);
		final int strSize = tempStr.length();

		if ( strSize == 0 ) return null;
	
		int head = 0;
		for ( int i = 0; i < strSize; i++ )
		{
			if( tempStr.charAt(i) == ',' )
			{
				TreeNode newNode = new TreeNode();
				newNode.name = tempStr.substring( head, i );
				i++;
				// We know that the type string is 4 chars long, let use that instead
				// of searching for the necessary data, so we can save some CPU power.
				newNode.type = strToType(
					tempStr.substring(
						i,
						i + 4 ) );
				i += 4;
				i++;
				head = i;
				nodeList.add( newNode );
			}
		}

		if ( nodeList.size() == 0 ) return null;
		//Dump it all in a list for conveniency
		TreeNode[] result = new TreeNode[nodeList.size()];
		for ( int i = 0; i < result.length; i++ )
			result[i] = (TreeNode)nodeList.elementAt(i);
		return result;
	}

	private static int strToType( final String typeName )
	{
		// SINT and UINT both map to TYPE_LONG; any other code is logged and treated as unknown.
		if ( typeName.compareTo("NODE") == 0 ) return TYPE_NODE;
		if ( typeName.compareTo("STRI") == 0 ) return TYPE_STRING;
		if ( typeName.compareTo("SINT") == 0 ) return TYPE_LONG;
		if ( typeName.compareTo("UINT") == 0 ) return TYPE_LONG;
		System.out.println("Caught unknown sysctl type: " + typeName);
		return TYPE_UNKNOWN;
	}

	private static String typeToStr( final int type )
	{
		switch ( type )
		{
			case TYPE_NODE:		return "NODE";
			case TYPE_LONG:		return "LONG";
			case TYPE_STRING:	return "STRING";
		}
		return "UNKNOWN - " + Integer.toString( type );
	}

	public static void dump( )
	{
		dump(null, 0);
	}

	public static void dump( String name )
	{
		dump(name, 0);
	}

	/**
	 * Lists the subtree of name and skips the entry for name itself. Leaves print as "o label =
	 * 'value' (TYPE)". Each node prints "+ label" and is then dumped one indent level deeper.
	 */
	private static void dump( String name, int level )
	{
		TreeNode[] sysctlTree = query(name, true);
		if ( sysctlTree == null ) return;
		
		for ( int i = 0; i < sysctlTree.length; i++ )
		{
			if ( sysctlTree[i].name.equals( name ) ) continue;
			dumpIndent( level );
			TreeNode item = sysctlTree[i];
			if ( item.type == TYPE_NODE )
			{
				System.out.println( "+ " + getLabel( item ) );
				dump( item.name, level+1 );
			}
			else
				System.out.println( "o " + getLabel( item ) + " = '" + getValueAsString( item ) + "' (" + typeToStr(item.type) + ")" );
		}
	}

	private static String getValueAsString( TreeNode item )
	{
		switch ( item.type )
		{
		case TYPE_NODE:		return "";
		case TYPE_STRING:	return getString( item.name );
		case TYPE_LONG:		return Long.toString( getLong( item.name ) );
		}
		return "";
	}

	private static String getLabel( TreeNode item )
	{
		// The label is the text after the last dot, so "a.b.c" gives "c"; a name without dots is
		// used whole.
		int index = item.name.lastIndexOf(".");
		return ( index != -1 ) ? item.name.substring( index+1 ) : item.name;
	}

	private static void dumpIndent( int level )
	{
		for ( int i = 0; i < level; i++ )
			System.out.print("  ");
	}
}
