/*
 * Checks danger.net.URL parsing after a device boot: the protocol lower-cased with its colon,
 * host, port, file without its leading slash, fragment, and query arguments. It also covers sms:
 * and phone: URLs and the static protocol and comparison helpers.
 */
package danger.net;

import danger.system.DesktopDevice;

import junit.framework.TestCase;

/** N5: net.URL parsing through the protocol handlers. */
public class URLTest extends TestCase {

	/** The scheme handlers come from the boot, as on the device. */
	protected void setUp() throws Exception {
		DesktopDevice.boot();
	}

	public void testHttpURL() {
		// "HTTP" comes back as "http:", and the file excludes both the leading slash and "#top".
		URL u = new URL("HTTP://www.example.com:8080/dir/page.html#top");
		assertEquals("http:", u.getProtocol());
		assertEquals("www.example.com", u.getHost());
		assertEquals(8080, u.getPort());
		assertEquals("dir/page.html", u.getFile());
		assertEquals("top", u.getRef());
	}

	public void testQueryArguments() {
		// No port gives -1; "n= 1 " yields "1" after trimming, and a missing key yields "" rather
		// than null.
		URL u = new URL("http://host/search?Q=hello%20world&n= 1 &empty=");
		assertEquals("host", u.getHost());
		assertEquals(-1, u.getPort());
		assertEquals("//host/search", u.getPath());
		// keys are lower-cased, values trimmed and decoded
		assertEquals("hello world", u.getArgument("q"));
		assertEquals("1", u.getArgument("N"));
		assertEquals("", u.getArgument("empty"));
		assertEquals("", u.getArgument("missing"));
	}

	public void testPhoneAndSmsURLs() throws Exception {
		URL sms = new URL("sms:%2B1%20650%205551212?body=hi");
		assertEquals("sms:", sms.getProtocol());
		// %2B decodes to '+' and %20 to a space; a URL without "//" has an empty host.
		assertEquals("+1 650 5551212", sms.getFile());
		assertEquals("", sms.getHost());
		assertEquals("hi", sms.getArgument("body"));
		assertEquals("6505551212", new URL("phone:6505551212").getFile());
		// these handlers open no connection
		assertNull(sms.getContent());
	}

	public void testProtocolRules() {
		assertEquals("mailto:", URL.getProtocol("MailTo:bob@example.com"));
		// Empty both when the text before the colon holds a dot and when there is no colon at all.
		assertEquals("", URL.getProtocol("host.com:80/x"));
		assertEquals("", URL.getProtocol("no-colon"));
		// A trailing slash and a fragment do not count for equalURLNoFragment, but equalURL does
		// not treat a prefix as equal.
		assertTrue(URL.equalURLNoFragment("http://a/b/#x", "http://a/b"));
		assertFalse(URL.equalURL("a/bc", "a/b"));
	}
}
