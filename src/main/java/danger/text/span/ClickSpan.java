package danger.text.span;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.Style;

/**
 * Styles a region of text with foreground and background colors and
 * forwards clicks to an attached ClickableSpan.
 */
public class ClickSpan extends MutableColorSpan
implements MutableSpan
{
	private ClickableSpan mClickable;

	/**
	 * Construct from a particular style.
	 *
	 * @param style
	 *            source of color information.  must not be <code>null</code>.
	 */
	public ClickSpan(Style style)
	{
		// The foreground is the style's color 22 and the background is color 16, both always
		// enabled.
		this(style.getColor(Style.FOCUSED_TEXT_COLOR), style.getColor(Style.FOCUSED_BACKGROUND_COLOR));
	}

	public ClickSpan(int foreground, int background)
	{
		super(foreground, true, background, true);
	}

	/**
	 *  Construct a copy.
	 */
	@Override
	public Object clone()
	{
		// The clone keeps only the colors; the ClickableSpan set by setClickable is not carried
		// over.
		return new ClickSpan(getForeground(), getBackground());
	}

	/**
	 * Sets object to respond to click events.
	 */
	public void setClickable(ClickableSpan clickable)
	{
		mClickable = clickable;
	}

	/**
	 * Gets object that responds to click events.
	 *
	 * @return object being used to respond to click events or null if none.
	 */
	public ClickableSpan getClickable()
	{
		return mClickable;
	}

	/**
	 * @see ClickableSpan#click
	 */
	public boolean click(Spanned spanned)
	{
		if (mClickable != null) {
			return mClickable.click(spanned);
		} else {
			return false;
		}
	}

	public boolean click(Spanned spanned, danger.app.Event event)
	{
		// A click with any modifier is passed on only if the clickable is a ModifierClickableSpan.
		// Otherwise it is ignored and returns false, and the plain click path is never taken.
		if (event.modifiers != 0) {
			if (mClickable != null && mClickable instanceof ModifierClickableSpan) {
				return ((ModifierClickableSpan) mClickable).click(spanned, event);
			}
			return false;
		} else {
			return click(spanned);
		}
	}
	
	/**
	 * @see ClickableSpan#getContextMenu
	 */
	public Menu getContextMenu(Spanned spanned)
	{
		if (mClickable == null) {
			return null;
		}
		return mClickable.getContextMenu(spanned);
	}
}
