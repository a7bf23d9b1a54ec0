package danger.ui;

/**
 * Slider configured as a 0 to 100 volume control with frame, tick marks and thumb.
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
        setStyleColor (12, frameColor);
        setStyleColor (20, 0);
        setStyleColor (16, 0xffffff);
        setStyleColor (17, getStyle().getForegroundColor(false, false));
        setStyleColor (9, frameColor);
        
    }
    
    protected void onStyleChanged (int styleId)
    {
        // Style id 71 is not passed to Slider; all other ids are.
        if (styleId == 71) return;
        super.onStyleChanged(styleId);
    }

}
