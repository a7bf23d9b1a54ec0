package danger.ui;

import danger.util.DEBUG;

/**
 * Use Factory to create views from their class names.
 * @see View
 */

public class Factory
{
    /**
     *  Gets the default factory object.<p>
     * 
     *  @return the default factory object of the system
     */
    public static Factory getDefaultFactory()
    {
        // Created lazily without locking, so concurrent first calls may each create an instance.
        if (sDefaultFactory == null)
        {
            sDefaultFactory = new Factory();
        }
                            
        return sDefaultFactory;	
    }

    /**
     * Instantiate a view given the fully qualified class name.
     * Public default constructor is required.
     * @returns a new instance, or null.
     */
    public View createView(String className)
    {
    		View result = null;
    		
        try
        {
            // Needs a public no-argument constructor; any failure, including a wrong type, is
            // logged and gives null.
            result = (View) Class.forName(className).newInstance();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            DEBUG.p("Failed to instantiate view class: " + className);
            DEBUG.p("Make sure the class is public and has a public default constructor.");
        }
        
        return result;
    }

    /**
     * Protected so instances come from getDefaultFactory or from subclasses.
     */
    protected Factory()
    {
    }

// private /////////////////////////////////////////////////////////////////////

    private static Factory sDefaultFactory;
}
