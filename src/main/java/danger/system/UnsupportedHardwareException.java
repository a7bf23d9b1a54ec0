/*
 * Unchecked exception that carries only a message string.
 */
package danger.system;

public final class UnsupportedHardwareException extends RuntimeException
{
       public UnsupportedHardwareException(String message)
       {
	      super(message);
       }
}
