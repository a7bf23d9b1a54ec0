/*
 * Abstract check over a whole CharSequence. The static factories return concrete verifiers for
 * email addresses, numbers, integers and doubles.
 */
package danger.util;

public abstract class TextInputVerifier 
{
    public abstract boolean verify(CharSequence seq);

    public static TextInputVerifier newEmailAddressVerifier()
    {
        return new EmailAddressVerifier();
    }    
    
    public static TextInputVerifier newNumericVerifier()
    {
        return new NumericVerifier();
    }
    
    public static TextInputVerifier newIntVerifier()
    {
        return new IntVerifier();
    }
    
    public static TextInputVerifier newDoubleVerifier()
    {
        return new DoubleVerifier();
    }    
}
