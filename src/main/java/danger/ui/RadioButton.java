package danger.ui;

/**
 * The RadioButton class is a choice element, used in a RadioGroup. It
 * behaves like a CheckBox but is drawn as a solid or hollow circle.
 * 
 * <p>Note: Selecting a radio button always turns it on; a radio button
 * cannot be de-selected by the user.
 * 
 */

public class RadioButton extends CheckBox
{
	/** Construct a RadioButton with no label text */
	public RadioButton()
	{
		this( (String)null );
	}	
	
    /**
     * Construct a RadioButton with a String label.
     * @param label The label of the button.
     */
	public RadioButton(final String label)
	{
		super(label);
	}
    
    /**
     * Construct a RadioButton with a CharSequence label.
     * @param label The label of the button.
     */
	public RadioButton(CharSequence label )
	{
		super(label);
	}
	
    /* (non-Javadoc)
     * @see danger.ui.CheckBox#resize(int)
     */
	void resize( int width )
	{
		// The fixed 10 matches the 10-pixel button graphic used in paint.
		resize( width, 10, mStyle.getLabelFont(true) );
	}
	
    /**
     * Paint the RadioButton using the framework. This method is 
     * used when the RadioButton needs to be redrawn. The button is
     * drawn by the Style class in order to keep the appearance of the
     * text and this button consistent.
     * @param pen the <code>Pen</code> object used to draw the label.
     */
	public void paint( Pen pen )
	{
        drawBackground( pen );

        int bX = 2;
        int bY;
        if ( getTitleSequence().length() == 0 ) {
            // Without a title the button is centred vertically; with one it is centred on the
            // first text line.
            bY = (getHeight()-10)/2;
        } else {
            bY = (getOneLineHeight()-10)/2;
        }

        Style.drawRadioButton( pen, mStyle, bX, bY, isEnabled(), isFocused(), mValue != 0 );
		
        drawBitmapAndTitle( pen );
	}

    /**
     * Turns the radio button on, notifies about the value change and
     * sends the button's event.
     */
	void boxSelected()
	{
        // The value is only ever set to 1 here, so user selection can never turn a radio button
        // off.
        mValue = 1;
        onValueChanged();
		// The event goes out before invalidate, so handlers see the new value before the repaint.
		sendEvent();
		invalidate();
	}
}
