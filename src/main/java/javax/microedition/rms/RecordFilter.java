package javax.microedition.rms;

/**
 * Decides whether a record matches the criteria of an enumeration (MIDP 2.0).
 */
public interface RecordFilter {
    /**
     * Returning true keeps the candidate in the enumeration.
     */
    public boolean matches(byte[] candidate);
}
