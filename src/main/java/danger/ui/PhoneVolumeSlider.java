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

        // Volume runs over 8 steps from the minimum.
        setMaxValue(8);

        Style style = getStyle();
        int frame = style.getFrameColor(false, false);
        setStyleColor(12, frame);
        setStyleColor(20, 0);
        setStyleColor(16, 0xffffff);
        setStyleColor(17, style.getForegroundColor(false, false));
        setStyleColor(9, frame);

    }

    protected void onStyleChanged(int modifiedElem)
    {

        // Ignore these events.
        if (modifiedElem == 71)
        {
            return;
        }

        super.onStyleChanged(modifiedElem);
    }
}
