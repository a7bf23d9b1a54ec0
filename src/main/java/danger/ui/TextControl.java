package danger.ui;

import danger.text.span.Spanned;
import danger.util.GetChars;

/**
 *  This interface is a wrapper for all text widgets.
 */

public interface TextControl extends Spanned, GetChars {

    /**
     *  Set the text of the widget to the given CharSequence.
     */
    public void setText(CharSequence newText);

    /**
     *  Return the text of the widget.
     */
    public CharSequence getTextSequence ();

    /**
     *  Set the default Font of the TextControl.
     */
    public void setFont (Font font);

    /**
     *  Return the default Font of the TextControl.
     */
    public Font getFont ();

}
