package javax.microedition.lcdui;

import danger.midlet.ExtensionManager;
import danger.ui.Container;
import danger.ui.ScrollView;
import danger.ui.View;

/**
 * A Screen that shows its choices through a ChoiceImpl chosen by list type, wrapped in a scroll
 * view and, when the form style asks for it, framed by button bars that hold commands at the top
 * and bottom.
 */
public class List extends Screen implements Choice {

    /**
     * Fixed at construction by the list type; every public accessor delegates here under the
     * display lock.
     */
    private final ChoiceImpl mImpl;

    /**
     * <p>
     * This is an instance of {@link Command} that should be treated
     * specially. Using this command allows you to respond to the user
     * changing the selection using a mechanism other than one of the
     * standard MIDP user-interaction idioms. For example, in order to
     * have the list display a pop-up menu when it is selected, you
     * would have:
     * </p>
     *
     * <pre>
     * class MyScreen extends Screen implements CommandListener
     * {
     *     private List mMyList;
     *
     *     public MyScreen()
     *     {
     *         mMyList = new List("my list", List.IMPLICIT);
     *         mMyList.setSelectCommand(List.SELECT_COMMAND);
     *         mMyList.setCommandListener(this);
     *         ...
     *     }
     *
     *     public void commandAction(Command c, Displayable d)
     *     {
     *         if (c == List.SELECT_COMMAND) {
     *             PopUpMenu menu = new PopUpMenu("menu");
     *             menu.add(...);
     *             Main.MyDisplay.setCurrent(menu);
     *         } else if (...) {
     *         }
     *     }
     * }
     * </pre>
     */
    public static final Command SELECT_COMMAND
            = new Command("", 1, 0);

    /**
     * Starts as SELECT_COMMAND; becomes null when that command is removed, and may be set to any
     * command, including null.
     */
    Command mSelectCommand = SELECT_COMMAND;

    private final ScrollView mScrollView
            = new ScrollView(0, 0, getWidth(), getHeight());
    /**
     * Outer container returned as the screen's view; it holds the button bars and the scroll view
     * and is rebuilt on every getDangerView call.
     */
    private Container backContainer
            = new Container(0, 0, getWidth(), getHeight());
    private View mChild;
    private boolean useButtonBars;
    /**
     * The top bar takes commands first; commands it cannot hold spill into the bottom bar.
     */
    private CustomButtonBar topButtonBar
            = new CustomButtonBar(0, mListener);
    private CustomButtonBar bottomButtonBar
            = new CustomButtonBar(1, mListener);

    /**
     * Create a new {@link List} with a given {@code title} and a
     * given {@code listType}.
     *
     * @param title the new title (can be {@code null})
     * @param listType the type of this {@link List}; one of
     * {@link Choice#EXCLUSIVE}, {@link Choice#MULTIPLE} or
     * {@link Choice#IMPLICIT}
     * @throws IllegalArgumentException if {@code listType} is not one
     * of the types listed above
     */
    public List(String title, int listType)
    {
        // Button bars are used only when the extension manager reports form-and-list style 1.
        this.useButtonBars
                = ExtensionManager.getFormAndListStyle() == 1;

        if (listType == EXCLUSIVE)
            mImpl = new ChoiceImpl.RadioGroupChoiceImpl(this);
        else if (listType == MULTIPLE)
            mImpl = new ChoiceImpl.CheckBoxGroupChoiceImpl(this);
        else if (listType == IMPLICIT) {
            // Implicit lists never use button bars, whatever the style setting, so their commands
            // always go through the superclass.
            this.useButtonBars = false;
            mImpl = new ChoiceImpl.ListViewChoiceImpl(this);
        } else
            throw new IllegalArgumentException("invalid list type");

        // The title is set only after mImpl is assigned, so anything setTitle triggers sees a
        // ready implementation.
        setTitle(title);
    }

    /**
     * Create a new {@link List} with a given {@code title} and a
     * given {@code listType}.
     *
     * @param title the new title (can be {@code null})
     * @param listType the type of this {@link List}; one of
     * {@link Choice#EXCLUSIVE}, {@link Choice#MULTIPLE} or
     * {@link Choice#IMPLICIT}
     * @param stringElements the new elements for this {@link List}
     * (can be {@code null})
     * @param imageElements the new images for this {@link List}
     * ({@code null} allowed if {@code stringElements} is {@code
     * null}, otherwise must be equal in length to {@code
     * stringElements})
     * @throws IllegalArgumentException if {@code imageElements}'s
     * length is not equal to {@code stringElements}'s length
     * @throws NullPointerException if {@code stringElements} is non-
     * {@code null} and there is a {@code null} element in
     * {@code stringElements}
     */
    public List(String title, int listType, String[] stringElements,
                Image[] imageElements)
    {
        this(title, listType);
        // Runs after the delegating constructor has created mImpl, which is why it cannot be
        // folded into the first constructor's body.
        mImpl.setStringAndImageElements(stringElements, imageElements);
    }

