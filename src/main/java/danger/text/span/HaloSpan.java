package danger.text.span;

/**
 * Styles the glyph areas of text with the pen's text outline color.
 */
public interface HaloSpan
extends CharacterSpan
{
	/**
	 * Empty and does not implement HaloSpan.
	 */
	class Standard
	{
	}
}
