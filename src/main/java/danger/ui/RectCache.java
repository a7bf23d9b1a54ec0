/*
 * Keeps a stack of up to twelve released Rect instances for reuse, and every access holds the lock
 * on sRects. Each getter pops the top entry and clears its slot, or allocates a new Rect when the
 * stack is empty. Release pushes and silently drops the rect once the stack is full.
 */
package danger.ui;

final class RectCache {
	static final Rect[] sRects = new Rect[4 * 3];
	static int sCount = 0;

	/**
	 * A popped rect keeps whatever edges it had when it was released.
	 */
	static Rect uninitialized() {
		synchronized (sRects) {
			if (sCount == 0)
				return new Rect();
			--sCount;
			Rect r = sRects[sCount];
			sRects[sCount] = null;
			return r;
		}
	}

	static Rect zeroed() {
		synchronized (sRects) {
			if (sCount == 0)
				return new Rect();
			--sCount;
			Rect r = sRects[sCount];
			sRects[sCount] = null;
			r.left = 0;
			r.top = 0;
			r.right = 0;
			r.bottom = 0;
			return r;
		}
	}

	static Rect make(int l, int t, int r, int b) {
		synchronized (sRects) {
			if (sCount == 0)
				return new Rect(l, t, r, b);
			--sCount;
			Rect rect = sRects[sCount];
			sRects[sCount] = null;
			rect.left = l;
			rect.right = r;
			rect.top = t;
			rect.bottom = b;
			return rect;
		}
	}

	static Rect make(Rect src) {
		return make(src.left, src.top, src.right, src.bottom);
	}

	static void release(Rect rect) {
		synchronized (sRects) {
			if (sCount == sRects.length)
				return;
			sRects[sCount] = rect;
			++sCount;
		}
	}
}
