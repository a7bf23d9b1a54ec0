package danger.ui;

import danger.app.Event;
import danger.audio.Meta;
import danger.util.DEBUG;

/**
*	A Menu is a list of MenuItems. Entering the menu opens a MenuWindow showing its items.
* <p>
* To display a menu, create a Menu object, add MenuItems to it, and add it to a LayoutArea just like
* you would a static view.
*
*	@see danger.ui.MenuItem
*	@see danger.ui.MenuWindow
*/

public class Menu extends BaseMenu
{
	
	/**
	 *	Creates a menu with the given title.
	 * @param	name The label of the Menu.
	 */	
	public Menu(String name)
	{
		// Not full width by default.
		this(name, false);
	}

	/**
	 *	Creates a menu with the given title.
	 * @param	label The label of the Menu.
	 * @param	fullWidth passed on to the base menu when calculating the menu size.
	 */	
	public Menu(String label, boolean fullWidth)
	{
		super(label,fullWidth);
		mStyle.getMenuFont(true);
		mDividerHeight = 3;
		// calcMenuSize fills r; its right and bottom are used as the width and height. The
		// borrowed rect must go back to RectCache.
		Rect r = RectCache.uninitialized();
		calcMenuSize(r);
		setSize(r.right,r.bottom,false,false);
		RectCache.release(r);
	}

	/**
	 *	Sets whether the selection wraps around in the open menu window.
	 * @param	b the wrap setting.
	 */
	
	public void setWrap(boolean b)
	{
		mWrap = b;
		// Also applied to an open window so the change takes effect at once.
		if ( mOpenWindow != null )
			mOpenWindow.setWrap(b);
	}
	
	public boolean getWrap()
	{
		return mWrap;
	}
	
	/**
 	 * Paints the Menu in its closed state.
 	 * @param	pen	Menu will paint into its frame onto this pen.
 	 */
	public void paint(Pen pen)
	{										
		// Any exception from a drawClosedMenu override is swallowed here.
		try
		{
			drawClosedMenu(pen);
		}
		catch (Exception x)
		{
		}
	}

	/** 
	*	Draw the menu in its closed state. Does nothing by default, but can be overridden.
	*/
	public void drawClosedMenu(Pen pen)
	{
	}	

	/**
	 * Opens the menu when the enter widget is released.
	 */
	public boolean eventWidgetUp(int index, Event event)
	{
		switch (index)
		{
			// Widget -2 opens the menu; other widgets go to the superclass.
			case -2:
				enterMenu();
				return true;
		}
		return super.eventWidgetUp(index,event);
	}
			
	/** Sets whether the open menu window always sends its events to the parent window.
	 */
	public void setAlwaysSendEvents(boolean b)
	{
		mAlwaysSendEvents = b;
	}

