/*
 * Holds package-private static collation string tables, grouped into sub-arrays, plus a separate
 * quick-collation string.
 */
package danger.text;

class CollationData {
    private static final String COLLATIONS_0[] = {
        "",
        "",
        "",
    };

    private static final String COLLATIONS_1[] = {
        "",
    };

    /**
     * Index 0 refers to COLLATIONS_0 and index 1 to COLLATIONS_1.
     */
    final static String COLLATIONS[][] = {
        COLLATIONS_0, COLLATIONS_1,
    };

    final static String QUICK_COLLATIONS =
        "";
}
