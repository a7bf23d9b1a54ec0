package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**  
  * <p>The CheckBoxGroup control is a collection of CheckBox controls,
  * laid out one below the other, with an optional title.</p>
  * <p>The CheckBoxGroup(String,String[]) constructor creates a CheckBoxGroup
  * control with only a title and an array of strings that will become the titles
  * of each CheckBox control in the group. In the following example, veg_items[] is 
  * created as a String array.
  * 	<blockquote><pre><code>
  * 	String veg_items[] = new String[] {"Cabbage", "Potato", "Carrot", "Onion", "Garlic"};
  * 	</code></pre></blockquote>
  * The CheckBoxGroup control below is given the title "Select Vegetables" and the 
  * String array veg_items is passed to CheckBoxGroup to serve as the title of each CheckBox control 
  * in the group.
  * 	 	<blockquote><pre><code>
  * 	CheckBoxGroup veg_group = new CheckBoxGroup("Select Vegetables", veg_items);
  * 	</code></pre></blockquote>
  */
 public class CheckBoxGroup extends Control {
	
	/** 
      * Creates an empty check box group 
      */
	public CheckBoxGroup() {
	}
	
	/** 
      * Creates a check box group with the given title and set of labels,
      * no values and the default spacing.
      */
	public CheckBoxGroup(String title,String[] items) {
		// Null values leave every box unchecked.
		this(title,items,null,DEFAULT_SPACING);
	}
	
    /** 
      * Creates a check box group with the given title, labels, values and spacing.
      *	@param title  The text to be displayed on the CheckBoxGroup control.
      *	@param items  The array of choices for the check box group.
      *	@param values The initial values of the choices; a nonzero value checks the box.
      *	@param itemSpacing The number of pixels between consecutive check boxes.
      */
	public CheckBoxGroup(String title,String[] items,int[] values,int itemSpacing) {
        setCheckBoxLabels(title,items,values,null,itemSpacing,false);
	}
	
    /**
     * <p>Changes the layout, labels, and options of the checkbox group.</p>
     * 
     * @param title The text to be displayed on the check box group control
     * @param labels The array of strings to use for titles of the checkboxes in the group.
     * @param values The initial values of the checkboxes; a nonzero value checks the box.
     * @param positions The array of positions used when adding each checkbox.
     * @param spacing The amount of space, in pixels, to put between the checkboxes.
     * @param multiline <code>true</code> if words should wrap within checkboxes; <code>false</code> otherwise.
     */
    public void setCheckBoxLabels(String title, String labels[], int values[],
                                  int positions[], int spacing, boolean multiline) {
        setCheckBoxLabels(title, (CharSequence[])labels, values, positions, spacing, multiline);
    }
    
    /**
     * <p>Changes the layout, labels, and options of the checkbox group.</p>
     * 
     * @param title The title to be displayed on the check box group control
     * @param labels The array of strings to use for titles of the checkboxes in the group.
     * @param values The initial values of the checkboxes; a nonzero value checks the box.
     * @param positions The array of positions used when adding each checkbox.
     * @param spacing The amount of space, in pixels, to put between the checkboxes.
     * @param multiline <code>true</code> if words should wrap within checkboxes;
     * <code>false</code> otherwise.
     */
    public void setCheckBoxLabels(CharSequence title, CharSequence labels[], int values[],
                                  int positions[], int spacing, boolean multiline) {
        setCheckBoxLabels(title, labels, values, positions, null, null, spacing, multiline);
    }
    
    /**
     * <p>Changes the layout, labels, and options of the checkbox group.  You can use this method
     * to add <code>StaticTextBox</code> objects next to each checkbox that
     * contain longer description text that will be separate from the title on the
     * checkbox.</p>
     * 
     * @param title The title to be displayed on the check box group control
     * @param labels The array of strings to use for titles of the checkboxes in the group.
     * @param values The initial values of the checkboxes; a nonzero value checks the box.
     * @param positions The array of positions used when adding each checkbox.
     * @param descriptions The array of descriptions to put next to each checkbox.
     * @param descriptionFillWidths The description fill offsets; negative entries are ignored.
     * @param spacing The amount of space, in pixels, to put between the checkboxes.
     * @param multiline <code>true</code> if words should wrap within checkboxes;
     * <code>false</code> otherwise.
     */
    public void setCheckBoxLabels(CharSequence title, CharSequence labels[], int values[],
                                  int positions[], CharSequence descriptions[], 
                                  int descriptionFillWidths[], int spacing, boolean multiline) {
        // Any existing checkboxes are removed first, so the new labels replace them.
        mSpacing = spacing;
        
        if(!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        removeAllChildren();

        // add new
        CheckBox cb;
        int numItems = labels != null ? labels.length : 0;
        for (int i = 0; i < numItems; i++) {
            cb=new CheckBox(labels[i]);
            cb.setTransparent(isTransparent());
            // descriptions, descriptionFillWidths and positions, when given, must be at least as
            // long as labels.
            if (descriptions != null && descriptions[i] != null) {
                cb.setDescriptionText(descriptions[i]);
                if (descriptionFillWidths != null && descriptionFillWidths[i] >= 0)
                    cb.setDescriptionFillToRight(descriptionFillWidths[i]);
            }
            if (multiline) {
                cb.setMultiline(true);
            }
            if (positions != null) {
                addChild(cb, positions[i]);
            }
            else {
                addChild(cb);
            }
            cb.show();
            
            // set the value of this child
            
			if (null != values && i < values.length) {
				// the value has to be either 1 or 0; any nonzero value checks the box
				if (0 == values[i]) {
					cb.setValue(0);
				} else {
					cb.setValue(1);
				}
			}
        }
        
        // Layout runs once, after all boxes are added.
        updateLayout();
    }

	public void setTransparent(boolean t) {
		super.setTransparent(t);
		// set transparency of all children
		View aChild = this.mChild;
		while (aChild != null) {
			aChild.setTransparent(t);
			aChild = aChild.mNext;
		}
	}
	
    /**
     * Recomputes this group's layout for a child's height change and passes this group's own
     * height change up to its parent.
     */
    public void reflowChildren(View child, int heightChange) {
        // get the current height
        int ht = getHeight();

        updateLayout();
        
        // notify the parent that the contents have changed size, so it can
        // reflow accordingly
        int delta = getHeight() - ht;
        
        Container parent = getParentContainer();
        if (parent != null) {
            parent.reflowChildren(this, delta);
        }
    }
	
	void updateLayout() {
        // Before a width is set, the parent's width, or the screen width, is used.
        if (getWidth() == 0) {
            updateLayout(getParentWidth());
        }
        else {
            updateLayout(getWidth());
        }
    }
    
    private int getParentWidth() {
        int ww = 0;
        View parent = getParent();
        if (parent != null) {
            ww = parent.getWidth();
        }
        if (ww == 0) {
            ww = Screen.getWidth();
        }
        return ww;
    }

	private void updateLayout(int width) {
        // Guard against reentry, since setWidth, setHeight and child resizes can lead back here.
        if (mUpdatingLayout) return;
        
        mUpdatingLayout = true;

		// Border adds a 5-pixel inset at top and bottom.
		int y = getHasBorder() ? 5 : 0;
		
        int maxWidth = 0;
        CharSequence title = getTitleSequence();
		if (!StringUtils.isEmpty(title)) {
            Font font = mStyle.getLabelFont(true);
            y += font.getSize();
            maxWidth = CharacterSpan.Series.getWidth(font, title) + 2;
		}
        
        boolean multiLine = isMultiLine();
        if (multiLine) {
            // calculate new children widths using the width minus 10 pixels of margins
            maxWidth = getWidth() - 10;
            if (maxWidth < 0) { // in case width has not been set
                maxWidth = getParentWidth() - 10;
            }
        }
		
		// determine max width of children
		{
			View aChild = this.mChild;
			CheckBox cb;
			while (aChild != null) {
				if (aChild instanceof CheckBox) {
					cb = (CheckBox)aChild;
                    if (multiLine) {
                        aChild.setWidth(maxWidth);
                        cb.resize(0); // reset it
                    }
                    else
    					if (cb.getWidth() > maxWidth)
	    					maxWidth = cb.getWidth();
				}
				aChild = aChild.mNext;
			}
		}
        
        // Single-line boxes are all given the widest width, capped to fit the container minus
        // margins.
        if (!multiLine) {
            // make sure width is less than container width
            if ((maxWidth + 10) > width) {
                maxWidth = width - 10; // left and right margins of 5 pixels
            }
            
		    View aChild = this.mChild;
		    while (aChild != null) {
			    if (aChild instanceof CheckBox) {
				    ((CheckBox)aChild).resize(maxWidth);
    			}
	    		aChild = aChild.mNext;
		    }
        }
        
        maxWidth += 10; // 5 pixels each side
        // The group never shrinks below its current width.
        if (getWidth() > maxWidth) maxWidth = getWidth();
		setWidth(maxWidth);
		
		// position children
		View aChild = this.mChild;
		while (aChild != null) {
			if (aChild instanceof CheckBox) {
				aChild.setPosition(5, y);
                CheckBox cb = (CheckBox)aChild;
                cb.updateDescription();
                View desc = cb.getDescription();
                // A box with a description advances y past the description plus 2 pixels.
                if (desc != null)
                    y = desc.getBottom() + 2;
				else
                    y= aChild.getBottom();
                y += mSpacing;
			}
			aChild = aChild.mNext;
		}
		
		// Spacing added after the last box is taken back off.
		setHeight(y - mSpacing + (getHasBorder() ? 5 : 0));
        
        mUpdatingLayout = false;
	}
	
	public void onSetHasBorder(boolean hasBorder) {
        super.onSetHasBorder(hasBorder);
        // don't update layout if it hasn't been set yet (it hasn't been added to a layout yet)
        if (getWidth() != 0) updateLayout();
    }

 	public boolean eventKeyUp(char c,Event e) {
		if ('\r' == c) {
			// Assumes a focused child exists and that it is a CheckBox.
			CheckBox cb = (CheckBox)getFocusedChild();
			if (0 == cb.getValue()) {
				cb.setValue(1);
			} else {
				cb.setValue(0);
			}
            cb.sendEvent();
            invalidate();
            return true;
		}
        return false;
	}
	
	public boolean eventWidgetUp(int id,Event e) {
		switch (id) {
			case -2:
				CheckBox cb = (CheckBox)getFocusedChild();
				if (0 == cb.getValue()) {
					cb.setValue(1);
				} else {
					cb.setValue(0);
				}
                cb.sendEvent();
                invalidate();
				return true;
		}
		return super.eventWidgetUp(id,e);
	}
	
    public void paint(Pen p) {
        p.push();
        
        // draw a rectangle representing the check box group's view area,
        // if not transparent
        if (!isTransparent()) {
            p.setColor(getBackgroundColor());
            p.fillRect(0, 0, getWidth(), getHeight());
        }
        
        if (getHasBorder()) {
            Rect r = getBounds();
            if(isFocused()) {
                drawFocusBox(p, r);
            } else {
                drawIdleBox(p, r);
            }
            RectCache.release(r);
        }
        
        p.pop();
        
		paintChildren(p);
        
    }
	
	public void takeFocus(boolean up) {
		super.takeFocus(up);
		// Focus enters at the first child moving up and at the last moving down, unless a saved
		// focus is restored.
		if (null == mSaveFocus) {
			if (up) {
				setFocusedChild(getChildAt(0));
			} else {
				setFocusedChild(getChildAt(childCount() - 1));
			}
		}
	}

	public void loseFocus() {
		super.loseFocus();
		setFocusedChild(null);
	}
	
    /** 
      * Returns the value of the check box at <code>index</code>.
      *	@param index The numerical position of the check box.
      *	@return Returns the check box's value, or 0 if there is none.
      */
	public int getItemValue(int index) {
		CheckBox cb = (CheckBox)getChildAt(index);
		if (null != cb) {
			return cb.getValue();
		}
		return 0;
	}

    /** 
      * Returns the value of the check box with the given ID.
      *	@param id ID of the check box.
      *	@return Returns the check box's value, or 0 if there is none.
      */
	public int getValueOfItemWithID(int id) {
		CheckBox cb = (CheckBox)getChildWithID(id);
		if (null != cb) {
			return cb.getValue();
		}
		return 0;
	}
    
	/** 
      * Sets the value of the check box at <code>index</code>.
      *	@param index The numerical position of the check box.
      *	@param value The new value associated with the given check box.
      */
	public void setItemValue(int index, int value) {
		CheckBox cb = (CheckBox)getChildAt(index);
		if (null != cb) {
			cb.setValue(value);
		}
	}
	
	/** 
      * Sets the value of the check box with the given ID.
      * @param id ID of the check box.
      * @param value The new value associated with the given check box.
      */
	public void setValueOfItemWithID(int id, int value) {
		CheckBox cb = (CheckBox)getChildWithID(id);
		if (null != cb) {
			cb.setValue(value);
		}
	}
	
	/**
     * Set the listener for the specified check box in the check box group.
     *
     * @param item        the check box to use.
     * @param listener    the listener for event notifications
     * @param message     the message to be sent.
     */

	public void setItemEvent(int item, Listener listener, int message) {
		CheckBox cb = (CheckBox)getChildAt(item);
		if (null != cb) {
			cb.setEvent(listener, message);
		}
	}
    
    public void setSize(int w,int h) {
        // Unchanged size returns early, which also stops setWidth in updateLayout from looping
        // back here.
        if (w == getWidth() && h == getHeight()) return;
        
        super.setSize(w, h);
        // Only wrapping groups need a relayout, because their wrapped heights depend on the width.
        if (isMultiLine()) {
            updateLayout(w);
        }
    }
    
    private boolean isMultiLine() {
        // true if any child check box wraps its text
		View aChild = this.mChild;
		while (aChild != null) {
			if (aChild instanceof CheckBox) {
				if (((CheckBox)aChild).isMultiline())
                    return true;
			}
			aChild = aChild.mNext;
		}
        return false;
    }
    
    private boolean mUpdatingLayout;
	public static final int DEFAULT_SPACING = 0;
    int mSpacing;
}
