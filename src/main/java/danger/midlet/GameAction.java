/*
 * Maps platform key codes to MIDP game actions and key names, and game actions back to key codes.
 * translateWidgetOrModifier turns raw codes into EventType constants or the negative DEVICE_*
 * constants, and getGameAction and getKeyName accept those codes. The static getGameAction
 * factories return shared instances chosen once in the static initializer: a CanvasGameAction for
 * any Canvas and this base class for any CustomItem. Subclasses override the instance methods to
 * add mappings.
 */
package danger.midlet;

import danger.app.EventType;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;

public class GameAction
{
    /**
     * Negative codes for device keys that have no EventType constant; getKeyName names each of
     * them.
     */
    public static final int DEVICE_POWER = -50;
    public static final int DEVICE_WHEEL_UP = -51;
    public static final int DEVICE_WHEEL_DOWN = -52;
    public static final int DEVICE_SYM = -53;
    public static final int DEVICE_LEFT_SHIFT = -54;
    public static final int DEVICE_RIGHT_SHIFT = -55;
    public static final int DEVICE_LEFT_ALT = -56;
    public static final int DEVICE_RIGHT_ALT = -57;

    /**
     * Both overloads ignore src, so every Canvas shares one instance and every CustomItem shares
     * another.
     */
    public static GameAction getGameAction(Canvas src) {
        return sCanvasImpl;
    }

    public static GameAction getGameAction(CustomItem src) {
        return sCustomItemImpl;
    }

    /**
     * Covers raw codes 87 to 116 with gaps; any unlisted code, such as 92 or 101, returns 0.
     */
    public static int translateWidgetOrModifier(int keyCode)
    {
        switch (keyCode) {
        case 87:
            return DEVICE_SYM;
        case 88:
            return DEVICE_LEFT_SHIFT;
        case 89:
            return DEVICE_LEFT_ALT;
        case 90:
            return DEVICE_RIGHT_SHIFT;
        case 91:
            return DEVICE_RIGHT_ALT;
        case 96:
            return EventType.DEVICE_ARROW_UP;
        case 97:
            return EventType.DEVICE_ARROW_DOWN;
        case 98:
            return EventType.DEVICE_ARROW_LEFT;
        case 99:
            return EventType.DEVICE_ARROW_RIGHT;
        case 100:
            return DEVICE_POWER;
        case 103:
            return EventType.DEVICE_BUTTON_JUMP;
        case 104:
            return EventType.DEVICE_BUTTON_MENU;
        case 105:
            return EventType.DEVICE_BUTTON_BACK;
        case 106:
            return EventType.DEVICE_WHEEL_BUTTON;
        case 107:
            return DEVICE_WHEEL_UP;
        case 108:
            return DEVICE_WHEEL_DOWN;
        case 109:
            return EventType.DEVICE_BUTTON_END;
        case 110:
            return EventType.DEVICE_BUTTON_SEND;
        case 111:
            return EventType.DEVICE_BUTTON_DONE;
        case 112:
            return EventType.DEVICE_BUTTON_CANCEL;
        case 113:
            return EventType.DEVICE_BUTTON_LEFT_SHOULDER;
        case 114:
            return EventType.DEVICE_BUTTON_RIGHT_SHOULDER;
        case 115:
            return EventType.DEVICE_BUTTON_VOLUME_UP;
        case 116:
            return EventType.DEVICE_BUTTON_VOLUME_DOWN;
        }
        
        return 0;
    }

    /**
     * Each action accepts a device button or a fixed positive code. Code 0 throws
     * IllegalArgumentException, and any other unmapped code returns 0, which GameCanvasManager
     * treats as no game action.
     */
    public int getGameAction(int keyCode)
    {
        switch (keyCode) {
        case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
        case 46:
            return Canvas.GAME_B;
        case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
        case 64:
            return Canvas.GAME_A;
        case EventType.DEVICE_BUTTON_END:
        case 44:
            return Canvas.GAME_D;
        case EventType.DEVICE_BUTTON_SEND:
        case 122:
            return Canvas.GAME_C;
        case EventType.DEVICE_WHEEL_BUTTON:
        case 13:
        case 32:
            return Canvas.FIRE;
        default:
            if (keyCode == 0) throw new IllegalArgumentException ("invalid key code");
        }

        return 0;
    }

