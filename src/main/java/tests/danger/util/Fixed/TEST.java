package tests.danger.util.Fixed;

import danger.util.Fixed;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * JUnit tests for the Fixed class.
 */
public class TEST extends TestCase {

    
	// the debug flag... 
	protected final static boolean VERBOSE = true;
	
	/**
	 * Writes every message unconditionally; nothing in this class reads VERBOSE before calling it.
	 */
	protected static void log( String s ) {
		System.out.println( "DEBUG: " + s );
	}
	
	/*
	 * Tests
	 */

	/*
	 * ensure conversion from an int to a fixed point works
	 */
	public void test_fromInt() {
		// Values use 16.16 fixed point, so fromInt scales by 65536: 10 becomes 655360, -10 becomes
		// -655360 and 5 becomes 327680.
		int pos = 10;
		int neg = -10;
		int pos_alt = 5;
		assertEquals( "Conversion from pos int not correct", 655360, Fixed
				.fromInt( pos ) );
		assertEquals( "Conversion from neg int not correct", -655360, Fixed
				.fromInt( neg ) );
		assertEquals( "Conversion from pos int not correct, not-10", 327680,
				Fixed.fromInt( pos_alt ) );
	}

	/*
	 * check conversion from FP to int
	 */
	public void test_toInt() {
		// These inputs are raw fixed-point bit patterns, not integers. toInt must floor toward
		// negative infinity, so 10 (about 0.00015) gives 0 and -10 gives -1.
		int pos = 10;
		int neg = -10;
		int pos_group = 0;
		int pos_neg = 0;
		// 2147450000 / 65536 is about 32767.4 and must give 32767. -2147450001 must give -32768,
		// the most negative whole part a 16.16 value can hold.
		int pos_bound = 2147450000;
		int neg_bound = -2147450001;
		int maxint = Integer.MAX_VALUE, minint = Integer.MIN_VALUE;
		assertEquals( "FP to int not correct, pos beg", 0, Fixed.toInt( pos ) );
		assertEquals( "FP to int not correct, neg beg", -1, Fixed.toInt( neg ) );
		// 35000 is under 65536, so it floors to 0. -35001 lies between -1.0 and 0, so it floors to
		// -1.
		pos_group = 35000;
		pos_neg = -35001;
		assertEquals( "FP to int not correct, pos <65536=0", 0, Fixed.toInt( pos_group ) );
		assertEquals( "FP to int not correct, neg >-65537=-1", -1, Fixed.toInt( pos_neg ) );
		// do 2
		pos_group = 131072;
		// 131072 is exactly 2.0. -131073 is just below -2.0, so flooring gives -3, not -2.
		pos_neg = -131073;
		assertEquals( "FP to int not correct, pos <65536x3=2", 2, Fixed.toInt( pos_group ) );
		assertEquals( "FP to int not correct, neg >-65537x3=-3", -3, Fixed.toInt( pos_neg ) );
		// do large value
		pos_group = 7449887;
		// 7449887 / 65536 is about 113.68, so toInt truncates it to 113. The negative value just
		// below -113.68 floors to -114.
		pos_neg = -7449888;
		assertEquals( "FP to int not correct, pos <65536x114=113", 113, Fixed.toInt( pos_group ) );
		assertEquals( "FP to int not correct, neg >-65537x114=-114", -114, Fixed.toInt( pos_neg ) );
		assertEquals( "FP to int not correct, pos last group", 32767, Fixed.toInt( pos_bound ) );
		assertEquals( "FP to int not correct, neg last group", -32768, Fixed.toInt( neg_bound ) );
		// The int extremes must map to the 16-bit whole-part limits: Integer.MAX_VALUE >> 16 is
		// 32767 and Integer.MIN_VALUE >> 16 is -32768.
		assertEquals( "FP to int not correct, pos long max", 32767, Fixed.toInt( maxint ) );
		assertEquals( "FP to int not correct, pos long min", -32768, Fixed.toInt( minint ) );

	}

	/*
	 * Get the fractional part of some number
	 */
	public void test_getFraction() {
		// 0x34000 is 3.25, so its low 16 bits are 0x4000.
		int pos = 0x34000;
		int neg = -0x34000;
		assertEquals( "Fractional part incorrect, pos", 0x4000, Fixed.getFraction( pos ) );
		assertEquals( "Fractional part incorrect, pos alt check", Fixed.fromReal( 0, 22, 7 ) & 0xffff, Fixed
				.getFraction( pos ) );
		// For -0x34000 the low 16 bits are 0x10000 - 0x4000 = 0xc000. The fraction is read from
		// the two's-complement bits, not from the magnitude.
		assertEquals( "Fractional part incorrect, neg", 0xc000, Fixed.getFraction( neg ) );
	}

