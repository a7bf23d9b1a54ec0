package danger.system;

public class SystemTimer
{
	public SystemTimer()
	{
	}
	
	public SystemTimer(int ms)
	{
		setTimeout(ms);
	}

	public void setTimeout(int ms)
	{
		mLastSystemTime = Hardware.getSystemTime();
		// The int add can overflow. For example, a system time of 2147483000 plus 1000 wraps to a
		// negative timeout.
		mTimeout = mLastSystemTime + ms;

		// mTimeout has overflowed if mTimeout is negative and
		// mLastSystemTime is positive

		mTimeoutWrapped = false;
		if (mTimeout < mLastSystemTime && mTimeout < 0 && mLastSystemTime > 0) {
			mTimeoutWrapped = true;
		}
	}

	public void setAbsoluteTimeout(int ms)
	{
		mLastSystemTime = Hardware.getSystemTime();
		mTimeout = ms;

		// mTimeout has overflowed if mTimeout is negative and
		// mLastSystemTime is positive

		mTimeoutWrapped = false;
		if (mTimeout < mLastSystemTime && mTimeout < 0 && mLastSystemTime > 0) {
			mTimeoutWrapped = true;
		}
	}

	//
	// Set the timer if ms is greater than the time left on the timer
	// Returns true if the timer was set.
	//
	public boolean setTimeoutIfGreater(int ms)
	{
		// Only change the timer if it's later than the current time

		mLastSystemTime = Hardware.getSystemTime();
		int newTimeout = mLastSystemTime + ms;
		
		// Without a wrap, a larger new value means a later deadline. Once wrapped, a positive new
		// value is still earlier than the stored negative one.
		if (mTimeoutWrapped && newTimeout > 0)
			return false;

		if (!mTimeoutWrapped && newTimeout < 0 && mTimeout > 0)
			mTimeoutWrapped = true;
		else if (newTimeout <= mTimeout)
			return false;

		mTimeout = newTimeout;

		return true;
	}

	public boolean hasExpired()
	{
		boolean hasExpired = false;
		
		int systemTime = Hardware.getSystemTime();

		// While the timeout is wrapped, a positive system time has not reached it yet, so the
		// timer cannot have expired.
		if (mTimeoutWrapped) {
			// if the system time is negative, then it has caught
			// up with us, and it is time to clear the mTimeoutWrapped
			// flag.

			if (systemTime < 0) {		
				mTimeoutWrapped = false;

				if (mTimeout < systemTime) {
					hasExpired = true;
				}
			}						
		} else {
			// if the system time is negative, but the last system time
			// was positive, then we have definitely gone past the
			// mTimeout time, so we know we have expired.

			if (systemTime < 0 && mLastSystemTime > 0) {
				hasExpired = true;
			} else if (mTimeout <= systemTime) {
				hasExpired = true;
			}
		}
					
		// The last time seen is stored so the next call can spot a wrap of the system clock.
		mLastSystemTime = systemTime;

		return hasExpired;
	}

	public int timeToExpiration()
	{
		int systemTime = Hardware.getSystemTime();
		int timeToExpiration;

		if (mTimeoutWrapped) {
			// if the system time is negative, then it has caught
			// up with us, and it is time to clear the mTimeoutWrapped
			// flag.

			if (systemTime < 0) {
				mTimeoutWrapped = false;
				mLastSystemTime = systemTime;
				timeToExpiration = mTimeout - systemTime;
			} else {
				// Time left through the wrap: the distance from now up to MAX_VALUE, plus the
				// distance from MIN_VALUE up to the timeout.
				timeToExpiration = Integer.MAX_VALUE - systemTime + (mTimeout - Integer.MIN_VALUE);
			}
		} else {
			// if the system time is negative, but the last system time
			// was positive, then we have definitely gone past the
			// mTimeout time.

			if (systemTime < 0 && mLastSystemTime > 0) {
				return 0;
			} else {
				timeToExpiration = mTimeout - systemTime;
			}
		}

		if (timeToExpiration < 0)
			timeToExpiration = 0;
					
		return timeToExpiration;
	}

	public int compareTo(SystemTimer o)
	{
		int result;
		
		// A wrapped timer sorts after any unwrapped one, because its deadline lies past the wrap
		// point.
		if (mTimeoutWrapped && !o.mTimeoutWrapped) {
			result = 1;
		} else if (!mTimeoutWrapped && o.mTimeoutWrapped) {
			result = -1;
		} else if (mTimeout < o.mTimeout) {
			result = -1;
		} else if (mTimeout > o.mTimeout) {
			result = 1;
		} else {
			result = 0;
		}
		
		return result;
	}

	///////////////////////////////////////////////////////////////////

	int mTimeout;
	int mLastSystemTime;
	boolean mTimeoutWrapped;

	///////////////////////////////////////////////////////////////////
	
	static final boolean _DEBUG = false;

}
