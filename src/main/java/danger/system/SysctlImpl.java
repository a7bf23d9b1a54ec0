/*
 * The backend contract Sysctl delegates to: typed get and set by name, plus a query returning the
 * text listing that Sysctl.query parses.
 */
package danger.system;

public abstract class SysctlImpl
{
	abstract long   getLong  (String name);
	abstract String getString(String name);
	abstract String getUCS2  (String name);
	
	abstract void setLong  (String name, long value);
	abstract void setString(String name, String value);
	abstract void setUCS2  (String name, String value);
	
	abstract String query( String name, boolean recursive );
}