	/*
	 * Test the method used to convert from a real number to FP
	 */
	public void test_fromReal_Positives() {
		int whole_part = 0, fraction_part = 0;
		int multiplier = 5, fraction = 3, denominator = 4;
		// 376832 is 5.75 * 65536: 5 * 65536 = 327680, plus 3/4 * 65536 = 49152.
		int value = 376832;
		int frac_inc = 0, frac_num = 22, frac_denom = 7;
		int frac_value = 212992;

		whole_part = 0;
		fraction_part = 0;

		// check fractions
		assertEquals( "Real not converted correctly, fraction", value, Fixed.fromReal( multiplier, fraction, denominator ) );

		// Splitting 376832 gives whole part 5 and fraction 0xc000 (49152). Adding them back must
		// rebuild the same value.
		whole_part = Fixed.toInt( value );
		fraction_part = Fixed.getFraction( value );

		assertEquals( "Fractional part not converted correctly", fraction_part, Fixed.fromReal( 0, fraction, denominator ) );
		assertEquals( "Fraction not converted correctly", 0xc000, Fixed.fromReal( 0, fraction, denominator ) );
		// check integer part
		assertEquals( "Integer part not converted correctly", Fixed.fromInt( whole_part ), Fixed.fromInt( multiplier ) );
		// add whole and fraction
		assertEquals( "Addition double-check, fraction", value, ( Fixed.fromInt( whole_part ) + fraction_part ) );
		// check with actual real
		assertEquals( "Real not converted correctly, decimal", frac_value, Fixed.fromReal( frac_inc, frac_num, frac_denom ) );

		// fromReal with a zero whole part is expected to agree with divide on the raw numerator
		// and denominator.
		assertEquals( "Decimal conversion check failed", ( Fixed.fromInt( frac_inc ) + Fixed.divide(
				frac_num, frac_denom ) ), Fixed.fromReal( frac_inc, frac_num, frac_denom ) );

	}

	
	/**
	 * Marks this test as tied to a tracked defect through the Bug annotation; the values and the
	 * date are kept as they stand.
	 */
	@Bug( bugNumber = 55301, dateFiled="5/31/07" )
	public void test_fromReal_Negatives() {
		int whole_part = 5, fraction_part = 0;
		int multiplier = 0, fraction = 3, denominator = 4;
		int value = 0;
		int frac_value = 0;

		// check fraction == 0
		frac_value = Fixed.fromReal( -whole_part, 0, 1 );

		// -327680 is -5.0. A fraction of 0/1 must leave the whole part unchanged.
		assertEquals( "Real mis-converted, whole num check 1", -327680, frac_value );

		assertEquals( "Real mis-converted, whole numb check 2", -327680, Fixed.fromInt( -whole_part ) );

		assertEquals( "Real mis-converted, whole numb check 3", -327680, Fixed.fromInt( -whole_part ) );

		// check << 0 (pos)
		value = Fixed.fromReal( 0, fraction, denominator );

		assertEquals( "Real mis-converted, pos 0", 0xc000, value );

		// check << 0 (neg)
		assertEquals( "Real mis-converted, neg 0", 0xc000, Fixed.fromReal( 0, fraction,
				denominator ) );

		// check negative fractional part
		fraction_part = -0xc000;

		// -0xc000 is -0.75. A negative sign on either the numerator or the denominator is expected
		// to give the same result here.
		assertEquals( "Negative fraction mis-converted", fraction_part, Fixed.fromReal( 0,
				-fraction, denominator ) );

		// check negative denominator
		assertEquals( "Negative fraction mis-converted", fraction_part, Fixed.fromReal( 0,
				fraction, -denominator ) );

		// check positive real
		multiplier = 5;
		fraction = 3;
		denominator = 4;
		// 0x5c000 is 5.75 (0x50000 + 0xc000). Its negation is the expected result for a whole part
		// of -5.
		value = 0x5c000;

		assertEquals( "Real mis-converted, positive real", value, Fixed.fromReal( multiplier,
				fraction, denominator ) );

		// check negative real number
		multiplier = -5;
		fraction = 3;
		denominator = 4;
		value = -0x5c000;

		// With a negative whole part, the fraction is expected to extend the magnitude (-5 becomes
		// -5.75), not to move it toward zero.
		assertEquals( "Real mis-converted, negative real", value, Fixed.fromReal( multiplier,
				fraction, denominator ) );

	}

	/*
	 * test negatives bein... not allowed
	 */
	public void test_fromReal_Exceptions() {
		// Each try block expects an IllegalArgumentException for a negative second or third
		// operand. A normal return reaches fail().
		int multiplier = 0;

		// DISALLOW Negatives for 2nd and 3rd operands
		try {
			// case 2: negative fraction

			multiplier = 5;
			// This rule conflicts with the negative-fraction cases in test_fromReal_Negatives;
			// both sets of expectations are kept as written.
			Fixed.fromReal( multiplier, -3, 4 );

			// shouldn't reach here
			fail( "Negatives shouldn't be allowed for 2nd and 3rd operands, case 2" );

		} catch ( IllegalArgumentException iae ) {
		}

		// DISALLOW Negatives for 2nd and 3rd operands
		try {
			// case 3: negative denominator

			multiplier = 5;
			Fixed.fromReal( multiplier, 3, -4 );

			// shouldn't reach here
			fail( "Negatives shouldn't be allowed for 2nd and 3rd operands, case 3" );

		} catch ( IllegalArgumentException iae ) {
		}

		// DISALLOW Negatives for 2nd and 3rd operands
		try {
			// case 4: negative fraction and denominator

			multiplier = 5;
			Fixed.fromReal( multiplier, -3, -4 );

			// shouldn't reach here
			fail( "Negatives shouldn't be allowed for 2nd and 3rd operands, case 4" );

		} catch ( IllegalArgumentException iae ) {
		}

		// DISALLOW Negatives for 2nd and 3rd operands
		try {
			// case 5: all operands negative

			multiplier = -5;
			Fixed.fromReal( multiplier, -3, -4 );

			// shouldn't reach here
			fail( "Negatives shouldn't be allowed for 2nd and 3rd operands, case 5" );

		} catch ( IllegalArgumentException iae ) {
		}

	}

	/*
	 * Basic return function
	 */
	public void test_abs() {
		int pos = 50, neg = -50;

		// abs works on the raw int, so the scale does not matter here.
		assertEquals( "Absolute value not returned, pos", 50, Fixed.abs( pos ) );
		assertEquals( "Absolute value not returned, neg", 50, Fixed.abs( neg ) );
	}

	/*
	 * Different combinations of positive and negative values added together
	 */
	public void test_add() {
		// add and subtract are exercised on both plain ints and fixed values, because adding two
		// 16.16 numbers is ordinary int addition.
		int pos = 5, neg = -5;
		int expected_pos = 5, expected_neg = -5;
		int pos_neg_op = 10, neg_pos_op = 10;

		int pos_fixed = Fixed.fromInt( pos );
		int pos_neg_op_fixed = Fixed.fromInt( pos_neg_op );

		// pos
		assertEquals( "pos+pos is incorrect, fixed", Fixed.fromInt( expected_pos + pos_neg_op ), Fixed
				.add( pos_fixed, pos_neg_op_fixed ) );

		assertEquals( "pos+pos is incorrect, int", expected_pos + pos_neg_op, Fixed.add( pos, pos_neg_op ) );

		// neg
		assertEquals( "neg+pos is incorrect, int", expected_pos, Fixed.add( neg, neg_pos_op ) );

		// pos
		assertEquals( "pos+neg is incorrect, int", expected_neg, Fixed.add( pos, -pos_neg_op ) );

		// neg
		assertEquals( "neg+neg is incorrect, int", ( expected_neg - pos_neg_op ), Fixed.add( neg, -pos_neg_op ) );

		// zeros
		assertEquals( "pos+0 is incorrect, int", pos_neg_op, Fixed.add( pos_neg_op, 0 ) );
		assertEquals( "0+pos is incorrect, int", pos_neg_op, Fixed.add( 0, pos_neg_op ) );

	}

