/*
 * Adds direction handling for Canvas on top of GameAction: the wheel and the four arrow keys
 * become UP, DOWN, LEFT and RIGHT, and those actions map back to arrow keys, while every other
 * code or action goes to the base class.
 */
package danger.midlet;

import danger.app.EventType;

import javax.microedition.lcdui.Canvas;

class CanvasGameAction extends GameAction
{
    public int getGameAction(int keyCode) {
        switch (keyCode) {
        // Wheel-up and arrow-up both give UP, but getKeyCode(UP) returns only the arrow code, so
        // the wheel codes do not round-trip.
        case DEVICE_WHEEL_UP:
        case EventType.DEVICE_ARROW_UP:
            return Canvas.UP; // UP_ARROW & WHEEL_UP
        case DEVICE_WHEEL_DOWN:
        case EventType.DEVICE_ARROW_DOWN:
            return Canvas.DOWN; // WHEEL_DOWN & DOWN_ARROW
        case EventType.DEVICE_ARROW_LEFT:
            return Canvas.LEFT; // LEFT_ARROW
        case EventType.DEVICE_ARROW_RIGHT:
            return Canvas.RIGHT; // RIGHT_ARROW
        }

        // Non-direction codes get the base mapping, including its IllegalArgumentException for
        // code 0.
        return super.getGameAction(keyCode);
    }

    public int getKeyCode(int gameAction) {
        switch (gameAction) {
        case Canvas.UP: 
            return EventType.DEVICE_ARROW_UP; 
        case Canvas.DOWN:
            return EventType.DEVICE_ARROW_DOWN;
        case Canvas.LEFT:
            return EventType.DEVICE_ARROW_LEFT;
        case Canvas.RIGHT:
            return EventType.DEVICE_ARROW_RIGHT;
        }
      
        return super.getKeyCode(gameAction);
    }

}
