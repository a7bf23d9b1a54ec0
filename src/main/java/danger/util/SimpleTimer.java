package danger.util;

import danger.system.Hardware;

/**
	A class that times things.  The timer is not thread-safe.
	Starting the timer clears any previous measurement.
*/
public class SimpleTimer
{
	public void startTimer()
	{
		clearTimer();
		mStart = Hardware.getSystemTime();
	}

	public void stopTimer()
	{
		mEnd = Hardware.getSystemTime();
	}

	public void clearTimer()
	{
		mStart = 0;
		mEnd = 0;
	}

	/**
		Returns a time measure in msec.
	*/
	public int getTime()
	{
		return getTimeInMSec();
	}

	/**
		Returns a time measure in msec.
	*/
	public int getTimeInMSec()
	{
		// Plain int difference of the two readings; it is 0 after clearTimer() and negative if
		// stopTimer() was never called after start.
		return mEnd - mStart;
	}

	/**
		Returns a time measure in sec.
	*/
	public int getTimeInSec()
	{
		// Integer division truncates, so 1999 ms gives 1 s.
		return getTimeInMSec() / 1000;
	}

	int mEnd, mStart;
}
