/*
 * Replaces operator names by mccmnc, using a table loaded once from the ID_GSM_OPERATOR_NAMES
 * string array. The constructor parses each entry, skips malformed ones and sorts the list, and
 * the binary searches in both lookups depend on that order. When the resource is missing, the list
 * stays null and both lookups return the name they were given.
 */
package danger.system.phone;

import danger.internal.StringResources;
import danger.system.Strings;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Operator Name String override table.
 */
final class ONSOverride {
	
	ONSOverride() {
		
		// ID_GSM_OPERATOR_NAMES string array resource
		String[] overrideStrings = Strings.getArray(StringResources.ID_GSM_OPERATOR_NAMES);
		if (overrideStrings == null) {
			DEBUG.p("ONS Override resource ID_GSM_OPERATOR_NAMES missing");
			return;
		}
		DEBUG.p("ONS override table: " + overrideStrings.length + " entries");
		mOverrideRecords = new ArrayList(overrideStrings.length);
		for (int i = 0; i < overrideStrings.length; i++) {
			try {
				// An entry with a missing ';' fails with StringIndexOutOfBoundsException and is
				// skipped. For example, in "a;b" the second separator is -1, so substring(2, -1)
				// throws.
				ONSOverrideRecord or = new ONSOverrideRecord(overrideStrings[i]);
				mOverrideRecords.add(or);
			}
			catch (StringIndexOutOfBoundsException e) {
				DEBUG.p("malformatted ID_GSM_OPERATOR_NAMES record: " + overrideStrings[i]);
			}
		}
		// binarySearch needs the list sorted ascending by mccmnc, which is how records compare.
		Collections.sort(mOverrideRecords);
	}
	
	String checkOverride(String mccmnc, String nitzName) {
		if (mOverrideRecords == null)
			return nitzName;
		
		// A plain mccmnc String can be searched because the record comparison accepts a String on
		// either side. A negative index means no match. With duplicate mccmnc entries, which one
		// is found is not specified.
		int i = Collections.binarySearch(mOverrideRecords, mccmnc);
		if (i < 0)
			return nitzName;

		// on match, replace the name
		ONSOverrideRecord r = (ONSOverrideRecord) mOverrideRecords.get(i);
		return r.longName;
	}
	
	/**
	 * Same lookup as checkOverride, but it returns the record's short name.
	 */
	String checkOverrideShort(String mccmnc, String shortName) {
		if (mOverrideRecords == null)
			return shortName;
		
		int i = Collections.binarySearch(mOverrideRecords, mccmnc);
		if (i < 0)
			return shortName;

		// on match, replace the name
		ONSOverrideRecord r = (ONSOverrideRecord) mOverrideRecords.get(i);
		return r.shortName;
	}
	
	private List mOverrideRecords;
	
}
