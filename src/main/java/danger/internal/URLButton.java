package danger.internal;

import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.util.StringUtils;

/**
 * The URLButton is a selectable control showing an image and a text.
 * 
 * <p>Screen layout: image on left, text to the right.
 */
//-----------------------------------------------------
public class URLButton extends Button {
//-----------------------------------------------------

	// ------------------------ fields -------------------------------
	
	StaticTextBox mText;
	/**
	 * Image is laid out at the left, text to its right, inside a rounded box.
	 */
	ImageView mImage;
	
	int mCornerSize;
	CharSequence mString;
	
	int SIDE_PADDING;
	int TOP_PADDING;
	int CENTER_PADDING;
	
	//
	// methods to override
	//
	public void paint( Pen p ) {
		Rect dim;
		
		// draw button in new style
		dim	= getBounds();
		// The whole bounds are filled before children paint on top; the box look follows enabled
		// and focused state.
		Style.drawRoundedBox(	p, mStyle, dim.left, dim.top, dim.right, dim.bottom,
								isEnabled(), isFocused(), mCornerSize, true );

		// make font color conform to button
		mText.setStyleColor( 6, mStyle.getLabelColor( isEnabled(), isFocused() ) );
		
		// paint children (label)
		paintChildren(p);
	}
	
	/** Returns the String attached to this control.
	 */
	//---------------------------------------------
	public String getString() {
	//---------------------------------------------
		return mString.toString();
		}
    
	/**
	 * Returns true if the image lies vertically within the given rectangle.
	 * @param r The rectangle to test; only its {@link danger.ui.Rect#top top}
	 * 			and {@link danger.ui.Rect#bottom bottom} are used.
	 */
	//---------------------------------------------
	public boolean willFocusWithin( Rect r ) {
	//---------------------------------------------
		int image_top, image_bottom;
		
		// The image position is relative to this button, so the button's top is added to get the
		// same frame as r.
		image_top = getTop() + mImage.getTop();
		image_bottom = image_top + mImage.getHeight();
		
		if( image_top >= r.top && image_bottom <= r.bottom )
			return true;
		else
			return false;
	}
    
	//---------------------------------------------
	private final void initFields() //----------------
	//---------------------------------------------
	{
		mCornerSize = 4;
		SIDE_PADDING	= 6;
		TOP_PADDING		= 3;
		CENTER_PADDING	= 5;
	}

	/**
	 * Constructor -- sets up a URLButton.
	 * @param bm Bitmap to use for the icon.
	 * @param text String to use for the title.
	 * @param maxwid Maximum width for the URLButton.
	 */
	//----------------------------------------------------------------------------------------------
	public URLButton( Bitmap bm, String text, int maxwid ) //--------------------------------------------
	//----------------------------------------------------------------------------------------------
	{	this( bm, (CharSequence)text, maxwid );
	}

	/**
	 * Constructor -- sets up a URLButton.
	 * @param bm Bitmap to use for the icon.
	 * @param text String to use for the title.
	 * @param maxwid Maximum width for the URLButton.
	 */
	//---------------------------------------------------------------------------------------------
	public URLButton( Bitmap bm, CharSequence text, int maxwid ) { //-------------------------------------
	//---------------------------------------------------------------------------------------------

		int text_pad;
		int non_text_width;

		initFields();		

		// set up image
		mImage = new ImageView( bm );
		
		// set up string
		mText = new StaticTextBox();
	
		mString = StringUtils.stringOrSpannedString( text );

		mText.setHasBorder( false );
		mText.setAutoResize( true );
		mText.setTransparent( true );

		Font f = Font.findSystemFont();
	
		// Horizontal space not used by text: both side paddings, the gap, and the image; e.g. 6*2
		// + 5 + 16-pixel image = 33.
		non_text_width = 2 * SIDE_PADDING + CENTER_PADDING + mImage.getWidth();
		// truncate text width if necessary
		if( CharacterSpan.Series.getWidth( f, mString ) + non_text_width > maxwid )
			mText.setWidth( maxwid - non_text_width );
		else 
			mText.setWidth( CharacterSpan.Series.getWidth( f, mString ) );

		// set URLButton size
		setWidth( mText.getWidth() + non_text_width );

    	mText.setText( mString );
	
		// Vertical slack between the image and one font line; it is added around the text so text
		// and image heights compare on the same scale.
		text_pad = mImage.getHeight() - f.getAscent() - f.getDescent();
		// The taller of image and padded text sets the button height; when the image is taller the
		// text is centered vertically.
		if( mImage.getHeight() > ( mText.getHeight() + text_pad ) ) {
			// image bigger than text
			
			//	set height of the URLButton
			setHeight( mImage.getHeight() + 2*TOP_PADDING );
				
			// The image stays at the top-left padding whichever element is taller.
			mImage.setPosition( SIDE_PADDING, TOP_PADDING );
			
			mText.setPosition(	SIDE_PADDING + CENTER_PADDING + mImage.getWidth(),
								(getHeight() - mText.getHeight()) / 2 );
		} else {
			// text bigger than image
			
			//	set height of the URLButton
			setHeight( mText.getHeight() + 2*TOP_PADDING + text_pad );
			
			mImage.setPosition( SIDE_PADDING, TOP_PADDING ); 
			
			mText.setPosition(	SIDE_PADDING + CENTER_PADDING + mImage.getWidth(),
								TOP_PADDING + text_pad/2 );
		}
    
    	mImage.show();
    	addChild( mImage );
    
    	mText.show();
    	addChild( mText );
    }

} // end class URLButton


// end URLButton.java
//=============================================================================
