/*
 * Holds a command's short label, optional long label, type and priority, with the label and type
 * checked once in the constructor. Labels, type and priority cannot change after construction.
 * COMPARATOR orders commands first by a rank looked up from the type in TYPE_ORDER, then by
 * priority. getBestLabel picks the label to display.
 */
package javax.microedition.lcdui;

import java.util.Comparator;

public class Command {
    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;
    
    /**
     * A null label throws NullPointerException and a type outside SCREEN through ITEM throws
     * IllegalArgumentException; any priority value is accepted.
     */
    public Command(String label, int commandType, int priority) {
        if (label == null)
            throw new NullPointerException("null label");
        if (!(commandType >= SCREEN && commandType <= ITEM))
            throw new IllegalArgumentException("invalid command type");
        mShortLabel = label;
        mCommandType = commandType;
        mPriority = priority;
    }

    /**
     * The long label may be null, and getBestLabel then falls back to the short label.
     */
    public Command(String label, String longLabel, int commandType, int priority) {
        this(label, commandType, priority);
        mLongLabel = longLabel;
    }

    public String getLabel() {
        return mShortLabel;
    }

    public String getLongLabel() {
        return mLongLabel;
    }

    public int getCommandType() {
        return mCommandType;
    }

    public int getPriority() {
        return mPriority;
    }

    // Stuff not accessible from outside our class hierarchy, indexed by command type.
    final static int[] TYPE_ORDER =
        { 0, 2, 4, 7, 3, 5, 8, 6, 1 };
    /**
     * Has one slot for each type value 0 through ITEM, like TYPE_ORDER.
     */
    final static int[] TYPE_GROUP =
        { 0, 1, -2, -1, -2, 2, 3, -1, 4 };

    // Sort two commands.
    final static Comparator COMPARATOR =
        new Comparator () {
            // Example: OK (4) ranks 3 and BACK (2) ranks 4 in TYPE_ORDER, so OK sorts before BACK
            // whatever their priorities.
            public int compare(Object object1, Object object2) {
                Command command1 = (Command) object1;
                Command command2 = (Command) object2;
                // The same object compares equal.
                if (command1 == command2)
                    return 0;
                
                // Type order first, then priority.
                if (TYPE_ORDER[command1.mCommandType] <
                    TYPE_ORDER[command2.mCommandType])
                    return -1;
                if (TYPE_ORDER[command1.mCommandType] >
                    TYPE_ORDER[command2.mCommandType])
                    return 1;
                // Within a rank, the lower priority value sorts first.
                if (command1.mPriority < command2.mPriority)
                    return -1;
                return 1;
            }
        };

    private final String mShortLabel;
    private String mLongLabel;
    private final int mCommandType;
    private final int mPriority;

    /**
     * A long label that is null or empty gives the short label.
     */
    String getBestLabel() {
        return (mLongLabel != null && mLongLabel.length() > 0)
            ? mLongLabel : mShortLabel;
    }
}
