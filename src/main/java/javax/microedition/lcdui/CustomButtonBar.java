package javax.microedition.lcdui;

import danger.app.Listener;
import danger.ui.Button;
import danger.ui.Container;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Button bar that shows up to two commands of each of its two command types
 * as buttons, one type on the left side and one on the right.
 */
class CustomButtonBar {
    // enum type of button bar
    static final int TOP_BAR = 0;
    static final int BOTTOM_BAR = 1;
    
    // type of button bar;
    private int type = TOP_BAR;
    
    // maximum commands per side that could be shown as button
    private static final int COMMAND_BUTTONS = 2;

    private Listener listener;
    
    // list of command to left and right buttons in current configuration
    final ArrayList<Command> buttonListRight = new ArrayList<Command>();
    final ArrayList<Command> buttonListLeft = new ArrayList<Command>();
    
    // get command type to right button in current configuration
    private int getRightButtonType() {
        // The top bar puts BACK on the right and OK on the left; the bottom bar puts CANCEL on the
        // right and STOP on the left.
        return (type == TOP_BAR) ? Command.BACK : Command.CANCEL;
    }
    
    // get command type to left button in current configuration
    private int getLeftButtonType() {
        return (type == TOP_BAR) ? Command.OK : Command.STOP;
    }

    // get array of buttons by command type based on the configuration
    // if commandType are right button type it returns buttonListRight
    // otherwise it returns buttonListLeft
    private ArrayList<Command> getButtonList(int commandType) {
        // Any type that is not the right type maps to the left list, so callers must pass only the
        // two bar types.
        return (getRightButtonType() == commandType) ?  buttonListRight : buttonListLeft;
    }

    // cache for button objects for fast tracking relation between Command an Button
    final HashMap<Command, Button> buttonCache = new HashMap<Command, Button>();

    CustomButtonBar(int type, Listener l) {
        this.type = type;
        this.listener = l;
    }

    /**
     * Calculate the height of a bar button
     * @return height of a button
     */
    static int calculateHeight() {
        // Measured from a throwaway one-letter button, so all bar buttons are assumed to share
        // this height.
        return new Button("T").getHeight();
    }

    private Command processAddCmd(Command c) {
        Command prior = c;
        // get an array os buttons base on command type
        ArrayList<Command> buttonList = getButtonList(c.getCommandType());
        
        // if there is an empty slot for new command then allocate it
        if (buttonList.size() < COMMAND_BUTTONS) {
            buttonList.add(c);
            prior = null;
        } else {
            // find the comand with the highest priority value
            Command lowestCommand = null;
            // The search keeps the largest priority value, which is the least important command on
            // that side.
            int lowestPriority = Integer.MIN_VALUE;
            for (Command command: buttonList) {
                if (lowestPriority < command.getPriority()) {
                    lowestPriority = command.getPriority();
                    lowestCommand = command;
                }
            }

            // if new command has a smaller priority value then swap them and
            // return the displaced one, else the new command is returned
            if (c.getPriority() < lowestPriority) {
                prior = lowestCommand;
                buttonList.remove(lowestCommand);
                buttonList.add(c);
            }
        }
        return prior;
    }
    
    /**
     * Add new commad to the button bar
     * @param c command to add
     * @return the command left without a button, or null
     */
    Command add(Command c) {
        // Commands of other types are returned unchanged, since they never get a button.
        Command prior = c;
        // put the command to button bar if need
        if ((getLeftButtonType() == c.getCommandType()) ||
            (getRightButtonType() == c.getCommandType())) {
            // Returns null when the command found a free slot, otherwise whichever command lost
            // out.
            prior = processAddCmd(c);
        }
        return prior;
    }

    /**
     * Remove given command from button bar
     * @param c command
     */
    boolean remove(Command c) {
        // remove it from correspondent array of buttons
        return getButtonList(c.getCommandType()).remove(c);
    }

    /**
     * Check if there are buttons in button bar
     * @return true if button exist fase other vice
     */
    boolean hasButtons() {
        return buttonListRight.size() + buttonListLeft.size() > 0;
    }

    // get button for given command
    private Button getCorespondingButton(Command command) {
        // Buttons are reused per command, so a command keeps one button across layouts.
        Button button = buttonCache.get(command);
        if (button == null) {
            button = new Button(command.getLabel());
            buttonCache.put(command, button);
        }
        return button;
    }

    /**
     * Add the buttons to the given container, each a quarter of the width wide;
     * left commands fill from the left, right commands from the right
     * @param parent container receiving the buttons
     * @param buttonY vertical position of the buttons
     * @param displayableAreaWidth width available for the bar
     */
    void setButtons(Container parent, int buttonY, int displayableAreaWidth) {
        int index = 0;
        // Each button is a quarter of the width, e.g. 320 pixels gives 80 pixel buttons; left
        // commands take slots 0 and 1 and right commands take slots 3 and 2.
        int buttonWidth = displayableAreaWidth / 4;
        for (Command command : buttonListLeft) {
            Button button = getCorespondingButton(command);
            button.setWidth(buttonWidth);
            button.setPosition(buttonWidth * index, buttonY);
            // The command is the event argument, so the listener can tell which command was
            // pressed.
            button.setEvent(listener, 0, 0, 0, command);
            
            parent.addChild(button);
            index ++;
        }
        // Right commands fill from the last slot inward, so the first right command sits at the
        // right edge.
        index = 3;
        for (Command command : buttonListRight) {
            Button button = getCorespondingButton(command);
            button.setWidth(buttonWidth);
            button.setPosition(buttonWidth * index, buttonY);
            button.setEvent(listener, 0, 0, 0, command);
            
            parent.addChild(button);
            index --;
        }
    }
}
