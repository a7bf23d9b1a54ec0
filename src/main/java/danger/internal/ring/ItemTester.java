package danger.internal.ring;

/**
 * Interface used by ItemVector's findItem method
 */
public interface ItemTester {
    /**
     * Call back used by ItemVector to test for a match
     *
     * @param item Item to test
     * @return true if this is a match
     */
    boolean test(Item item);
}
