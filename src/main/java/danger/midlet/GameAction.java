package danger.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;

/**
 * Base mapping used for CustomItem; canvases use the CanvasGameAction subclass.
 */
public class GameAction
{
    public static final int DEVICE_POWER = -50;
    public static final int DEVICE_WHEEL_UP = -51;
    public static final int DEVICE_WHEEL_DOWN = -52;
    public static final int DEVICE_SYM = -53;
    public static final int DEVICE_LEFT_SHIFT = -54;
    public static final int DEVICE_RIGHT_SHIFT = -55;
    public static final int DEVICE_LEFT_ALT = -56;
    public static final int DEVICE_RIGHT_ALT = -57;

    public static GameAction getGameAction(Canvas src) {
        return sCanvasImpl;
    }

    public static GameAction getGameAction(CustomItem src) {
        return sCustomItemImpl;
    }

    /**
     * Translates raw key numbers to the negative device key codes; anything unlisted yields 0.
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
            return -6;
        case 97:
            return -8;
        case 98:
            return -5;
        case 99:
            return -7;
        case 100:
            return DEVICE_POWER;
        case 103:
            return -9;
        case 104:
            return -4;
        case 105:
            return -3;
        case 106:
            return -2;
        case 107:
            return DEVICE_WHEEL_UP;
        case 108:
            return DEVICE_WHEEL_DOWN;
        case 109:
            return -14;
        case 110:
            return -13;
        case 111:
            return -19;
        case 112:
            return -20;
        case 113:
            return -17;
        case 114:
            return -18;
        case 115:
            return -15;
        case 116:
            return -16;
        }
        
        return 0;
    }

    public int getGameAction(int keyCode)
    {
        switch (keyCode) {
        case -18:
        case 46:
            return Canvas.GAME_B;
        case -17:
        case 64:
            return Canvas.GAME_A;
        case -14:
        case 44:
            return Canvas.GAME_D;
        case -13:
        case 122:
            return Canvas.GAME_C;
        case -2:
        case 13:
        case 32:
            return Canvas.FIRE;
        default:
            // Key code 0 is rejected; any other unmatched code has no game action and returns 0.
            if (keyCode == 0) throw new IllegalArgumentException ("invalid key code");
        }

        return 0;
    }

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
        case -20:
            return "CANCEL"; 
        case -19:
            return "DONE"; 
        case -18:
            return "RIGHT_SHOULDER";
        case -17:
            return "LEFT_SHOULDER";
        case -16:
            return "VOLUME_DOWN";
        case -15:
            return "VOLUME_UP";
        case -14:
            return "END";
        case -13:
            return "SEND";
        case -9:     
            return "JUMP";
        case -8:
            return "DOWN ARROW";
        case -7:
            return "RIGHT ARROW";
        case -6:
            return "UP ARROW";
        case -5:
            return "LEFT ARROW";
        case -4:
            return "MENU"; 
        case -3:
            return "BACK"; 
        case -2:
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

        // Unnamed positive codes are shown as their character; unnamed negative ones as "?".
        return (keyCode > 0) ? String.valueOf((char)keyCode) : "?";
    }

    public int getKeyCode(int gameAction)
    {
        switch (gameAction) {
        case Canvas.FIRE: 
            return -2;
        case Canvas.GAME_A:
            return 64;
        case Canvas.GAME_B:
            return 46;
        case Canvas.GAME_C:
            return 122;
        case Canvas.GAME_D:
            return 44;
        default:
            // Unlike getGameAction, an unknown input throws instead of returning 0.
            throw new IllegalArgumentException ("invalid game action");
        }
    }

    public int dangerToCustom(Canvas src, int keyCode) {
        return keyCode;
    }

    public int customToDanger(Canvas src, int keyCode) {
        return keyCode;
    }

    private static final GameAction sCanvasImpl;
    private static final GameAction sCustomItemImpl;

    static {
        sCustomItemImpl = new GameAction();

        CanvasGameAction canvasGameAction = null;
        try
        {
            // Loads the Nokia mapping by reflection when present; any failure, including absence
            // or a wrong type, falls back to the plain canvas mapping.
            canvasGameAction = (CanvasGameAction)Class.forName("danger.midlet.NokiaCanvasGameAction").newInstance();
        }
        catch (Exception e) {
            canvasGameAction = new CanvasGameAction();
        }
        sCanvasImpl = canvasGameAction;
    }
}