    /**
     * Overridden so that the MIDP commands can be placed into button
     * bars at the top and bottom of the screen.
     *
     * @see javax.microedition.lcdui.Displayable#addCommand(javax.microedition.lcdui.Command) 
     */
    public void addCommand(Command cmd)
    {
        // Commands overflow in order: top bar, then bottom bar, then the ordinary Displayable
        // command set. A null result from add means the bar kept the command.
        if (this.useButtonBars) {
            Command overflow;
            synchronized(getDisplayLock()) {
                overflow = this.topButtonBar.add(cmd);
                if (overflow != null) {
                    overflow = this.bottomButtonBar.add(overflow);
                    if (overflow != null)
                        super.addCommand(overflow);
                }
            }
            // Called outside the lock; the button bar layout changed, so the view has to be
            // rebuilt.
            displayableChanged();  // to get the UI recalculated.
        } else
            super.addCommand(cmd);
    }

    /**
     * Overridden so that commands placed in the button bars are
     * removed from there.
     *
     * @see javax.microedition.lcdui.Displayable#removeCommand(javax.microedition.lcdui.Command) 
     */
    public void removeCommand(Command cmd)
    {
        synchronized(getDisplayLock()) {
            // Tries the top bar, then the bottom bar, then the superclass, stopping at the first
            // that reports it held the command.
            if (this.useButtonBars) {
                if (!this.topButtonBar.remove(cmd))
                    if (!this.bottomButtonBar.remove(cmd))
                        super.removeCommand(cmd);
            } else
                super.removeCommand(cmd);
            // Removing the current select command clears it, so it no longer matches anything.
            if (cmd == mSelectCommand)
                mSelectCommand = null;
        }
        if ( this.useButtonBars ) {
            displayableChanged();  // to get the UI recalculated.
        }

    }

    /**
     * Set the command that will be treated as the <q>select</q>
     * command.  Normally, this is {@link #SELECT_COMMAND}.  This
     * command is explained in more detail at the definition of that
     * constant.
     *
     * @param c the command (may be {@code null})
     */
    public void setSelectCommand(Command c)
    {
        synchronized(getDisplayLock()) {
            // mImpl is reset after the command changes so it picks up the new select command.
            mSelectCommand = c; // this is OK, will simply not match anything
            mImpl.reset();

        }
    }

    // user methods

    /**
     * Return the number of items in this {@link List}.
     *
     * @return the number of elements in this {@link List}; this is {@code
     * 0} or greater
     */
    public int size()
    {
        synchronized(getDisplayLock()) {
            return mImpl.size();
        }
    }

    /**
     * Retrieve the string label for the element at a given {@code
     * index}.
     *
     * @param index the index of the element whose string label you
     * want
     * @return the string label of the item at the appropriate {@code
     * index} (its value can be {@code null})
     * @throws IndexOutOfBoundsException if {@code index} is not a
     * valid index (that is, if {@code index} is less than {@code 0}
     * or greater than or equal to {@link #size()})
     */
    public String getString(int index)
    {
        synchronized(getDisplayLock()) {
            return mImpl.getString(index);
        }
    }

    /**
     * Retrieve the image label for the element at a given {@code
     * index}.
     *
     * @param index the index of the element whose image label you
     * want
     * @return the image label of the item at the appropriate {@code
     * index} (its value can be {@code null})
     * @throws IndexOutOfBoundsException if {@code index} is not a
     * valid index (that is, if {@code index} is less than {@code 0}
     * or greater than or equal to {@link #size()})
     */
    public Image getImage(int index)
    {
        synchronized(getDisplayLock()) {
            return mImpl.getImage(index);
        }
    }

    public int append(String stringPart, Image imagePart)
    {
        synchronized(getDisplayLock()) {
            int result = mImpl.append(stringPart, imagePart);
            displayableChanged();
            return result;
        }
    }

    public void insert(int elementNum, String stringPart, Image imagePart)
    {
        synchronized(getDisplayLock()) {
            mImpl.insert(elementNum, stringPart, imagePart);
            displayableChanged();
        }
    }

