package danger.font;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Color;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.util.DEBUG;

class FontSpeedWindow extends ScreenWindow
{
    public FontSpeedWindow(Font font)
    {
        mRunning = false;
        mFont = font;
        if ((mFont.getStyle() & Font.F_OUTLINE) == Font.F_OUTLINE)
            setBackgroundColor(Color.BLACK);
        mTimer = new Timer(250, false, this);
        show();
        System.out.println("FontSpeed for " + mFont.getName());
    }

    public void paint(Pen pen)
    {
        int height;
        int nLines;
        int top;
        Font oldFont;

        // The pen's font is saved here and restored at the end so that the benchmark font does not
        // leak into later drawing.
        oldFont = pen.getFont();
        pen.setFont(mFont);
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, getWidth(), getHeight());
        pen.setColor(Color.BLACK);
        int time = DEBUG.timer();
        height = mFont.getAscent() + mFont.getDescent();
        top = 25;
        // One row is held back for the time line: a window height of 300, top 25 and font height
        // 15 give 275/15 = 18, then 17 sample rows, with the time drawn at 25 + 15*17 = 280.
        nLines = (getHeight() - top) / height;
        nLines--;
        for (int j = 0; j < 100; j++)
            for (int i = 0; i < nLines; i++)
                pen.drawText(1, top + height * i, "Aa Bb Cc Dd Ee Ff Gg Hh Ii Jj");
        // Only the 100 repeated passes are timed; the background fill and the time line fall
        // outside the measured span.
        time = DEBUG.timer(time);
        pen.drawText(1, top + height * nLines, "time " + time);
        pen.setFont(oldFont);
    }

    protected void onHide() 
    {
        mFont = null;
        // mRunning goes false first so that receiveEvent no longer rearms the timer on any later
        // tick.
        mRunning = false;
        mTimer.stop();
        mTimer = null;
        super.onHide();
    }

    protected void onShow() 
    {
        mRunning = true;
        mTimer.start();
        super.onShow();
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        case Event.EVENT_TIMER:
            // timer tick: repaint and rearm while shown
            if (mRunning) {
                invalidate();
                mTimer.start();
            }
            return true;

        default:
            return super.receiveEvent(event);
        }
    }

    public boolean eventWidgetUp(int widgetId, Event ev)
    {
        switch (widgetId) {
        case Event.DEVICE_BUTTON_CANCEL:
        case Event.DEVICE_BUTTON_BACK:
            hide();
            return true;

        case Event.DEVICE_BUTTON_JUMP:
            /* back out to the launcher */
            hide();
            getApplication().returnToLauncher();
            return true;
        }

        return super.eventWidgetUp(widgetId, ev);
    }

    Timer mTimer;
    boolean mRunning;
    Font mFont;
}