	/**
	 *	Creates, positions and shows the MenuWindow for this menu.
	 */
	public final void enterMenu()
	{
		Rect r = RectCache.uninitialized();
		int deltaH = 0;
		int deltaV = 0;
		boolean doMove = false;
		
		Window w = getWindow();

		// A window that is already open is dropped without exitMenu, so no exit event or sound is
		// sent for it.
		if (null != mOpenWindow)
		{
			mCurrentSelection = -1;
			mOpenWindow.hide();
			mOpenWindow = null;
		}

		/*
		*	make sure we are allowed to open.
		*/
		
		if (!ownerWindowIsActive())
		{
			DEBUG.p("Menu.EnterMenu() - not active window.");
			exitMenu(false);
			// Drops the pending auto-select so it does not fire on a later open.
			mAutoSelectItem = null;
			return; // do nothing if our Parent Window not active.
		}
			
		
		// onEnter runs before the items are counted, so items a subclass adds there are included.
		onEnter();
			
		int i = itemCount();
		
		// An empty menu opens no window, plays no sound, sends no events and skips onEnterDone.
		if (0 == i)
		{
			mAutoSelectItem = null;
			return;
		}
			
		if (mMenuWindowClass == null)
		{
			mOpenWindow = new MenuWindow(this);
		}
		else
		{
			try
			{
				// A custom window class needs a no-argument constructor. If it cannot be created,
				// the menu stays closed.
				mOpenWindow = (MenuWindow) mMenuWindowClass.newInstance();
				mOpenWindow.setParentMenu(this);
			}
			catch( InstantiationException except ) {
				except.printStackTrace();
				return;
			}
			catch( IllegalAccessException except ) {
				except.printStackTrace();
				return;
			}
		}
		// Settings are copied onto each new window, because the window is rebuilt on every open.
		mOpenWindow.setWrap(mWrap);
		mOpenWindow.setAlwaysSendEvents(mAlwaysSendEvents);
		mOpenWindow.setEnablePrefixHilite( (mFlags & ENABLE_PREFIX_HILITE) != 0);
		mOpenWindow.setMaxToolTipLines(mMaxToolTipLines);
		if (isActionMenu())
		{
			// action menus open at the TitleBar's action menu offset.
			mOpenWindow.setPosition (TitleBar.getActionMenuOffset(), 0);
		}
		else if (isSubmenu())
		{
			// a submenu opens at the right edge of its parent, level with the selected item.
			mParentWindow.computeSelectionRect();
			mOpenWindow.setLeft( mParentWindow.getRight() );
			mOpenWindow.setTop( mParentWindow.mSelectionRect.top );
		}
		else if (isCenteredInParent() && w != null)
		{
			int menuW = mOpenWindow.getWidth();
			int menuH = mOpenWindow.getHeight();
			// Centers in the owner window, e.g. owner 176 wide and menu 100 gives px 38.
			int px = (w.getWidth() - menuW) / 2;
			int py = (w.getHeight() - menuH) / 2;
			r.left = px;
			r.top = py;
			r.right = r.left + menuW;
			r.bottom = r.top + menuH;
			w.localToGlobal(r);
			mOpenWindow.setPosition(r.left,r.top);
		}
		else
		{
			// By default the window opens at the menu's global top-left plus the open-window
			// offsets, e.g. (10,100) becomes (30,95).
			getBounds(r); // in parent coords
			localToGlobal(r);
			r.translate(mOpenWindowHDelta, mOpenWindowVDelta);
			mOpenWindow.setPosition(r.left,r.top);
		}
		
 		// if we need to move the window, do so after determining all needed offsets

		/*
		 * A menu centered in its parent is kept within the bounds of the menu's window;
		 * any other menu is kept within the screen.
		 */

		int bounds_right;
		int bounds_bottom;
		
		if (isCenteredInParent() && w != null)
		{
			w.getBounds(r); // in parent coords
			w.localToGlobal(r);
			bounds_right = r.right;
			bounds_bottom = r.bottom;
		}
		else
		{
			bounds_right = Screen.getWidth();
			bounds_bottom = Screen.getHeight();
		}
			
		/*
		* get an up to date value for the open window's size
		*/		
		Rect currentFrame = mOpenWindow.getFrame();
		
		/*
		*	check whether the opening menu window runs past the bounds and
		* offset it as far as needed.
		*/

		if (currentFrame.bottom >= bounds_bottom)
		{
			// Pulls the window up so its bottom is 2 px inside the bounds: bottom 170 with bound
			// 160 gives deltaV -12 and a new bottom of 158.
			deltaV = bounds_bottom - (currentFrame.bottom + 2);
			doMove = true;
		}
			
		if (currentFrame.right >= bounds_right)
		{
			deltaH =  bounds_right - (currentFrame.right + 2);
			doMove = true;
			
			// A SUBMENU WHOSE RIGHT EDGE WOULD LINE UP WITH ITS PARENT'S
			// IS MOVED FURTHER LEFT
			
			if (!isActionMenu() && isSubmenu() &&
				((mOpenWindow.getRight() + deltaH )== mParentWindow.getRight()))
			{
				// Moves a further 20 px left so the submenu's right edge does not line up with its
				// parent's.
				deltaH -= 20;
			}
		}
			
		// Checked after the bottom, so when both edges overflow, the top is pinned at 0 and the
		// bottom adjustment is lost.
		if (currentFrame.top < 0)
		{
			deltaV = -currentFrame.top;
			doMove = true;
		}
			
		if (doMove)
		{
			// A single move from the frame taken before any adjustment.
			mOpenWindow.setPosition(currentFrame.left + deltaH, currentFrame.top + deltaV);
		}
			
		selectInitialItem();

		// do not send the open event for submenus

		if (!isSubmenu())
		{
			// Open event -16 is sent only for top-level menus, pairing with -17 in exitMenu.
			EventManager.processEvent(new Event(-16,0,0,this));
		}

		mOpenWindow.mTruncateOKToEllipsize = getEllipsizeTruncatedMenuText();		

		boolean pickedAuto = false;
		// The auto-select item is used once; when it is set, the open sound is skipped.
		if (null != mAutoSelectItem)
		{
			mOpenWindow.setAutoSelectItem(mAutoSelectItem);
			mAutoSelectItem = null;
			pickedAuto = true;
		}
		
		mOpenWindow.show();
		
		if (!pickedAuto) Meta.play(1879048272);
			
		// The frame from getFrame is returned to the cache along with r.
		RectCache.release(r);
		RectCache.release(currentFrame);
			
		/*
		*	the menu window is now onscreen.
		*/
		onEnterDone();
	}

