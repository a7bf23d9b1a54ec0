/*
 * Draws a narrow bar gauge of kernel CPU load that refreshes about once a second. A repeating
 * timer sends EVENT_TIMER to receiveEvent, which invalidates the view only while it is visible,
 * and paint reads the load afresh on each repaint. The size is fixed at construction, and the size
 * setters only log.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.Sysctl;
import danger.util.DEBUG;

public final class CPUStatusView extends StatusView {
    static final int STATUS_VIEW_WIDTH = 5;
    static final int UPDATE_DELAY = 1000;
    Timer mTimer;  
    public CPUStatusView() {
        super();
        // Calls the superclass directly because this class's own setSize only logs and resizes
        // nothing.
        super.setSize(STATUS_VIEW_WIDTH, TitleBar.getMaxHeightNoGap() - 3);
        setAcceptFocus(false);
        setTransparent(true);
        mTimer = new Timer(UPDATE_DELAY, true, this);
        mTimer.start();
    }

    public boolean receiveEvent(Event evt) {
        switch (evt.type) {
            case EventType.EVENT_TIMER:
                if (isVisibleInHierarchy()) {
                    invalidate();
                }
                return true;
        }
        return super.receiveEvent(evt);
    }

    public void paint(Pen p) {
        int height = getHeight();
        
        int kernelLoad = (int)Sysctl.getLong("kernel.cpu_load");
        // Scales load against 1024 over the inner height: height 20 and load 512 give 18*512/1024
        // = 9 pixels.
        int barH = ((height - 2) * kernelLoad) / 1024;
        
        p.setColor(0xffffff);
        p.fillRect(0,0,STATUS_VIEW_WIDTH-1,height);
        
        p.setColor(0x000000);
        p.drawRect(0,0,STATUS_VIEW_WIDTH-1,height);
        
        p.setColor(0xff0000);
        p.drawRect(1,height-1-barH,STATUS_VIEW_WIDTH-2,height-1);
    }

    public void setSize(int w,int h) {
        DEBUG.p("ERROR: Cannot call setSize(width, height) on a CPUStatusView!");
    }
    public void setHeight(int height) {
        DEBUG.p("ERROR: Cannot call setHeight(height) on a CPUStatusView!");
    }
    public void setWidth(int width) {
        DEBUG.p("ERROR: Cannot call setWidth(width) on a CPUStatusView!");
    }
}
