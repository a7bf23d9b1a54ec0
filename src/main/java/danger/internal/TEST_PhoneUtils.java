/*
 * JUnit TestCase that pins down, through literal inputs, the expected behaviour of PhoneUtils's
 * dial filters, post-dial extraction, number comparison and tel: URL parsing. Each check is a bare
 * assertTrue or assertFalse, so the first mismatch ends its test method.
 */
package danger.internal;

import danger.net.URL;

import junit.framework.TestCase;

public class TEST_PhoneUtils extends TestCase {

	@Override
	protected void setUp() throws Exception {
	}

	@Override
	protected void tearDown() throws Exception {
	}
	
	/**
	 * JUnit runs each public void method whose name starts with "test", so this method and
	 * testTelURLScheme pass or fail separately.
	 */
	public void testOne() { 
	    // Expected filtering drops parentheses and dashes but keeps plus signs, even the repeated
	    // ones in the middle of the number in the third case.
	    assertTrue(PhoneUtils.filterStringForDial("(555)239-5000") .equals("5552395000"));
	    assertTrue(PhoneUtils.filterStringForDial("+1-555-239-5000").equals("+15552395000"));
	    assertTrue(PhoneUtils.filterStringForDial("+1-555-239-5+++000").equals("+15552395+++000"));
        // Letters become keypad digits, so "TELL" turns into "8355".
        assertTrue(PhoneUtils.filterStringForDial("+1-800-555-TELL").equals("+18005558355"));

        // The first comma or semicolon ends the dialed number: this filter drops everything after
        // it, while filterStringForDialLeavePostDial keeps it.
        assertTrue(PhoneUtils.filterStringForDial("+1-800-555-TELL,5435,32234").equals("+18005558355"));
        assertTrue(PhoneUtils.filterStringForDial("+1-800-555-TELL;5435,32234").equals("+18005558355"));
        assertTrue(PhoneUtils.filterStringForDialLeavePostDial("+1-800-555-TELL,5435,32234").equals("+18005558355,5435,32234"));
        assertTrue(PhoneUtils.filterStringForDialLeavePostDial("+1-800-555-TELL;5435,32234").equals("+18005558355;5435,32234"));
        // The post-dial string runs from the first comma or semicolon, separator included, to the
        // end of the input, or is empty when neither occurs.
        assertTrue(PhoneUtils.extractPostDialString("+1-800-555-TELL,5435,32234").equals(",5435,32234"));
        assertTrue(PhoneUtils.extractPostDialString("+1-800-555-TELL").equals(""));
        assertTrue(PhoneUtils.extractPostDialString(",5435,32234").equals(",5435,32234"));
        assertTrue(PhoneUtils.extractPostDialString("18005551212").equals(""));
        assertTrue(PhoneUtils.extractPostDialString("18005551212,1234").equals(",1234"));
        assertTrue(PhoneUtils.extractPostDialString("18005551212;1234").equals(";1234"));
        assertTrue(PhoneUtils.extractPostDialString("18005551212;1234,1234").equals(";1234,1234"));
        assertTrue(PhoneUtils.extractPostDialString("18005551212,1234;1234").equals(",1234;1234"));

        // The expected matches turn on trailing digits. "9-5000" matches the full number but
        // "5000" does not, and "07670" matches "+447700947670" but "0670" does not, so a short
        // suffix alone is not enough.
        assertTrue(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","+1-555-239-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","1-555-239-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","-555-239-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","555-239-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","9-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("9-5000","+1-555-239-5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("5000","5000"));
        assertTrue(PhoneUtils.comparePhoneNumbers("411","411"));
        // A number with a leading 0 matches its +44 form in either order, but not the same digits
        // written without the plus.
        assertTrue(PhoneUtils.comparePhoneNumbers("07700947670", "+447700947670"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+447700947670", "07700947670"));
        assertTrue(PhoneUtils.comparePhoneNumbers("", ""));
        assertFalse(PhoneUtils.comparePhoneNumbers("", "0"));
        assertTrue(PhoneUtils.comparePhoneNumbers("+447700947670", "07670"));
        assertFalse(PhoneUtils.comparePhoneNumbers("07700947670", "447700947670"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+447700947670", "0"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+447700947670", "00"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+447700947670", "00"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+447700947670", "0670"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","5000"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","000"));
        assertFalse(PhoneUtils.comparePhoneNumbers("+1-555-239-5000","+1-555-239-5001"));
	}

    public void testTelURLScheme() {
        // parseTelURL is expected to return the number before any ";" parameter and to keep "*"
        // and "#". It should return null when the number holds letters or a comma.
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:+1-201-555-0123")).equals("+1-201-555-0123"));
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:1-555-IETF-RFC")) == null);
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:7042;phone-context=example.com")).equals("7042"));
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:863-1234;phone-context=+1-914-555")).equals("863-1234"));
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:+1-201-555-0123*#")).equals("+1-201-555-0123*#")); // dial-string
        assertTrue(PhoneUtils.parseTelURL(new URL("tel:+1-201-555-0123,32324")) == null);
    }
}
