package danger.security.obfuscation;

/**
 *
 * <code>ObfuscatedArray</code> provides general basic services to a obfuscated version of a
 * given array.  The interface provides a common means to perform: <ol> 
 * <li> transformation of regular arrays received as input, turning general arrays into
 * obfuscated arrays. <li> recovery of original arrays from obfuscated arrays.   <li> 
 * access to length of the recovered array. <li> access to recovered array class
 * type. <li> construction of transforms from previous transformation. </ol>
 * 
 *
 */
public abstract class ObfuscatedArray {
     
     /**
     * <code>getLength</code> returns the length of the expanded original array this
     * instance is supporting.
     */ 
     public abstract int getLength();
     
     /**
     * <code>getArrayClass</code> returns the class of the array this instance is supporting.
     */ 
     public abstract Class getArrayClass();  
    
     /**
     * <code>transformByteArray</code> transforms the <code>Class byte[]</code> argument.
     */ 
     public abstract void transformByteArray(byte[] byteArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverByteArray</code> recovers and returns the <code>byte[]</code> this 
     * instance is supporting.
     */ 
     public abstract byte[] recoverByteArray() throws IllegalArgumentException;
    
     /**
     * <code>transformCharArray</code> transforms the <code>Class char[]</code> argument.
     */ 
     public abstract void transformCharArray(char[] charArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverCharArray</code> recovers and returns the <code>char[]</code> this 
     * instance is supporting.
     */ 
     public abstract char[] recoverCharArray() throws IllegalArgumentException;
     
     /**
     * <code>transformShortArray</code> transforms the <code>Class short[]</code> argument.
     */ 
     public abstract void transformShortArray(short[] shortArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverShortArray</code> recovers and returns the <code>short[]</code> this 
     * instance is supporting.
     */ 
     public abstract short[] recoverShortArray() throws IllegalArgumentException;
    
     /**
     * <code>transformBooleanArray</code> transforms the <code>Class boolean[]</code> argument.
     */ 
     public abstract void transformBooleanArray(boolean[] booleanArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverBooleanArray</code> recovers and returns the <code>boolean[]</code> this 
     * instance is supporting.
     */ 
     public abstract boolean[] recoverBooleanArray() throws IllegalArgumentException;
     
     /**
     * <code>transformIntArray</code> transforms the <code>Class int[]</code> argument.
     */ 
     public abstract void transformIntArray(int[] intArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverIntArray</code> recovers and returns the <code>int[]</code> this 
     * instance is supporting.
     */ 
     public abstract int[] recoverIntArray() throws IllegalArgumentException;
    
     /**
     * <code>transformLongArray</code> transforms the <code>Class long[]</code> argument.
     */ 
     public abstract void transformLongArray(long[] longArray) throws IllegalArgumentException, 
                         NullPointerException;
     
     /**
     * <code>recoverLongArray</code> recovers and returns the <code>long[]</code> this 
     * instance is supporting.
     */ 
     public abstract long[] recoverLongArray() throws IllegalArgumentException;
    
     /**
     * <code>exportTransform</code> exports the transforms used to obfuscate this
     * array, so that, if desired, they can be imported into another instance
     * and supplied to another array. 
     */ 
     public abstract byte[] exportTransform();
     
     /**
     * <code>importTransform</code> imports a previous transform in order to be applied to
     * new array data. If the transform supplied is currently in use an exception
     * is thrown.
     */ 
     public abstract void importTransform(byte[] alreadyUsedTransform) throws InvalidTransformException;		
}
