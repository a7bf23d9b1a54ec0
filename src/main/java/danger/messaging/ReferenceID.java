package danger.messaging;

/**
 * This class is used to wrap a Messaging Operation's unique ID. The unique ID is guaranteed to be unique
 * within the context of the parent application and a Message's type. Both the parent's application identity
 * (URI) and the message's type can be utilized as a key to fully resolve a reference.
 *
 * As soon as a Message is received by the Messaging APIs, a Message's unique ID is made
 * available as a ReferenceID attribute and can be used to perform further transactions on that Message. Some operations
 * may include deleting a Message or marking a Message as read.
 *
 * This reference is also useful for storing the unique ID in a persistent or semi-persistent system such
 * as Preferences. This will allow such a system to store some basic information relative
 * to a Message without having to store the entire Message (due to data size concerns).
 * Such data could include whether the user has already seen a specific Message.
 * Note that this lack of complete data storage may render a stored unique ID useless depending on how
 * the service provider handles its ID reuse policies.
 */
public class ReferenceID<E>
{
    /** 
     * Constructs a ReferenceID and sets the unique ID attribute
     * with the given object.
     *
     * @param aValue a unique ID for the Provider's Service.
     */
    public ReferenceID(E aValue)
    {
        mValue = aValue;
    }

    /** 
     * Replaces the unique ID attribute with aValue.
     *
     * @param aValue a uniquer ID for the Provider's Service.
     */
    public void setValue( E aValue ) {
        mValue = aValue;
    }

    /** 
     * Returns the unique ID attribute.
     *
     * @return the unique ID attribute
     */
    public E getValue() {
        return mValue;
    }

    public boolean equals( Object aRhs ) {
        // Subclasses are never equal to a plain ReferenceID or to each other.
        if ( ( aRhs == null ) || ( aRhs.getClass() != getClass() ) ) {
            return false;
        }
        if ( aRhs == this ) {
            return true;
        }
        // Throws NullPointerException when the other reference's value is null.
        return ( ( ReferenceID ) aRhs ).getValue().equals( mValue );
    }

    public int hashCode() {
        return ( mValue == null ) ? 0 : mValue.hashCode();
    }

    /** 
     * Returns the unique ID attribute as a String.
     *
     * @return the unique ID attribute as a String
     */
    public String toString() {
        // Throws NullPointerException when the value is null.
        return mValue.toString();
    }
 
    /**
     * Unique ID attribute.
     */
    E mValue;

}
