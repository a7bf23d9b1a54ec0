/*
 * Shows the current call duration as right-aligned bold text, rereading it from
 * NotificationManager each time the event it registered for arrives.
 */
package danger.ui;

import danger.app.Event;

/**
 * A small view for displaying the time of the current call.
 * @see NotificationManager
 */
final class PhoneCallDurationView extends StatusView {
    public PhoneCallDurationView() {
        super();
        setAcceptFocus(false);
        NotificationManager.registerPhoneCallDurationListener(this);
        resize();
        update();
    }
    
    private Font getFont() {
        // The font is 14 point on screens at least 240 high and 9 point otherwise.
        int size = Screen.getHeight() >= 240 ? 14 : 9;
        return Font.findBoldSystemFont().findVariant(size);
    }
    
    public void paint(Pen pen) {
        // right-align the time
        if (mDuration == null) {
            return;
        }
        Font font = getFont();
        int w = font.getWidth(mDuration);
        if (StyleManager.isUsingClassicStyle()) {
            pen.setColor(mStyle.getTextColor(false));
        } else {
            pen.setColor(mStyle.getColor(Style.BATTERY_BAR_COLOR));
        }
        pen.setFont(font);       
        // Places the baseline at the ascent so the text sits at the top; x is the view width minus
        // the text width.
        pen.drawText(mWidth - w, font.getAscent(), mDuration);
    }
    
    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case -33767: {
                update();
            } break;
        }
        return super.receiveEvent(e);
    }

    // resizes the view such that the time is not truncated
    private void resize() {
        Font font = getFont();
        int oldBottom = getBottom();
        // Sized for the width of "00:00:00" and the ascent plus one pixel, while setBottom keeps
        // the bottom edge where it was.
        setSize(font.getWidth("00:00:00"), font.getAscent() + 1);
        setBottom(oldBottom);            
    }

    private void update() {
        mDuration = NotificationManager.getPhoneCallDuration();
        invalidate();
    }
    
    private String mDuration;
}
