package danger.text.span;

import danger.ui.Menu;

/**
 * Superinterface to an object associated with a ClickSpan
 * which supports being clicked, etc.
 */
public interface ClickableSpan
{
	/**
	 * Type of spans that includes all ClickableSpans
	 */
	public static final Class CLICKABLE_SPAN_TYPE = ClickableSpan.class;

	/**
	 * Do something when the given text span is clicked.
	 */
	boolean click(Spanned text);

	/**
	 * Return a context menu describing the actions you can take on this
	 * position.
	 */
	Menu getContextMenu(Spanned text);
}
