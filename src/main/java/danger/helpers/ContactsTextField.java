/*
 * Text field that draws its empty-field label, centered and in the label font, whenever it is
 * empty and either unfocused or super-focusable without super focus; in every other case the
 * superclass draws the content.
 */
package danger.helpers;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.TextField;

class ContactsTextField
    extends TextField
{
    public ContactsTextField(boolean autoAdvance, boolean canWrap)
    {
        // Both flags pass straight through to TextField; the first argument is null.
        super(null, autoAdvance, canWrap);
    }

    protected void drawContent(Pen pen)
    {
        if (length() == 0 && (!isFocused() || (canSuperFocus() && !isSuperFocused()))) {
            CharSequence labelWhenEmpty = getLabelWhenEmpty();
            if (labelWhenEmpty != null) {
                Font font = getStyle().getLabelFont(isEnabled());
                pen.setFont(font);
                int left = getLeftBorder();
                int right = getWidth() - getRightBorder();
                int available = right - left;
                int textWidth = CharacterSpan.Series.getWidth(font, labelWhenEmpty);
                // center the empty-field label when it fits
                if (textWidth < available)
                    left += (available - textWidth) / 2;
                // The y coordinate is a baseline: the top border plus the font ascent.
                CharacterSpan.Series.drawText(pen, left, getTopBorder() + font.getAscent(), labelWhenEmpty);
            }
        } else
            super.drawContent(pen);
    }
}
