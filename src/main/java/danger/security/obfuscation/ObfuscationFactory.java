package danger.security.obfuscation;

/**
*
* <code>ObfuscationFactory</code> provides <code>ObfuscatedArray</code> objects. If the 
* input array object is invalid an exception is thrown.
*
 */

public abstract class ObfuscationFactory {
     
     /**
     * The ObfuscationFactory singleton instance. It stays null until
     * <code>initFactory</code> has been called.
     */ 
    private static ObfuscationFactory theFactory = null;

     /**
     * Constants for complexity of obfusaction.
     */ 
    public static final int COMPLEXITY_LOW = 3;
    public static final int COMPLEXITY_MEDIUM = 5;
    public static final int COMPLEXITY_HIGH = 7;

     /**
     * Sets the singleton object provided by a platform specific init; only the first call takes effect.
     */ 
    public static void initFactory(ObfuscationFactory fullFactory) {
          // Only the first non-null factory is kept. Later calls, even with a different factory,
          // are ignored, and passing null leaves the slot open for a later call.
          if (theFactory == null) {
               theFactory = fullFactory;
          }
    }	 
     
     /**
     * Access to the singleton object provided by a platform specific init
     */ 
    public static ObfuscationFactory getFactory() {
         // Returns null until initFactory has received a non-null factory, so callers must check
         // the result before use.
         return theFactory;
    }
    
    /**
     * <code>createObfuscatedArray</code> returns an obfuscated array instance given the array 
     * object to obfuscate. This variant allows for the user to set the number of times a 
     * given transform is preformed in the obfuscation process.
     */ 
    public abstract ObfuscatedArray createObfuscatedArray(Object nativeArray, int numberOfTransforms) 
                                                                   throws IllegalArgumentException;
    
     /**
     * <code>createObfuscatedArray</code> returns an obfuscated array instance for the 
     * given array class.
     */ 
    public abstract ObfuscatedArray createObfuscatedArray(Class arrayClass) 
                                                                   throws IllegalArgumentException;
}
