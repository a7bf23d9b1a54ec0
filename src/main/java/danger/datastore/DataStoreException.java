/*
 * Checked exception for data store errors, created through its one message-taking constructor.
 */
package danger.datastore;

/**
 * Data store exception-type.
 */
public class DataStoreException extends Exception
{
	public DataStoreException(String s)
	{	
		super(s);
	}
}
