package danger.text.span;

import danger.app.Event;

/**
 * A clickable span that is also interested in the modifiers.
 */
public interface ModifierClickableSpan extends ClickableSpan
{
    /**
     * Receives the event so the span can inspect its modifiers along with the click.
     */
    public boolean click (Spanned s, Event e);
}
