package javax.microedition.rms;

/**
 * Orders two records for an enumeration (MIDP 2.0).
 */
public interface RecordComparator {
    public static final int EQUIVALENT = 0;
    public static final int FOLLOWS = 1;
    public static final int PRECEDES = -1;

    /**
     * Returns PRECEDES when rec1 sorts before rec2, FOLLOWS when after, EQUIVALENT otherwise.
     */
    public int compare(byte[] rec1, byte[] rec2);
}
