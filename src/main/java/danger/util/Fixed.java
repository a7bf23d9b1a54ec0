/*
 * Signed 16.16 fixed-point arithmetic in plain ints: the low 16 bits hold the fraction, so
 * fromInt(1) is 65536. Multiply and divide strip the signs, work on the magnitudes and negate at
 * the end. The trig functions take and return angles in degrees. sin, cos and tan read
 * whole-degree tables directly, while sinf, cosf, asinf and atanf interpolate linearly between
 * neighbouring entries, using the fraction bits as the weight. sqrt and hypot use Newton's
 * iteration built on divide and multiply.
 */
package danger.util;

public class Fixed {

	/**
	 * Indexed by whole degree: cos(x) reads entry x and sin(x) reads entry 90 - x, so one
	 * quarter-wave serves both functions in every quadrant.
	 */
	private static final int[] COS_SIN_TABLE90 = {
		65536, 65526, 65496, 65446, 65376, 65287, 65177, 65048, 64898,
		64729, 64540, 64332, 64104, 63856, 63589, 63303, 62997, 62672,
		62328, 61966, 61584, 61183, 60764, 60326, 59870, 59396, 58903,
		58393, 57865, 57319, 56756, 56175, 55578, 54963, 54332, 53684,
		53020, 52339, 51643, 50931, 50203, 49461, 48703, 47930, 47143,
		46341, 45525, 44695, 43852, 42995, 42126, 41243, 40348, 39441,
		38521, 37590, 36647, 35693, 34729, 33754, 32768, 31772, 30767,
		29753, 28729, 27697, 26656, 25607, 24550, 23486, 22415, 21336,
		20252, 19161, 18064, 16962, 15855, 14742, 13626, 12505, 11380,
		10252, 9121, 7987, 6850, 5712, 4572, 3430, 2287, 1144, 0
	};

	/**
	 * tan reads only indices 0 to 89 and mirrors every other quadrant onto them.
	 */
	private static final int[] TAN_TABLE90 = {
		0, 1152, 2296, 3440, 4588, 5738, 6894, 8052, 9216, 10384, 11560,
		12744, 13936, 15136, 16346, 17564, 18796, 20040, 21298, 22568,
		23856, 25162, 26484, 27824, 29184, 30562, 31970, 33396, 34848,
		36336, 37842, 39386, 40958, 42564, 44208, 45892, 47618, 49390,
		51206, 53078, 54996, 56974, 59016, 61120, 63296, 65536, 67870,
		70282, 72792, 75398, 78106, 80936, 83888, 86972, 90208, 93602,
		97170, 100924, 104888, 109072, 113512, 118240, 123264, 128632,
		134376, 140544, 147200, 154400, 162224, 170744, 180076, 190344,
		201708, 214368, 228560, 244592, 262856, 283888, 308336, 337160,
		371704, 413792, 466320, 533760, 623600, 749088, 937152, 1250496,
		1876960, 3753920
	};

	/**
	 * Sampled in steps of 0.01 of the asinf input, so index i covers i/100; asinf reads index 100
	 * only when the input is exactly one.
	 */
	private static final int[] ACOS_ASIN_TABLE100 = {
		0, 37549, 75103, 112664, 150237, 187825, 225431, 263060, 300716,
		338402, 376122, 413880, 451680, 489527, 527423, 565374, 603383,
		641454, 679592, 717801, 756086, 794450, 832899, 871436, 910068,
		948798, 987631, 1026573, 1065628, 1104803, 1144101, 1183529,
		1223093, 1262798, 1302650, 1342656, 1382822, 1423154, 1463660,
		1504346, 1545219, 1586288, 1627559, 1669042, 1710743, 1752674,
		1794841, 1837255, 1879926, 1922864, 1966080, 2009584, 2053390,
		2097509, 2141954, 2186740, 2231880, 2277390, 2323286, 2369585,
		2416305, 2463465, 2511086, 2559188, 2607796, 2656934, 2706628,
		2756907, 2807800, 2859342, 2911568, 2964515, 3018226, 3072746,
		3128126, 3184419, 3241685, 3299992, 3359413, 3420029, 3481934,
		3545230, 3610037, 3676486, 3744734, 3814959, 3887371, 3962217,
		4039793, 4120461, 4204663, 4292958, 4386067, 4484944, 4590898,
		4705820, 4832611, 4976157, 5145995, 5366768, 5898240
	};

