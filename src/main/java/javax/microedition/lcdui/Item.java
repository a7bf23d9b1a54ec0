package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Menu;
import danger.ui.View;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Superclass of the components that can be added to a Form or an Alert. Each Item is laid out by
 * its Form as a list of individual items (usually a Label followed by the item itself), each with
 * its own danger View.
 */
public abstract class Item {

    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_TOP = 0x10;
    public static final int LAYOUT_BOTTOM = 0x20;
    public static final int LAYOUT_VCENTER = 0x30;
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;
    public static final int LAYOUT_SHRINK = 0x400;
    public static final int LAYOUT_EXPAND = 0x800;
    public static final int LAYOUT_VSHRINK = 0x1000;
    public static final int LAYOUT_VEXPAND = 0x2000;
    public static final int LAYOUT_2 = 0x4000;

    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;

    // All the layout bits defined above.
    private static final int LAYOUT_MASK = 0x7F33;

    /* package */
    final Vector mCommands = new Vector();

    /* package */
    Command mDefaultCommand;

    /* package */
    ItemCommandListener mItemCommandListener;

    // -1 means unlocked
    /* package */
    int mPreferredWidth = -1;
    /* package */
    int mPreferredHeight = -1;

    private String mLabelText;
    private int mLayout = LAYOUT_DEFAULT;
    private Form mForm;
    private Alert mAlert;

    // Label and item, built on first use for the items that do not make their own list.
    private Label mLabelItem;
    private Vector mCompositeItemList;

    /**
     * Routes the commands of this item, from its menu or its view, to the ItemCommandListener.
     */
    final Listener mListener = new Listener() {
        public boolean receiveEvent(Event e) {
            synchronized (getDisplayLock()) {
                if (mItemCommandListener != null) {
                    // e.argument is the Command set as the menu item's argument in
                    // addCommandsToMenu.
                    mItemCommandListener.commandAction((Command) e.argument, Item.this);
                    return true;
                } else {
                    // false tells the sender that nothing handled the command.
                    return false;
                }
            }
        }
    };

    /* package */
    Item() {
    }

    public void setLabel(String label) {
        synchronized (getDisplayLock()) {
            // Items in an Alert cannot change. The check and the change happen under one lock.
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            mLabelText = label;
            // Until the Label is built, only mLabelText changes.
            if (mLabelItem != null)
                mLabelItem.setText(label);
        }
    }

    public String getLabel() {
        synchronized (getDisplayLock()) {
            return mLabelText;
        }
    }

    public int getLayout() {
        synchronized (getDisplayLock()) {
            return mLayout;
        }
    }

    public void setLayout(int layout) {
        // Checked before the lock, so an invalid layout throws with nothing changed.
        if ((layout & ~LAYOUT_MASK) != 0)
            throw new IllegalArgumentException("invalid layout");
        synchronized (getDisplayLock()) {
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            mLayout = layout;
            itemLayoutChanged();
        }
    }

    public void addCommand(Command cmd) {
        if (cmd == null)
            throw new NullPointerException();
        synchronized (getDisplayLock()) {
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            // A negative result is taken to mean the command was already there. Adding a duplicate
            // then asks for no relayout.
            if (VectorUtils.insertUniqueSorted(mCommands, cmd, Command.COMPARATOR) >= 0)
                itemLayoutChanged();
        }
    }

    public void removeCommand(Command cmd) {
        synchronized (getDisplayLock()) {
            // A null or absent command is ignored.
            if (cmd != null && VectorUtils.eqRemoveElement(mCommands, cmd) >= 0) {
                // Removing the default command also clears it as the default.
                if (cmd == mDefaultCommand)
                    mDefaultCommand = null;
                itemLayoutChanged();
            }
        }
    }

    public void setItemCommandListener(ItemCommandListener l) {
        synchronized (getDisplayLock()) {
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            mItemCommandListener = l;
        }
    }

    public void setDefaultCommand(Command cmd) {
        synchronized (getDisplayLock()) {
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            mDefaultCommand = cmd;
            // The default command is also one of the item's commands.
            if (cmd != null)
                VectorUtils.insertUniqueSorted(mCommands, cmd, Command.COMPARATOR);
            // Unlike addCommand, this always asks for a relayout, even when the command was
            // already present.
            itemLayoutChanged();
        }
    }

    public int getPreferredWidth() {
        synchronized (getDisplayLock()) {
            // The parts sit one above the other: the widest one gives the width.
            Vector parts = getCompositeItemList();
            int width = 0;
            for (int i = 0, size = parts.size(); i < size; i++)
                width = Math.max(width, ((Item) parts.elementAt(i)).getIndividualPreferredWidth());
            return width;
        }
    }

    public int getPreferredHeight() {
        synchronized (getDisplayLock()) {
            Vector parts = getCompositeItemList();
            int height = 0;
            for (int i = 0, size = parts.size(); i < size; i++)
                height += ((Item) parts.elementAt(i)).getIndividualPreferredHeight();
            return height;
        }
    }

    public void setPreferredSize(int width, int height) {
        // -1 unlocks a dimension. Zero is accepted and other negative values are rejected.
        if (width < -1 || height < -1)
            throw new IllegalArgumentException("invalid width/height");
        synchronized (getDisplayLock()) {
            if (mAlert != null)
                throw new IllegalStateException("item is in an alert");
            mPreferredWidth = width;
            mPreferredHeight = height;
            itemLayoutChanged();
        }
    }

