package danger.datastore;

/**
 * Programmer bug -- an attempt to pass an illegal value to a DataStore
 */
public class DataStoreIllegalValueException extends DataStoreException
{
	public DataStoreIllegalValueException(String s)
	{	
		// Handlers for DataStoreException also catch this exception, since it is a subclass.
		super(s);
	}
}
