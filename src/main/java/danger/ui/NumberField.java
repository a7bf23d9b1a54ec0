package danger.ui;

import danger.util.TextInputFilter;

/**
 * A TextField that can only contain numeric characters.
 * 
 */
public class NumberField extends TextField
{
    public NumberField()
    {
        this(null, false, false);
    }
    
    public NumberField(boolean onlyIntegers, boolean allowedNegative)
    {
        this(null, onlyIntegers, allowedNegative);
    }
    
    public NumberField(String text)
    {
        this(text, false, false);
    }
    
    /**
     * @param text the start text
     * @see #NumberField(boolean, boolean)
     */
    public NumberField(String text, boolean onlyIntegers, boolean allowedNegative)
    {
        super(text, onlyIntegers, allowedNegative);
        // The numeric filter is installed after the superclass constructor, so it limits what can
        // be typed from then on.
        setInputFilter(TextInputFilter.newNumericFilter());
        setUseOverlay(true);
    }
}
