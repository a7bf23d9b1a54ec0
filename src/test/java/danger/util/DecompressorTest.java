/*
 * Inflates a gzip stream fed in two chunks, checks that malformed input raises
 * DataFormatException, and checks Adler32 against a known value and after reset.
 */
package danger.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

/** T8: Decompressor and Adler32 over the zlib the device installs at boot. */
public class DecompressorTest extends TestCase {

	/**
	 * Runs before each test, so the desktop factory is installed before any Decompressor or
	 * Adler32 is made.
	 */
	protected void setUp() {
		UtilFactory.installFactory(new DesktopUtilFactory());
	}

	public void testGzipMemberInChunks() throws Exception {
		String text = "the quick brown fox jumps over the lazy dog, the quick brown fox";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write(text.getBytes("US-ASCII"));
		gz.close();
		byte[] in = bytes.toByteArray();

		Decompressor d = new Decompressor(false);
		byte[] out = new byte[256];
		int n = 0;
		// Twenty bytes cannot finish the stream, so inflate stops wanting input; n carries the
		// output offset so the second call appends.
		d.setInput(in, 0, 20);
		n += d.inflate(out, n, out.length - n);
		assertTrue(d.needsInput());
		d.setInput(in, 20, in.length - 20);
		n += d.inflate(out, n, out.length - n);
		assertTrue(d.finished());
		assertEquals(text, new String(out, 0, n, "US-ASCII"));
		d.end();
	}

	public void testCorruptInputFails() {
		Decompressor d = new Decompressor(false);
		d.setInput(new byte[] { 0x78, (byte) 0x9c, (byte) 0xff, (byte) 0xff, 0x12 });
		try {
			d.inflate(new byte[16]);
			fail();
		} catch (java.util.zip.DataFormatException e) {
		}
	}

	public void testAdler32() {
		Adler32 a = new Adler32();
		a.update("Wikipedia".getBytes());
		assertEquals(0x11E60398, a.getValue());
		// After reset the value is 1, Adler-32's starting value.
		a.reset();
		assertEquals(1, a.getValue());
	}
}
