package javax.microedition.lcdui.game;

import danger.midlet.FastGraphics;
import danger.midlet.GameCanvasManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas with an off-screen buffer the game draws into at any time, and polled key states.
 * The buffer is the Canvas's own off-screen bitmap, as registered with the GameCanvasManager.
 */
public abstract class GameCanvas extends Canvas {

    /**
     * Each mask is 1 shifted left by the game-action code, so a set bit in the value from
     * getKeyStates can be tested with these, e.g. (getKeyStates() & FIRE_PRESSED) != 0.
     */
    public static final int UP_PRESSED = 1 << Canvas.UP;
    public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
    public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
    public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;
    public static final int FIRE_PRESSED = 1 << Canvas.FIRE;
    public static final int GAME_A_PRESSED = 1 << Canvas.GAME_A;
    public static final int GAME_B_PRESSED = 1 << Canvas.GAME_B;
    public static final int GAME_C_PRESSED = 1 << Canvas.GAME_C;
    public static final int GAME_D_PRESSED = 1 << Canvas.GAME_D;

    protected GameCanvas(boolean suppressKeyEvents) {
        // The manager keeps this canvas's buffer and key states, looked up by this canvas;
        // suppressKeyEvents is passed on unchanged.
        GameCanvasManager.registerGameCanvas(this, suppressKeyEvents);
    }

    /**
     * A new Graphics on the off-screen buffer.
     */
    protected Graphics getGraphics() {
        return GameCanvasManager.getTripleBuffer(this).getGraphics();
    }

    /**
     * The game actions pressed since the last call.
     */
    public int getKeyStates() {
        return GameCanvasManager.getKeyStates(this);
    }

    /**
     * Draws the off-screen buffer, unless g already draws into it.
     */
    public void paint(Graphics g) {
        Image buffer = GameCanvasManager.getTripleBuffer(this);
        // When g already draws into the buffer, drawing the buffer through g would copy it onto
        // itself, so the copy is skipped.
        if (((FastGraphics) g).getDangerBitmap() != ((FastGraphics) g).getDangerBitmap(buffer))
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void flushGraphics(int x, int y, int width, int height) {
        // serviceRepaints blocks until the pending repaint has run, so the buffer is on screen
        // when this returns.
        repaint(x, y, width, height);
        serviceRepaints();
    }

    public void flushGraphics() {
        repaint();
        serviceRepaints();
    }
}