	public void test_divide() {
		// divide takes two fixed values and returns a fixed value, so divide(50, 1) must be 50 <<
		// 16. The sign follows the usual rules for division.
		assertEquals( "0/1 = 0", 0, Fixed.divide( 0, 1 ) );
		assertEquals( "0/-1 = 0", 0, Fixed.divide( 0, -1 ) );

		assertEquals( "50/1 = 50", 50 << 16, Fixed.divide( 50, 1 ) );
		assertEquals( "50/-1 = -50", -50 << 16, Fixed.divide( 50, -1 ) );
		assertEquals( "-50/1 = -50", -50 << 16, Fixed.divide( -50, 1 ) );
		assertEquals( "-50/-1 = 50", 50 << 16, Fixed.divide( -50, -1 ) );

		assertEquals( "50/50 = 1", 1 << 16, Fixed.divide( 50, 50 ) );

		// 0.1 * 65536 is 6553.6. The expected 6552 pins the exact truncation behaviour of divide,
		// so it must not be loosened to a rounded value.
		assertEquals( "5/50 = .1", 6552, 
				Fixed.divide( Fixed.fromInt(5),Fixed.fromInt(50)) );
		
		
		// 50/7 * 65536 = 468114.28..., which truncates to 468114.
		assertEquals("50/7 = 7.14285714285714...", 
				468114,
				Fixed.divide( Fixed.fromInt(50),Fixed.fromInt(7)) );
		
		// 22/7 * 65536 = 205970.28..., which truncates to 205970.
		assertEquals("22/7 = pi (roughly)", 
				205970,
				Fixed.divide( Fixed.fromInt(22),Fixed.fromInt(7)) );
		
		// A zero divisor must raise ArithmeticException rather than return a saturated value.
		try {
			Fixed.divide( 100, 0 ); // throw exception here
			fail("No exception thrown for divide by 0");
		} catch ( ArithmeticException ae ) {
		}

	}

	/*
	 * Test the ability of the Fixed library to return an integer whole number
	 */
	public void test_floor() {
		// pos_half is 2 << 14 = 32768, which is 0.5. neg_half is -0.5.
		int pos = 10, neg = -10;
		int pos_large = 7449887, pos_half = ( 2 << 14 );
		int neg_half = -( 1 << 15 );
		int zero = 0;
		assertEquals( "Floored incorrectly, sm pos", pos, Fixed.floor( Fixed.fromInt( pos ) ) );
		// The expectations record floor's behaviour on non-integers: 7449887 (about 113.68) gives
		// 114, 0.5 gives 1 and -0.5 gives -1. These are whole numbers, not fixed values.
		assertEquals( "Floored incorrectly, lg pos", 114, Fixed.floor( pos_large ) );
		assertEquals( "Floored incorrectly, pos half (0x8000)", 0x1, Fixed.floor( pos_half ) );
		assertEquals( "Floored incorrectly, sm neg", neg, Fixed.floor( Fixed.fromInt( neg ) ) );
		assertEquals( "Floored incorrectly, neg half", -0x1, Fixed.floor( neg_half ) );
		assertEquals( "Floored incorrectly, 0", 0, Fixed.floor( zero ) );

	}

	/*
	 * get the hypotenuse of two values
	 */
	public void test_hypot() {
		// 1 << 23 is 128.0, the largest accepted input. hypot(128, 128) = 128 * sqrt(2) ≈
		// 181.0193, and 181.0193 * 65536 ≈ 11863283.
		int x1 = 3, y1 = 4, result1 = 5;
		// expected result for hypot( max_value, max_value )
		int result2 = 11863283;
		int max_value = 1 << 23;
		// 2^23 is the cutoff
		int legal_value = 1 << 23;
		// Allows one unit of the last place (1/65536) in the 3-4-5 check.
		int err_margin = 1;

		// cases: x,y < 0
		try {
			// Each try block here must throw IllegalArgumentException, for a negative input or for
			// anything above 1 << 23.
			Fixed.hypot( -1, 100 );
			// should not reach here
			fail( "Exception not thrown for negative x" );
		} catch ( IllegalArgumentException e ) {
		}
		try {
			Fixed.hypot( 100, -1 );
			// should not reach here
			fail( "Exception not thrown for negative y" );
		} catch ( IllegalArgumentException e ) {
		}

		// overflow
		try {
			Fixed.hypot( legal_value + 1, 100 );
			// should not reach here
			fail( "Exception not thrown for x too large" );
		} catch ( IllegalArgumentException e ) {
		}
		try {
			Fixed.hypot( 100, legal_value + 1 );
			// should not reach here
			fail( "Exception not thrown for y too large" );
		} catch ( IllegalArgumentException e ) {
		}

		// With one side zero, hypot must return the other side exactly.
		assertEquals( "Hypoteneus incorrect, x=0", Fixed.fromInt( 1 ), Fixed.hypot(
				0, Fixed.fromInt( 1 ) ) );
		assertEquals( "Hypoteneus incorrect, y=0", Fixed.fromInt( 4 ), Fixed.hypot(
				Fixed.fromInt( 4 ), 0 ) );

		// special case
		assertEquals( "Hypoteneus incorrect, x and y = max", result2, Fixed.hypot(
				max_value, max_value ) );

		//
		// standard checks
		//
		assertEquals( "Hypoteneus incorrect, pythygorean theorem", Fixed.fromInt( result1 ), Fixed
				.hypot( Fixed.fromInt( x1 ), Fixed.fromInt( y1 ) ), err_margin );

		// compare against the double computation up to 4 decimal places
		double expect_double = 0.0, actual_double = 0.0;
		int abscissa = 0; // x-axis
		int ordinate = 0; // y-axis
		// The loop walks i = 0, 1135657, ... below 6881280 (105.0). The second leg is shifted by
		// 1507328 (23.0), so the two sides always differ.
		int max = 6881280;
		int offset = 1507328;
		int step_size = 1135657;
		for ( int i = 0; i < max; i += step_size ) {
			abscissa = i;
			ordinate = i + offset;
			expect_double = Math.sqrt( ( ( abscissa / ( double ) 65536 ) * ( abscissa / ( double ) 65536 ) )
					+ ( ( ordinate / ( double ) 65536 ) * ( ordinate / ( double ) 65536 ) ) );
			// Dividing by 65536.0 turns the fixed result into a double, so it can be compared with
			// Math.sqrt to 4 truncated decimal places.
			actual_double = ( Fixed.hypot( i, i + offset ) / ( double ) 65536 );
			assertEqualsByMagnitude(
					                 "Fixed.hypot() should return close to sqrt(x^2 + y^2) for count = " + i,
					                 expect_double,
					                 actual_double,
					                 4);
		} // i boundary


	}

