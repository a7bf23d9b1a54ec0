/*
 * Stand-in for the device's native LZSS string decoder (LzssDecoderFactoryDevice): each decoder
 * hands the data gathered so far to the project's own Lzss algorithm and keeps the output that is
 * new, so a token split across chunks is decoded once its last byte arrives.
 */
package danger.util;

import java.io.ByteArrayOutputStream;

public class DesktopLzssDecoderFactory extends LzssDecoderFactory {

	public LzssStringDecoder makeLzssStringDecoder(String enc) {
		return new LzssStringDecoder(enc) {
			private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
			private int mDecoded;

			public void reset() {
				super.reset();
				mInput.reset();
				mDecoded = 0;
			}

			protected boolean consumeData(byte[] data, int offset, int length, boolean finishConsuming) {
				mInput.write(data, offset, length);
				byte[] in = mInput.toByteArray();
				// at most 18 bytes out for every 2 in, plus the flag bytes
				byte[] out = new byte[in.length * 9 + 16];
				int n = Lzss.decode(in, in.length, out);
				decodedOutputStream.write(out, mDecoded, n - mDecoded);
				mDecoded = n;
				return true;
			}
		};
	}
}
