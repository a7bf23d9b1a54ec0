package danger.security.obfuscation;

/**
 * Exception thrown when trying to set an invalid transformation to an
 * <code>ObfuscatedArray</code>.
 *
 */
public class InvalidTransformException extends Exception {
    
     public InvalidTransformException() {
     }
     
     public InvalidTransformException(String message) {
          
          super(message);
     }
}
