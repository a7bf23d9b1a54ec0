package danger.system;

/**
	The LifeTimer class reads and resets the system life timer.
*/
public class LifeTimer {

  /* make the constructor private since everything in this class should be static */
	private LifeTimer() {
	}
	/**
	 * Returns the life timer's elapsed value since the last call to resetElapsed.<br>
	 * On a return value of -1, assume lifetimer not supported.
	 * @return	the elapsed value, or -1 if it cannot be read.
	*/
	public static long getElapsed() {
	  // Any RuntimeException from Sysctl is logged and returned as -1, the same value that means
	  // unsupported.
	  try {
		// Checking the node first lets an unsupported timer return -1 without raising an
		// exception.
		if (!Sysctl.exists("drivers.ltimer.get"))
			return -1;
		
		return Sysctl.getLong("drivers.ltimer.get");
	  } catch (RuntimeException rte) {
		System.err.println("error getting life timer elapsed value: " + rte.toString());
		return -1;
	  }
	}
	/**
	 * Does nothing; the elapsed value is not adjusted.
	 * @param	adjustInMillis ignored.
	*/
	public static void adjustElapsed(long adjustInMillis) {
	}
	/**
	 * Resets the value of getElapsed back to 0, if the life timer is supported.
	*/
	public static void resetElapsed() {
	  // A failed or unsupported reset is never reported to the caller; at most an error line is
	  // printed.
	  try {
		if (Sysctl.exists("drivers.ltimer.reset"))
			Sysctl.setBoolean("drivers.ltimer.reset", true);
	  } catch (RuntimeException rte) {
		System.err.println("error resetting life timer: " + rte.toString());
	  }
	}
}
