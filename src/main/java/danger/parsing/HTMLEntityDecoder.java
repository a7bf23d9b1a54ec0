package danger.parsing;

import danger.internal.StringResources;
import danger.system.Strings;
import danger.util.StringUtils;

/**
 * Encapsulates functionality for translating HTML character entities
 * into the character values for the entities.
 */
public final class HTMLEntityDecoder {
    /**
     * Convert embedded entities back into character values. Entity
     * names described in the sEntityNames array must exactly match the
     * sEntityValues string for proper decoding.
     */
    public static String replaceEntities(String start) {
	// With no '&' the input instance itself is returned.
	if (-1 == start.indexOf('&')) {
	    return start;
	}

	StringBuilder sb = new StringBuilder();
	int amp = start.indexOf('&');
	int last = 0;
	int semi;

	while (-1 != amp) {
	    sb.append(start.substring(last, amp));
	    semi = start.indexOf(';', amp);

	    // Safety valve.
	    if (semi == -1) {
		last = amp;
		amp = -1;
		continue;
	    }

	    // If the text is not a valid name, the '&' is kept literally and the scan resumes just
	    // after it. For example, "a & b;" is left unchanged. An empty name ("&;") passes this
	    // check.
	    if (!isEntityName(start.substring(amp + 1, semi))) {
		sb.append('&');
		last = amp + 1;
		amp = start.indexOf('&', last);
		continue;
	    }

	    sb.append(getEntityReplacement(start.substring(amp + 1, semi)));
	    last = semi + 1;

	    amp = start.indexOf('&', last);
	}

	// Append any trailer.
	if (last < start.length()) {
	    sb.append(start.substring(last));
	}

	return sb.toString();
    }

    /**
     * Either fetch numeric values (e.g. '#10') or search a table and
     * return the character value associated with the entity name
     * parameter.
     *
     * @param name
     *            Will be a numeric entity value or an HTML named entity
     *            (e.g. gt).
     * @return The character associated with that entity.
     */
    public static char getEntityReplacement(String name) {
	// Tables are loaded on the first call, not when the class loads.
	if (null == sEntityNames || null == sEntityValues) {
	    loadEntityData();
	}

	// All entity names beginning with '#' are numeric entities.
	if (name.length() > 0 && '#' == name.charAt(0)) {
	    return numericEntity(name);
	} else {
	    int idx = findEntity(name);
	    if (idx >= 0) {
		return sEntityValues.charAt(idx);
	    } else {
		// If we don't know it, a question mark.
		return '?';
	    }
	}
    }

    /**
     * Whether the text between '&' and ';' can be an entity name: letters and digits, with an
     * optional leading '#'.
     */
    private static boolean isEntityName(String name) {
	for (int i = 0; i < name.length(); i++) {
	    char c = name.charAt(i);
	    if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
		  || (c >= '0' && c <= '9') || (i == 0 && c == '#'))) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Load all data into memory needed to perform entity
     * decoding. This pulls two data elements: a list of entity names
     * and a string list of values associated with those names. The
     * index where an entity name occurs gives the offset in
     * sEntityValues where the matching character is found. The two
     * data elements must be kept synchronized in order to produce
     * correct character replacements. Behavior is undefined if this
     * is not the case.
     */
    private static void loadEntityData() {
	sEntityNames = Strings.getArray(StringResources.ID_HTML_ENTITY_NAMES);
	sEntityValues = Strings.get(StringResources.ID_HTML_ENTITY_VALUES);
    }

    /**
     * Get a numeric entity value in standard 'replacement' syntax for
     * number entities. Values beginning with '#x' are hexadecimal,
     * the others decimal.
     *
     * @param str
     *            A named entity beginning with '#' (a pound/hash sign).
     * @return Unicode-16 entity value.
     */
    private static char numericEntity(String str) {
	// "#" alone decodes to '?'.
	if (str.length() < 2) {
	    return '?';
	}

	// For example, "#x41" gives 0x41 = 65 and "#65" also gives 65. The cast to char keeps only 16
	// bits, so 0x1F600 becomes 0xF600.
	if ('x' == Character.toLowerCase(str.charAt(1))) {
	    // Hexadecimal
	    int value = 0;
	    int len = str.length();
	    for (int x = 2; x < len; x++) {
		value <<= 4;
		value += StringUtils.hexCharToInt(str.charAt(x));
	    }
	    return (char) value;
	} else {
	    // Decimal
	    return (char) StringUtils.toInt(str.substring(1));
	}
    }

    /**
     * Do a binary search for the entity name passed in.
     *
     * @param name
     *            The entity name to search for.
     * @return The index into the data arrays where this entity occurs
     *         or a negative number to indicate that the entity was not
     *         found. For not found entities, ~index gives the correct
     *         insertion point to remain sorted ((-index) - 1).
     */
    private static int findEntity(String name) {
	int low = 0;
	// Requires sEntityNames to be sorted by String.compareTo; otherwise lookups miss.
	int high = sEntityNames.length - 1;

	while ((low <= high)) {
	    int x = (low + high) >> 1;
	    int compVal = sEntityNames[x].compareTo(name);

	    if (compVal < 0) {
		low = x + 1;
	    } else if (compVal > 0) {
		high = x - 1;
	    } else {
		return x;
	    }
	}

	// ~low equals -(low + 1), which is always negative, so callers test idx >= 0.
	return ~low;
    }

    // Private attributes.
    private static String[] sEntityNames;
    private static String sEntityValues;
}
