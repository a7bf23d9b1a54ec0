package danger.telephony;

import danger.system.DesktopDevice;

import junit.framework.TestCase;

/** N9: PhoneNumber formatting and matching. */
public class PhoneNumberTest extends TestCase {

	protected void setUp() throws Exception {
		// StringUtils reads the clock and the locale strings of the system resources at class load
		DesktopDevice.boot();
	}

	public void testFormatting() {
		assertEquals("650-555-1212", PhoneNumber.formatPhoneNumber("(650) 555 1212"));
		assertEquals("1-650-555-1212", new PhoneNumber("16505551212").getFormattedNumber());
		// A number with "+" keeps its country code before the first dash, and the rest is joined.
		assertEquals("+44-2012345678", PhoneNumber.formatPhoneNumber("+44 20 1234 5678"));
		// A null number formats as "", not null.
		assertEquals("", PhoneNumber.formatPhoneNumber(null));
	}

	public void testCanonicalNumberIsDialable() {
		// US prefix stripped, letters mapped to keys, extension after ',' dropped
		assertEquals("6505551212", new PhoneNumber("1 (650) 555-1212").getCanonicalNumber());
		assertEquals("8003569377", new PhoneNumber("1-800-FLOWERS").getCanonicalNumber());
		assertEquals("6505551212", new PhoneNumber("650-555-1212,123").getCanonicalNumber());
		// An empty number has no canonical form and gives null.
		assertNull(new PhoneNumber("").getCanonicalNumber());
	}

	public void testMatching() {
		PhoneNumber a = new PhoneNumber("1-650-555-1212");
		assertTrue(a.matches(new PhoneNumber("650.555.1212")));
		// A leading "+1" and a leading "1" are equal.
		assertTrue(a.equals(new PhoneNumber("+16505551212")));
		assertFalse(a.matches(new PhoneNumber("650-555-1213")));
		// national '0' prefix against the international form
		assertTrue(new PhoneNumber("0201234567").matches(new PhoneNumber("+44201234567")));
		// too short to be taken for the tail of a longer number
		assertFalse(new PhoneNumber("1212").matches(new PhoneNumber("6505551212")));
	}

	public void testSetNumberClearsCachedForms() {
		PhoneNumber p = new PhoneNumber("6505551212");
		// This first call fills the cached forms that setNumber has to drop.
		assertEquals("650-555-1212", p.getFormattedNumber());
		p.setNumber("4155550000");
		assertEquals("415-555-0000", p.getFormattedNumber());
		assertEquals("4155550000", p.getCanonicalNumber());
	}
}
