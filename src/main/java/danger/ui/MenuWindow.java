package danger.ui;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * Menu window that sizes itself from its items, truncates to the available width, and draws a
 * frame whose top and bottom edges turn flat when items are scrolled off that side.
 */
public class MenuWindow extends BaseMenuWindow
{
	private boolean		mTopIsFlat;
	private boolean		mBottomIsFlat;
	/**
	 * Flat states of the last window that checked its edges, shared by all menu windows so a
	 * change can be detected across instances.
	 */
	private static boolean 		sLastTopIsFlat;
	private static boolean 		sLastBottomIsFlat;

	public MenuWindow() { }
	
	public MenuWindow(Menu parent)
	{
		super(parent);
		// Size must be computed before the font is taken from the parent, matching the order in
		// setParentMenu.
		updateSize();
		setFontFromParent(parent);
	}

	public void setWrap(boolean f)
	{
		super.setWrap(f);
		// Wrapping changes item heights and widths, so the size is recomputed.
		updateSize();
	}

    public void setParentMenu(Menu parent)	
	{
		super.setParentMenu(parent);
		updateSize();
		setFontFromParent(parent);
	}
	
	private void updateSize()
	{
		// Borrowed rectangle; it is released right after use and must not be kept.
		Rect rect = RectCache.uninitialized();

		calcMenuSize(rect);
		setSize(rect.getWidth(), rect.getHeight()); 
		RectCache.release(rect);
		// Runs after setSize so the short height is based on the new size.
		calcShortMenuHeight();
	}


	static private final int NW = 0; //Northwest corner
	static private final int NE = 1; //Northeast corner
	static private final int SE = 2; //Southeast corner
	static private final int SW = 3; //Southwest corner

	/**
	 * Shared by all menu windows and filled once; the palette is taken from the style of the first
	 * window that draws corners, and later style changes are not applied.
	 */
	private static Bitmap[] MENU_CORNERS = new Bitmap[4];

	private Bitmap[] getMenuCornersBitmap()
	{
	
		if (MENU_CORNERS[NW] == null) {
			MENU_CORNERS[NW] = new Bitmap(Bitmaps.get(BitmapIDs.ID_MENU_CORNER_NW));
			MENU_CORNERS[NE] = new Bitmap(Bitmaps.get(BitmapIDs.ID_MENU_CORNER_NE));
			MENU_CORNERS[SE] = new Bitmap(Bitmaps.get(BitmapIDs.ID_MENU_CORNER_SE));
			MENU_CORNERS[SW] = new Bitmap(Bitmaps.get(BitmapIDs.ID_MENU_CORNER_SW));
			// Pairs of old and new colors: each fixed gray in the bitmaps is replaced by a style
			// color.
			int[] oldPalette = { 
				0x00FFFFFF,
				mStyle.getColor(Style.BACKGROUND_COLOR),

				0x00999999,
				mStyle.getColor(Style.MENU_FRAME_COLOR),

				0x00444444,
				mStyle.getColor(Style.MENU_SHADOW_COLOR),
				};


			MENU_CORNERS[NW].replacePaletteColors(oldPalette);
			MENU_CORNERS[NE].replacePaletteColors(oldPalette);
			MENU_CORNERS[SE].replacePaletteColors(oldPalette);
			MENU_CORNERS[SW].replacePaletteColors(oldPalette);

		}

		return MENU_CORNERS;
	}

