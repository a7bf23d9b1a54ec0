/*
 * Wraps a MarqueeAlert that holds the ticker text, reading and writing it while synchronized on
 * the current Application.
 */
package javax.microedition.lcdui;

import danger.app.Application;
import danger.ui.MarqueeAlert;

public class Ticker {

    /** Danger Marquee class used to implement the native portion of this class. */
    private final MarqueeAlert mDangerMarquee;

    public Ticker(String s) {
        // The marquee starts empty, and the argument is then passed through setString, so a null
        // string throws NullPointerException here too.
        mDangerMarquee = new MarqueeAlert("", Integer.MAX_VALUE);
        setString(s);
    }

    public String getString() {
        synchronized (Application.getCurrentApp()) {
           return mDangerMarquee.getText();
        }
    }

    public void setString(String s) {
        if (s == null) {
            throw new NullPointerException();
        }
        synchronized (Application.getCurrentApp()) {
           mDangerMarquee.setText(s, 0);
        }
    }
    
    MarqueeAlert getDangerMarquee() {
        return mDangerMarquee;
    }
}
