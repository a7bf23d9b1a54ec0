/*
 * Tests the arbitrary-precision integer type from danger.crypto under JUnit 3. Each test method
 * builds values from ints, longs, big-endian byte arrays or radix strings. It then checks the byte
 * encoding, string conversion, comparison, arithmetic or modular operations against results worked
 * out in advance. The methods share no fields, so they can run in any order. Most checks compare
 * distinct instances with assertEquals, so they pass only if the type's equals compares numeric
 * value. Error cases catch ArithmeticException into a boolean flag and assert the flag afterwards.
 */
package tests.danger.crypto.BigInteger;

import danger.crypto.BigInteger;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 * JUnit 3 finds the public void methods whose names start with "test" by reflection, so renaming
 * one without that prefix silently drops it from the run.
 */
public class TEST extends TestCase {
	
	/**
	 * Checks that int construction yields the shortest big-endian two's-complement encoding, with
	 * a sign byte added only when the top bit would otherwise give the wrong sign.
	 */
	public void testCreate() {
		BigInteger	n;
		byte[]	result;
		
		// 0x59 * 256 + 0xD8 = 22784 + 216 = 23000, and the top bit of 0x59 is clear, so no leading
		// zero byte is needed.
		n = new BigInteger(23000);
		result = n.toByteArray();
		assertTrue("(#1)", ByteArray.equals( new byte[] { 0x59, (byte) 0xD8 }, result ));
		
		// 0xE2 read as a signed byte is 226 - 256 = -30, so one byte suffices.
		n = new BigInteger(-30);
		result = n.toByteArray();
		assertTrue("(#2)", ByteArray.equals( new byte[] { (byte) 0xE2 }, result ));
		
		// The same byte 0xE2 would read as -30, so the positive 226 needs a leading 0x00.
		n = new BigInteger(226);
		result = n.toByteArray();
		assertTrue("(#3)", ByteArray.equals( new byte[] { 0x00, (byte) 0xE2 }, result ));
		
		// 65000 is 0xFDE8, and 0x10000 - 0xFDE8 = 0x0218, but 0x0218 alone would be positive, so a
		// 0xFF sign byte is prepended.
		n = new BigInteger(-65000);
		result = n.toByteArray();
		assertTrue("(#4)", ByteArray.equals( new byte[] { (byte) 0xFF, (byte) 0x02, (byte) 0x18 }, result ));
		
		n = new BigInteger(233495814);
		result = n.toByteArray();
		assertTrue("(#5)", ByteArray.equals( new byte[] { 0x0D, (byte) 0xEA, (byte) 0xDD, 0x06 }, result ));
		
		return;
	}
	
	/**
	 * Same encoding rules for long input wider than 32 bits.
	 */
	public void testCreateLong() {
		BigInteger	n;
		byte[]	result;
		
		n = new BigInteger( 0x4e99b133a4L );
		result = n.toByteArray();
		assertTrue("(#1)", ByteArray.equals( new byte[] { 0x4E, (byte) 0x99, (byte) 0xB1, 0x33, (byte) 0xA4 }, result ));
		
		// The long carries three leading 0xFF bytes, but only one survives because 0x16 has its
		// top bit clear and a single 0xFF already marks the value negative.
		n = new BigInteger( 0xFFFFFF16CEADBEEFL );
		result = n.toByteArray();
		assertTrue("(#2)", ByteArray.equals( new byte[] {
				(byte) 0xFF, 0x16, (byte) 0xCE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF }, result ));
		
		return;
	}
	
	/**
	 * Round-trips a byte array through the constructor and toByteArray, then checks the decimal
	 * rendering of the same value.
	 */
	public void testCreateByteArray() {
		BigInteger	n;
		byte[]	bytes = new byte[] { 0x0b, 0x3a, 0x73, (byte) 0xce, 0x2f, (byte) 0xf2 }; // 12345678901234

		n = new BigInteger(bytes);
		assertTrue("(#1)", ByteArray.equals(bytes, n.toByteArray()));
		assertEquals("(#2)", n.toString(10), "12345678901234");
		
		return;
	}
	
