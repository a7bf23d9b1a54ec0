/*
 * Handles widget code -13 by sending the highlighted item's event and closing every menu level,
 * and rewrites -14 to -3 before the base handler sees it. Drawing changes in two steps:
 * drawMenuItem sets or clears each item's shortcut label as the highlight moves, and drawMenuText
 * draws the icon before the text.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Strings;

/**
 * Menu window in which selecting an item sends the item's event and closes
 * the menu, except for the call log title item. Items that have an event
 * are drawn with a favorite icon.
 */
public final class MenuWindowSendSelects extends MenuWindow
{
	
	
	/**
	 * Read once per window; an item whose title equals it gets no send shortcut and falls back to
	 * the base handling for -13.
	 */
	private String mCallLogTitle = Strings.get(SystemStrings.kRsrc_CallLog);

	private String mSendShortcut;
	private Bitmap mFavoriteIcon;

	public MenuWindowSendSelects() 
	{
		mSendShortcut = Character.toString('\uf025');
		mFavoriteIcon = Bitmaps.get(BitmapIDs.ID_FONT_ICON_MY_FAVES);
	}
	
	public boolean eventWidgetUp(
		int what,
		Event event)
	{
		boolean rv = true;
		switch (what) {
			// Both the event's what field and the code passed up become -3, so the base class
			// handles it just as it would -3.
			case -14:
				event.what = -3;
				return super.eventWidgetUp(-3,event);
				
			case -13:
			{			
				MenuItem item = getSelectedItem();
				
				// rv stays true, so -13 is consumed even when no item qualifies and the menu stays
				// open.
				if (item != null && !item.isDisabled() && !item.isHidden() && !item.hasSubmenu()) {
					// the call log menu's title item is handled as usual
					if (mCallLogTitle.equals(item.getTitle())) {
						return super.eventWidgetUp(what, event);
					}
					if (item.getEvent() != null) {
						Event e = new Event(item.getEvent());
						e.data = -13;
						e.sendToTarget();
					}
					this.completelyCloseMenu();
				}
				break;	
			}
			default:
				rv = super.eventWidgetUp(what, event);  
		}
		return rv;
	}

	
	public boolean wantsSendButton() { return true; }

	public boolean wantsEndButton() { return true; }
	
	public void show()
	{
		this.centerHorizontal();
		super.show();
	}
	
	
	protected void drawMenuItem(
										Pen pen, 
										int left, 
										int top, 
										int width, 
										int height,
										MenuItem menuItem, 
										int num,
										boolean down,
										boolean hl) 
	{
		//give it the send shortcut label when highlighted.
		if (!menuItem.hasSubmenu() && (!mCallLogTitle.equals(menuItem.getTitle())))
		{
			// The label is stored on the item, so it has to be cleared when the highlight leaves;
			// otherwise earlier rows would keep showing it.
			if (hl) {
				menuItem.setShortcutLabel(mSendShortcut);
				menuItem.setShortcutColor(0x00FF00);
			}
			else {
				menuItem.setShortcutLabel("");
			}
		}
		super.drawMenuItem(pen, left, top, width, height, menuItem, num, down, hl);
	}
	

	protected void drawMenuText(MenuItem item, CharSequence chars, Pen pen, int x, int y, int lineWidth, boolean inside) 
	{
		x = drawItemTextWithFavoriteIcon(item, pen, x, y);
		super.drawMenuText(item, chars, pen, x, y, lineWidth, inside);
	}
	
	
	private boolean isFavorite(MenuItem item)
	{
		// An item counts as a favourite only if it has an event whose what is non-zero.
		boolean isFav = true;
		Event e = item.getEvent();
		int code = (e==null) ? 0 : e.what;
		if (code == 0) isFav = false;
		return isFav;
	}
	
	/**
	 * Centres the icon on the text line: with ascent 10, descent 3 and an 8-pixel icon, top =
	 * (10+3-1-8)/2 = 2, so the icon's top sits at baseline minus 7. The returned x moves past the
	 * icon plus one pixel.
	 */
	private int drawItemTextWithFavoriteIcon(MenuItem item, Pen pen, int x, int y) 
	{				
		int top = 0;		
		if (isFavorite(item)) 
		{
			top = item.getFont().getAscent() + item.getFont().getDescent() - 1 - mFavoriteIcon.getHeight();			
			top = top / 2;
			pen.drawBitmap(x, y - item.getFont().getAscent() + 1 + top, mFavoriteIcon);
			x += mFavoriteIcon.getWidth() + 1;
		}
		
		return x;
	}
	
}
