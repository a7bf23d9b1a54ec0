package danger.system.phone;

import java.util.Comparator;

/**
 * Single record of Operator Name String override table
 */
final class ONSOverrideRecord implements Comparable, Comparator {
	
	// format: "mccmnc;shortName;longName"
	ONSOverrideRecord(String recordString) {
		// Fewer than two ';' makes p1 or p2 -1 and substring throws
		// StringIndexOutOfBoundsException, which ONSOverride catches. Example: "12345;Short;Long
		// Name" gives "12345", "Short" and "Long Name".
		int p1 = recordString.indexOf(';');
		int p2 = recordString.indexOf(';', p1 + 1);
		mccmnc = recordString.substring(0, p1);
		shortName = recordString.substring(p1 + 1, p2);
		longName = recordString.substring(p2 + 1);
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) {
		return compare(this, obj);
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object object0, Object object1) {
		
		// Either parameter may be an ONSOverrideRecord or a plain mccmnc String,
		// so records can be searched by mccmnc with binarySearch.
		
		String s0 = (object0 instanceof ONSOverrideRecord)?
			((ONSOverrideRecord) object0).mccmnc : (String) object0;
		String s1 = (object1 instanceof ONSOverrideRecord)?
			((ONSOverrideRecord) object1).mccmnc : (String) object1;
		
		// Records are ordered by mccmnc alone, in plain String order; the names play no part.
		return s0.compareTo(s1);
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Compares mccmnc only, and is also true against a String equal to it.
		return 0 == compare(this, obj);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return mccmnc.hashCode()^shortName.hashCode()^longName.hashCode();
	}

	final private String mccmnc;
	final String shortName;
	final String longName;
}
