package danger.ui;

/**
 * Sets up a slider with a maximum value of 100, a frame, an inner frame, tick marks and a thumb.
 * Its disabled and focused colours come from the current style's frame and foreground colours.
 */
public class MediaVolumeSlider extends Slider {
    
    public MediaVolumeSlider(){
        super();
        
        setDirection (1);
        setHasFrame (true);
        setHasInnerFrame (true);
        setInnerFrameSize (1);
        setHasTickMarks (2);
        setHasThumb (true);
        setIndicatorMargin (2);
        setMaxValue (100);
        
        int frameColor = getStyle().getFrameColor(false, false);
        setStyleColor (Style.DISABLED_SECONDARY_FRAME_COLOR, frameColor);
        setStyleColor (Style.FOCUSED_SECONDARY_FRAME_COLOR, 0);
        setStyleColor (Style.FOCUSED_BACKGROUND_COLOR, 0xffffff);
        setStyleColor (Style.FOCUSED_FOREGROUND_COLOR, getStyle().getForegroundColor(false, false));
        setStyleColor (Style.DISABLED_FOREGROUND_COLOR, frameColor);
        
    }
    
    protected void onStyleChanged (int styleId)
    {
        // Label font changes are dropped here; every other style change goes to the slider as
        // usual.
        if (styleId == Style.LABEL_FONT) return;
        super.onStyleChanged(styleId);
    }

}