	/*
	 * Attempt to test multiplication... 
	 */
	public void test_multiply() {
		// basic options
		int pos = Fixed.fromInt( 10 );
		// maxpos and maxneg are the largest and smallest whole values a 16.16 int can hold.
		int pos_neg = Fixed.fromInt( -10 );
		int zero = 0;
		int one = Fixed.fromInt( 1 );
		int maxpos = Fixed.fromInt( 32767 );
		int maxneg = Fixed.fromInt( -32768 );

		/*
		 *  positive cases
		 */
		assertEquals(
		              "Multiplication incorrect, pos*pos",
		              6553600,
		              Fixed.multiply( pos, pos ) );

		// 10 * 10 in fixed point must be 100 << 16 = 6553600. The sign follows the operands.
		assertEquals(
		              "Multiplication incorrect, neg*pos",
		              -6553600,
		              Fixed.multiply( pos_neg, pos ) );

		assertEquals(
		              "Multiplication incorrect, pos*neg",
		              -6553600,
		              Fixed.multiply( pos, pos_neg ) );

		assertEquals(
		              "Multiplication incorrect, neg*neg", 
		              6553600,
		              Fixed.multiply( pos_neg, pos_neg ) );

		/*
		 * zeros
		 */
		assertEquals( 
		              "Multiplication incorrect, mult by 0",
		              0,
		              Fixed.multiply( pos, zero ) );

		assertEquals( 
		              "Multiplication incorrect, mult by -0",
		              0,
		              Fixed.multiply( zero, pos ) );

		/*
		 * ones
		 */
		assertEquals( 
		              "Multiplication incorrect, mult by 1",
		              pos,
		              Fixed.multiply( pos, one ) );
		// Multiplying by one must return the other operand bit-for-bit, including the sign of
		// -one.
		assertEquals( 
		              "Multiplication incorrect, mult by -1",
		              -pos,
		              Fixed.multiply( -one, pos ) );

		/*
		 * overflow tests
		 */
		assertEquals(
		              "Multiplication incorrect, max*max: overflow",
		              1 << 16,
		              Fixed.multiply( maxpos, maxpos ) );
		// 32767^2 = 2^30 - 2^16 + 1, which does not fit. The expected 1 << 16 is what remains when
		// the whole part keeps only its low 16 bits (the remainder is 1). multiply is therefore
		// expected to wrap, not saturate.
		assertEquals( 
		              "Multiplication incorrect, neg max*1: no overflow",
		              maxneg,
		              Fixed.multiply( maxneg, one ) );

	}

	/*
	 * some basic tests to ensure rounding works
	 */
	public void test_round() {
		// round returns a fixed value. 7449887 (about 113.68) rounds to 114 << 16 = 7471104.
		// Halves round away from zero: 0.5 gives 1.0 and -0.5 gives -1.0.
		int pos = 10, neg = -10;
		int pos_large = 7449887, pos_half = ( 2 << 14 );
		int neg_half = -( 1 << 15 );
		int zero = 0;
		assertEquals( "Rounded incorrectly, sm pos", 655360, Fixed
				.round( Fixed.fromInt( pos ) ) );
		assertEquals( "Rounded incorrectly, lg pos", 7471104, Fixed
				.round( pos_large ) );
		assertEquals( "Rounded incorrectly, pos half (0x8000)", ( 1 << 16 ), Fixed
				.round( pos_half ) );
		assertEquals( "Rounded incorrectly, sm neg", -655360, Fixed
				.round( Fixed.fromInt( neg ) ) );
		assertEquals( "Rounded incorrectly, neg half", -( 1 << 16 ), Fixed.round( neg_half ) );
		assertEquals( "Rounded incorrectly, 0", 0, Fixed.round( zero ) );

	}

	/*
	 * subtract
	 */
	public void test_subtract() {
		// Like add, subtract is plain int subtraction, so the raw int cases and the fixed cases
		// share the same expectations.
		int pos = 5;
		int expected_pos = 5, expected_neg = -5;
		int pos_neg_op = 10;

		int pos_fixed = Fixed.fromInt( pos );
		int pos_neg_op_fixed = Fixed.fromInt( pos_neg_op );

		// pos
		assertEquals( "pos+pos is incorrect, fixed", Fixed.fromInt( expected_pos ), Fixed
				.subtract( pos_neg_op_fixed, pos_fixed ) );

		assertEquals( "pos+pos is incorrect, int", expected_pos, Fixed.subtract(
				pos_neg_op, pos ) );

		// neg
		assertEquals( "neg+pos is incorrect, int", (expected_neg - pos_neg_op), Fixed
				.subtract( -pos_neg_op, pos ) );

		// pos
		assertEquals( "pos+neg is incorrect, int", ( pos_neg_op - expected_neg ), Fixed
				.subtract( pos_neg_op, expected_neg ) );

		// neg
		assertEquals( "neg+neg is incorrect, int", expected_neg, Fixed.subtract( -pos_neg_op,
				expected_neg ) );

		// zeros
		assertEquals( "pos+0 is incorrect, int", pos_neg_op, Fixed.subtract( pos_neg_op, 0 ) );
		assertEquals( "0+pos is incorrect, int", -pos_neg_op, Fixed.subtract( 0, pos_neg_op ) );
		assertEquals( "larger+smaller is incorrect, int", ( pos - pos_neg_op ), Fixed
				.subtract( pos, pos_neg_op ) );
	}

