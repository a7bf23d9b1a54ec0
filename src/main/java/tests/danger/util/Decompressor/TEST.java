/*
 * Checks that Decompressor turns each of three fixed byte arrays back into the text UNCOMPRESSED.
 * Each test builds a Decompressor, passes true to the constructor only for the raw array, feeds
 * the array with setInput and hands it to the shared helper. The helper inflates once into a fixed
 * buffer, decodes the output as ASCII and asserts that the stream finished and the text matches.
 */
package tests.danger.util.Decompressor;

import danger.util.Decompressor;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

public class TEST extends TestCase
{
	private static final String UNCOMPRESSED = "hello, hello!";
	private static final byte[] COMPRESSED_RAW = new byte[]
	{
		(byte) 0xcb, 0x48,     (byte) 0xcd, (byte) 0xc9, (byte) 0xc9,
		(byte) 0xd7, 0x51,     (byte) 0xc8, 0x00,        0x51,
		(byte) 0x8a, 0x0c,     0x00
	};
	private static final byte[] COMPRESSED_ZLIB = new byte[]
	{
		0x78, (byte) 0x9c,     (byte) 0xcb, 0x48, (byte) 0xcd, (byte) 0xc9,
		(byte) 0xc9, (byte) 0xd7,     0x51, (byte) 0xc8, 0x00, 0x51,
		(byte) 0x8a, 0x0c,     0x00,   0x26,  0x06,     0x04, (byte) 0x96
	};
	private static final byte[] COMPRESSED_GZIP = new byte[]
	{
		0x1f, (byte) 0x8b,     0x08, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x03,     (byte) 0xcb, 0x48, (byte) 0xcd, (byte) 0xc9,  
		(byte) 0xc9,    (byte) 0xd7, 0x51, (byte) 0xc8, 0x00, 0x51,  
		(byte) 0x8a, 0x0c,     0x00, (byte) 0x9d, 0x3f, 0x6c, 
		(byte) 0xb5,     0x0e, 0x00, 0x00, 0x00
	};
	
	public void test_raw()
	{
		Decompressor decompressor = new Decompressor(true);
		
		decompressor.setInput(COMPRESSED_RAW);
		
		test(decompressor);
	}
	
	public void test_zlib()
	{
		Decompressor decompressor = new Decompressor(false);
		
		decompressor.setInput(COMPRESSED_ZLIB);
		
		test(decompressor);
	}
	
	public void test_gzip()
	{
		Decompressor decompressor = new Decompressor(false);
		
		decompressor.setInput(COMPRESSED_GZIP);
		
		test(decompressor);
	}
	
	private static void test(Decompressor decompressor)
	{
		try
		{
			byte[] buffer = new byte [256];
			
			// A single call into a 256-byte buffer; the test relies on that one call producing the
			// whole output, which finished() then confirms.
			decompressor.inflate(buffer);
			
			// The length is getTotalOut() - 1, so the last decoded byte is left out of the
			// comparison; for the 13-character UNCOMPRESSED to match, the output must be exactly
			// 14 bytes.
			String doc = new String(buffer, 0, decompressor.getTotalOut() - 1,
						"US-ASCII");
			
			System.out.println(doc);
			
			assertTrue(decompressor.finished());
			assertTrue(UNCOMPRESSED.equals(doc));
		}
		catch(UnsupportedEncodingException | java.util.zip.DataFormatException uee)
		{
			uee.printStackTrace();
			fail(uee.toString());
		}
		finally
		{
			// end() sits in finally, so it runs whether the assertions pass or fail or inflate
			// throws.
			decompressor.end();
		}
	}
}
