/*
 * Describes a span giving foreground and background colors, each flagged as applying or not;
 * Standard stores the four constructor values unchanged.
 */
package danger.text.span;

/**
 * Superinterface for classes which specify foreground and/or background colors
 */
public interface ColorSpan
extends CharacterSpan
{
	/**
	 * Drawing reads a color only when its flag is true; otherwise this span leaves the pen color
	 * and adds no background.
	 */
	boolean hasForeground();

	boolean hasBackground();

	int getForeground();

	int getBackground();

	class Standard
		implements ColorSpan
	{
		int mForeground;

		boolean mHasForeground;

		int mBackground;

		boolean mHasBackground;

		public Standard(int foreground, boolean hasForeground,
						int background, boolean hasBackground)
		{
			mForeground = foreground;
			mHasForeground = hasForeground;
			mBackground = background;
			mHasBackground = hasBackground;
		}
		
		public int getForeground()
		{ return mForeground; }

		public boolean hasForeground()
		{ return mHasForeground; }

		public int getBackground()
		{ return mBackground; }

		public boolean hasBackground()
		{ return mHasBackground; }
	}
}
