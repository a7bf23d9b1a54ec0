package danger.ui;

/**
 * ProfileSlider is a framed slider control without a thumb, whose indicator
 * is drawn inside the frame.
 */
public class ProfileSlider extends Slider
{
	public ProfileSlider()
	{
		super();
		setDirection( 1 );
		setHasFrame( true );
		setHasInnerFrame( true );
		setInnerFrameSize( 1 );
		setHasTickMarks( 1 );
		setShowEndTicks( 0 );
		setHasThumb( false );
		
		// enforce the frame:
		setIndicatorMargin( 1 );
		setIndicateSingleValue( true );
		
		// set style
		int frameColor = getStyle().getFrameColor( false, false );
		setStyleColor( 12, frameColor );
		setStyleColor( 20, 0 );
		setStyleColor( 18, frameColor );
		setStyleColor( 16, getStyle().getBackgroundColor( false, false ) );
		setStyleColor( 17, getStyle().getForegroundColor( false, false ) );
		setStyleColor( 9, frameColor );
	}
	
	// Style changes of property 71 are ignored so the indicator margin set above is kept.
	protected void onStyleChanged( int styleProp )
	{
		if( styleProp == 71 )
			return;
		else
			super.onStyleChanged( styleProp );
	}
	
}
