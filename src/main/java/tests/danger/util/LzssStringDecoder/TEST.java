/*
 * Tests LzssStringDecoder by feeding a byte array through consumeData in chunks of changing size,
 * then passing the rest to finish and comparing the decoded string.
 */
package tests.danger.util.LzssStringDecoder;

import danger.util.LzssDecoderFactory;
import danger.util.LzssStringDecoder;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

public class TEST extends TestCase {
	public void test_decode() {
		LzssStringDecoder decoder = LzssDecoderFactory.getFactory().makeLzssStringDecoder();
		String expected = "HelloWorld 123 Hello , how are you? HelloWorld HelloWorld buhuhu where are you?";
		byte[] data = new byte[] {};
		int offset = 0, chunkSize = 1;

		while (offset + chunkSize < data.length) {
			decoder.consumeData(data, offset, chunkSize);
			// Chunk sizes cycle 1, 2, 3, 4, 0, so offsets run 0, 1, 3, 6, 10, 10, including one
			// zero-length call.
			offset += chunkSize++;
			chunkSize %= 5;
		}

		String decoded;
		try {
			decoded = decoder.finish(data, offset, data.length - offset);
		} catch (UnsupportedEncodingException e) {
			decoded = "null";
			fail("(#1) got UnsupportedEncodingException");
		}
		assertEquals("#1", expected, decoded);
	}
}
