/*
 * Lookup bar for the contact picker: a bold label followed by a text field limited to 50
 * characters that forwards each change to the picker window. The label keeps its place from the
 * margins, and the field is placed to its right and sized to fill the remaining width.
 */
package danger.contacts;

import danger.SystemStrings;
import danger.system.Strings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

class LookupView extends Container
{
    StaticText      mLabel;
    LookupMatchField     mTextField = new LookupMatchField();
    
    final static int kLookUpMaxChars = 50;
    final static int kHMargin = 5;
    final static int kVMargin = 2;
    LookupView( ContactPickerWindow  listener )
    {
        mTextField.setInputFilter(TextInputFilter.newLengthFilter(kLookUpMaxChars));
        addChild(mTextField);
        mTextField.setListener( listener );
        mTextField.show();
        mLabel = new StaticText(Strings.get(SystemStrings.ID_MINIADDRESS_MATCH), Font.findSystemFont());
        addChild(mLabel);
        mLabel.setFont(Font.findBoldOutlineSystemFont());
        mLabel.swapStyleColors(6,
                               7);
        mLabel.setTransparent(true);
        mLabel.setLeft(kHMargin);
        mLabel.setTop( kVMargin  );
        mLabel.show();
        Layout.positionToRight(mTextField, mLabel, 1, 1);
        // Focus goes to the field so typing in the bar enters the lookup text.
        setFocusedChild(mTextField);
    }

    /**
     * override to make the view 3 pixels taller than requested
     */
    public void setSize(int width, int height)
    {
        // position the text field after the static text
        mTextField.setWidth(width - mLabel.getWidth() - 1 - (2 * kHMargin));
        // Before this, the field width is set to what remains after the label, one spacer pixel
        // and both margins: width 200 with a 60-pixel label gives 200 - 60 - 1 - 10 = 129.
        super.setSize( width, height + 3 );
    }

    public void clear(Pen pen)
    {
        pen.setColor(getStyle().getFrameColor(true));
        // Paints the background as a rounded rectangle in the focused frame color, not a plain
        // fill.
        pen.fillRoundRect(getBounds(), 7, 9);
    }

    public void handleSystemFontChanged()
    {        
        // position the text field after the desired string
        Layout.positionToRight(mTextField, mLabel, 1, 1);
        // The label's width changes with the font, so the field is placed again before the redraw.
        invalidate();
    }

}
