/*
 * Fills a full-window scrolling log, drawn in the given font, with a sample alphabet, the font's
 * attributes and the glyph metrics of 'A', and then shows itself from the constructor. When the
 * window is hidden, it drops its font and text box references. Cancel or back hides the window,
 * and jump also returns to the launcher.
 */
package danger.font;

import danger.app.Event;
import danger.ui.Color;
import danger.ui.Font;
import danger.ui.LogTextBox;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;

/**
 *	Shows sample text and the details and metrics of a font.
 */

class FontDetailsWindow extends ScreenWindow {
	LogTextBox mText = new LogTextBox();
	Font mFont;
	
	public FontDetailsWindow(Font font) {
		mText.setSize(getWidth(), getHeight());
		mText.setBorderShowsScrolling(true);
		mText.show();
		mText.setGrowFromBottom(true);
		mText.setBlankAfterFinalNewline(false);
		addChild(mText);
		setFocusedChild(mText);
		Scrollbar scr = new Scrollbar();
		// The scrollbar is 2 pixels wide, inset 2 from the top and bottom, and placed flush
		// against the right edge over the text box.
		scr.setSize(2, getHeight()-4);
		scr.setPosition(getWidth()-2, 2);
		scr.show();
		addChild(scr);
		mText.attachScrollbar(scr);
		
		mFont = font;
		mText.setFont(mFont);
		// style bit 8 gets a black background
		if((mFont.getStyle() & Font.F_OUTLINE) == Font.F_OUTLINE) {
			mText.setBackgroundColor(Color.BLACK);
		}
		mText.append("Ab Bb Cc Dd Ee Ff Gg Hh Ii Jj Kk Ll Mm Nn Oo Pp Qq Rr Ss Tt Uu Vv Ww Xx Yy Zz\n");
		mText.append("Font details:\n");
		mText.append("  family " + mFont.getFamily() + "\n");
		mText.append("  name " + mFont.getName() + "\n");
		mText.append("  style (" + mFont.getStyle() + ") " + Font.styleToString(mFont.getStyle()) + "\n");
		mText.append("  family " + mFont.getFamily() + "\n");
		mText.append("  gap " + mFont.getGap() + "\n");
		mText.append("  charWidth " + mFont.charWidth('A') + "\n");
		mText.append("  ascent " + mFont.getAscent() + "\n");
		mText.append("  descent " + mFont.getDescent() + "\n");
		mText.append("  scalable " + mFont.isScalable() + "\n");
		Font.GlyphMetrics metrics = new Font.GlyphMetrics();
		// When getMetrics returns false, the ttf section is skipped. Each value is divided by
		// 65536 as 16.16 fixed point, so 98304 prints as 1.5.
		if(mFont.getMetrics('A', metrics)) {
			mText.append("  ttf metrics:\n");
			mText.append("   leftBearing " + ((double)metrics.getLeftBearing()/65536) + "\n");
			mText.append("   rightBearing " + ((double)metrics.getRightBearing()/65536) + "\n");
			mText.append("   width " + ((double)metrics.getWidth()/65536) + "\n");
			mText.append("   height " + ((double)metrics.getHeight()/65536) + "\n");
			mText.append("   ascent " + ((double)metrics.getAscent()/65536) + "\n");
			mText.append("   descent " + ((double)metrics.getDescent()/65536) + "\n");
			mText.append("   advance " + ((double)metrics.getAdvance()/65536) + "\n");
		}
		show();
		System.out.println("FontDetails for " + mFont.getName());
	}


	protected void onHide() {
		// The text box's font is cleared before the fields are nulled, so the box no longer holds
		// the font after the window goes away.
		mText.setFont(null);
		mText = null;
		mFont = null;
		super.onHide();
	}
	
	public boolean eventWidgetUp(int which, Event ev) {
		switch(which) {
		case Event.DEVICE_BUTTON_CANCEL:
		case Event.DEVICE_BUTTON_BACK:
			hide();
			return true;
		case Event.DEVICE_BUTTON_JUMP:
			hide();
			// The window is hidden first, so it is already down before control returns to the
			// launcher.
			getApplication().returnToLauncher();
			return true;
		default:
			return super.eventWidgetUp(which, ev);
		}
	}        
}
