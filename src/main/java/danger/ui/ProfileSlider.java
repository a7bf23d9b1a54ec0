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
		setStyleColor( Style.DISABLED_SECONDARY_FRAME_COLOR, frameColor );
		setStyleColor( Style.FOCUSED_SECONDARY_FRAME_COLOR, 0 );
		setStyleColor( Style.FOCUSED_FRAME_COLOR, frameColor );
		setStyleColor( Style.FOCUSED_BACKGROUND_COLOR, getStyle().getBackgroundColor( false, false ) );
		setStyleColor( Style.FOCUSED_FOREGROUND_COLOR, getStyle().getForegroundColor( false, false ) );
		setStyleColor( Style.DISABLED_FOREGROUND_COLOR, frameColor );
	}
	
	// Style changes of property 71 are ignored so the indicator margin set above is kept.
	protected void onStyleChanged( int styleProp )
	{
		if( styleProp == Style.LABEL_FONT )
			return;
		else
			super.onStyleChanged( styleProp );
	}
	
}
