package danger.util;

/**
 *  Minimal interface for objects that can be wrapped as a string -- that is, converted into a
 *  fixed, persistent text representation.
 *
 */
public interface StringWrapper
{
	/** Returns a fixed string representation of this object. */
	public String toString();
}