	private void drawMenuFrame(
		Pen pen, 
		int left, 
		int top, 
		int right, 
		int bot, 
		boolean topIsFlat, 
		boolean botIsFlat,
		int strH)
	{
		Rect r = new Rect(left, top, right, bot);
	
		// The four frame elements cover every combination of curly and flat top and bottom edges.
		if (!topIsFlat && !botIsFlat)
		{
			// Top and bottom border are curly, draw them
			StyleManager.drawElement(Style.MENU_FRAME, pen, this, r);
		}
		else if (topIsFlat && botIsFlat)
		{
			// Top and bottom border are flat, draw them
			StyleManager.drawElement(Style.MENU_FRAME_FLAT, pen, this, r);
		}
		else
		{
			// One of the two borders isn't flat, depending on the topIsFlat draw
			// one of two possible partial borders
			if (topIsFlat)
			{
				StyleManager.drawElement(Style.MENU_FRAME_TOP_FLAT, pen, this, r);
			}
			else
			{
				StyleManager.drawElement(Style.MENU_FRAME_BOTTOM_FLAT, pen, this, r);
			}
		}

		// Title band: a rounded rect whose two lower corners are squared off by the small fills,
		// so only the top is rounded. With a rounding of 5, each fill is a 5 by 5 square at a
		// bottom corner.
		if (strH > 0) {
		    int iFullTitleTop = top + 4;
		    int iFullTitleBot = top + 6+strH;
		    int iFullTitleLeft = left + 4;
		    int iFullTitleRight = right - 6;		    
		    int rad = 5;
		    pen.setColor(mStyle.getColor(Style.MENU_TITLE_FRAME_COLOR));
		    pen.fillRoundRect (iFullTitleLeft,iFullTitleTop,iFullTitleRight,iFullTitleBot,rad,rad);		
			pen.fillRect(iFullTitleLeft, iFullTitleBot - rad, iFullTitleLeft + rad, iFullTitleBot);
			pen.fillRect(iFullTitleRight - rad, iFullTitleBot - rad, iFullTitleRight, iFullTitleBot);

		}
	}
	public void drawOpenMenuFrame(Pen pen, int width, int height)
	{
		Font titleF = null;
		int strH = 0;
		

		// A flat top means the menu is scrolled, so no title is drawn and strH stays 0.
		if (!mTopIsFlat) {
			titleF = mBaseMenu.getShowTitle() ? mStyle.getFont(Style.DIALOG_TITLE_FONT) : null;				 
			if (titleF != null)
				strH = (titleF.getAscent() + titleF.getDescent());
		}

		drawMenuFrame(pen, 0, 0, width, height, mTopIsFlat, mBottomIsFlat, strH);

		
		

		if (strH > 0) {
			CharSequence cs = mBaseMenu.getTitleSequence();
		    pen.setColor(mStyle.getColor(Style.DIALOG_TITLE_TEXT_COLOR));
		    pen.setTextOutlineColor(mStyle.getColor(Style.DIALOG_TITLE_OUTLINE_COLOR));
			pen.setFont(titleF);
			int xx = (getWidth() - CharacterSpan.Series.getWidth(titleF, cs)) / 2;
			// Baseline sits 2 pixels below the ascent inside the band, then is lowered by offso;
			// with an ascent of 10 the text is drawn at y 15.
			int yy = titleF.getAscent() + 2;
			int offso = 3;
			int low = yy + offso;
			CharacterSpan.Series.drawText (pen,xx,low,cs);
		}
			
	}

	
	protected void drawMenuText (MenuItem item, Pen pen, int x, int y, int lineWidth, boolean inside)
	{
		// Only when the width was clamped in calcMenuSize and wrapping is off does the text need
		// cutting to fit the line.
		if (mCheckForTruncation && !mWrap) {
			boolean okToEllipsize = mTruncateOKToEllipsize;
			int ellipsis = (okToEllipsize) 
				?  2
				:  10;
			CharSequence cs = StringUtils.truncateSequence(item.getBestTitle(), lineWidth, item.getFont(),ellipsis);
			drawMenuText (item, cs, pen, x, y, lineWidth, inside);
		}
		else {
			super.drawMenuText (item,pen,x,y,lineWidth,inside);
		}
	}

	boolean	mCheckForTruncation;
	boolean mTruncateOKToEllipsize;
	void drawUpArrow (Pen pen, int left, int top)
	{
		// Shifts the arrow below the title, which has zero height when the top is flat.
		top += getTitleHeight();
		super.drawUpArrow (pen,left,top);
	}

	private boolean invalidateEdges()
	{
		// An edge only needs repainting when it has just become curly compared with the last
		// recorded state.
		boolean sentTopEvent = !mTopIsFlat && sLastTopIsFlat != mTopIsFlat;
		boolean sentBottomEvent = !mBottomIsFlat && sLastBottomIsFlat != mBottomIsFlat;

		if (sentTopEvent) {
			TitleBar bar = TitleBar.getInstance();
			if (bar.isVisible()) {
				bar.invalidate();
			}
			else {
				// With the title bar hidden, the app window is repainted instead.
				sentBottomEvent = true;
			}
		}
		
		if (sentBottomEvent)
		{
			Window win = Screen.getActiveAppWindow();
			win.invalidate();
		}

		// Recorded after the repaints so the next call compares against this window's state.
		sLastTopIsFlat = mTopIsFlat;
		sLastBottomIsFlat = mBottomIsFlat;
		
		// True only when both repaints were requested.
		return (sentTopEvent && sentBottomEvent);
	}

	protected void onSelectionChanged()
	{
		invalidateEdges();
		
		mBaseMenu.sendSelectionChangedEvent();
	}