	public final void forceCheckForTruncation()
	{
		if (mOpenWindow == null)
			return;
		mOpenWindow.mCheckForTruncation = true;
	}

	public final void setMenuWindowClass( Class windowClass )
	{
		// first do some checking
		if( !MenuWindow.class.isAssignableFrom(windowClass) ) {
			// Checked here so the cast in enterMenu cannot fail.
			throw new UIException("menu window class must descend from danger.ui.MenuWindow");
		}

		mMenuWindowClass = windowClass;
	}

	/** Hides the open MenuWindow and sends the exit event.
	* @param	chooseItem if true, the current selection is sent with the exit event and
	* becomes the menu's value; if false, -1 is sent.
	*/
	public final void exitMenu(boolean chooseItem)
	{
		// When the menu is closed, this does nothing: no onExit, no events.
		if (mOpenWindow == null)
			return;
		onExit();
		mOpenWindow.hide();
		mOpenWindow = null;
		sendExitEvent(chooseItem ? mCurrentSelection : -1);
		if ( chooseItem && mCurrentSelection != -1 )
			mValue = mCurrentSelection;
		// The close sound plays whenever an item was selected, even on cancel.
		if ( mCurrentSelection != -1 )
			Meta.play(1879048273);

		mCurrentSelection = -1;

		invalidate();
		
		if ( false == isSubmenu() )
			EventManager.processEvent(new Event(-17,0,0,this));
	}
	
	void sendExitEvent(int menuResult)
	{
		if (mExitEvent != null)
		{
			// Copies the stored event so its template is not changed; what carries the result or
			// -1.
			Event event = new Event(mExitEvent);
			event.what = menuResult;
			sendEventToWindow( event );
		}
	}

	protected void onEnter()
	{
	}

	protected void onExit()
	{
	}

	protected void onEnterDone()
	{
	}

	/*
	*	If a system menu has to support selection with hidden items, this lets it figure them
	* into the calculation.
	*/
	protected int systemItemCount()
	{
		return 0;
	}
	
	void selectInitialItem() 
	{
		int loc;
		
		// With no previous value (mValue < 0) or a first-item default, selection starts after the
		// system items (0 by default).
		if ( isDefaultSelectionFirstMenuItem() || this.mValue < 0)
    		loc = systemItemCount();
		else
			loc = this.mValue;
		mOpenWindow.setInitialSelection(loc);
	}	

	/**
	 *	Choose a different menu item.
	 * @param idx the index of the item to select; must be within the item count.
	 */
	public void selectItem(int idx)
	{
		int max = itemCount();
		if (0 == max) return;
		// An empty menu ignores the call; otherwise an out-of-range index throws. While closed,
		// the index is only stored.
		if (idx < 0 || idx >= max) throw(new UIException("Index out of bounds."));
		if (mOpenWindow != null)
        {
            mOpenWindow.setInitialSelection(idx);
        }
		else
        {
            mCurrentSelection = idx;
        }
	}
	
	/**
	*	Sets whether or not the menu enables the prefix character hilites. The default value is false.
	*/
	
	public final void enablePrefixHilite(boolean b)
	{
		if (b)
			mFlags |= ENABLE_PREFIX_HILITE;
		else
			mFlags &= ~ENABLE_PREFIX_HILITE;
		if (mOpenWindow != null)
			mOpenWindow.setEnablePrefixHilite((mFlags & ENABLE_PREFIX_HILITE) != 0);
	}
	
