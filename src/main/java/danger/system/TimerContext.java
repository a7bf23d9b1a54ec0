/*
 * Pairs a timer type code with an int payload that defaults to zero.
 */
package danger.system;

final class TimerContext
{
	TimerContext(int type)
	{
		mType = type;
	}
	
	TimerContext(int type, int data)
	{
		mType = type;
		mData = data;
	}

	final int mType;
	int mData;

	static final int kHideLoginProgressWindow = 2;
}
