package javax.microedition.lcdui;

import danger.app.Event;
import danger.app.Listener;
import danger.midlet.ExtensionManager;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.IdentityHashtable;
import danger.util.VectorUtils;

import java.util.Enumeration;
import java.util.Vector;

public class Form extends Screen {
	// Spacing between items, both horizontally and vertically.
    static final int ITEM_SEPARATOR = 3;

    private final Vector mItems = new Vector();
    private final IdentityHashtable mViewToItem = new IdentityHashtable();
    private ItemStateListener mItemStateListener;
	private Container backContainer = new Container(0, 0, super.getWidth(), getHeight());
	private CustomButtonBar topButtonBar = new CustomButtonBar(0, mListener);
	private CustomButtonBar bottomButtonBar = new CustomButtonBar(1, mListener);
	private boolean useButtonBars = ExtensionManager.getFormAndListStyle() == 1;

    /**
     * The Listener used by items that wish to report state changes.
     */
    final Listener mItemListener = new Listener() {
        public boolean receiveEvent(Event e) {
            synchronized (getDisplayLock()) {
                if (mItemStateListener != null) {
                    mItemStateListener.itemStateChanged((Item) e.argument);
                    return true;
                } else {
                    return false;
                }
            }
        }
    };

    /**
     * This ScrollView contains all the Items in this Form.
     * <p>
     * NOTE: we override eventPeriodicPulse to allow periodic
     * pulse events to be delivered to the focused child and to
     * children that listen for periodic pulses.
     */
    private final ScrollView mView = new ScrollView(0, 0, super.getWidth(), getHeight()) {
    	
        @Override
        public boolean eventWidgetHeld(int ch, Event event) {
            synchronized (getDisplayLock()) {
                boolean result = false;
                if (ch == Event.DEVICE_WHEEL_BUTTON) {
                    result = showItemCommandMenu(true);
                }
                if (!result) {
                    result = super.eventWidgetHeld(ch, event);
                }
                return result;
            }
        }

        @Override
        public boolean eventShortcut(char ch, Event event) {
            synchronized (getDisplayLock()) {
                boolean result = false;
                if (ch == '\u0007') {
                    result = showItemCommandMenu(false);
                }
                if (!result) {
                    result = super.eventShortcut(ch, event);
                }
                return result;
            }
        }

        @Override
        public boolean eventPeriodicPulse(int msSincePreviousPulse) {
            synchronized (getDisplayLock()) {
                boolean result = false;

                final int childCount = childCount();
                final View focused = getFocusedChild();
                for (int i = 0; i < childCount; i++) {
                    final View view = getChildAt(i);
                    if (view == focused || view instanceof PeriodicPulseListener) {
                        // We give the focused and periodic pulse views
                        // a chance to handle the event, even if it is
                        // transient.
                        result |= view.eventPeriodicPulse(msSincePreviousPulse);
                    }
                }
                
                return result;
        
            }
        }
        

		@Override
		public void show() {
			boolean hidden = !isVisible();
			super.show();
			if (hidden) {
				synchronized (getDisplayLock()) {
					final int sz = mItems.size();
					for (int i = 0; i < sz; i++) {
						final Item item = (Item)mItems.elementAt(i);
						if (item instanceof CustomItem) {
							((CustomItem)item).showNotify();
						}
					}
				}
			}
		}

		@Override
		public void hide() {
			boolean shown = isVisible();
			super.hide();			
			if (shown) {
				synchronized (getDisplayLock()) {
					final int sz = mItems.size();
					for (int i = 0; i < sz; i++) {
						final Item item = (Item)mItems.elementAt(i);
						if (item instanceof CustomItem) {
							((CustomItem)item).hideNotify();
						}
					}				}			
			}

		}
    	
    };

    /**
     * Creates a new form with the given title and no content elements.
     * The title may be null to indicate that this Screen has no title.
     * @param title Form title
     */
    public Form(String title) {
        this(title, null);
    }

    @Override
    public void addCommand(Command cmd) {
        if (useButtonBars) {
            synchronized (getDisplayLock()) {
                Command remainingCommand = topButtonBar.add(cmd);
                if (remainingCommand != null) {
                    remainingCommand = bottomButtonBar.add(remainingCommand);
                    if (remainingCommand != null) {
                        super.addCommand(remainingCommand);
                    }
                }
            }
            displayableChanged();
        } else {
            super.addCommand(cmd);
        }
    }