    public int getMinimumWidth() {
        synchronized (getDisplayLock()) {
            Vector parts = getCompositeItemList();
            int width = 0;
            for (int i = 0, size = parts.size(); i < size; i++)
                width = Math.max(width, ((Item) parts.elementAt(i)).getIndividualMinimumWidth());
            return width;
        }
    }

    public int getMinimumHeight() {
        synchronized (getDisplayLock()) {
            Vector parts = getCompositeItemList();
            int height = 0;
            for (int i = 0, size = parts.size(); i < size; i++)
                height += ((Item) parts.elementAt(i)).getIndividualMinimumHeight();
            return height;
        }
    }

    /**
     * Makes the owning Form call its ItemStateListener with this item, through the same listener
     * and event the item views use. Does nothing when no Form owns this item.
     */
    public void notifyStateChanged() {
        // Read once into a local so the Form cannot change between the check and the use. No lock
        // is taken.
        Form form = mForm;
        if (form != null)
            form.mItemListener.sendEvent(1, 0, 0, this);
    }

    // /// impl methods

    /**
     * The lock of the owning Form or Alert, so an item and its screen share one lock; the current
     * application while the item has no owner.
     */
    /* package */
    Object getDisplayLock() {
        // When both owners are set, the Form's lock wins, matching itemLayoutChanged.
        Displayable owner = (mForm != null) ? (Displayable) mForm : mAlert;
        if (owner != null)
            return owner.getDisplayLock();
        return Application.getCurrentApp();
    }

    /* package */
    Form getForm() {
        return mForm;
    }

    /* package */
    void setForm(Form form) {
        mForm = form;
    }

    /* package */
    Alert getAlert() {
        return mAlert;
    }

    /* package */
    void setAlert(Alert alert) {
        mAlert = alert;
    }

    /**
     * Asks the owner to lay its items out again.
     */
    /* package */
    void itemLayoutChanged() {
        // An item with no owner has nothing to lay out, so the call does nothing.
        if (mForm != null)
            mForm.itemLayoutChanged(this);
        else if (mAlert != null)
            mAlert.itemLayoutChanged(this);
    }

    /**
     * The items the Form lays out for this one: its Label, then the item itself.
     */
    /* package */
    Vector getCompositeItemList() {
        // Built once and then shared. The same Vector, with the same Label, is returned on every
        // call.
        if (mCompositeItemList == null) {
            mLabelItem = new Label(this);
            mCompositeItemList = new Vector(2);
            mCompositeItemList.addElement(mLabelItem);
            mCompositeItemList.addElement(this);
        }
        return mCompositeItemList;
    }

    /**
     * A list of this item alone, for items laid out without a separate Label.
     */
    /* package */
    final Vector singleton() {
        // A new Vector on every call, unlike getCompositeItemList.
        Vector list = new Vector(1);
        list.addElement(this);
        return list;
    }

    /**
     * The width of the view as the item made it; negative values are left to subclasses to mean
     * "unset".
     */
    /* package */
    int getIndividualDefaultPreferredWidth() {
        // Each call goes through getDangerView, which may do work. DateField's re-attaches its
        // Form event, for example.
        return getDangerView().getWidth();
    }

    /* package */
    int getIndividualDefaultPreferredHeight() {
        return getDangerView().getHeight();
    }

    /* package */
    int getIndividualMinimumWidth() {
        // By default the minimum is the view's own size, so a locked preferred size never shrinks
        // the view below it.
        return getIndividualDefaultPreferredWidth();
    }

    /* package */
    int getIndividualMinimumHeight() {
        return getIndividualDefaultPreferredHeight();
    }

    /**
     * The locked preferred width if there is one, never below the minimum width.
     */
    /* package */
    int getIndividualPreferredWidth() {
        // For example, a locked width of 50 with a minimum of 80 gives 80. Unlocked, the view's
        // width is used.
        int width = (mPreferredWidth != -1) ? mPreferredWidth : getIndividualDefaultPreferredWidth();
        return Math.max(width, getIndividualMinimumWidth());
    }

    /* package */
    int getIndividualPreferredHeight() {
        int height = (mPreferredHeight != -1) ? mPreferredHeight : getIndividualDefaultPreferredHeight();
        return Math.max(height, getIndividualMinimumHeight());
    }

    /* package */
    abstract View getDangerView();

    /* package */
    View getDangerViewNoRebuild() {
        // Subclasses whose getDangerView rebuilds can override this to skip the rebuild.
        return getDangerView();
    }

    /**
     * Adds the commands of this item to the menu, routed to the item's listener.
     *
     * @return true if there was any command to add
     */
    /* package */
    boolean addCommandsToMenu(Menu menu) {
        // Commands come in the sorted order kept by insertUniqueSorted. Each menu item carries its
        // Command back to mListener.
        for (int i = 0, size = mCommands.size(); i < size; i++) {
            Command c = (Command) mCommands.elementAt(i);
            menu.addItem(c.getBestLabel(), c.getCommandType(), 0, c, mListener);
        }
        return !mCommands.isEmpty();
    }
}