	/**
	*	Centers the open menu window on the screen.
	*/
	public final void centerOnScreen()
	{
		if ( mOpenWindow != null )
			mOpenWindow.centerOnScreen();
	}
	
	/**
	*	Centers the open menu window horizontally.
	*/
	
	public final void centerHorizontal()
	{
		if ( mOpenWindow != null )
			mOpenWindow.centerHorizontal();
	}
	
	/**
	 *	centerOnParentWindow for a Menu means the MenuWindow
	 *	that appears will be centered on the Menu's parent window, not on the Menu
	 *	itself.
	 * @param	center if true the menu window is centered.
	 */
	public final void centerOnParentWindow( boolean center )
	{
		setCenteredInParent(center);
	}

	public void setActionMenu(boolean pulldown)
	{
		if (pulldown)
			mFlags |= ACTION_MENU;
		else
			mFlags &= ~ACTION_MENU;
	}
	
	public boolean isActionMenu()
	{
		return ((mFlags & ACTION_MENU) > 0);
	}
	
	/*
	*	M e n u  S h o r t c u t s	
	* Returns false if no item handles the shortcut char, or if the item for that
	* shortcut has a submenu.
	*/
	
	public boolean matchAndDispatchShortcut(char achar,Event event)
	{
		/* DO NOT automatically dispatch to items with submenus! */
		MenuItem item = getItemFromShortcut(achar);
		
		// Items with submenus are never dispatched; enterSubmenuForShortcut handles those.
		if (item != null && item.hasSubmenu()) return false;
		
		// When closed, dispatch is bracketed by onEnter and onExit, so items set up in onEnter can
		// match. The first item that handles the shortcut ends the loop.
		boolean needsExit = (mOpenWindow == null);
			
		if (needsExit)
			onEnter();
		
		boolean result = false;
		int maxItems = itemCount();
			
		for (int i = 0; i < maxItems && !result; i++)
		{
			item = getItem(i);
			result = item.matchAndDispatchShortcut(achar, event);
		}
		if (needsExit)
			onExit();
		return result;
	}

	/*
	*	Enter the submenu item for the shortcut and select it.
	* If the item has an enabled, visible submenu, the menu is opened with it auto-selected.
	*/
	public final void enterSubmenuForShortcut(char achar)
	{
		MenuItem item = getItemFromShortcut(achar);

		if (item == null) return;
			
		if (item.hasSubmenu() && !item.isDisabled() && !item.isHidden())
		{
			// Consumed by enterMenu, which opens the window with this item auto-selected.
			this.mAutoSelectItem = item;
			enterMenu();
		}
	}

	public boolean matchAndDispatchNonMenuShortcut(char achar,Event event)
	{
		boolean needsExit = (mOpenWindow == null);
			
		if (needsExit)
			onEnter();
		
		boolean result = false;
		int maxItems = itemCount();
			
		for (int i = 0; i < maxItems && !result; i++)
		{
			MenuItem item = getItem(i);
			result = item.matchAndDispatchNonMenuShortcut(achar, event);
		}
		if (needsExit)
		{
			onExit();
		}
		return result;
	}

	public void setExitEvent(Event exitEvent)
	{
		mExitEvent = exitEvent;
	}

	/**
	 * Used only when the menu is neither an action menu, a submenu, nor centered.
	 */
	private int mOpenWindowHDelta = 20; 	// the default offset for locating a menu's opening window;
	private int mOpenWindowVDelta = -5; 	// these are only applied to the "natural" opening position of window.
	public void setOpenWindowOffset(int hOffset, int vOffset) { mOpenWindowHDelta = hOffset;mOpenWindowVDelta = vOffset; }
	
	/*
	*	set this in order to have a pending menu selection processed when the menu opens.	
	*/
	private MenuItem mAutoSelectItem;
	
	private Class	 mMenuWindowClass;	
		
	MenuWindow mOpenWindow;
	private boolean mAlwaysSendEvents = true;
	private Event mExitEvent;
	private boolean mWrap = false;
	
	private int mFlags;
	/**
	 * Bits in mFlags.
	 */
	private static final int ACTION_MENU = 0x20;
	private static final int ENABLE_PREFIX_HILITE = 0x40;
	
	private static final int DIVIDER_THICKNESS = 1;
	private static final int DIVIDER_VERTICAL_MARGIN = 1;
}