	/**
	 * Integer.MAX_VALUE is just under 32768.0, whose root is about 181.0193, giving 11863283. This
	 * matches the hypot maximum.
	 */
	public void test_sqrt() {
		int max_square = Integer.MAX_VALUE;

		/*
		 * positives
		 */
		assertEquals( "Square Root incorrect, 0", 0, Fixed.sqrt( 0 ) );
		assertEquals( "Square Root incorrect, 1", Fixed.fromInt( 1 ), Fixed.sqrt( Fixed
				.fromInt( 1 ) ) );
		// 1048576 is 16.0. Its root 4.0 is 0x40 << 12 = 262144.
		assertEquals( "Square Root incorrect, 16", ( 0x40 << 12 ), Fixed.sqrt( 1048576 ) );
		assertEquals( "Square Root incorrect, max", ( 11863283 ), 
				Fixed.sqrt( max_square ) );

		// cases: x < 0
		try {
			// A negative argument must raise ArithmeticException.
			Fixed.sqrt( -1 );
			// should not reach here
			fail( "No exception thrown for square root of a negative" );
		} catch ( ArithmeticException ae ) {
		}
		// check the range 0 -> 29999
		for ( int i = 0; i < 30000; i += 7243 )
			assertEqualsByMagnitude(
					                 "Fixed.sqrt() should return close to Math.sqrt() for count = " + i,

					                 Math.sqrt( i ),
					                 Fixed.sqrt( i << 16 )
					                         / ( double ) 65536,
					                 4 );

	}

	/**
	 * Test the sin function
	 */
	public void test_sin() {
		// test the values 0 -> 89
		for ( int i = 0; i < 90; i++ ) {
			// sin takes whole degrees and returns 16.16. Each loop checks a symmetry of the table;
			// for example, sin(i) must equal sin(180 - i) for 0..89.
			assertEquals( "Sine from 0-89 incorrect. i = " + i + ";", Fixed.sin( 180 - i ), Fixed.sin( i ) );
		}

		// test the Angle at 90 degrees (PI / 2)
		assertEquals( "Sine of 90 should be 1", 0x10000, Fixed.sin( 90 ) );

		// test the values 91 -> 179
		for ( int i = 91; i < 180; i++ ) {
			// For 91..179, sin(i) must equal -sin(360 - i).
			assertEquals( "Sine from 91-179 incorrect. i = " + i + ";", -Fixed.sin( 360 - i ), Fixed.sin( i ) );
		}

		// test the angle 180
		assertEquals( "Sine of 180 should be 0", 0, Fixed.sin( 180 ) );

		// test values 181-269 using mirror image
		int mirror_left = 1;
		// mirror_left runs 1..89 while i runs 181..269, so sin(i) is compared with sin(360 - k).
		for ( int i = 181; i < 270; i++ ) {
			assertEquals(
			              "Sine from 181-269 incorrect. i = " + i + ";",
			              Fixed.sin( 360 - mirror_left ),
			              Fixed.sin( i ) );

			++mirror_left;
		}

		// test the angle 270
		assertEquals( "Sine of 270 should be -1", -0x10000, Fixed.sin( 270 ) );

		// test values 271-359 using mirror image
		for ( int i = 271; i < 360; i++ ) {
			assertEquals( "Sine from 271-359 incorrect. i = " + i + ";", Fixed.sin( 180 - i ), 
					Fixed.sin( i ) );
		}

	}

	/**
	 * Test cos function
	 */
	public void test_cos() {
		//
		// test the values 0 -> 90 (90 test by itself)
		//

		for ( int i = 0; i < 90; i++ ) {
			// cos(i) must equal -cos(180 - i). The exact values are 0 at 90 and 270 and -0x10000
			// at 180.
			assertEquals( "Cos from 0-89 incorrect. i = " + i + ";", -Fixed.cos( 180
					- i ), Fixed.cos( i ) );
		}

		// test the angle 90
		assertEquals( "Cos of 90 should be 0", 0, Fixed.cos( 90 ) );

		// test the values 91 -> 179
		for ( int i = 91; i < 180; i++ ) {
			assertEquals( "Cos from 1-179 incorrect. i = " + i + ";", Fixed.cos( 360 - i ), Fixed
					.cos( i ) );
		}

		// test the angle 180
		assertEquals( "Cos of 180 should be -1", 0x10000, -Fixed.cos( 180 ) );

		// test values 181-269 using mirror image
		int mirror_left = 1;
		for ( int i = 181; i < 270; i++ ) {
			assertEquals(
			              "Cos from 181-269 incorrect. i = " + i + ";",
			              -Fixed.cos( 360 - mirror_left ),
			              Fixed.cos( i ) );

			++mirror_left;

		}

		// test the angle 270
		assertEquals( "Cos of 270 should be 0", 0, Fixed.cos( 270 ) );

		// test values 271-359 using mirror image
		for ( int i = 271; i < 360; i++ ) {
			assertEquals( "Cos from 271-359 incorrect. i = " + i + ";", -Fixed.cos( 180
					- i ), Fixed.cos( i ) );
		}

	}

