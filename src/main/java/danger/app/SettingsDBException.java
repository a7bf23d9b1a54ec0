package danger.app;

/**
 * Thrown by SettingsDB methods when a record can't be found or read.
 * @see danger.app.SettingsDB
 */
public class SettingsDBException extends Exception
{
  /**
   * Thrown for a missing record, a wrong type, or a record too short to read.
   */
  public SettingsDBException()
  {
    super();
  } // constructor

  public SettingsDBException(String s)
  {
    super(s);
  } // constructor
  
} // class SettingsDBException
