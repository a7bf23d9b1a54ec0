/*
 * Slider preset for phone volume: frameless, with a thumb and tick marks, a range up to 8, and its
 * own frame, background and foreground colors.
 */
package danger.ui;

public class PhoneVolumeSlider extends Slider {


    public PhoneVolumeSlider()
    {
        super();
        setDirection(1);
        setHasFrame(false);
        setHasInnerFrame(false);
        
        setHasTickMarks(1);
        setShowEndTicks(3);
        setHasThumb(true);
        setIndicatorMargin(2);

        setMaxValue(8);

        Style style = getStyle();
        int frame = style.getFrameColor(false, false);
        setStyleColor(Style.DISABLED_SECONDARY_FRAME_COLOR, frame);
        setStyleColor(Style.FOCUSED_SECONDARY_FRAME_COLOR, 0);
        setStyleColor(Style.FOCUSED_BACKGROUND_COLOR, 0xffffff);
        setStyleColor(Style.FOCUSED_FOREGROUND_COLOR, style.getForegroundColor(false, false));
        setStyleColor(Style.DISABLED_FOREGROUND_COLOR, frame);

    }

    protected void onStyleChanged(int modifiedElem)
    {

        // Ignore these events.
        if (modifiedElem == Style.LABEL_FONT)
        {
            return;
        }

        super.onStyleChanged(modifiedElem);
    }
}
