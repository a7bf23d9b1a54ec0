package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Nokia UI API: a Canvas that always covers the whole screen and has no commands; the soft keys
 * reach the application as the key codes below (danger.midlet.NokiaCanvasGameAction maps them).
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_SEND = -10;
    public static final int KEY_END = -11;
    /**
     * The soft keys get negative codes, as the arrows do; NokiaCanvasGameAction must use the same
     * values.
     */
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SOFTKEY3 = -5;

    protected FullCanvas() {
        super();
        // Full-screen mode is set in the constructor, so the canvas covers the screen from its
        // first showing.
        setFullScreenMode(true);
    }

    public void addCommand(Command cmd) {
        // This always throws: a FullCanvas shows no commands, and soft keys arrive as key codes
        // instead.
        throw new IllegalStateException("FullCanvas has no commands");
    }

    public void setCommandListener(CommandListener l) {
        throw new IllegalStateException("FullCanvas has no commands");
    }
}