	/**
	* Calculate the width and height that the menu needs. We
	* inspect all the menu items early and cache results in
	* the item objects.
	* @param rect The output parameter of the calculated width/height */
	void calcMenuSize (Rect rect)
	{
		Font f = mStyle.getMenuFont(true);
		Font sc = mStyle.getMenuFont(false);
		int iconWidth = 0, maxWidth = 0, indentWidth = 0, maxShortWidth = 0;
		boolean bChecks = false, bSub = false, bMarks = false,  bShort = false;
		int iMax;

		// Assumes the base menu is a Menu; a different type throws ClassCastException.
		Menu men = (Menu)mBaseMenu;

		int limit;
		if (men.isCenteredInParent() && men.getWindow() != null) {
			limit = men.getWindow().getWidth();
		}
		else {
			limit = Screen.getWidth();
		}
		int maxHeight = getMaxHeight();
		mIndicatorWidth = 1;
		mShortcutMargin = 0;

		// Starts with 10 pixels of vertical padding; the width is built up from 0.
		rect.left = rect.top = rect.right = 0; rect.bottom = 10;

		if (mBaseMenu.getShowTitle()) {
			maxWidth = CharacterSpan.Series.getWidth(f, mBaseMenu.getTitleSequence());
			if (maxWidth > rect.right)
				rect.right = maxWidth;
			rect.bottom += getTitleHeight();
		}

		// Get the width of the two indicator bitmaps.
		int cw = 2 + men.getCheckedIcon().getWidth();
		int mw = 2 + men.getMarkedIcon().getWidth();

		// Iterate throught the menu items and determine the maximum width
		iMax = mBaseMenu.itemCount();
		for (int i = 0; i < iMax; i++)
		{
			MenuItem mi = mBaseMenu.getItem(i);
			Font _f = mi.getFont();
			int flags = mi.getFlags();

			// hidden
			if ((flags & 0x80) != 0)
				continue;

			if ((flags & 2) != 0) bChecks = true;
			if ((flags & 8) != 0) bMarks = true;
			if ((flags & 0x10) != 0) bSub = true;

			int shortWidth = mi.getShortcutWidth(sc);

			if (shortWidth > maxShortWidth)
				maxShortWidth = shortWidth;

			if (shortWidth > 0)
				bShort = true;

			// items that wrap don't count towards the width
			if ((flags & 4) == 0) 
			{
				maxWidth = CharacterSpan.Series.getWidth(_f, mi.getBestTitle());
				if (maxWidth > rect.right)
					rect.right = maxWidth;

				Bitmap b = mi.getIcon();
				if (b != null) 
				{
					int bw = b.getWidth();
					if (bw > iconWidth)
						iconWidth = bw;
				}
			}
		}

		// Determine the indicator width that the menu is going to use.
		// No check marks means no indicator width
		if (bChecks) mIndicatorWidth = cw;
		if (bMarks && mw > mIndicatorWidth) mIndicatorWidth = mw;
		
		// No submenu items means no arrow width
		if (bSub) {
			// Assigns the arrow width and adds it to the total in one step.
			rect.right += (mSubMenuArrowWidth = SUBMENU_ARROW_WIDTH);
		}
		else {
			mSubMenuArrowWidth = 0;
		}
		
		// Compute the total indent of the menu item text
		indentWidth = 6 +  ((mIndicatorWidth > 0) ? mIndicatorWidth+2 : 0);
		if (iconWidth != 0)
		{
			indentWidth += iconWidth + 2;
			rect.right = rect.right + iconWidth + 2;
		}
		mTextOffset = indentWidth;
		


		rect.right += 9;

		// Determine the width of the largest check box and add in an additional
		// 2 pixel margin
		if (mIndicatorWidth > 0)
			rect.right += 2 + mIndicatorWidth;

		// Make room for the shortcut string label 
		if (bShort)
		{
			rect.right += 20;
			// Shortcut column starts here; it is moved left later by any width cut off.
			mShortcutMargin = rect.right;
			rect.right += 2 + maxShortWidth;
			rect.right += f.charWidth('b');
		}
		else {
			rect.right += 3;
		}

		// Implement a 6 pixel margin on the right side
		rect.right += 6;

		// Check if the menu width is bigger than the screen
		// and should be truncated
		maxWidth = rect.getWidth();
		int newMaxWidth = Math.min(maxWidth, limit);
		// Pixels removed to fit the limit; when nonzero, item text must be truncated while
		// drawing.
		int widSaved = Math.max(0, maxWidth - newMaxWidth);
		mCheckForTruncation = widSaved > 0;
		mShortcutMargin -= widSaved;
		rect.right = rect.left + newMaxWidth;

		mMenuTooHigh = false;

		for (int i = 0; i < iMax; i++)
		{
			MenuItem mi = mBaseMenu.getItem(i);
			// Wrap width is applied to every item, hidden or not, so later unhiding needs no
			// resize.
			mi.setWrap(mWrap,newMaxWidth - mTextOffset);
			if (mi.isHidden()) 
				continue;
			int h = mi.isDivider() ? men.mDividerHeight : mi.getLineHeight();
			// Once one item does not fit, the menu is marked too high and no later item adds
			// height.
			if (!mMenuTooHigh && ((rect.bottom + h) <= maxHeight))
			{
				rect.bottom += h;
			}
			else 
			{
				mMenuTooHigh = true;
			}

			mi.getShortcutWidth(sc);
			mi.alignShortcut(maxShortWidth);
		}

		// A too-high menu takes exactly the maximum height starting at 0.
		int d = Math.min(rect.getHeight(),maxHeight);
		rect.bottom = rect.top + d;	
		if (mMenuTooHigh) {
			rect.top = 0;
			rect.bottom = maxHeight;
		}

		updateFirstVisibleEntry();
	}

