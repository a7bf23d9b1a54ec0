package danger.util;

/**
 *  Basic implementation of an object for which notification of
 *  updates (that is, the value of it has changed upstream) is desired.
 *
 */
public class StdActiveObject implements ActiveObject
{
	/** Main constructor. */
	public StdActiveObject()
	{
	}

	public final synchronized void addDelegate(ActiveObject.Delegate delegate)
	{
		if (delegate == null)
			throw new NullPointerException("delegate == null");

		if (mDelegates == null)
			mDelegates = new ActiveObject.WeakDelegateList();

		mDelegates.add(delegate);
	}

	public final synchronized void removeDelegate(ActiveObject.Delegate delegate)
	{
		if (mDelegates == null)		// fail for typos
			throw new IllegalArgumentException("not a delegate: " + delegate);

		mDelegates.remove(delegate);
	}
	
	/** A notification of this object's update is sent to all of its delegates if it
	 * has any. Do not call this willynilly. It's final in case anyone was
	 * thinking of overriding it.
	 */
	public final void update()
	{
		// Runs without the object's lock, so delegates can call back into add or remove.
		if (mDelegates != null)
			mDelegates.onUpdate(this);
	}

	/** Convenience method for subclasses. Returns this object's first delegate
	 * if it has exactly one, null otherwise; pretty much meant for owners to
	 * differentiate their callbacks.
	 */
	public final synchronized ActiveObject.Delegate getDelegate()
	{
		// With zero or several delegates this returns null.
		return (mDelegates != null && mDelegates.size() == 1)? mDelegates.getDelegate(0) : null;
	}

	/* Internals */
	private ActiveObject.WeakDelegateList mDelegates;
}