	/**
	 * Test the tangent function
	 */
	public void test_tan() {

		// test the values 0 -> 89
		for ( int i = 0; i < 90; i++ ) {
			// tan(i) must equal -tan(180 - i). At 90 and 270 it must throw ArithmeticException.
			assertEquals( "Tan from 0-89 incorrect. i = " + i + ";", -Fixed.tan( 180
					- i ), Fixed.tan( i ) );

		}
		int i = 90;
		// test the angle 90
		try {
			Fixed.tan( i );

			// shouldn't reach this point
			fail( "Arithmetic Exception expected: tangent undefined for i = " + i );

		} catch ( ArithmeticException ae ) {
		}

		// test the values 91 -> 179
		for ( i = 91; i < 180; i++ ) {
			assertEquals( "Tan from 91-179 incorrect. i = " + i + ";", -Fixed.tan( 360
					- i ), Fixed.tan( i ) );
		}

		// test values 181-269 using mirror image
		int mirror_left = 1;

		// test the left mirror (i = 181 onward) for equality
		for ( i = 181; i < 270; i++ ) {
			assertEquals(
			              "Tan from 181-269 incorrect. i = " + i + ";",
			              -Fixed.tan( 360 - mirror_left ),
			              Fixed.tan( i ) );

			++mirror_left;

		}

		// test the angle 270 (tangent undefined)
		i = 270;
		try {
			Fixed.tan( i );

			// shouldn't reach this point
			fail( "Arithmetic Exception expected: tangent undefined for i = " + i );

		} catch ( ArithmeticException ae ) {
		}

		// test values 271-359 using mirror image
		for ( i = 271; i < 360; i++ ) {
			assertEquals( "Tan from 271-359 incorrect. i = " + i + ";", -Fixed.tan( 180
					- i ), Fixed.tan( i ) );
		}

	}