	private boolean	topOfMenuIsOnscreen()
	{
		int j = mBaseMenu.itemCount();

		int i = 0;
		for(; i < j; i++)
		{
			MenuItem mi = mBaseMenu.getItem(i);
			// Ignore items that are invisible
			if (mi.isHidden()) continue;

			break;
		}

		// The top is onscreen if the first visible entry is at or before
		// the first unhidden item, or if all items are hidden
		return ((mFirstVisibleEntry <= i) || (i == j));
	}

	protected void firstVisibleEntryChanged()
	{
		super.firstVisibleEntryChanged();

		// If the top of the menu is offscreen then don't draw the top border
		mTopIsFlat = !topOfMenuIsOnscreen() || mAtMenuBottom || mNearMenuBottom;

		// Look starting at the last visible entry to determine if there are
		// any more menu items to display.  If there are then the bottom
		// border is flat
		mBottomIsFlat = false;
		int j = mBaseMenu.itemCount();
		// Any unhidden item past the last visible one means more content below, so the bottom is
		// flat.
		for(int i = mLastVisibleEntry + 1; i < j;  i++)
		{
			MenuItem mi = mBaseMenu.getItem(i);
			if ((mi.getFlags() & 0x80) == 0) {
				mBottomIsFlat = true;
				break;
			}
		}
	}

	public void setPosition(int x, int y)
	{
		// Clamp pushes the window back onto the screen
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		super.setPosition(x, y);
	}

	protected void onShow()
	{
		// Selection by item runs before the base show.
		if (mAutoSelectItem != null) setSelection(mAutoSelectItem);
		super.onShow();
	}
		
	void setSelection(MenuItem mi)
	{
		// Determine if the menu item is a "top level" item,
		// if so we can select it and be done.
		int itemIndex = mBaseMenu.indexOfItem(mi);
		if (itemIndex != -1)
			setSelection(itemIndex);
		else {
			// If we are another level deeply nested then we need
			// to walk the tree show each sub menu level and
			// resetting mAutoSelectItem to the new item. At a later point
			// when the selection changes we will handle the auto select
			//
			Menu parentMenu = (Menu)mBaseMenu;
			// Null means the item is not in this menu tree, and nothing is selected.
			MenuItem parentItem = parentMenu.getItemOrParentOfItem(mi);
			if (parentItem == null)
				return;
			itemIndex = mBaseMenu.indexOfItem(parentItem);
			// Cleared before selecting the parent so onSelectionRectChanged does not select it.
			mAutoSelectItem = null;
			setSelection(itemIndex);
			computeSelectionRect();
			
			// Opens the submenu; its window is read right after, so entering must set mOpenWindow
			// synchronously.
			parentItem.enterSubMenu(this);
			// Get the new window showing the submenu and auto select
			// the item in it
			//
			MenuWindow childWin = parentItem.getSubMenu().mOpenWindow;
			
			childWin.setAutoSelectItem(mi);
			// Recurses in the child, descending one level per call.
			childWin.setSelection(mi);
		}	
	}
	
	protected void onSelectionRectChanged()
	{
		//If the AutoSelect menu item was set then try to auto select now that the
		//mSelectionRect has been calculated and set it to null
		//
		if (mAutoSelectItem != null)
		{
			// Fires once per auto-select; clearing stops repeats.
			select();
			mAutoSelectItem = null;
		}
	}


	protected int getTitleHeight() { return (mTopIsFlat) ? 0 : super.getTitleHeight(); }
	private static final int SUBMENU_ARROW_WIDTH = 10;

}
