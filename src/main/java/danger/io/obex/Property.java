package danger.io.obex;

//======================================================================
//================================================== Property
//======================================================================
/**
 * A simple container for property name/value pairs.
 *
 * @see VEntityField
 */
class Property
{
    /** the name of the property */
    String mName;
    /** the value of the property */
    String mValue;
}
