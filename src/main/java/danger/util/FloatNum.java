/*
 * Splits the text of Float.toString into a sign, integer digits, fraction digits and a decimal
 * exponent, then reshapes and rounds those digit strings to print the value in fixed, scientific
 * or engineering form. NaN and the infinities become a localized special string that every later
 * method passes through unchanged. Because the sign is kept apart, rounding and shifting only ever
 * see digit characters.
 */
package danger.util;

import danger.SystemStrings;
import danger.system.Strings;

class FloatNum {

    /**
     * Set only for NaN and the infinities; then the digit fields stay null, and every method that
     * reads them returns early.
     */
    private String mSpecialValue;
	private String mSign;
	private String mIntPart;
	private String mFractionPart;
	private int mExponent;

	public static FloatNum fromFloat(float value) {

		String strVal = Float.toString(value);
		if (strVal.equals("NaN")) {
			return new FloatNum(Strings.get(SystemStrings.ID_FLOAT_NAN));
		}

		// Float.toString switches to E notation outside the range 10^-3 to 10^7.
		int ci = strVal.indexOf('E');
		if (ci != -1) {
			return parseSciFloat(strVal);
		} else {
			return parseFixedFloat(strVal);
		}
	}

	private static FloatNum parseFixedFloat(String floatStr) {

		int idx = floatStr.indexOf('.');
		// Every finite value from Float.toString contains a point, so no point here means Infinity
		// or -Infinity.
		if (idx == -1) {
			if (floatStr.charAt(0) == '-') {
				return new FloatNum(Strings.get(SystemStrings.ID_FLOAT_NEG_INFINITY));
			} else {
				return new FloatNum(Strings.get(SystemStrings.ID_FLOAT_INFINITY));
			}
		}

		return new FloatNum(floatStr.substring(0,idx),
			floatStr.substring(idx + 1, floatStr.length()), 0);
	}

	private static FloatNum parseSciFloat(String floatStr) {
		int idx1 = floatStr.indexOf('.');
		int idx2 = floatStr.indexOf('E');
		String exp = floatStr.substring(idx2 + 1, floatStr.length());
		// For "1.5E-5" this gives integer part "1", fraction "5" and exponent -5.
		return new FloatNum(floatStr.substring(0,idx1),
			floatStr.substring(idx1 + 1, idx2),
			Integer.parseInt(exp));
	}

    private FloatNum(String strVal) {
        mSpecialValue = strVal;
    }

	public FloatNum(String intPart, String fractionPart, int exponent) {

		// The minus sign is split off so the digit fields hold digits only; -0.0 keeps its sign.
		char sign = intPart.charAt(0);
		if (sign == '-') {
			mSign = "-";
			mIntPart = intPart.substring(1,intPart.length());
		} else { 
			mSign = "";
			mIntPart = intPart;
		}

		mFractionPart = fractionPart;
		mExponent = exponent;
	}
	
	public void normalize() {
        if (mSpecialValue != null) return;

		// Moves all but the first integer digit into the fraction and raises the exponent to
		// match: "123"."45" with exponent 0 becomes "1"."2345" with exponent 2.
		mExponent += mIntPart.length() - 1;
			mFractionPart = mIntPart.substring(1,
				mIntPart.length()) + mFractionPart;
		mIntPart = mIntPart.substring(0, 1);
	}

	public void convertToPrecision(int precision) {
        if (mSpecialValue != null) return;

		int length = mIntPart.length() + mFractionPart.length();
		// precision counts digits across both parts; a shortfall is padded with zeros and an
		// excess is rounded off.
		int zeros = precision - length;

		if (zeros >= 0) {
			for (int i = 0; i < zeros; i++) {
				mFractionPart += '0';
			}
		} else {
			boolean carry = false;
			StringBuilder digits = new StringBuilder();
			digits.append(mIntPart);
			digits.append(mFractionPart);
			// Rounds half up on the first dropped digit, carrying leftward through nines: "9"."96"
			// at precision 2 reads '6', turns both nines to '0' and sets carry, giving integer
			// part "10" and an empty fraction.
			char digit = digits.charAt(length + zeros);
			if (digit >= '5') {
				for (int i = length + zeros - 1; i >= 0; i--) {
					digit = nextDigitChar(digits.charAt(i));
					digits.setCharAt(i, digit);
					if (digit != '0') {
						break;
					} else if (i == 0) {
						carry = true;
					}
				}
			}
			for (int i = length + zeros; i < length; i++) {
				digits.setCharAt(i,'0');
			}
			if (carry) {
				mIntPart = "1" +
					digits.substring(0, mIntPart.length());
			} else {
				mIntPart = digits.substring(0, mIntPart.length());
			}
			if (precision > mIntPart.length()) {
				mFractionPart = digits.substring(mIntPart.length(), precision);
			} else {
				mFractionPart = "";
			}
		}
	}

	private static char nextDigitChar(char oldDigit) {
		if (oldDigit == '9') return '0';
		return (char)(oldDigit + 1);
	}

	public void convertToFixedPrecision(int precision) {
        if (mSpecialValue != null) return;
		// Here precision counts fraction digits only, so the integer digits are added before
		// delegating.
		convertToPrecision(precision + mIntPart.length());
	}

	public void convertExponentMultipleThree() {
        if (mSpecialValue != null) return;

		int toShift = 0; 
		// Java's % keeps the sign, so a negative exponent also steps downward: -1 becomes -3 and
		// shifts two digits. The fraction needs at least toShift digits, or substring throws.
		while (mExponent % 3 != 0) {
			mExponent -= 1;
			toShift += 1;
		}
		if (toShift != 0) {
			mIntPart += mFractionPart.substring(0, toShift);
			mFractionPart = mFractionPart.substring(
				toShift, mFractionPart.length());
		}
	}

	@Override
	public String toString() {
        if (mSpecialValue != null) return mSpecialValue;
		return mSign + mIntPart +
			LocaleUtils.getDecimalSeparator() +
			mFractionPart + Strings.get(SystemStrings.ID_FLOAT_EXP) +
			Integer.toString(mExponent);
	}

	public String toStringFixed() {
        if (mSpecialValue != null) return mSpecialValue;

		StringBuilder sb = new StringBuilder();
		sb.append(mSign);
		// Places the point mExponent digits into the fraction. Past the fraction's end, zeros are
		// appended, followed by the separator and a 0.
		if (mExponent >= 0) {
			sb.append(mIntPart);
			int fracLen = mFractionPart.length();
			if (mExponent <= fracLen) {
				sb.append(mFractionPart.substring(0, mExponent));
				if (mExponent != fracLen) {
					sb.append(LocaleUtils.getDecimalSeparator());
					sb.append(mFractionPart.substring(
						mExponent, fracLen));
				}
			} else {
				sb.append(mFractionPart);
				for (int i = fracLen; i < mExponent; i++) {
					sb.append('0');
				}
				sb.append(LocaleUtils.getDecimalSeparator());
				sb.append("0");
			}
		} else {
			// A negative exponent prints "0", the separator and -mExponent - 1 zeros before all
			// digits: integer part "1", fraction "5" and exponent -3 give 0.0015.
			sb.append("0");
			sb.append(LocaleUtils.getDecimalSeparator());
			for (int i = mExponent; i < -1; i++) {
				sb.append('0');
			}
			sb.append(mIntPart);
			sb.append(mFractionPart);
		}

		return sb.toString();
	}
}