    /**
     * Unknown positive codes become the single character with that value (65 gives "A"), unknown
     * negative codes give "?", and 0 throws.
     */
    public String getKeyName(int keyCode)
    {
        switch (keyCode) {
        case DEVICE_RIGHT_ALT : 
            return "RIGHT_ALT"; 
        case DEVICE_LEFT_ALT : 
            return "LEFT_ALT"; 
        case DEVICE_RIGHT_SHIFT : 
            return "RIGHT_SHIFT"; 
        case DEVICE_LEFT_SHIFT : 
            return "LEFT_SHIFT"; 
        case DEVICE_SYM : 
            return "SYM"; 
        case DEVICE_WHEEL_DOWN : 
            return "WHEEL_DOWN"; 
        case DEVICE_WHEEL_UP : 
            return "WHEEL_UP"; 
        case DEVICE_POWER : 
            return "POWER"; 
        case EventType.DEVICE_BUTTON_CANCEL:
            return "CANCEL"; 
        case EventType.DEVICE_BUTTON_DONE:
            return "DONE"; 
        case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
            return "RIGHT_SHOULDER";
        case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
            return "LEFT_SHOULDER";
        case EventType.DEVICE_BUTTON_VOLUME_DOWN:
            return "VOLUME_DOWN";
        case EventType.DEVICE_BUTTON_VOLUME_UP:
            return "VOLUME_UP";
        case EventType.DEVICE_BUTTON_END:
            return "END";
        case EventType.DEVICE_BUTTON_SEND:
            return "SEND";
        case EventType.DEVICE_BUTTON_JUMP:     
            return "JUMP";
        case EventType.DEVICE_ARROW_DOWN:
            return "DOWN ARROW";
        case EventType.DEVICE_ARROW_RIGHT:
            return "RIGHT ARROW";
        case EventType.DEVICE_ARROW_UP:
            return "UP ARROW";
        case EventType.DEVICE_ARROW_LEFT:
            return "LEFT ARROW";
        case EventType.DEVICE_BUTTON_MENU:
            return "MENU"; 
        case EventType.DEVICE_BUTTON_BACK:
            return "BACK"; 
        case EventType.DEVICE_WHEEL_BUTTON:
            return "WHEEL_BUTTON"; 
        case 8:
            return "DEL"; 
        case 13:
            return "RETURN";
        case 32:    
            return "SPACE"; 
        default:
            if (keyCode == 0) throw new IllegalArgumentException ("invalid key code");
        }

        return (keyCode > 0) ? String.valueOf((char)keyCode) : "?";
    }

    /**
     * Covers only FIRE and GAME_A to GAME_D, returning one of the codes getGameAction accepts for
     * each; direction actions throw here unless a subclass such as CanvasGameAction handles them.
     */
    public int getKeyCode(int gameAction)
    {
        switch (gameAction) {
        case Canvas.FIRE: 
            return EventType.DEVICE_WHEEL_BUTTON;
        case Canvas.GAME_A:
            return 64;
        case Canvas.GAME_B:
            return 46;
        case Canvas.GAME_C:
            return 122;
        case Canvas.GAME_D:
            return 44;
        default:
            throw new IllegalArgumentException ("invalid game action");
        }
    }

    /**
     * Both conversions are identity mappings here; subclasses may override them.
     */
    public int dangerToCustom(Canvas src, int keyCode) {
        return keyCode;
    }

    public int customToDanger(Canvas src, int keyCode) {
        return keyCode;
    }

    private static final GameAction sCanvasImpl;
    private static final GameAction sCustomItemImpl;

    static {
        // CustomItem sources get the base class, which maps no arrow or wheel key to a direction.
        sCustomItemImpl = new GameAction();

        // Tries to load a CanvasGameAction subclass by name. A missing class, a failed
        // instantiation, or a class of the wrong type (ClassCastException) all fall back to the
        // plain CanvasGameAction.
        CanvasGameAction canvasGameAction = null;
        try
        {
            canvasGameAction = (CanvasGameAction)Class.forName("danger.midlet.NokiaCanvasGameAction").newInstance();
        }
        catch (Exception e) {
            canvasGameAction = new CanvasGameAction();
        }
        sCanvasImpl = canvasGameAction;
    }
}
