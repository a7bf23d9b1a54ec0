package danger.ui;

import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * Implementation for a Button requiring an image and a text string.
 * The text is rendered left justified, wrapped for overflow, at
 * a predetermined point based on the size of the graphic rendered to
 * its leftside.
 */

public class URLButton extends Button {
	
    /**
     * Instantiate the Text Button.
     *
     * @param image
     *	A Bitmap object holding the image to be rendered.
     * @param string
     *	A String containing the button's text
     * @param width
     *	Maximum allowed width of this Button
     */
    public URLButton(Bitmap image, String string, int width) {
	this(image, (CharSequence) string, width);
    }
    
    /**
     * Instantiate the Text Button.
     *
     * @param image
     *	A Bitmap object holding the image to be rendered.
     * @param string
     *	A CharSequence containing the button's text
     * @param width
     *	Maximum allowed width of this Button
     */
    public URLButton(Bitmap image, CharSequence string, int width) {
    	int font_height;
    	int ax;
    	int ay;
    	
    	// Create graphical and text children
		this.mImage = new ImageView(image);
		this.mText = new StaticTextBox();

        // Retain the text string
		this.mString = StringUtils.stringOrSpannedString(string);

		// Set the text box attributes
		this.mText.setHasBorder(false);
		this.mText.setAutoResize(true);
		this.mText.setTransparent(true);

	// Set the widget width
		Font font = Font.findSystemFont();
		// Horizontal space used before the text: padding on both outer sides, the gap after the
		// image, and the image. With a 20px image: 2*6+5+20 = 37.
		int leftpad = 2 * SIDE_PADDING + CENTER_PADDING + mImage.getWidth();
		// Text that would overflow the given width is narrowed to the room left so it wraps;
		// otherwise the box is exactly as wide as the text.
		if (leftpad + CharacterSpan.Series.getWidth(font, mString) > width) {
			this.mText.setWidth(width - leftpad);
	    } else {
			this.mText.setWidth(CharacterSpan.Series.getWidth(font, mString));
		}
		// The full width again adds the same padding, image and final text width, so it never
		// exceeds width when wrapping applied.
		setWidth(2 * this.SIDE_PADDING + this.mImage.getWidth() + this.CENTER_PADDING + this.mText.getWidth());

	// Set the text box height
	this.mText.setText(mString);

	// Set the widget height (if image is larger than text box ...)
	font_height = mImage.getHeight() - font.getAscent() - font.getDescent();
	// The image drives the height only when it is taller than the wrapped text plus that leftover;
	// then the text is centred vertically.
	if (this.mImage.getHeight() > this.mText.getHeight() + font_height) {
		// Sub-widgets have equal centers ...
	    setHeight(this.mImage.getHeight() + TOP_PADDING * 2);
	    ax = this.SIDE_PADDING;
	    ay = this.TOP_PADDING;
	    this.mImage.setPosition(ax, ay);
	    ax = this.SIDE_PADDING + this.mImage.getWidth() + this.CENTER_PADDING;
	    ay = (getHeight() - mText.getHeight()) / 2;
	    this.mText.setPosition(ax, ay);
	// ... (else text box is larger than image) ...
	} else {
		// Sub-widgets are both positioned to fit within
		// fixed TOP_PADDING above and below them ...
	    setHeight(this.mText.getHeight() + TOP_PADDING + font_height + TOP_PADDING);
	    ax = this.SIDE_PADDING;
	    ay = this.TOP_PADDING;
	    this.mImage.setPosition(ax, ay);
	    ax = this.SIDE_PADDING + this.mImage.getWidth() + this.CENTER_PADDING;
	    // Otherwise the text is shifted down half the leftover so the image and first line line
	    // up.
	    ay = this.TOP_PADDING + font_height / 2;
	    this.mText.setPosition(ax, ay);
	}

	// Make the image and the text visible
	this.mImage.show();
	addChild(this.mImage);
	this.mText.show();
	addChild(this.mText);
    }
    
    /**
     * Show this Widget and its child Widgets.
     * 
     * @param pen
     * 	A Pen object to draw the graphical context.
     */

    public void paint(Pen pen)
    {
		Rect selection;
		
		selection = getBounds();
		Style.drawRoundedBox(pen, getStyle(), selection.left, selection.top,
		                     selection.right, selection.bottom, isEnabled (),
				isFocused(), mCornerSize, true);
		
		this.mText.setStyleColor(Style.TEXT_COLOR, getStyle().getLabelColor(isEnabled(), isFocused()));
		paintChildren(pen);
    }
   
    /**
     * Return the Button's text string.
     * 
     * @return
     *	A String with the Button's text.
     */
    
    public String getString()
    {
		return (this.mString.toString());
    }

    /**
     * Should we focus based on enclosing Rect?
     *
     * @param rect
     *  Our window.  We focus only if the image lies completely within it.
     */
    public boolean willFocusWithin (Rect rect) {
    // Position is taken in the parent's coordinates: the button's top plus the image's offset
    // inside it.
    int top = getTop () + this.mImage.getTop();
    int bottom = top + this.mImage.getHeight ();

	if (top < rect.top || bottom > rect.bottom)
	    return false;
	return true;
    }

	// Constants
	int mCornerSize = 4;
	/**
	 * These paddings are instance fields, not static, and are read while the constructor lays out
	 * children.
	 */
	int SIDE_PADDING = 6;
	int TOP_PADDING = 3;
	int CENTER_PADDING = 5;
	// Attributes
	CharSequence mString;
	// Widgets
	StaticTextBox mText;
	ImageView mImage;

} // URLButton