	/**
	 * Sampled in steps of 0.02 for atanf inputs below two; past its last entry atanf interpolates
	 * toward the first entry of ATAN_TABLE_2_100.
	 */
	private static final int[] ATAN_TABLE_0_2 = {
		0, 75088, 150117, 225026, 299756, 374249, 448447, 522296, 595740,
		668727, 741207, 813132, 884456, 955135, 1025130, 1094401, 1162914,
		1230637, 1297539, 1363593, 1428777, 1493067, 1556446, 1618898,
		1680408, 1740967, 1800564, 1859193, 1916851, 1973533, 2029240,
		2083973, 2137734, 2190528, 2242360, 2293237, 2343166, 2392158,
		2440222, 2487368, 2533609, 2578956, 2623423, 2667022, 2709767,
		2751673, 2792754, 2833024, 2872499, 2911192, 2949120, 2986296,
		3022736, 3058456, 3093469, 3127791, 3161436, 3194420, 3226756,
		3258458, 3289542, 3320019, 3349905, 3379213, 3407955, 3436144,
		3463794, 3490917, 3517525, 3543629, 3569242, 3594375, 3619040,
		3643246, 3667005, 3690327, 3713223, 3735702, 3757774, 3779448,
		3800735, 3821642, 3842178, 3862353, 3882174, 3901650, 3920788,
		3939596, 3958082, 3976253, 3994117, 4011680, 4028948, 4045930,
		4062630, 4079056, 4095213, 4111107, 4126745, 4142132
	};

	/**
	 * Sampled at whole inputs starting at two, so atanf reads index i - 2; past the last entry it
	 * interpolates toward fromInt(90).
	 */
	private static final int[] ATAN_TABLE_2_100 = {
		4157272, 4690087, 4978360, 5157032, 5278117, 5365425, 5431294,
		5482729, 5523990, 5557817, 5586049, 5609966, 5630485, 5648280,
		5663861, 5677615, 5689846, 5700793, 5710649, 5719568, 5727678,
		5735084, 5741874, 5748122, 5753890, 5759231, 5764192, 5768810,
		5773121, 5777155, 5780936, 5784488, 5787832, 5790985, 5793963,
		5796779, 5799448, 5801980, 5804386, 5806674, 5808853, 5810931,
		5812915, 5814810, 5816623, 5818359, 5820023, 5821619, 5823151,
		5824623, 5826038, 5827400, 5828712, 5829975, 5831194, 5832370,
		5833506, 5834603, 5835663, 5836689, 5837681, 5838642, 5839573,
		5840476, 5841351, 5842200, 5843024, 5843824, 5844601, 5845357,
		5846091, 5846805, 5847500, 5848177, 5848835, 5849477, 5850102,
		5850711, 5851305, 5851885, 5852450, 5853001, 5853540, 5854066,
		5854579, 5855081, 5855572, 5856051, 5856520, 5856978, 5857427,
		5857865, 5858295, 5858715, 5859127, 5859530, 5859925, 5860312,
		5860691
	};

	public static final int FIXED_ONE_HALF = 1 << 15;
	public static final int FIXED_ONE = 1 << 16;
	public static final int FIXED_TWO = 1 << 17;
	/**
	 * Unlike the constants above, this is a raw int equal to Integer.MAX_VALUE; atanf uses it as a
	 * divisor.
	 */
	public static final int MAX_VALUE = 0x7FFFFFFF;

	public static final int FIXED_PI = 205887;

	public static int fromInt(int i) {
		// Overflows silently above 32767 or below -32768, since only 16 integer bits remain.
		return i << 16;
	}

	public static int toInt(int i) {
		// The arithmetic shift rounds toward negative infinity: toInt(-32768), which is -0.5,
		// gives -1.
		return i >> 16;
	}

	public static int getFraction(int i) {
		// Always non-negative, even for negative inputs; together with toInt it splits -0.5 into
		// -1 plus 0.5, which lets the interpolating functions handle negative arguments.
		return i & 0x0000FFFF;
	}

	public static int fromReal(int whole, int dividend, int divisor) {
		
		// Negative parts are accepted only when whole is zero, because otherwise the sign of whole
		// alone decides which way the fraction is applied.
		if (whole != 0 && (dividend < 0 || divisor < 0))
			throw new IllegalArgumentException("negative dividend or divisor with non-zero whole");

		whole <<= 16;
		int fraction = divide(dividend, divisor);

		// The fraction moves the result away from zero: fromReal(-2, 1, 2) gives -131072 - 32768,
		// which is -2.5.
		if (whole >= 0)
			return whole + fraction;
		else
			return whole - fraction;
	}
	
	public static int abs(int i) {
		if (i < 0) return -i;
		return i;
	}

