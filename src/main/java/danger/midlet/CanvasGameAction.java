package danger.midlet;

import javax.microedition.lcdui.Canvas;

class CanvasGameAction extends GameAction
{
    /**
     * Wheel codes map to the same actions as the up and down arrows; anything unmatched goes to
     * the base mapping.
     */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
        case -51:
        case -6:
            return Canvas.UP; // UP_ARROW & WHEEL_UP
        case -52:
        case -8:
            return Canvas.DOWN; // WHEEL_DOWN & DOWN_ARROW
        case -5:
            return Canvas.LEFT; // LEFT_ARROW
        case -7:
            return Canvas.RIGHT; // RIGHT_ARROW
        }

        return super.getGameAction(keyCode);
    }

    /**
     * The reverse mapping returns the arrow code, never the wheel code, for UP and DOWN.
     */
    public int getKeyCode(int gameAction) {
        switch (gameAction) {
        case Canvas.UP: 
            return -6; 
        case Canvas.DOWN:
            return -8;
        case Canvas.LEFT:
            return -5;
        case Canvas.RIGHT:
            return -7;
        }
      
        return super.getKeyCode(gameAction);
    }

}
