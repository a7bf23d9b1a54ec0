/*
 * Stand-in for the device's zlib: the platform layer installed a UtilFactory whose inflater and
 * Adler-32 were native. Here they hand on to java.util.zip.
 */
package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DesktopUtilFactory extends UtilFactory {

	public InflaterImpl makeInflaterImpl(boolean z) {
		return new Zlib(z);
	}

	public InflaterImpl makeInflaterImpl() {
		return new Zlib(false);
	}

	public Adler32Impl makeAdler32Impl() {
		return new Adler32Impl() {
			private final java.util.zip.Adler32 mAdler = new java.util.zip.Adler32();

			public void update(int b) { mAdler.update(b); }

			public void update(byte[] bytes, int off, int len) { mAdler.update(bytes, off, len); }

			public void reset() { mAdler.reset(); }

			public int getValue() { return (int) mAdler.getValue(); }
		};
	}

	/**
	 * java.util.zip.Inflater; without nowrap the input may also be a gzip member (header skipped,
	 * body inflated raw), as the device's zlib detected.
	 */
	static class Zlib extends InflaterImpl {
		private final boolean mNoWrap;
		private Inflater mInflater;
		private int mSkipped;

		Zlib(boolean nowrap) {
			mNoWrap = nowrap;
			mInflater = new Inflater(nowrap);
		}

		public void setInput(byte[] i, int off, int len) {
			if (!mNoWrap && mInflater.getTotalIn() == 0 && mSkipped == 0
					&& len > 10 && i[off] == 0x1f && (i[off + 1] & 0xff) == 0x8b) {
				int header = gzipHeaderLength(i, off, len);
				mInflater.end();
				mInflater = new Inflater(true);
				mSkipped = header;
				off += header;
				len -= header;
			}
			mInflater.setInput(i, off, len);
		}

		/** RFC 1952 member header: fixed 10 bytes, then the optional fields its flags name. */
		private static int gzipHeaderLength(byte[] b, int off, int len) {
			int flags = b[off + 3];
			int p = off + 10;
			if ((flags & 4) != 0) {
				p += 2 + ((b[p] & 0xff) | (b[p + 1] & 0xff) << 8);
			}
			for (int bit = 8; bit <= 16; bit <<= 1) {
				if ((flags & bit) != 0) {
					while (b[p] != 0) {
						p++;
					}
					p++;
				}
			}
			if ((flags & 2) != 0) {
				p += 2;
			}
			return p - off;
		}

		public void setInput(byte[] i) { setInput(i, 0, i.length); }

		public int getRemaining() { return mInflater.getRemaining(); }

		public boolean needsInput() { return mInflater.needsInput(); }

		public boolean finished() { return mInflater.finished(); }

		public int inflate(byte[] r, int off, int len) throws DataFormatException {
			return mInflater.inflate(r, off, len);
		}

		public int inflate(byte[] r) throws DataFormatException { return mInflater.inflate(r); }

		public int getTotalIn() { return mInflater.getTotalIn() + mSkipped; }

		public int getTotalOut() { return mInflater.getTotalOut(); }

		public void reset() {
			if (mSkipped != 0) {
				mInflater.end();
				mInflater = new Inflater(mNoWrap);
				mSkipped = 0;
			} else {
				mInflater.reset();
			}
		}

		public void end() { mInflater.end(); }
	}
}
