package danger.util;

public final class FloatUtils {
	private FloatUtils() {
	}

	public static String toStringFixed(float value, int precision) {

		FloatNum fnum = FloatNum.fromFloat(value);
		fnum.convertToFixedPrecision(precision);
		return fnum.toStringFixed();
	}

	public static String toStringEngr(float value, int precision) {
		return toStringSci(value, precision, true);
	}

	/**
	 * Precision here counts fraction digits after the one leading digit, hence the +1. The
	 * engineering form passes its precision on unchanged.
	 */
	public static String toStringSci(float value, int precision) {
		return toStringSci(value, precision + 1, false);
	}

	private static String toStringSci(
		float value, int precision, boolean engr) {

		FloatNum fnum = FloatNum.fromFloat(value);
		// Normalize first, so rounding counts the digits of the one-digit form; a carry out of the
		// first digit is normalized again.
		fnum.normalize();
		fnum.convertToPrecision(precision);
		fnum.normalize();
		if (engr) fnum.convertExponentMultipleThree();
		return fnum.toString();
	}
}
