package danger.midlet;

import danger.util.WeakIdentityHashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvasManager
{
    private GameCanvasManager() {}

    private static final WeakIdentityHashtable sSuppressionMap = new WeakIdentityHashtable();
    private static final WeakIdentityHashtable sKeyStateMap = new WeakIdentityHashtable();
    private static final WeakIdentityHashtable sTripleBufferMap = new WeakIdentityHashtable();

    /**
     * Registers a GameCanvas so that its game-action key states are tracked
     * and, if requested, the corresponding key events are suppressed.
     *
     * @see javax.microedition.lcdui.game.GameCanvas GameCanvas
     */
    public static void registerGameCanvas(GameCanvas gameCanvas, boolean suppress)
    {
        sSuppressionMap.put(gameCanvas, suppress ? Boolean.TRUE : Boolean.FALSE);   
    }

    /**
     * Reading clears the state, so each pressed action is reported once, as latched bits.
     */
    public static int getKeyStates(GameCanvas gameCanvas) {
        int result;
        synchronized (sKeyStateMap) {

        Integer i = (Integer)sKeyStateMap.remove(gameCanvas);
        result = (i != null) ? i.intValue() : 0;

        } // synchronized
        return result;
    }

    /*
    * returns in-memory triple-buffered image
    */
    public static Image getTripleBuffer(Canvas c)
    {
        return (Image)sTripleBufferMap.get(c);
    }
    
    /*
     * returns whether a certain key press should be ignored
     */
    public static boolean ignorePressed(Canvas canvas, GameAction gameAction, int keyCode)
    {
        synchronized (sKeyStateMap) {

        int game = gameAction.getGameAction(keyCode);
        Object isGameCanvas = sSuppressionMap.get(canvas);

        // set flags for the current key state
        if (game != 0 && isGameCanvas != null) {
            // Adds the action bit to the pending state; the read-and-clear inside getKeyStates
            // reuses the same lock, which Java allows to be re-entered, so this update happens as
            // one step.
            sKeyStateMap.put(canvas, new Integer((getKeyStates((GameCanvas)canvas) | (1 << game))));
        }

        // Suppression is applied only to keys with a game action on canvases registered with
        // suppress true.
        return (game != 0 && (isGameCanvas == Boolean.TRUE));

        } // synchronized
    }

    /*
     * returns whether a certain key repeat should be ignored
     */
    public static boolean ignoreRepeated(Canvas canvas, GameAction gameAction, int keyCode)
    {
        int game = gameAction.getGameAction(keyCode);
        return (game != 0 && (sSuppressionMap.get(canvas) == Boolean.TRUE));
    }
    
    /*
     * returns whether a certain key release should be ignored
     */
    public static boolean ignoreReleased(Canvas canvas, GameAction gameAction, int keyCode)
    {
        int game = gameAction.getGameAction(keyCode);
        return (game != 0 && (sSuppressionMap.get(canvas) == Boolean.TRUE));
    }

    /*
    * clears the pending key state of a GameCanvas when hidden
    */
    public static void canvasHidden(Canvas canvas)
    {
        // Only a GameCanvas has pending key state to drop.
        if (canvas instanceof GameCanvas) {
            sKeyStateMap.remove(canvas);
        }
    }

    /*
    * registers GameCanvas triple buffer
    */
    public static void setTripleBuffer(Canvas canvas, Image img)
    {
        sTripleBufferMap.put(canvas, img);
    }

}