    @Override
    public void removeCommand(Command cmd) {
        if (useButtonBars) {
            synchronized (getDisplayLock()) {
                if (!topButtonBar.remove(cmd)) {
                    if (!bottomButtonBar.remove(cmd)) {
                        super.removeCommand(cmd);
                    }
                }
            }
            displayableChanged();
        } else {
            super.removeCommand(cmd);
        }
    }

    /**
     * Creates a new Form with the given title and initial contents.
     * The title may be null to indicate that this Screen has no title.
     * @param title Form title
     * @param items Initial contents of the Form
     */
    public Form(String title, Item[] items) {
        setTitle(title);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                append(items[i]);
            }
        }
    }

    /**
     * Appends the specified <code>Item</code> to the end of this Form.
     * <p>
     * If the Item is already in a Form or an Alert, an
     * IllegalStateException is thrown.
     *
     * @param item the item to be added
     * @return the assigned index of the item
     *
     * @throws IllegalStateException if the item already belongs to
     * a Form or an Alert
     */
    public int append(Item item) {
        synchronized (getDisplayLock()) {
            ownItem(item);
            mItems.addElement(item);
            displayableChanged();
            return mItems.size() - 1;
        }
    }

    /**
     * Appends a <code>StringItem</code> specified by the <code>String</code>
     * parameter to the end of the Form.
     *
     * @param text the String to be appended
     * @return the assigned index of the item
     *
     * @throws NullPointerException if text is null
     * @see #append(Item)
     */
    public int append(String text) {
        if (text == null) {
            throw new NullPointerException("null string");
        }
        return append(new StringItem(null, text));
    }

    /**
     * Appends the <code>Image</code> parameter to the end of the
     * Form.  The Image is wrapped by an <code>ImageItem</code>
     * object which is then appended.
     * <P>
     * The semantics of this method are exactly as if:
     * <pre>
     *       append(new ImageItem(null, Image, ImageItem.LAYOUT_DEFAULT, null));
     * </pre>
     * had been invoked.
     *
     * @param image the Image to be appended
     * @return the assigned index of the item
     *
     * @throws NullPointerException if image is null
     * @see #append(Item)
     */
    public int append(Image image) {
        if (image == null) {
            throw new NullPointerException("null image");
        }
        return append(new ImageItem(null, image, Item.LAYOUT_DEFAULT, null));
    }

    /**
     * Deletes the item at the specified index, shifting any subsequent
     * items to a lower index.
     * @param itemNum the index of the item to delete
     *
     * @throws IndexOutOfBoundsException if index is invalid
     */
    public void delete(int itemNum) {
        synchronized (getDisplayLock()) {
            get(itemNum).setForm(null);
            mItems.removeElementAt(itemNum);
            displayableChanged();
        }
    }

    /**
     * Deletes all items from this form.
     */
    public void deleteAll() {
        synchronized (getDisplayLock()) {
            final int sz = mItems.size();
            for (int i = 0; i < sz; i++) {
                ((Item) mItems.elementAt(i)).setForm(null);
            }
        	mItems.removeAllElements();
            displayableChanged();
        }
    }

    /**
     * Returns the item at the specified position within the form.
     * @param itemNum the index of the item being queried
     * @return the item at position itemNum
     *
     * @throws IndexOutOfBoundsException if index is invalid
     */
    public Item get(int itemNum) {
        synchronized (getDisplayLock()) {
            return (Item) mItems.elementAt(itemNum);
        }
    }

    /**
     * Inserts the specified item into the form just prior to the
     * item specified.
     * @param itemNum the index where the item will be placed
     * @param item the item to be inserted
     * @throws IllegalStateException if the item already belongs to
     * a Form or an Alert
     * @throws IndexOutOfBoundsException if index is invalid
     */
    public void insert(int itemNum, Item item) {
        synchronized (getDisplayLock()) {
            ownItem(item);
            mItems.insertElementAt(item, itemNum);
            displayableChanged();
        }
    }

    /**
     * Sets the item at the specified position within the form,
     * replacing the previous item.
     * @param itemNum the index of the item being set
     * @param item the item to be set
     *
     * @throws IllegalStateException if the item already belongs to
     * a Form or an Alert
     * @throws IndexOutOfBoundsException if index is invalid
     */
    public void set(int itemNum, Item item) {
        synchronized (getDisplayLock()) {
            ownItem(item);
            get(itemNum).setForm(null);
            mItems.setElementAt(item, itemNum);
            displayableChanged();
        }
    }

    /**
     * Sets the listener to be notified when the state of the interactive items
     * contained within Form has changed. The <code>ItemStateListener</code> is
     * shared by all interactive items within the Form (but not other interactive
     * items contained in Alerts or on the Ticker).
     * <P>
     * As suggested above, internal state changes within
     * an interactive item do not in themselves cause invocations of the
     * callback.  In particular, the callback is not called for operations
     * which change internal values within the object.  For example,
     * editing the contents of a TextField or traversing a ChoiceGroup
     * fires no events.  See the individual description of each interactive
     * item for information on what state changes cause the
     * <code>ItemStateListener.itemStateChanged()</code> method to execute.
     * <P>
     * If listener is null, there is no current listener.
     *
     * @param listener the new listener, or null to deregister it
     */
    public void setItemStateListener(ItemStateListener listener) {
        synchronized (getDisplayLock()) {
            mItemStateListener = listener;
        }
    }

    /**
     * Gets the number of contained items.
     * @return The number of items in Form
     */
    public int size() {
        synchronized (getDisplayLock()) {
            return mItems.size();
        }
    }

    @Override
    public int getWidth() {
        return mView.getContentWidth();
    }

    @Override
    View getDangerView() {

    	final int buttonBarHeight = CustomButtonBar.calculateHeight();
    	
    	backContainer.setBackgroundColor(0x999999);
    	
    	View previousFocusedView = backContainer.getFocusedChild();
    	if (previousFocusedView == mView) {
    		mView.loseFocus();
    	}
    	backContainer.removeAllChildren();
    	
    	if (topButtonBar.hasButtons()) {
    		topButtonBar.setButtons(backContainer, 0, super.getWidth());
    	}

    	if (bottomButtonBar.hasButtons()) {
    		bottomButtonBar.setButtons(backContainer, getHeight()-buttonBarHeight, super.getWidth());
    	}
    	backContainer.addChild(mView);
    	
    	// make the command views visible
    	backContainer.showAllChildren();
    	
    	int top =  topButtonBar.hasButtons() ? buttonBarHeight : 0;
    	int bottom =  bottomButtonBar.hasButtons() ? buttonBarHeight : 0;
    	
    	final int vheight = getHeight() - top - bottom;
        mView.setActualSize(super.getWidth(), vheight);
        mView.setTop(top);
        
        mViewToItem.clear();

        // Collect the current children of the view; whatever is
        // not reused below gets removed at the end.
        final IdentityHashtable childrenToRemove = new IdentityHashtable();
        final int count = mView.childCount();
        for (int i = 0; i < count; i++) {
            final View child = mView.getChildAt(i);
            childrenToRemove.put(child, child);
        }

        // Flatten out the composite items in one vector so
        // that we don't have to worry about compound ones
        // used to implement StringItems for example.
        final int sz = mItems.size();
        final Vector items = new Vector(sz * 2);
        for (int i = 0; i < sz; i++) {
            final Item item = (Item) mItems.elementAt(i);
            final Vector itemIndividualComponents = item.getCompositeItemList();
            VectorUtils.addAll(items, itemIndividualComponents);
        }

        int top1 = 0;

        final Vector rowItems = new Vector();
        final Vector rowWidths = new Vector();
        final Vector rowMaxWidths = new Vector();
        final Vector rowMinHeights = new Vector();
        final Vector rowPrefHeights = new Vector();
        final Vector rowWestBoundList = new Vector();
        final Vector rowEastBoundList = new Vector();
        final Vector rowNorthBoundList = new Vector();
        final Vector rowSouthBoundList = new Vector();
        int rowWidth = 0;
        int rowHorizontalAlignment = -1;
        int vChildIdx = 0;
        for (int i1 = 0, size = items.size(); i1 < size; i1++) {
            final Item item = (Item) items.elementAt(i1);
            final int layout = item.getLayout();

            // Get the widths of the items - which may vary from the
            // preferred width if the layout tells us to stick it
            // at its minimum width.
            final int aW = (layout & Item.LAYOUT_SHRINK) != 0 ? item.getIndividualMinimumWidth() : item.getIndividualPreferredWidth();
            final int mW = item.getIndividualPreferredWidth();
            boolean suppressThisItemAddition = false;
            boolean endRow = false;

            if (!rowItems.isEmpty() &&
                (
                  ((layout & Item.LAYOUT_NEWLINE_BEFORE) != 0) ||
                  (
                    (item instanceof StringItem) &&
                    (((StringItem)item).getAppearanceMode() != Item.BUTTON) &&
                    (((StringItem)item).getText() != null) &&
                    (((StringItem)item).getText().startsWith("\n"))
                  ) ||
                  (((layout & 0x3) != 0) &&
                   ((layout & 0x3) != rowHorizontalAlignment)) ||
                  (((layout & Item.LAYOUT_2) == 0) &&
                   ((item instanceof ChoiceGroup) ||
                    (item instanceof DateField) ||
                    (item instanceof Gauge) ||
                    (item instanceof TextField))))) {
            	endRow = true;
                i1--;
                suppressThisItemAddition = true;
            }

            if (!suppressThisItemAddition && (item instanceof StringItem) && ((StringItem)item).isBreakable()) {
                // If the string item is breakable, we replace it with a set of smaller,
                // breakable string items.
                final int clientWidth = getWidth();
                Vector addedItems;

                if (rowItems.isEmpty()) {
                    // Break the string based on the width of the entire row.
                    addedItems = ((StringItem)item).getBrokenStringItems(clientWidth, clientWidth);
                } else {
                    // Break the string based on the amount of the row that is left.
                    addedItems = ((StringItem)item).getBrokenStringItems(clientWidth - rowWidth - ITEM_SEPARATOR, clientWidth);
                }

                items.removeElementAt(i1);
                VectorUtils.insertAll(items, addedItems, i1);
                size += addedItems.size() - 1;
                i1--;
                continue;
            }

            // If the item's width fits, add it to the row.
            if (!suppressThisItemAddition) {
                boolean fits = true;
                if (rowItems.isEmpty()) {
                    rowHorizontalAlignment = (layout & 0x3);
                    if (rowHorizontalAlignment == 0) { // not specified
                        rowHorizontalAlignment = Item.LAYOUT_LEFT;
                    }
                } else if (rowWidth + ITEM_SEPARATOR + aW <= getWidth()) {
                    // There is room for it.
                    fits = true;
                } else {
                    fits = false;
                    i1--;
                    endRow = true;
                }

                if (fits) {
                    if (mW > 0) {
                        rowItems.addElement(item);
                        rowWidths.addElement(new Integer(aW));
                        rowMaxWidths.addElement(new Integer(mW));

                        final Integer idx = new Integer(rowItems.size() - 1);
                        if ((layout & Item.LAYOUT_SHRINK) != 0) {
                            rowEastBoundList.addElement(idx);
                        }
                        if ((layout & Item.LAYOUT_EXPAND) != 0) {
                            rowWestBoundList.addElement(idx);
                        }
                        if ((layout & Item.LAYOUT_VSHRINK) != 0) {
                            rowNorthBoundList.addElement(idx);
                        }
                        if ((layout & Item.LAYOUT_VEXPAND) != 0) {
                            rowSouthBoundList.addElement(idx);
                        }
                        rowWidth = rowWidth + ITEM_SEPARATOR + aW;
                    }
                }
                if (i1 == size - 1 ||
                    rowWidth > getWidth() ||
                    (layout & Item.LAYOUT_NEWLINE_AFTER) != 0 ||
                    ((item instanceof StringItem) &&
                     (((StringItem)item).getAppearanceMode() != Item.BUTTON) &&
                     (((StringItem)item).getText() != null) &&
                     (((StringItem)item).getText().endsWith("\n"))) ||
                    (((layout & Item.LAYOUT_2) == 0) &&
                     ((item instanceof ChoiceGroup) ||
                      (item instanceof DateField) ||
                      (item instanceof Gauge) ||
                      (item instanceof TextField)))) {
                	endRow = true;
                }
            }

            // Given the widths put the items on the screen.
            final int rowSize = rowItems.size();
            if (endRow && rowSize > 0) {
                final int x[] = new int[rowSize];
                final int widths[] = integerVectorToIntArray(rowWidths);
                final int tempMaxWidths[] = integerVectorToIntArray(rowMaxWidths);
                int extra = getWidth() - rowWidth;

                // Split extra horizontal space:
                //   first, grow shrunk items toward their preferred width,
                //   second, expand expandable items to fill remaining space.
                if (extra > 0 && !rowEastBoundList.isEmpty()) {
                    int xtraWidth = 0;
                    for (int k = 0, eastSize = rowEastBoundList.size(); k < eastSize; k++) {
                        int elementIdx = ((Integer)rowEastBoundList.elementAt(k)).intValue();
                        xtraWidth += tempMaxWidths[elementIdx] - widths[elementIdx];
                    }

                    // Grow each shrunk item by its share of the space.
                    for (int k = 0, eastSize = rowEastBoundList.size(); k < eastSize; k++) {
                        int elementId = ((Integer)rowEastBoundList.elementAt(k)).intValue();
                        if (extra >= xtraWidth) {
                            widths[elementId] = tempMaxWidths[elementId];
                        } else {
                            widths[elementId] += (((double)(tempMaxWidths[elementId] - widths[elementId]) / xtraWidth ) * extra) + 0.5;
                        }
                    }

                    extra -= xtraWidth;
                }

                // Fill the space if needed.
                if (extra > 0 && !rowWestBoundList.isEmpty()) {
                    final int avg = extra / rowWestBoundList.size();
                    final int rem = extra % rowWestBoundList.size();
                    for (int k = 0, westSize = rowWestBoundList.size(); k < westSize; k++) {
                        int extraIdx = ((Integer)rowWestBoundList.elementAt(k)).intValue();
                        widths[extraIdx] = widths[extraIdx] + avg + (k < rem ? 1 : 0);
                    }
                    extra = 0;
                }

                if (extra < 0) {
                    extra = 0; // the row is just too long
                }

                switch (rowHorizontalAlignment) {
                case Item.LAYOUT_RIGHT:
                    x[0] = extra;
                    break;
                case Item.LAYOUT_CENTER:
                    x[0] = extra / 2;
                    break;
                default:
                    x[0] = 0;
                }

                for (int k = 1; k < rowSize; k++) {
                    x[k] = x[k - 1] + ITEM_SEPARATOR + widths[k - 1];
                }

                for (int k = 0; k < rowSize; k++) {
                    final Item item1 = (Item) rowItems.elementAt(k);
                    final View subView = item1.getDangerView();
                    subView.setLeft(x[k]);
                    subView.setWidth(widths[k]);
                    final int minHeight = (item1.getLayout() & Item.LAYOUT_VSHRINK) != 0 ? item1.getIndividualMinimumHeight() : item1.getIndividualPreferredHeight();
                    final int maxHeight = item1.getIndividualPreferredHeight();
                    rowMinHeights.addElement(new Integer(minHeight));
                    rowPrefHeights.addElement(new Integer(maxHeight));
                }

                int[] y = new int[rowSize];
                final int[] temp = integerVectorToIntArray(rowMinHeights);
                final int[] tempMaxHeights = integerVectorToIntArray(rowPrefHeights);

                // Find the height of this row.
                int rowHeight = 0;
                for (int k = 0; k < rowSize; k++) {
                    if (temp[k] > rowHeight) {
                        rowHeight = temp[k];
                    }
                }

                // Apply the vertical constraints: vertically shrinkable
                // items are limited to their preferred height, vertically
                // expandable items take the full row height.
                for (int k = 0, northSize = rowNorthBoundList.size(); k < northSize; k++) {
                    int elementId = ((Integer)rowNorthBoundList.elementAt(k)).intValue();
                    temp[elementId] = Math.min(rowHeight, tempMaxHeights[elementId]);
                }
                for (int k = 0, southSize = rowSouthBoundList.size(); k < southSize; k++) {
                    int elementId = ((Integer)rowSouthBoundList.elementAt(k)).intValue();
                    temp[elementId] = rowHeight;
                }

                // Finally place each item against the proper
                // boundary for the row.
                for (int k = 0; k < rowSize; k++) {
                    switch (((Item) rowItems.elementAt(k)).getLayout() & 0x30) {
                    case Item.LAYOUT_TOP:
                        y[k] = top1;
                        break;
                    case Item.LAYOUT_VCENTER:
                        y[k] = top1 + rowHeight / 2 - temp[k] / 2;
                        break;
                    default:
                        y[k] = top1 + rowHeight - temp[k];
                        break;
                    }
                }

                final View previouslyFocusedChildView = mView.getFocusedChild();
                for (int k = 0; k < rowSize; k++) {
                    final Item item1 = (Item) rowItems.elementAt(k);
                    final View subView = item1.getDangerView();
                    mViewToItem.put(subView, item1);
                    // Items with Commands (like hyperlink style StringItems)
                    // are focusable.
                    if (!item1.mCommands.isEmpty()) {
                        subView.setAcceptFocus(true);
                    }

                    subView.setTop(y[k]);
                    subView.setHeight(temp[k]);

                    final View member = (View) childrenToRemove.remove(subView);
                    if (member == null) {
                        // This is apparently a new child. Make it
                        // visible, and then place it in the proper
                        // location. If this is us replacing another
                        // view, which currently owns the focus,
                        // place focus on the new view.
                        boolean hadFocus = false;
                        subView.setVisible(true);
                        final View viewBeingReplaced = mView.getChildAt(vChildIdx);
                        if (viewBeingReplaced != null) {
                            hadFocus = (viewBeingReplaced == previouslyFocusedChildView);
                            childrenToRemove.remove(viewBeingReplaced);
                            mView.removeChild(viewBeingReplaced);
                        }
                        mView.addChildAt(subView, vChildIdx);
                        if (hadFocus) {
                            mView.setFocusedChild(subView);
                        }
                    } else {
                        // This child could still be in use; move it into
                        // the proper location.
                        mView.moveChildToIndex(subView, vChildIdx);
                    }
                    vChildIdx++;
                }

                // Advance onto the next row.
                top1 += rowHeight + ITEM_SEPARATOR;

                // Clear out the row's state to make room for the next row.
                rowItems.removeAllElements();
                rowWidths.removeAllElements();
                rowMaxWidths.removeAllElements();
                rowMinHeights.removeAllElements();
                rowPrefHeights.removeAllElements();
                rowEastBoundList.removeAllElements();
                rowWestBoundList.removeAllElements();
                rowNorthBoundList.removeAllElements();
                rowSouthBoundList.removeAllElements();
                rowWidth = 0;

            }
        }

        // Remove any remaining items. This happens when the number
        // of children changes, or the layout of the Form changes.
        for (Enumeration e = childrenToRemove.keys(); e.hasMoreElements();) {
            mView.removeChild((View) e.nextElement());
        }
        
        mView.calcBottom();
        
        if (previousFocusedView != null &&
        		previousFocusedView.getParent() == backContainer) {
        	backContainer.setFocusedChild(previousFocusedView);
        }
        else {
        	backContainer.setFocusedChild(mView);
        }
    	return backContainer;          
        
    }

    @Override
    View getDangerViewNoRebuild() {
        return mView;
    }

    /**
     * For Items that have changed their internal layout, rebuild the
     * view for this Form.
     *
     * @param item the Item that changed it internal layout
     */
    void itemLayoutChanged(Item item) {
        // We might have a change in a particular item or
        // a removal of items. The safest and most
        // generic policy to follow is to just trigger
        // a rebuild for the entire Form.
        displayableChanged();
    }

    /**
     * Give the Item focus and scroll it into view.
     *
     * @param item the Item that should handle focus
     */
    void focus(Item item) {
        final View itemView = item.getDangerViewNoRebuild();
        mView.setFocusedChild(itemView);
        mView.keepRectInView(itemView, itemView.getBounds());
    }

    /**
     * Give focus to the focusable view after the view of the
     * specified Item.
     *
     * @param item the item whose next focusable view gets focus
     */
    void focusChildAfter(Item item) {
        final View itemView = item.getDangerView();
        final View nextChild = mView.getNextFocusableChild(itemView);
        mView.setFocusedChild(nextChild);
    }

    /**
     * The reverse of focusChildAfter. In this case we give focus
     * to the focusable view before the view of the specified item.
     *
     * @param item the item whose previous focusable view gets focus
     */
    void focusChildBefore(Item item) {
        final View itemView = item.getDangerView();
        final View prevChild = mView.getPrevFocusableChild(itemView);
        mView.setFocusedChild(prevChild);
    }

    /**
     * Add Form commands and Item commands to the Menu
     * used to show a list of commands. We drop duplicates
     * and merge the entries in order of priority.
     *
     * @param menu the Menu we need to add commands too.
     */
    @Override
    void addCommandsToMenu(Menu menu) {
        // Maintain precedence order when combining commands.
        final Vector commands = (Vector) mCommands.clone();

        // Add the commands of all the items to this list.
        // Again, we insert them based on priority.
        for (int i = 0, sz = mItems.size(); i < sz; i++) {
            final Vector itemCommands = ((Item) mItems.elementAt(i)).mCommands;

            // Walk the array in order of priority, and add
            // the ones that are not duplicates.
            for (int j = 0, itemCommandsSize = itemCommands.size(); j < itemCommandsSize; j++) {
                final Command command = (Command) itemCommands.elementAt(j);
                VectorUtils.insertUniqueSorted(commands, command, Command.COMPARATOR);
            }
        }

        // Add the menu items in order of priority to the menu.
        addCommandsToMenu(menu, commands);
    }

    /**
     * Enables the menu items that belong to the focused Item or to
     * this Form, routing each to the matching listener, and disables
     * the rest.
     */
    @Override
    final void adjustActionMenuState(Menu menu) {
        Item focusedItem = null;
        final View focusedView = mView.getFocusedChild();
        if (focusedView != null) {
            focusedItem = (Item) mViewToItem.get(focusedView);
        }

        for (int i = 0, sz = menu.itemCount(); i < sz; i++) {
            MenuItem menuItem = menu.getItem(i);
            final Command command = (Command) menuItem.getEventArg();

            if (focusedItem != null &&
                VectorUtils.eqIndexOf(focusedItem.mCommands, command) >= 0) {
                // Route the menu item to the focused item's listener.
                menuItem.setListener(focusedItem.mListener);
                menuItem.enable();
            } else if (VectorUtils.eqIndexOf(mCommands, command) >= 0) {
                menuItem.setListener(mListener);
                menuItem.enable();
            } else {
                menuItem.disable();
            }
        }
    }

    /**
     * Check to ensure that the Item is not already "owned" by
     * something else (Form or Alert), and then assign it to
     * use.
     *
     * @param item the Item to claim.
     *
     * @throws IllegalStateException if the Item is already
     * owned.
     */
    private void ownItem(Item item) {
        if (item.getForm() != null || item.getAlert() != null) {
            throw new IllegalStateException("item already owned");
        }
        item.setForm(this);
    }

    /**
     * Create a menu that shows the commands for the focused
     * Item. Invoked by the menu shortcut or by holding the widget.
     *
     * @param enterMenu passed on to Menu.enterMenu
     * @return true if a menu was shown
     */
    private boolean showItemCommandMenu(boolean enterMenu) {
        boolean result = false;

        final View focused = mView.getFocusedChild();
        if (focused != null) {
            final Item item = (Item) mViewToItem.get(focused);
            if (item != null) {
                // We finally know the Item that is subject of the Menu.
                Menu menu = new Menu("Item Actions");
                menu.setAcceptFocus(false);
                menu.setWindow(mView.getWindow());
                if (item.addCommandsToMenu(menu)) {
                    // Open the Menu at the focused Item.
                    final Rect focusBounds = focused.localToGlobal(focused.getInterestingRect());
                    menu.setOpenWindowOffset(focusBounds.left, focusBounds.top);
                    // Show the Menu immediately.
                    menu.enterMenu(enterMenu);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Convert a vector of Integer objects to an int array.
     *
     * @param v the vector to convert.
     *
     * @return an integer array containing the ints exactly
     * as specified by the Integers contained by the vector.
     */
    private static int[] integerVectorToIntArray(Vector v) {
        final int result[] = new int[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }
}
