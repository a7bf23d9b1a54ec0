/*
 * Stores an axis-aligned rectangle as four public int edges, with right and bottom exclusive, so
 * width is right minus left and a point on the right or bottom edge lies outside. Methods change
 * the receiver in place or, for intersection, write into a rect the caller passes in, so instances
 * can be reused rather than allocated. A rectangle is empty whenever left >= right or top >=
 * bottom, and union uses that test to choose between copying and growing.
 */
package danger.ui;

public class Rect {
	public int top;
	public int bottom;
	public int left;
	public int right;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect(int width, int height) {
		top = 0;
		left = 0;
		bottom = height;
		right = width;
	}

	public Rect(Rect src) {
		top = src.top;
		bottom = src.bottom;
		left = src.left;
		right = src.right;
	}

	/**
	 * Converts position plus size to edges: (2, 3, 4, 5) becomes left 2, top 3, right 6, bottom 8.
	 */
	public static Rect newXYWH(int x, int y, int w, int h) {
		return new Rect(x, y, x + w, y + h);
	}

	public final void translate(int x, int y) {
		left += x;
		right += x;
		top += y;
		bottom += y;
	}

	public final void translate(Point point) {
		left += point.h;
		right += point.h;
		top += point.v;
		bottom += point.v;
	}

	public final void translate(Rect rect, int x, int y) {
		left = rect.left + x;
		top = rect.top + y;
		right = rect.right + x;
		bottom = rect.bottom + y;
	}

	/**
	 * If this is empty it takes rect's edges as they are, even when rect is empty too; otherwise
	 * an empty rect is ignored and the bounds grow to cover both, e.g. (0,0,10,10) with (5,5,20,8)
	 * gives (0,0,20,10).
	 */
	public final void union(Rect rect) {
		if (isEmpty()) {
			left = rect.left;
			top = rect.top;
			right = rect.right;
			bottom = rect.bottom;
		} else if (!rect.isEmpty()) {
			if (rect.left < left)
				left = rect.left;
			if (rect.right > right)
				right = rect.right;
			if (rect.top < top)
				top = rect.top;
			if (rect.bottom > bottom)
				bottom = rect.bottom;
		}
	}

	/**
	 * Stores rect limited to limit in this; inputs that do not overlap can leave left >= right,
	 * which isEmpty then reports.
	 */
	public final Rect clip(Rect rect, Rect limit) {
		if (rect.left < limit.left)
			left = limit.left;
		else
			left = rect.left;
		if (rect.right > limit.right)
			right = limit.right;
		else
			right = rect.right;
		if (rect.top < limit.top)
			top = limit.top;
		else
			top = rect.top;
		if (rect.bottom > limit.bottom)
			bottom = limit.bottom;
		else
			bottom = rect.bottom;
		return this;
	}

	/**
	 * Clips the same way as clip, then subtracts dx and dy, giving the result in coordinates whose
	 * origin is at (dx, dy).
	 */
	public final Rect clipAdjust(Rect rect, Rect limit, int dx, int dy) {
		if (rect.left < limit.left)
			left = limit.left - dx;
		else
			left = rect.left - dx;
		if (rect.right > limit.right)
			right = limit.right - dx;
		else
			right = rect.right - dx;
		if (rect.top < limit.top)
			top = limit.top - dy;
		else
			top = rect.top - dy;
		if (rect.bottom > limit.bottom)
			bottom = limit.bottom - dy;
		else
			bottom = rect.bottom - dy;
		return this;
	}

	/**
	 * Right and bottom are computed before left and top are overwritten because they need the old
	 * values to keep the size.
	 */
	public final void setPosition(int x, int y) {
		right = right - left + x;
		left = x;
		bottom = bottom - top + y;
		top = y;
	}

	public final void setSize(int w, int h) {
		bottom = top + h;
		right = left + w;
	}

	public final void setTo(Rect src) {
		setTo(src.left, src.top, src.right, src.bottom);
	}

	public final void setTo(int x1, int y1, int x2, int y2) {
		left = x1;
		top = y1;
		right = x2;
		bottom = y2;
	}

	public final void inset(int x, int y) {
		left += x;
		right -= x;
		top += y;
		bottom -= y;
	}

	public final void inset(int x) {
		left += x;
		right -= x;
		top += x;
		bottom -= x;
	}

	public final int getWidth() {
		return right - left;
	}

	public final int getHeight() {
		return bottom - top;
	}

	/**
	 * A 10-wide rect at left 0 contains x = 9 but not x = 10.
	 */
	public final boolean contains(int x, int y) {
		if (x >= left && x < right && y >= top && y < bottom)
			return true;
		else
			return false;
	}

	public final boolean contains(Point point) {
		return contains(point.h, point.v);
	}

	/**
	 * Sharing an edge still counts as contained.
	 */
	public final boolean contains(Rect rect) {
		if (rect.left < left)
			return false;
		if (rect.top < top)
			return false;
		if (rect.right > right)
			return false;
		if (rect.bottom > bottom)
			return false;
		return true;
	}

	public final boolean intersects(Rect rect) {
		return intersects(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Rectangles that only touch along an edge do not intersect, which matches the exclusive right
	 * and bottom.
	 */
	public final boolean intersects(int l, int t, int r, int b) {
		if (top >= b)
			return false;
		if (bottom <= t)
			return false;
		if (left >= r)
			return false;
		if (right <= l)
			return false;
		return true;
	}

	/**
	 * Writes the overlap of this and section1 into section2 and returns it, or zeroes section2
	 * when there is none: (0,0,10,10) with (5,5,20,20) gives (5,5,10,10), and with (20,0,30,10)
	 * gives (0,0,0,0).
	 */
	public final Rect intersection(Rect section1, Rect section2) {
		if (left > section1.left)
			section2.left = left;
		else
			section2.left = section1.left;
		if (top > section1.top)
			section2.top = top;
		else
			section2.top = section1.top;
		if (right < section1.right)
			section2.right = right;
		else
			section2.right = section1.right;
		if (bottom < section1.bottom)
			section2.bottom = bottom;
		else
			section2.bottom = section1.bottom;
		if (section2.left >= section2.right || section2.top >= section2.bottom) {
			section2.left = 0;
			section2.top = 0;
			section2.right = 0;
			section2.bottom = 0;
		}
		return section2;
	}

	public final boolean isEmpty() {
		if (left >= right)
			return true;
		if (top >= bottom)
			return true;
		return false;
	}

	/**
	 * The Object overload delegates here, and hashCode mixes the same four edges, so equal rects
	 * hash alike.
	 */
	public final boolean equals(Rect r) {
		if (this == r)
			return true;
		if (r == null)
			return false;
		return left == r.left && right == r.right && top == r.top && bottom == r.bottom;
	}

	public final boolean equals(Object r) {
		if (!(r instanceof Rect))
			return false;
		else
			return equals((Rect) r);
	}

	public final int hashCode() {
		int result = 17;
		result = 37 * result + left;
		result = 37 * result + right;
		result = 37 * result + top;
		result = 37 * result + bottom;
		return result;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("<rect (");
		sb.append(left);
		sb.append(',');
		sb.append(top);
		sb.append(") -> (");
		sb.append(right);
		sb.append(',');
		sb.append(bottom);
		sb.append(")>");
		return sb.toString();
	}
}