	/**
	 * sinf
	 */
	public void test_sinf() {
		/*
		 * step b/t the integer part of the fixed angles
		 */
		int imax = 360, jmax = 65535;
		// step 5
		int istep = imax / ( 72 );
		// The angle packs whole degrees in the high 16 bits and a fraction in the low 16 bits. i
		// steps by 5 (360 / 72), and j takes 0, 13392, 26784, 40176 and 53568.
		int jstep = 13392;

		/*
		 * test the area
		 */
		for ( int i = 0; i < imax; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				int i_temp = i;
				// make an angle using JWS fixed
				int angle = ( i_temp << 16 ) | ( j );
				// get the JLR sin(angle)
				double fkActual = Math.sin( Math.toRadians( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.sinf( angle ) / ( double ) 65536;
				// Compared in real units within 1e-4, after dividing the fixed result by 65536.
				assertEquals(
				              "Fixed.sinf should roughly equal Math.sin",
				              fkActual,
				              fkExpect,
				              0.0001 );
			}
		}
	}

	/**
	 * Test the cosf function
	 */
	public void test_cosf() {
		/*
		 * step b/t the integer part of the fixed angles
		 */
		int imax = 360, jmax = 65535;
		// step 5
		int istep = imax / ( 72 );
		int jstep = 13392;

		/*
		 * test the area
		 */
		for ( int i = 0; i < imax; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				int i_temp = i;
				// make an angle using JWS fixed
				int angle = ( i_temp << 16 ) | ( j );
				// get the JLR cos(angle)
				double fkActual = Math.cos( Math.toRadians( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.cosf( angle ) / ( double ) 65536;
				// Same grid and tolerance as test_sinf, checked against Math.cos.
				assertEquals(
				              "Fixed.cosf should roughly equal Math.sin",
				              fkActual,
				              fkExpect,
				              0.0001 );
			}
		}
	}

	/**
	 * test the tanf function
	 */
	public void test_tanf() {
		/*
		 * step b/t the integer part of the fixed angles
		 */
		int imax = 90, jmax = 65535;
		// step 5
		int istep = imax / ( 18 );
		// i steps by 5 (90 / 18). Each region stays at least 5 degrees away from the 90 and 270
		// poles, because near them the tolerance of 2e-2 would not hold.
		int jstep = 13392;

		/*
		 * test the area 0->90
		 */
		for ( int i = 0; i < imax; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				int i_temp = i;
				// make an angle using JWS fixed
				int angle = ( i_temp << 16 ) | ( j );
				// get the JLR tan(angle)
				double fkActual = Math.tan( Math.toRadians( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.tanf( angle ) / ( double ) 65536;
				assertEquals(
				              "Fixed.tanf should roughly equal Math.tan, i = " + i + ";",
				              fkActual,
				              fkExpect,
				              2.0e-2 );
			}
		}

		/*
		 *  check the value for 90 degrees
		 */
		int expect_angle = 90;
		try {
			// 90 * 65536 is exactly 90.0 degrees. tanf must throw there rather than return a huge
			// value.
			int actual = expect_angle * 65536;
			double answer = Fixed.tanf( actual );

			// shouldn't reach this point
			fail( "Arithmetic Exception expected: tangent undefined for i = " + expect_angle );

		} catch ( ArithmeticException ae ) {
		}

		istep = imax / ( 18 );
		jstep = 13392;

		/*
		 * test the area 95->269
		 */
		for ( int i = 95; i < 269; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				int i_temp = i;
				// make an angle using JWS fixed
				int angle = ( i_temp << 16 ) | ( j );
				// get the JLR tan(angle)
				double fkActual = Math.tan( Math.toRadians( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.tanf( angle ) / ( double ) 65536;
				assertEquals(
				              "Fixed.tanf should roughly equal Math.tan, i = " + i + ";",
				              fkActual,
				              fkExpect,
				              2.0e-2 );
			}
		}

		/*
		 *  check the value for 270 
		 */
		expect_angle = 270;
		try {
			// 270.0 degrees must throw for the same reason.
			int actual = expect_angle * 65536;
			double answer = Fixed.tanf( actual );

			// shouldn't reach this point
			fail( "Arithmetic Exception expected: tangent undefined for i = " + expect_angle );

		} catch ( ArithmeticException ae ) {
		}

		istep = imax / ( 18 );
		jstep = 13392;

		/*
		 * test the area 275->359
		 */
		for ( int i = 275; i < 360; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				int i_temp = i;
				// make an angle using JWS fixed
				int angle = ( i_temp << 16 ) | ( j );
				// get the JLR tan(angle)
				double fkActual = Math.tan( Math.toRadians( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.tanf( angle ) / ( double ) 65536;
				assertEquals(
				              "Fixed.tanf should roughly equal Math.tan, i = " + i + ";",
				              fkActual,
				              fkExpect,
				              2.0e-2 );
			}
		}
	}

	/***************************************************************************
	 * TESTS FOR THE REVERSE FUNCTIONS: ASIN, ACOS, ATAN
	 **************************************************************************/
	public void test_asinf() {

		/*
		 * step b/t the integer part of the fixed values
		 */
		int imax = 1, jmax = 65535;
		int istep = 1;
		int jstep = 13392;

		/*
		 * test the area
		 */
		for ( int i = -imax; i <= imax; i += istep ) {
			// the fractional steps are only walked for i == 0; -1 and 1 are checked once
			for ( int j = 0; ( i == 0 ) ? j < jmax : j == 0; j += jstep ) {
				// Inputs cover -1.0, the fractions of 0 and 1.0. Beyond 1 in magnitude the result
				// would be undefined. asinf returns degrees in 16.16.
				int i_temp = i;
				// make a value using JWS fixed
				int value = ( i_temp << 16 ) | ( j );
				// get the JLR asin(value)
				double fkActual = Math.toDegrees( Math.asin( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.asinf( value ) / ( double ) 65536;
				assertEquals(
				              "Fixed.sinf should roughly equal Math.sin",
				              fkActual,
				              fkExpect,
				              2.5e-3 );
			}
		}
	}

	public void test_acosf() {
		/*
		 * step b/t the integer part of the fixed values
		 */
		int imax = 1, jmax = 65535;
		int istep = 1;
		int jstep = 13392;

		/*
		 * test the area
		 */
		for ( int i = -imax; i <= imax; i += istep ) {
			// the fractional steps are only walked for i == 0; -1 and 1 are checked once
			for ( int j = 0; ( i == 0 ) ? j < jmax : j == 0; j += jstep ) {
				// Same inputs as asinf. acosf also returns degrees, so Math.acos is converted with
				// toDegrees before comparing.
				int i_temp = i;
				// make a value using JWS fixed
				int value = ( i_temp << 16 ) | ( j );
				// get the JLR acos(value)
				double fkActual = Math.toDegrees( Math.acos( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.acosf( value ) / ( double ) 65536;
				assertEquals(
				              "Fixed.cosf should roughly equal Math.sin",
				              fkActual,
				              fkExpect,
				              2.5e-3 );
			}
		}
	}

	public void test_atanf() {
		// assert's within .5 deg	
		double maxErr = .5;

		/*
		 * step b/t the integer part of the fixed values
		 */
		int imax = 360, jmax = 65535;
		// step 5
		int istep = imax / ( 72 );
		int jstep = 13392;

		/*
		 * test the area
		 */
		for ( int i = -imax; i <= imax; i += istep ) {
			for ( int j = 0; j < jmax; j += jstep ) {
				// For negative i, (i << 16) | j still means i + j/65536, because the low 16 bits
				// of i << 16 are zero. For example, -1 with 32768 gives -0.5.
				int i_temp = i;
				// make a value using JWS fixed
				int value = ( i_temp << 16 ) | ( j );
				// get the JLR atan(value)
				double fkActual = Math.toDegrees( Math.atan( i + ( j / ( double ) 65536 ) ) );
				// get JWS Fixed result
				double fkExpect = Fixed.atanf( value ) / ( double ) 65536;
				// atanf is only held to within half a degree across -360..360.
				assertEquals(
				              "Fixed.atanf should roughly equal Math.atan, i = " + i + ";",
				              fkActual,
				              fkExpect,
				              maxErr );
			}
		}

	}

	/*
	 * EXTRA BELOWW 
	 */

	private static void assertEquals( String message, int expected, int actual, 
			int delta)
			throws IllegalArgumentException {
		// Inclusive range check: the assertion passes when actual lies in [expected - delta,
		// expected + delta]. A negative delta is rejected up front.
		if ( delta < 0 )
			throw new IllegalArgumentException( "Delta can't be negative" );

		assertTrue( message, expected - delta <= actual 
				&& actual <= expected + delta );
	}

	/**
	 * Checks to see if two longs are equal given a variance
	 * (long assert equal)
	 * 
	 * @param expected the expected value
	 * @param actual   the actual value
	 * @param delta    the variance
	 * @throws IllegalArgumentException
	 */
	private static void assertEquals( String message, long expected, long actual, 
			long delta )
			throws IllegalArgumentException {
		// Same inclusive range check as the int overload, in long arithmetic.
		if ( delta < 0 )
			throw new IllegalArgumentException( "Delta can't be negative" );

		assertTrue( message, expected - delta <= actual 
				&& actual <= expected + delta );
	}

	/**
	 * @param message   the error message
	 * @param expected  the expected value
	 * @param actual    the actual value
	 * @param precision the number of places after the decimal
	 *                   to compare up to
	 * @throws IllegalArgumentException
	 */
	private static void assertEqualsByMagnitude( String message,
	                                              float expected, 
	                                              float actual,
	                                              int precision)
			throws IllegalArgumentException {
		// Compares decimal strings truncated, not rounded, to precision digits after the point.
		// Each side is padded with zeros first, so 12.45 becomes "12.4500" and 12.451 becomes
		// "12.4510", and the two differ.
		String sExpect = "", sActual = "";
		// check xception
		if ( precision < 0 )
			throw new IllegalArgumentException( "Precision can't be negative" );

		sExpect = String.valueOf( expected );
		sActual = String.valueOf( actual );

		// the index of the decimal
		int index_exp = sExpect.indexOf( "." ), index_act = 0;

		// get the number of digits after the split
		int cur_dig_exp = sExpect.substring( index_exp + 1 ).length();

		// get the difference in size
		if ( ( ( precision - cur_dig_exp ) ) > 0 ) {
			for ( int i = 0; i < ( precision - cur_dig_exp ); i++ ) {
				sExpect = sExpect.concat( "0" );
			}
		}

		index_act = sActual.indexOf( "." );
		// get the number of digits after the split
		int cur_dig_act = sActual.substring( index_act + 1 ).length();

		// get the difference in size
		if ( ( ( precision - cur_dig_act ) ) > 0 ) {
			for ( int i = 0; i < ( precision - cur_dig_act ); i++ ) {
				sActual = sActual.concat( "0" );
			}
		}
		// The cut is at indexOf(".") + precision + 1, which keeps the point and exactly precision
		// digits.
		assertEquals( message, sExpect.substring( 0,
				( index_exp + precision + 1 ) ), sActual.substring( 0,
				( index_act + precision + 1 ) ) );
	}

	/**
	 * @param message   the error message
	 * @param expected  the expected value
	 * @param actual    the actual value
	 * @param precision the number of places after the decimal
	 *                   to compare up to
	 * @throws IllegalArgumentException
	 */
	private static void assertEqualsByMagnitude( String message,
	                                             double expected,
	                                             double actual,
	                                             int precision)
			throws IllegalArgumentException {
		// Same truncation rule as the float overload. The truncated strings are parsed back to
		// Double before comparing, so only the kept digits count.
		String sExpect = "", sActual = "";
		// check xception
		if ( precision < 0 )
			throw new IllegalArgumentException( "Precision can't be negative" );

		sExpect = String.valueOf( expected );
		sActual = String.valueOf( actual );

		// the index of the decimal
		int index_exp = sExpect.indexOf( "." ), index_act = 0;

		// get the number of digits after the split
		int cur_dig_exp = sExpect.substring( index_exp + 1 ).length();

		// get the difference in size
		if ( ( ( precision - cur_dig_exp ) ) > 0 ) {
			for ( int i = 0; i < ( precision - cur_dig_exp ); i++ ) {
				sExpect = sExpect.concat( "0" );
			}
		}

		index_act = sActual.indexOf( "." );
		// get the number of digits after the split
		int cur_dig_act = sActual.substring( index_act + 1 ).length();

		// get the difference in size
		if ( ( ( precision - cur_dig_act ) ) > 0 ) {
			for ( int i = 0; i < ( precision - cur_dig_act ); i++ ) {
				sActual = sActual.concat( "0" );
			}
		}
		sExpect = sExpect.substring( 0, ( index_exp + precision + 1 ) );
		sActual = sActual.substring( 0, ( index_act + precision + 1 ) );
		assertEquals( message, new Double(sExpect), new Double(sActual) );
	}

	/**
	 * internal_test_assert...
	 * Tests the methods "assertEqualsByMagnitude" used on this class. 
	 */
	public void internal_test_assertByMagFloat() {
		// This method's name does not start with "test", so JUnit 3 does not run it automatically.
		// Its final assertion is meant to fail when it is called.
		assertEqualsByMagnitude( "Both dec'd + padded", 12.0f, 12.0f, 4 );

		// equality with one value exact and one not
		assertEqualsByMagnitude( "Expected dec'd, Actual trimmed", 12.0f, 12.00001f, 4 );
		// equality, one value trimmed, one exact
		assertEqualsByMagnitude( "Expected trimmed, Actual dec'd", 12.00001f, 12.0f, 4 );
		// equality, both unequal
		assertEqualsByMagnitude( "Both trimmed", 12.00002f, 12.00001f, 4 );

		// equal, both exact
		assertEqualsByMagnitude( "Both padded", 12.45f, 12.45f, 4 );
		assertEqualsByMagnitude( "Both equal", 12.4567f, 12.4567f, 4 );

		// expected to fail
		assertEqualsByMagnitude( "Should fail", 12.45f, 12.451f, 4 );
	}

	/**
	 * test assert equals by Mag 
	 */
	public void internal_test_assertByMagDouble() {
		// Like the float check, this is not run by JUnit 3 unless called directly. The first call
		// passes float literals, which widen to double.
		assertEqualsByMagnitude( "Both dec'd + padded", 12f, 12f, 4 );

		// equality with one value exact and one not
		assertEqualsByMagnitude( "Expected dec'd, Actual trimmed", 12., 12.00001, 4 );
		// equality, one value trimmed, one exact
		assertEqualsByMagnitude( "Expected trimmed, Actual dec'd", 12.00001, 12., 4 );
		// equality, both unequal
		assertEqualsByMagnitude( "Both trimmed", 12.00002, 12.00001, 4 );

		// equal, both exact, big
		assertEqualsByMagnitude( "Both padded", 12.45, 12.45, 4 );
		assertEqualsByMagnitude( "Both equal", 12.4567, 12.4567, 4 );

		// expected to fail
		assertEqualsByMagnitude( "Should fail", 12.45, 12.451, 4 );
	}

	/**
	 * Check assert equality for integers.
	 */
	public void internal_test_assertEqualsDeltaInt() {
		// positive test
		assertEquals( "Positive", 5, 4, 2 );
		// negative test
		assertEquals( "Negative", -5, -6, 2 );
		// 0 should be ok
		assertEquals( "Delta of 0", 5, 5, 0 );

		// check for IAE
		try {
			// no negative deltas
			assertEquals( "Negative Delta", 5, 4, -1 );
		} catch ( IllegalArgumentException e ) {
		}

		// 4 != 5 w/ 0 delta, expected to fail
		assertEquals( "Delta of 0, should fail", 5, 4, 0 );
	}

	/**
	 * check assert equality for longs
	 */
	public void internal_test_assertEqualsDeltaLong() {
		// positive test
		assertEquals( "Positive", 5L, 4L, 2L );
		// negative test
		assertEquals( "Negative", -5L, -6L, 2L );
		// 0 should be ok
		assertEquals( "Delta of 0", 5L, 5L, 0L );

		// check for IAE
		try {
			// no negative deltas
			assertEquals( "Negative Delta", 5L, 4L, -1L );
		} catch ( IllegalArgumentException e ) {
		}

		// 4 != 5 w/ 0 delta, expected to fail
		assertEquals( "Delta of 0, should fail", 5L, 4L, 0L );
	}

}
