package danger.net;

import danger.io.StandIns;

import junit.framework.TestCase;

/** N4 (names): DNSResolverImpl asks the repeater stand-in over danger.io.Socket. */
public class RepeaterTest extends TestCase {

	protected void setUp() throws Exception {
		StandIns.repeater();
	}

	public void testResolve() throws Exception {
		// An IPv4 address is 4 bytes, and localhost gives 127 in the first byte and 1 in the last.
		byte[] a = new DNSResolverImpl().getAddress("localhost");
		assertEquals(4, a.length);
		assertEquals(127, a[0]);
		assertEquals(1, a[3]);
	}

	/** Only loopback names resolve here: any other name is "no-resolve", which gives null. */
	public void testNoResolve() throws Exception {
		assertNull(new DNSResolverImpl().getAddress("service.example"));
	}
}
