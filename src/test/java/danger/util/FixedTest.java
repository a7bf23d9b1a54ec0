package danger.util;

import danger.system.DesktopDevice;

import junit.framework.TestCase;

/** T1: 16.16 fixed-point math, the matrix transform, MathUtils and FloatUtils' decimal text. */
public class FixedTest extends TestCase {

	/**
	 * 11863283 / 65536 ≈ 181.0193, the expected 128 · √2.
	 */
	public void testHypotAtTheLargestInputs() {
		// 128 * sqrt(2) = 181.0193; both squares are 16384.0, whose sum no longer fits 16.16
		assertEquals(11863283, Fixed.hypot(Fixed.fromInt(128), Fixed.fromInt(128)));
		// A delta of 1 allows one unit of 1/65536.
		assertEquals(Fixed.fromInt(5), Fixed.hypot(Fixed.fromInt(3), Fixed.fromInt(4)), 1);
		try {
			// 128.0 plus one unit, the smallest value above the limit.
			Fixed.hypot(Fixed.fromInt(128) + 1, 0);
			fail("input above 128.0 accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	public void testMatrixRotatesAndMovesPoints() {
		// a quarter turn [cos -sin 10; sin cos 20] (sin and cos take whole degrees), then the
		// same turn again
		int c = Fixed.cos(90);
		int s = Fixed.sin(90);
		int[] turn = { c, -s, Fixed.fromInt(10), s, c, Fixed.fromInt(20) };
		// Two x,y pairs, (5,0) and (0,5). The count 4 given to transform is in shorts, not points.
		short[] points = { 5, 0, 0, 5 };
		Matrix.transform(turn, points, 0, 4);
		// With cos 0 and sin 1: (5,0) → (0·5 − 1·0 + 10, 1·5 + 0 + 20) = (10,25).
		assertEquals(10, points[0]);
		assertEquals(25, points[1]);
		assertEquals(5, points[2]);
		assertEquals(20, points[3]);

		int[] halfTurn = new int[6];
		Matrix.product(halfTurn, turn, turn);
		short[] point = { 1, 0 };
		Matrix.transform(halfTurn, point, 0, 2);
		// (1,0) -> (10,21) -> (-11,30)
		assertEquals(-11, point[0]);
		assertEquals(30, point[1]);
	}

	public void testMathUtils() {
		assertEquals(7, MathUtils.clamp(12, 0, 7));
		// Expected −1, not the 0 or +1 that negating MIN_VALUE could produce.
		assertEquals(-1, MathUtils.sign(Integer.MIN_VALUE));
		assertEquals(-2, MathUtils.min(new int[] { 4, -2, 9 }));
		// A NaN anywhere in the array makes the maximum NaN.
		assertTrue(Double.isNaN(MathUtils.max(new double[] { 1, Double.NaN, 2 })));
		try {
			MathUtils.max(new int[0]);
			fail("empty array accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	public void testFloatText() throws Exception {
		// the exponent marker, NaN and the decimal separator are the locale's strings
		DesktopDevice.boot();
		// two fraction digits after the one leading digit; 9.996 carries out of its first digit
		assertEquals("1.23E3", FloatUtils.toStringSci(1234.5f, 2));
		assertEquals("1.00E1", FloatUtils.toStringSci(9.996f, 2));
		assertEquals("NaN", FloatUtils.toStringFixed(Float.NaN, 2));
	}
}
