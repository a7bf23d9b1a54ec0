/*
 * Phone number field that, while empty, draws its empty-field label in the style's label font
 * instead of normal content. It does so when the field is unfocused, or when it can super-focus
 * but is not super-focused; otherwise the superclass draws.
 */
package danger.helpers;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.PhoneNumberTextField;

class ContactsPhoneNumberTextField
    extends PhoneNumberTextField
{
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
                // The baseline is the top border plus the ascent, so the label's top sits at the
                // top border.
                CharacterSpan.Series.drawText(pen, left, getTopBorder() + font.getAscent(), labelWhenEmpty);
            }
        } else
            super.drawContent(pen);
    }
}