    public void delete(int elementNum)
    {
        synchronized(getDisplayLock()) {
            mImpl.delete(elementNum);
            displayableChanged();
        }
    }

    public void deleteAll()
    {
        synchronized(getDisplayLock()) {
            mImpl.deleteAll();
            displayableChanged();
        }
    }

    public void set(int elementNum, String stringPart, Image imagePart)
    {
        synchronized(getDisplayLock()) {
            mImpl.set(elementNum, stringPart, imagePart);
            displayableChanged();
        }
    }

    public boolean isSelected(int elementNum) {
        synchronized(getDisplayLock()) {
            return mImpl.isSelected(elementNum);
        }
    }

    public int getSelectedIndex() {
        synchronized(getDisplayLock()) {
            return mImpl.getSelectedIndex();
        }
    }

    public int getSelectedFlags(boolean[] selectedArray_return)
    {
        synchronized(getDisplayLock()) {
            return mImpl.getSelectedFlags(selectedArray_return);
        }
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        synchronized(getDisplayLock()) {
            mImpl.setSelectedIndex(elementNum, selected);
        }
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        synchronized(getDisplayLock()) {
            mImpl.setSelectedFlags(selectedArray);
        }
    }

    public void setFitPolicy(int fitPolicy)
    {
        synchronized(getDisplayLock()) {
            mImpl.setFitPolicy(fitPolicy);
            displayableChanged();
        }
    }

    public int getFitPolicy()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getFitPolicy();
        }
    }

    public void setFont(int element, Font f)
    {
        synchronized(getDisplayLock()) {
            mImpl.setFont(element, f);
            displayableChanged();
        }
    }

    public Font getFont(int element)
    {
        synchronized(getDisplayLock()) {
            return mImpl.getFont(element);
        }
    }

    // /// impl methods

    void displayableChanged()
    {
        // The implementation is updated before the superclass is told, so the rebuilt view
        // reflects the current choice state.
        mImpl.displayableChanged();
        super.displayableChanged();
    }

    View getDangerView()
    {
        // Rebuilds the whole container each call: bars at top and bottom, and the scroll view in
        // between, sized to what remains.
        int buttonbarHeight = CustomButtonBar.calculateHeight();
        this.backContainer.setBackgroundColor(0x999999);
        View focusedChild = this.backContainer.getFocusedChild();
        // The scroll view drops focus before its container is emptied; focus is restored at the
        // end.
        if (focusedChild == this.mScrollView)
            this.mScrollView.loseFocus();
        this.backContainer.removeAllChildren();
        if (this.topButtonBar.hasButtons())
            this.topButtonBar.setButtons(this.backContainer, 0, getWidth());
        if (this.bottomButtonBar.hasButtons())
            this.bottomButtonBar.setButtons(this.backContainer,
                                            getHeight() - buttonbarHeight,
                                            getWidth());
        this.backContainer.addChild(this.mScrollView);
        this.backContainer.showAllChildren();

        // Example: screen height 200 with bar height 30 and both bars present gives top 30 and
        // scroll height 140.
        int top = this.topButtonBar.hasButtons() ? buttonbarHeight : 0;
        int bottom = this.bottomButtonBar.hasButtons() ? buttonbarHeight : 0;
        int height = getHeight() - top - bottom;
        this.mScrollView.setActualSize(getWidth(), height);
        this.mScrollView.setTop(top);

        View child = mImpl.getDangerView();
        // The child view is swapped only when the implementation hands back a different view,
        // keeping focus on the new child when the scroll view had it.
        if (child != mChild) {
            if (mChild != null)
                mScrollView.removeChild(mChild);
            child.setVisible(true);
            mScrollView.addChild(child);
            if (focusedChild == this.mScrollView)
                this.mScrollView.setFocusedChild(child);
            mChild = child;
        }

        // A negative preferred width, or one wider than the content area, is clamped to the
        // content width.
        int w = mImpl.getIndividualDefaultPreferredWidth();
        if (w < 0 || w > mScrollView.getContentWidth())
            w = mScrollView.getContentWidth();
        mChild.setWidth(w);
        this.mScrollView.calcBottom();
        // The previous focused child regains focus only if it is still in the rebuilt container;
        // otherwise the scroll view takes focus.
        if ((focusedChild != null)
            && (focusedChild.getParent() == this.backContainer))
            this.backContainer.setFocusedChild(focusedChild);
        else
            this.backContainer.setFocusedChild(this.mScrollView);

        return this.backContainer;
    }

}