	/**
	 * Parses base 16 and prints base 10, so the test covers both radix conversions in one
	 * comparison.
	 */
	public void testCreateString() {
		BigInteger	n;
		
		n = new BigInteger("5C003EC7089556A402D8E7", 16);
		assertEquals( n.toString(10), "111222333444555666777888999" );
		
		return;
	}
	
	/**
	 * Only the sign of compareTo is asserted, not a magnitude such as -1 or 1, so an
	 * implementation may return any negative or positive value.
	 */
	public void testCompareTo() {
		BigInteger	neg = new BigInteger(-1);
		BigInteger	pos = new BigInteger(1);
		BigInteger	big = new BigInteger(2);
		BigInteger	s_small = new BigInteger(-100000000);
		BigInteger	small = new BigInteger(100000000);
		BigInteger	huge = new BigInteger(200000000);
		BigInteger	zero = new BigInteger(0);
		
		/* one is bigger than negative */
		assertTrue("(#1)", neg.compareTo(pos)<0);
		assertTrue("(#2)", pos.compareTo(neg)>0);
		// Compares the shared ZERO constant against negatives and a freshly built zero, which must
		// compare equal by value.
		assertTrue("(#3)", neg.compareTo(BigInteger.ZERO)<0);
		assertTrue("(#4)", BigInteger.ZERO.compareTo(neg)>0);
		assertTrue("(#5)", BigInteger.ZERO.compareTo(zero)==0);
		assertTrue("(#6)", small.compareTo(neg)>0);
		assertTrue("(#7)", s_small.compareTo(pos)<0);
		assertTrue("(#8)", small.compareTo(pos)>0);
		assertTrue("(#9)", huge.compareTo(small)>0);
		assertTrue("(#10)", pos.compareTo(big)<0);
		assertTrue("(#11)", pos.compareTo(new BigInteger(1))==0);
		assertTrue("(#12)", small.compareTo(new BigInteger(100000000))==0);
		// Among negatives the larger magnitude is the smaller value, so -100000000 < -1 and
		// -200000000 < -100000000.
		assertTrue("(#13)", s_small.compareTo(neg)<0);
		assertTrue("(#14)", new BigInteger(-200000000).compareTo(s_small)<0);
		assertTrue("(#15)", neg.compareTo(neg)==0);
		assertTrue("(#16)", s_small.compareTo(new BigInteger(-100000000))==0);
		// 1500 and 1541 differ only in the low bits, which catches a comparison that stops after
		// the high part.
		assertTrue("(#17)", new BigInteger(1500).compareTo(new BigInteger(1541))<0);
		
		return;
	}
	
	public void testAdd() {
		/* add two numbers */
		BigInteger	five =	new BigInteger(3);
		// 0xFFFFFFFF is the largest 32-bit unsigned value, so adding 3 must carry into a 33rd bit
		// and give 0x100000002.
		BigInteger	max =		new BigInteger("FFFFFFFF", 16);
		BigInteger	shouldbe =	new BigInteger("100000002", 16);
		
	    // Adding ZERO and ONE covers the identity case and the smallest carry-free step, 3 + 1 =
	    // 4.
	    assertEquals("(#1)", five.add(BigInteger.ZERO), five);
	    assertEquals("(#2)", five.add(max), shouldbe);
	    assertEquals("(#3)", five.add(BigInteger.ONE), new BigInteger(4));
	    // The low 64 bits of the sum are 0x1 + 0xFFFFFFFFFFFFFFFF plus the 0x100000000 part, so
	    // the carry must ripple through every low digit into bit 64.
	    assertEquals("(#4)", new BigInteger("100000001", 16).add(new BigInteger("ffffffffffffffff", 16)), new BigInteger("10000000100000000", 16));
	    // 0x1FFFFFFFFFFFFFFFF + 0x10000000000000001 turns every lower digit to zero, and the
	    // carries raise the top digit from 1 + 1 to 3.
	    assertEquals("(#5)", new BigInteger("1ffffffffffffffff", 16).add(new BigInteger("10000000000000001", 16)), new BigInteger("30000000000000000", 16));
	    assertEquals("(#6)", new BigInteger("10000000100000003", 16).add(new BigInteger("100000000ffffffff", 16)), new BigInteger("20000000200000002", 16));
	    // The operands are parsed in decimal and the sum in hex, so addition and both radix
	    // parsers must agree.
	    assertEquals("(#7)", new BigInteger("687977242642324650", 10).add(new BigInteger("1178618893886515420860913047348", 10)), new BigInteger("EE052B2D83F979F1C2803F3DE", 16));
	    
		return;
	}