	/* No overflow checking is performed. */
	public static int divide(int n, int d) {

		if (0 == d)
			throw new ArithmeticException();

		boolean neg = false;
		int q = 0;
		int bc;

		if (n < 0) {
			neg = true;
			n = -n;
		}

		if (d < 0) {
			neg = !neg;
			d = -d;
		}

		if (0 == n)
			return q;

		// Restoring long division: bc is the quotient bit whose weight matches the current d,
		// starting at the units bit. Each round subtracts d as often as it fits, then halves both
		// d and bc. For divide(3, 2), 2 fits once (q = 65536, n = 1), then d = 1 fits once at bc =
		// 32768, giving 98304, which is 1.5.
		bc = 1 << 16;
		q = 0;

		for (int i = 0; i < 16; i++) {
			// Once d has shrunk to 0 the remainder is already 0, because a d of 1 drains it, so
			// the n test stops the loop.
			while (n >= d && 0 != bc && 0 != n) {
				n -= d;
				q += bc;
			}

			d >>= 1;
			bc >>= 1;
		}

		if (!neg)
			return q;
		else
			return -q;
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static int subtract(int a, int b) {
		return a - b;
	}

	public static int multiply(int a, int b) {

		boolean neg = false;

		if (a < 0) {
			neg = true;
			a = -a;
		}

		if (b < 0) {
			neg = !neg;
			b = -b;
		}

		// Splits each magnitude into 16-bit halves and sums the four partial products at their
		// 16.16 weights, dropping the bits below the result's fraction. For 131072 times 98304
		// (2.0 times 1.5), 2*1 << 16 plus 2*32768 gives 196608, which is 3.0.
		int i =
			(((a >> 16) & 0xFFFF) * ((b >> 16) & 0xFFFF) << 16) +
			((a >> 16) & 0xFFFF) * (b & 0xFFFF) +
			(a & 0xFFFF) * ((b >> 16) & 0xFFFF) +
			(((a & 0xFFFF) * (b & 0xFFFF)) >> 16 & 0xFFFF);

		if (!neg)
			return i;
		else 
			return -i;
	}

	public static int sinf(int x) {
		int i, dydx;
		i = toInt(x);
		x = getFraction(x);
		dydx = sin(i);
		// dydx holds the lower sample sin(i), and the fraction weights the step to sin(i + 1): for
		// 30.5 degrees, 32768 + multiply(32768, 33754 - 32768) gives 33261.
		return multiply(x, sin(i + 1) - dydx) + dydx; 
	}

	public static int cosf(int x) {
		int i, dydx;
		i = toInt(x);
		x = getFraction(x);
		dydx = cos(i);
		// sin and cos reduce i + 1 modulo 360, so 359.5 blends toward the sample at 0.
		return multiply(x, cos(i + 1) - dydx) + dydx; 
	}

	public static int tanf(int x) {
		// divide throws ArithmeticException where cosf is exactly zero, as at 90 degrees.
		return divide(sinf(x), cosf(x));
	}

	public static int asinf(int x) {

		if (x < fromInt(-1) || x > fromInt(1))
			throw new ArithmeticException();

		boolean neg = x < 0;
		int i, dydx;

		if (neg)
			x = -x;

		// Scales the input to table steps: 0.505 becomes 50.5, which reads index 50 with half
		// weight toward index 51.
		x = multiply(x, fromInt(100));
		i = toInt(x);
		x = getFraction(x);

		// An exact sample skips interpolation, which also keeps an input of exactly one from
		// reading past index 100.
		if (0 == x)
			x = ACOS_ASIN_TABLE100[i];
		else {
			dydx = ACOS_ASIN_TABLE100[i];
			x = multiply(x, ACOS_ASIN_TABLE100[i + 1] - dydx) + dydx;
		}
		
		if (neg)
			return -x;
		else
			return x;
	}

	public static int acosf(int x) {
		// Inherits the [-1, 1] range check of asinf.
		return fromInt(90) - asinf(x);
	}
	
	public static int atanf(int x) {
		boolean neg = x < 0;
		int i, dydx;

		if (neg)
			x = -x;

		if (x < fromInt(2)) {	
			x = multiply(x, fromInt(50));
			i = toInt(x);
			x = getFraction(x);

			if (0 == x)
				x = ATAN_TABLE_0_2[i];
			else {
				dydx = ATAN_TABLE_0_2[i];
				x = multiply(x,
				((i + 1 == ATAN_TABLE_0_2.length) ? ATAN_TABLE_2_100[0] : 
					ATAN_TABLE_0_2[i + 1]) - dydx) + dydx;
				}

		} else {
			if (x <= fromInt(100)) {
				i = toInt(x);
				x = getFraction(x);

				if (0 == x)
					x = ATAN_TABLE_2_100[i - 2]; 
				else {
					dydx = ATAN_TABLE_2_100[i - 2];
					x = multiply(x,
					((i - 2 + 1 == ATAN_TABLE_2_100.length) ?
					fromInt(90) : ATAN_TABLE_2_100[i - 2 + 1])
						- dydx) + dydx;
				}

			} else {
				// Beyond 100 the remaining distance is taken as a fraction of MAX_VALUE and blends
				// the last sample toward fromInt(90).
				dydx = ATAN_TABLE_2_100[ATAN_TABLE_2_100.length - 1];
				x = multiply(divide(x - fromInt(100), MAX_VALUE), 
					fromInt(90) - dydx) + dydx;
			}
		}

		if (neg)
			return -x;
		else
			return x;
	}

	/**
	 * Takes a plain count of degrees of either sign and returns the table's 16.16 value without
	 * interpolation.
	 */
	public static int sin(int x) {

		int table_idx;
		// Java's % keeps the sign of the dividend, so -30 stays -30 here and becomes 330 at the
		// next step.
		x %= 360;

		if (x < 0)
			x += 360; 

		// 30 reads entry 60 (32768), 200 reads entry 70 negated, and 330 reads entry 60 negated.
		// The trailing else binds to the innermost if, so it handles 270 to 359.
		if (x < 90)
			table_idx = 90 - x;
		else
			if (x < 180)
				table_idx = x - 90;
			else
				if (x < 270)
					return -(COS_SIN_TABLE90[270 - x]); 
		else
			return -(COS_SIN_TABLE90[x - 270]);

		return COS_SIN_TABLE90[table_idx];
	}

	public static int cos(int x) {

		x %= 360;

		if (x < 0)
			x += 360; 

		// The quadrants mirror those in sin: 120 reads entry 60 negated, and 300 reads entry 60.
		if (x < 90)
			return COS_SIN_TABLE90[x];
		else
			if (x < 180)
				return -(COS_SIN_TABLE90[180 - x]); 
		else
			if (x < 270)
				return -(COS_SIN_TABLE90[x - 180]);
			else
				return COS_SIN_TABLE90[360 - x];
	}

	public static int tan(int x) {
		x %= 360;

		if (x < 0)
			x += 360; 

		// The two whole degrees where tangent is undefined throw instead of reading the table.
		if (x == 90 || x == 270)
			throw new ArithmeticException();

		// Every branch lands on an index from 0 to 89: 135 reads entry 45 negated, and 225 reads
		// entry 45.
		if (x < 90)
			return TAN_TABLE90[x];
		else
			if (x < 180)
				return -(TAN_TABLE90[180 - x]); 
			else
				if (x < 270)
					return TAN_TABLE90[x - 180];
				else
					return -(TAN_TABLE90[360 - x]);
	}
	
	public static int floor(int x) {
		// Returns a plain int taken from the 16.16 result of round, so 1.5 gives 2.
		return round(x) >> 16;
	}

	public static int round(int x) {
		boolean neg;
		// Zero takes the negative branch, and -0 is still 0.
		if (x > 0)
			neg = false;
		else {
			neg = true;
			x = -x;
		}
		
		// Bit 15 is the half bit: 1.5 (98304) has it set and becomes 2.0, while 1.25 (81920) does
		// not and truncates to 1.0. Because this works on the magnitude, halves round away from
		// zero.
		if (0 != (x & FIXED_ONE_HALF)) {
			x += FIXED_ONE;
			x >>= 16;
			x <<= 16;
		} else {
			x >>= 16;
			x <<= 16;
		}

		if (neg)
			return -x;
		else
			return x;
	}

	public static int hypot(int x, int y) {
		
		// (x | y) < 0 catches a negative in either argument through the sign bit. The cap of 128
		// keeps each square at or below 2^30, which fits an int.
		if ((x | y) < 0 || x > fromInt(128) || y > fromInt(128))
			throw new IllegalArgumentException("Fixed.hypot(): x or y " + x + " " + y + " out of range");

		x = multiply(x, x);
		y = multiply(y, y);

		// The sum can reach 2^31, so it is added as a long and clamped to Integer.MAX_VALUE before
		// sqrt.
		return sqrt((int) Math.min((long) x + y, Integer.MAX_VALUE));
	}

	public static int sqrt(int x) {

		if (x < 0)
			throw new ArithmeticException();

		// Newton's iteration in 16.16, estimate = (estimate + x / estimate) / 2, starts from x / 2
		// and runs at most 12 rounds.
		int iterations = 12;
		int i = 0;
		int estimate = x >> 1;
		int lastEstimate = 0;

		// A zero input leaves the estimate at 0, so the loop is skipped before any division by
		// zero. For fromInt(4), the start of 2.0 divides back to 2.0, so the first round breaks.
		while (i++ < iterations && estimate != 0) {
			lastEstimate = estimate;
			estimate = divide(x, estimate);
			estimate += lastEstimate;
			estimate >>= 1; 
			if (lastEstimate == estimate) break;
		}

		return estimate;
	}
}
