/*
 * Static helpers over primitives: clamp and sign work on one int, and each max or min form scans
 * an array from its first element, keeping the best value seen so far. Every array form calls
 * checkLength first, and reading values.length already throws NullPointerException for a null
 * array.
 */
package danger.util;

/**
 * Small integer and array helpers. The array forms throw IllegalArgumentException for an empty
 * array; the float and double forms give NaN as soon as one element is NaN, as Math.max and
 * Math.min do.
 */
public final class MathUtils {

	private MathUtils() {
	}

	/** Returns value limited to the range min..max. */
	public static int clamp(int value, int min, int max) {
		// The lower bound is tested first, so with 0..10, -3 gives 0, 15 gives 10 and 7 comes back
		// unchanged.
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	/** Returns 1, 0 or -1 following the sign of value. */
	public static int sign(int value) {
		return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
	}

	/**
	 * Takes the length rather than the array, so every caller shares one empty check and message.
	 */
	private static void checkLength(int length) {
		if (length == 0)
			throw new IllegalArgumentException("empty array");
	}

	public static int max(int[] values) {
		checkLength(values.length);
		int result = values[0];
		// Starts at index 1 because result already holds element 0, so a one-element array returns
		// that element; strict > keeps the earlier of equal values.
		for (int i = 1; i < values.length; i++)
			if (values[i] > result)
				result = values[i];
		return result;
	}

	public static byte max(byte[] values) {
		checkLength(values.length);
		// Bytes compare signed, so (byte) 0x80, which is -128, is the smallest byte and never the
		// maximum unless all elements equal it.
		byte result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] > result)
				result = values[i];
		return result;
	}

	public static char max(char[] values) {
		checkLength(values.length);
		char result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] > result)
				result = values[i];
		return result;
	}

	public static short max(short[] values) {
		checkLength(values.length);
		short result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] > result)
				result = values[i];
		return result;
	}

	public static long max(long[] values) {
		checkLength(values.length);
		long result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] > result)
				result = values[i];
		return result;
	}

	public static float max(float[] values) {
		checkLength(values.length);
		float result = values[0];
		// Math.max rather than > lets a NaN anywhere in the array win, and ranks 0.0 above -0.0.
		for (int i = 1; i < values.length; i++)
			result = Math.max(result, values[i]);
		return result;
	}

	public static double max(double[] values) {
		checkLength(values.length);
		double result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.max(result, values[i]);
		return result;
	}

	public static int min(int[] values) {
		checkLength(values.length);
		int result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] < result)
				result = values[i];
		return result;
	}

	public static byte min(byte[] values) {
		checkLength(values.length);
		byte result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] < result)
				result = values[i];
		return result;
	}

	public static char min(char[] values) {
		checkLength(values.length);
		char result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] < result)
				result = values[i];
		return result;
	}

	public static short min(short[] values) {
		checkLength(values.length);
		short result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] < result)
				result = values[i];
		return result;
	}

	public static long min(long[] values) {
		checkLength(values.length);
		long result = values[0];
		for (int i = 1; i < values.length; i++)
			if (values[i] < result)
				result = values[i];
		return result;
	}

	public static float min(float[] values) {
		checkLength(values.length);
		float result = values[0];
		// Math.min ranks -0.0 below 0.0 and lets a NaN anywhere in the array win.
		for (int i = 1; i < values.length; i++)
			result = Math.min(result, values[i]);
		return result;
	}

	public static double min(double[] values) {
		checkLength(values.length);
		double result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.min(result, values[i]);
		return result;
	}
}