	/**
	 * Each case forces borrows across many digits, some of which shrink the result to fewer digits
	 * than the operands.
	 */
	public void testSubtract() {
		/* subtract two numbers */
		assertEquals("(#1)", new BigInteger("20000000000000000", 16).subtract(new BigInteger("10000000000000001", 16)), new BigInteger("ffffffffffffffff", 16));
		assertEquals("(#2)", new BigInteger("200000000f0000000", 16).subtract(new BigInteger("10000000190000000", 16)), new BigInteger("ffffffff60000000", 16));
		assertEquals("(#3)", new BigInteger("200000000", 16).subtract(new BigInteger("100000001", 16)), new BigInteger("ffffffff", 16));
		assertEquals("(#4)",BigInteger.ONE.subtract(BigInteger.ZERO), BigInteger.ONE);
		assertEquals("(#5)",new BigInteger(8).subtract(new BigInteger(6)), new BigInteger(2));
		// 0x2 followed by 32 zero digits is 2^129, and 0x1 followed by 32 F digits is 2^129 - 1,
		// so the difference is 1 and must equal the ONE constant despite the wide operands.
		assertEquals("(#6)", new BigInteger("200000000000000000000000000000000", 16).subtract(new BigInteger("1FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16)), BigInteger.ONE);
	    
		return;
	}

	/** add (-neg)+pos, (pos)+(-pos), (-neg1)+(-neg2), (pos1)+(pos2)
	 * 
	 */
	public void testAddSigned() {
		// Operands are consumed in adjacent pairs, so element 2i is added to element 2i+1 below.
		BigInteger[] pairs = {
				new BigInteger(-4), new BigInteger(-2),
				new BigInteger(2), new BigInteger(4),
				new BigInteger(-8), new BigInteger(5),
				new BigInteger(8), new BigInteger(-5),
				new BigInteger(-5), new BigInteger(8),
				new BigInteger(5), new BigInteger(-8),
		};
		
		// The six pairs cover both negative, both positive, and mixed signs with either operand
		// having the larger magnitude, for example -8 + 5 = -3 and 8 + -5 = 3.
		assertEquals("(#1)", pairs[0].add(pairs[1]), new BigInteger(-6));
		assertEquals("(#2)", pairs[2].add(pairs[3]), new BigInteger(6));
		assertEquals("(#3)", pairs[4].add(pairs[5]), new BigInteger(-3));
		assertEquals("(#4)", pairs[6].add(pairs[7]), new BigInteger(3));
		assertEquals("(#5)", pairs[8].add(pairs[9]), new BigInteger(3));
		assertEquals("(#6)", pairs[10].add(pairs[11]), new BigInteger(-3));
	}

	/** subtract pos-(-neg), (-neg)-pos, pos-pos with positive, negative and zero results
	 * 
	 */
	public void testSubtractSigned() {
		// Pairs again run as element 2i minus element 2i+1, covering a negative subtrahend, a
		// negative minuend, and positive, negative and zero differences.
		BigInteger[] pairs = {
				new BigInteger(5), new BigInteger(-4),
				new BigInteger(-5), new BigInteger(3),
				new BigInteger(5), new BigInteger(3),
				new BigInteger(3), new BigInteger(5),
				new BigInteger(5), new BigInteger(5),
		};
		
		assertEquals("(#1)", pairs[0].subtract(pairs[1]), new BigInteger(9));
		assertEquals("(#2)", pairs[2].subtract(pairs[3]), new BigInteger(-8));
		assertEquals("(#3)", pairs[4].subtract(pairs[5]), new BigInteger(2));
		assertEquals("(#4)", pairs[6].subtract(pairs[7]), new BigInteger(-2));
		// 5 - 5 must equal a freshly built zero, so a zero result has to compare equal to new
		// BigInteger(0).
		assertEquals("(#2)", pairs[8].subtract(pairs[9]), new BigInteger(0));
	}

	/** multiple a simple negative and positive
	 * multiply ok small and big numbers
	 */
	public void testMultiply() {
		// The first eight pairs cover all four sign combinations, zero on either side and ONE on
		// either side, and the last two pairs check products that grow past a size boundary.
		BigInteger[] pairs = {
				new BigInteger(-2), new BigInteger(3),
				new BigInteger(2), new BigInteger(-3),
				new BigInteger(-2), new BigInteger(-3),
				new BigInteger(2), new BigInteger(3),
				new BigInteger(2), BigInteger.ZERO,
				BigInteger.ZERO, new BigInteger(2),
				new BigInteger(6), BigInteger.ONE,
				BigInteger.ONE, new BigInteger(6),
				new BigInteger(32768), new BigInteger(2),
				new BigInteger(80000000), new BigInteger(5),
		};
		
		assertEquals("(#1)", pairs[0].multiply(pairs[1]), new BigInteger(-6));
		assertEquals("(#2)", pairs[2].multiply(pairs[3]), new BigInteger(-6));
		assertEquals("(#3)", pairs[4].multiply(pairs[5]), new BigInteger(6));
		assertEquals("(#4)", pairs[6].multiply(pairs[7]), new BigInteger(6));
		assertEquals("(#5)", pairs[8].multiply(pairs[9]), BigInteger.ZERO);
		assertEquals("(#6)", pairs[10].multiply(pairs[11]), BigInteger.ZERO);
		assertEquals("(#7)", pairs[12].multiply(pairs[13]), new BigInteger(6));
		assertEquals("(#8)", pairs[14].multiply(pairs[15]), new BigInteger(6));
		// 32768 * 2 = 65536 = 2^16, which no longer fits in 16 bits.
		assertEquals("(#8)", pairs[16].multiply(pairs[17]), new BigInteger(65536));
		// 80000000 * 5 = 400000000, which is 0x17D78400 in hex.
		assertEquals("(#9)", pairs[18].multiply(pairs[19]), new BigInteger("17D78400", 16));
		
		BigInteger two = new BigInteger(2);
		BigInteger three = new BigInteger(3);
		BigInteger four = new BigInteger(4);
		BigInteger five = new BigInteger(5);
		BigInteger eight = new BigInteger(8);
		// A single multi-word base is multiplied by small factors, some of which are powers of
		// two, so results can be checked against shifted copies of the base.
		BigInteger base = new BigInteger("31337bada55", 16);
		assertEquals("(#10)", base.multiply(two), new BigInteger("6266F75B4AA", 16));
		assertEquals("(#11)", base.multiply(three), new BigInteger("939A7308EFF", 16));
		assertEquals("(#12)", base.multiply(four), new BigInteger("C4CDEEB6954", 16));
		assertEquals("(#13)", base.multiply(five), new BigInteger("F6016A643A9", 16));
		assertEquals("(#14)", base.multiply(eight), new BigInteger("1899BDD6D2A8", 16));
		
		// Multiplying by 0x100000000 = 2^32 appends exactly eight zero hex digits, and the factors
		// 2^33 and 2^34 give the x2 and x4 results shifted the same way.
		assertEquals("(#15)", base.multiply(new BigInteger("100000000", 16)), new BigInteger("31337bada5500000000", 16));
		assertEquals("(#16)", base.multiply(new BigInteger("200000000", 16)), new BigInteger("6266F75B4AA00000000", 16));
		assertEquals("(#17)", base.multiply(new BigInteger("400000000", 16)), new BigInteger("C4CDEEB695400000000", 16));

		// Mixes an int-built operand with a hex-parsed one, so both construction paths must yield
		// the same internal form before multiplying.
		assertEquals("(#18)", new BigInteger(233495814).multiply(new BigInteger("B3A73CE2FF2", 16)), new BigInteger("9C45010C3ED36D09AC", 16));
	}
		
	/** compute inverse, checking for exceptions when no inverse exists or the modulus is negative.
	 * 
	 */
	public void testModularInverse() {
		BigInteger	expected;
		BigInteger	r;
		BigInteger value_a;
		BigInteger value_b;
		
		// 9 * 18 = 162 = 7 * 23 + 1, so 18 is the inverse of 9 modulo 23.
		r = new BigInteger(9).modInverse(new BigInteger(23));
		assertEquals("(#1)", r, new BigInteger(18));
		
		r = new BigInteger(5917322841L).modInverse(new BigInteger(8918247167L));
		assertEquals("(#2)", r, new BigInteger(6188930459L));
		
		value_a = new BigInteger("98C2FA8393F9CAB", 16);
		value_b = new BigInteger("EE052B2D83F979F1C2803F3DE", 16);
		expected = new BigInteger("574710E60EB829259C3C2800D", 16);
		r = value_a.modInverse(value_b);
		assertEquals("(#3)", r, expected);
		
		/* no inverse exists, expects exception */
		boolean gotException = false;
		// gcd(15, 40) = 5, so no inverse exists and modInverse must throw ArithmeticException.
		try {
			r = new BigInteger(15).modInverse(new BigInteger(40));
		} catch (ArithmeticException e) {
			gotException = true;
		}
		assertTrue("(#4)", gotException);
		
		BigInteger x = new BigInteger(-4);
		BigInteger y = new BigInteger(37);
		
		// -4 * 9 = -36, and -36 + 37 = 1, so the inverse of a negative value is returned as the
		// non-negative 9.
		assertEquals("(#5)", x.modInverse(y), new BigInteger(9));
		
		gotException = false;
		// A negative modulus must be rejected with ArithmeticException even though 4 and 37 are
		// coprime.
		try {
			r = new BigInteger(4).modInverse(new BigInteger(-37));
		} catch (ArithmeticException e) {
			gotException = true;
		}
		assertTrue("(#6)", gotException);

		BigInteger v;
		v = new BigInteger("8C25E52FFA18904CC571CF4D65D25A8736F5333ADB14D5152144BDA97E0A108AAF50D99E112E67CD4D3DB703324ADCD2082372D8A2F20581E9350982E1EE29D7220A0E7A2E5F2FBD45514FF30DA211AFF5530935E834FD89561925B71376C7E9FF78478F5C83AF673E8EFFD2F0635AEE4477C9A73330A28F1BE59423FAA10753", 16);
		r = new BigInteger("313DBF3A5ECA5C36A63CBE7523C672D58FD99C60C983DC2A04C5200B1E723D29CEE50E309E40BCAFEAB4D19956DC0865787B2859F40FD86BEA276434E798DE44AB184A469AABD280C553EBA86C92E39EB02417FE2EFDDC8A3301EAA81B986FC0EB0E95AEE927594DC9DF374A1D1BFD5AA26F46D9E18DA0E62C656B66965440D8", 16).modInverse(v);
		// With long operands the inverse is the small value 37, so a long result must reduce to a
		// short one that equals new BigInteger(37).
		assertEquals("(#7)", r, new BigInteger(37));
	}

	/** It should return 0 for modulus by itself
	 * It should return 0 for multiple
	 * modulus of x by x should give 0
	 */
	public void testModulus() {
		BigInteger	m;
		
		// Zero reduced by any positive modulus, including ONE, stays zero.
		m = BigInteger.ZERO.mod(new BigInteger(12312));
		assertEquals("(#1)", m, BigInteger.ZERO);

		m = BigInteger.ZERO.mod(BigInteger.ONE);
		assertEquals("(#2)", m, BigInteger.ZERO);

		m = new BigInteger(1232).mod(new BigInteger(123542));
		assertEquals("(#3)", m, new BigInteger(1232));
		
		// mod always gives a non-negative result, so -1232 becomes 123542 - 1232 = 122310.
		m = new BigInteger(-1232).mod(new BigInteger(123542));
		assertEquals("(#4)", m, new BigInteger(122310));
		
		boolean	exceptionThrown = false;
		try {
			// As with modInverse, a negative modulus throws ArithmeticException instead of
			// returning a value.
			m = new BigInteger(1232).mod(new BigInteger(-123542));
		} catch (ArithmeticException e) {
			exceptionThrown = true;
		}
		assertTrue("(#5)", exceptionThrown);
		
		// 1232 * 100 = 123200 and 123542 - 123200 = 342.
		m = new BigInteger(123542).mod(new BigInteger(1232));
		assertEquals("(#6)", m, new BigInteger(342));
		
		// The remainder of the negated value is lifted to 1232 - 342 = 890, not -342.
		m = new BigInteger(-123542).mod(new BigInteger(1232));
		assertEquals("(#7)", m, new BigInteger(890));
		
		m = new BigInteger(1232).mod(new BigInteger(1232));
		assertEquals("(#8)", m, BigInteger.ZERO);
		
		// An exact multiple reduces to 0, never to the modulus itself, even when the value is
		// negative.
		m = new BigInteger(-1232).mod(new BigInteger(1232));
		assertEquals("(#9)", m, BigInteger.ZERO);
		
		m = new BigInteger("31337BADA55", 16).mod(new BigInteger("12543213", 16));
		assertEquals("(#10)", m, new BigInteger("198344C", 16));
		
		// The product of three int-sized values is about 2.8e26, well beyond a long, and is
		// reduced by a 48-bit modulus.
		m = new BigInteger(919876621)
			.multiply(new BigInteger(747901650))
			.multiply(new BigInteger(408864423))
			.mod(new BigInteger("f768c9bade66", 16));
		
		assertEquals("(#11)", m, new BigInteger("185910111075828", 10));

		return;
	}
	
	public void testModPow() {
		BigInteger	m;
		
		// 37^3 = 50653, and 50653 mod 10000 = 653.
		m = new BigInteger(37).modPow(new BigInteger(3), new BigInteger(10000));
		assertEquals("(#1)", m, new BigInteger(653));
		
		m = new BigInteger("31337BEEF", 16).modPow(new BigInteger(12), new BigInteger("135364703", 16));
		assertEquals("(#2)", m, new BigInteger("4C282239", 16));
		
		// Base, exponent and modulus are each 64 bits or less, so an error in carrying across word
		// boundaries during squaring shows up here.
		m = new BigInteger("763C028C9F75D050", 16).modPow(new BigInteger("CABBA6E1", 16), new BigInteger("B25F72FF06150DF7", 16));
		assertEquals("(#3)", m, new BigInteger("64E1825D096377C4", 16));
		
		// Uses a 160-bit exponent and modulus with a small base.
		m = new BigInteger(1999).modPow(
				new BigInteger("3de8a9faf402f33c86addb0859dc68d2f878e813", 16),
				new BigInteger("5cdcfef86e046cdaca05fceed7892789560982bd", 16));
		
		assertEquals("(#4)", m, new BigInteger("4f9862cb1696d313fc3fad5715c7657841864974", 16));

		BigInteger expected = new BigInteger("953B0D905F9EB0B06EB28A7F64FA21C3F32E952D9082B7D97C4AD0EDC3F44FA5EB3F82CFB767064751F243960711ADDE3C0CD1A3757ACDB8BA687941F06153B3174804A596464004D51389E354056F494C547858BC950EAE77EF565985382AD24BD0D6C79DC4906CC389A334BE1263DEEE8B00B5A9ACBE26CC5EF2401D035389", 16);
		// Uses a long exponent and modulus with a base of 2, the largest input in the file.
		m = new BigInteger(2).modPow(
				new BigInteger("38493C1ED5E07EAD4C22354BF57578E94DA24C2CF12A038E55F68C45224F42F619336A166D3F9EC0B6715EEDD75ED45D1B2B05F19BF0838C43B53EA28984049F9A6845701A79B52CE1219DB7186C8812CB8A921B9235AFFBC05FE5F8F7145550268D762099A5C165D5D4EF0D30FA7F1EC181AEADA898DF0C68610FAF2BCB28C2", 16),
				new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16));
		assertEquals("(big)", m, expected);
		
		return;
	}

}
