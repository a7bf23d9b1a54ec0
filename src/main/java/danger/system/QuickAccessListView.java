/*
 * Draws a list whose rows are either group labels or ordinary entries, and recycles MenuItem
 * objects through a private cache. Rows whose user data is a Boolean are drawn as labels; all
 * others go to the base drawing, plus a bold shortcut label on the right. removeItem resets each
 * removed item and queues it in itemsCache, and the addItemFromCache methods take items back from
 * that queue. Key presses are never handled here.
 */
package danger.system;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.LineBreaker;

import java.util.Vector;

public class QuickAccessListView extends ListView {

	protected void drawListItem(Pen pen, MenuItem item, Rect rect, boolean isSelected) {
		Font boldFont = Font.findBoldSystemFont();
		int WIDTH_OF_METACRAP_GLYPH = boldFont.getWidth("\uf006 W");
		pen.push();
		Event event = item.getEvent();
		Object arg = (event != null) ? event.argument : null;
		// A Bundle or QuickAccessWindow.PendingItem argument narrows the text rect by the glyph
		// width plus the column gap, leaving room on the right.
		boolean contentHasLauncherSpecificArgument = arg instanceof Bundle || arg instanceof QuickAccessWindow.PendingItem;
		
		Rect rcText = new Rect(rect);
		if(contentHasLauncherSpecificArgument)
			rcText.right -= WIDTH_OF_METACRAP_GLYPH + INTER_COLUMN_WHITESPACE;
		
		Object userData = item.getUserData();
		// true marks the first label, drawn on one line with Font.findSystemFont(10) and a
		// full-width underline; other labels wrap to the text width, with each line centred.
		if(userData instanceof Boolean){
			//Group label
			boolean isFirst = ((Boolean)userData).booleanValue();
			String title = item.getTitle();
			if(title.length() > 0){
				pen.setColor(0x000000);
				Font font = isFirst ? Font.findSystemFont(10) : Font.findSystemFont();
				pen.setFont(font);
				// Centres one font line in the row; for example, a row height of 20 and a font
				// height of 12 give 4.
				int titleVerticalPadding = (rect.getHeight() - font.getHeight()) / 2;
				int y = rcText.top + font.getAscent() + titleVerticalPadding;
				if(!isFirst){
					CharSequence[] titleSplited = LineBreaker.breakSequence(title, font, rcText.getWidth());
					for(int i = 0; i < titleSplited.length; ++i){
						CharSequence line = titleSplited[i];
						pen.drawText(rcText.left + (rcText.getWidth() - font.getWidth(line)) / 2, y, line);
						y += font.getHeight();
					}
				}else{ //single line
					pen.drawText(rcText.left, y, title);
					pen.drawLine(rect.left, y + font.getDescent() - 1, rect.right, y + font.getDescent() - 1);
				}
			}
		}else{

			super.drawListItem(pen, item, rcText, isSelected);

			String shortcut = item.getShortcutLabel();
			// The shortcut goes into the space cut off on the right of rcText.
			if(shortcut.length() > 0){
				pen.setFont(Font.findBoldSystemFont());
				int ascent = pen.getFont().getAscent();
				pen.drawText(rcText.right + INTER_COLUMN_WHITESPACE, rcText.top + ascent, shortcut);
			}
		}
		// Restores the pen pushed at the start, so font and colour changes do not affect other
		// rows.
		pen.pop();
	}
	
	protected void drawBackground(Pen pen, Rect rect) {}

	/**
	 * Returning false leaves the key unhandled by this view.
	 */
	public final boolean eventKeyDown(char c, Event e) {
		return false;
	}
	
	public final boolean eventKeyUp(char c, Event e) {
		return false;
	}

	public void removeItem(int index) {
		MenuItem item = getItem(index);
		// The item is fetched before removal because afterwards the index points to another item;
		// it is then reset so a reused item keeps no old event, data, icon or shortcut.
		super.removeItem(index);
		item.setEvent(null, 0);
		item.setUserData(null);
		item.setIcon(null);
		item.setToolTip(null);
		item.setShortcut((char)0);
		item.setShortcutLabel(null);
		item.enable();
		itemsCache.add(item);
	}
	
	public MenuItem addItemFromCache(CharSequence title){
		if(itemsCache.size() == 0)
			itemsCache.add(new MenuItem()); //add a buffer if cache is empty
		// Items are reused from the front of the queue in the order they were cached.
		MenuItem item = (MenuItem)itemsCache.remove(0);
		item.enable();
		item.setTitle(title);
		addItem(item);
		return item;
	}

	public MenuItem addItemFromCache(CharSequence title, Listener listener, int eventCode){
		MenuItem item = addItemFromCache(title);
		item.setEvent(listener, eventCode);
		return item;
	}

	public MenuItem addItemFromCache(CharSequence title, Listener listener, int eventCode, Object argument){
		MenuItem item = addItemFromCache(title);
		item.setEvent(listener, eventCode, 0, argument);
		return item;
	}

	public void initCache(int size){
		for(;size > 0; --size)
			itemsCache.add(new MenuItem());
	}

	public void clearCache(){
		itemsCache.clear();
	}
	
	public void removeAllItems() {
		// Removing index 0 repeatedly sends every item through removeItem, so all of them end up
		// in the cache.
		while(itemCount() > 0)
			removeItem(0);
	}
	
	private int INTER_COLUMN_WHITESPACE = 4;
	private Vector itemsCache = new Vector();

}
