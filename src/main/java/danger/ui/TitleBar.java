/*
 * Draws the system title bar: a pill at the left holding an optional icon, a title and an optional
 * subtitle, with a status cluster and a marquee notifier as children at the right. init() must run
 * first, because the constructor and initialize() size everything from the static heights it sets.
 * Title, subtitle and icon setters, child size changes and update() all go through recalcSize(),
 * which caches the pill width and truncated strings. paint() draws only from that cache. The
 * marquee methods forward to whichever notifier NotificationManager holds as active, doing nothing
 * when there is none.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.internal.ring.RingView;
import danger.system.Bitmaps;
import danger.system.Clock;
import danger.system.Settings;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

public class TitleBar extends Container {

	private TitleBarNotifier    mMarqueeNotifier;
	private Font				mFont;
	private Font				mOutlineFont;

	static void				init() {
		// A 160-pixel-high screen gets a 24-pixel bar plus gap (22 without gap); any other height
		// gets 32 (30 without gap).
		if (Screen.getHeight() == 160) {
			sTitleBarAndGapHeight = 24;
		}
		else {
			sTitleBarAndGapHeight = 32;
		}

		if (Screen.getWidth() <= 240) {
			sStatusSpacing 		= 2;
		}
		else {
			sStatusSpacing 		= 4;
		}
		sTitleBarHeight 	= sTitleBarAndGapHeight - TITLE_BAR_GAP;

		ActivityStatusView.init();
	}
	
	/**
	 * Written on every paint, so getActionMenuOffset() reports the value from the last paint.
	 */
	private int 			mActionMenuOffset;	
	private Bitmap			mHiptopBanner;
	/**
	 * Pill width from the last recalcSize(), kept left of the cluster; paint() uses it as the
	 * pill's right edge.
	 */
	private int				mPillWidth;
	private int				mTitleFontHeight;

	private Font			mTitleFont;
	private CharSequence	mTitle;
	private CharSequence	mTitleTruncated;
	private Font			mSubTitleFont;
	private CharSequence	mSubTitle;
	private CharSequence	mSubTitleTruncated;
	private Bitmap			mIcon;
	private TitleBarCluster mCluster;
	private Bitmap          mOverrideBitmap;

	private static int		sTitleBarAndGapHeight;
	static final int		TITLE_BAR_GAP = 2;
	private static int		sTitleBarHeight;
	private static int		sStatusSpacing;
	static final int		ROUND_RECT_ARC_SIZE = 8;
	private static final int	TITLE_TAB_SPACING = 6;
	private static final int    HIPTOP_BANNER_LEFT = 0;

	/**
	 * Set by the constructor; the static helpers read it, so they need getInstance() to have run.
	 */
	private static TitleBar sTitleBar;

	TitleBar() {
		super();
		sTitleBar = this;
		mTitle = "";
		mSubTitle = null;
		mIcon = null;

		int mediumSize	= FontManager.getMediumFontSize();
		mTitleFont		= Font.findBoldOutlineSystemFont().findVariant(mediumSize);
		mSubTitleFont	= Font.findOutlineSystemFont().findVariant(mediumSize);
		mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
		initialize();
		Style.registerForChanges(this);
	}

	void initialize() {
		int screenWidth = Screen.getWidth();
		mHiptopBanner = Bitmaps.get(BitmapIDs.ID_HIPTOP_TITLEBAR_BANNER);
		setSize(screenWidth, sTitleBarAndGapHeight);
		setBackgroundColor(mStyle.getColor(Style.TITLE_BAR_BACKGROUND_COLOR));
		/* add the cluster */
		mCluster = new TitleBarCluster();
		addChild(mCluster);
		mCluster.show();

		/* add the notifier */
		mMarqueeNotifier = new TitleBarNotifier();
		mMarqueeNotifier.setTransparent(false);
		// Right-aligns the notifier within the bar's full screen width.
		mMarqueeNotifier.setPosition(getWidth() - mMarqueeNotifier.getWidth(), 0);
		addChild(mMarqueeNotifier);

		/* add this to the registry */
		NotificationManager.setActiveNotifier(mMarqueeNotifier);

		// When this setting is true, both children are hidden but stay attached, so later layout
		// calls still work on them.
		if (Settings.getBooleanValue("HIDE_TBAR", false)) {
			mCluster.hide();
			mMarqueeNotifier.hide();
		}

		/* do not allow the titlebar or the notifier to get focus */
		setAcceptFocus(false);

		/* shrink the subtitle font to fit below the title */
		int subHeight = getHeight() - (mTitleFontHeight + TITLE_BAR_GAP);
		if(subHeight < mSubTitleFont.getSize()) {
			mSubTitleFont = mSubTitleFont.findVariant(subHeight);
		}
		// Must come after the cluster is added, since recalcSize() reads its width.
		recalcSize();
	}

	private void recalcSize()
	{
		int limitWidth;
		int limitHeight = 0;
		CharSequence subTitle = mSubTitle;
		CharSequence title = mTitle;
		// Example: title 100 wide, subtitle 150, no icon gives limitWidth 112 and limitHeight 162.
		// With the cluster's left edge at 140 the pill is min(162, 138) = 138, and both strings
		// are truncated to 138 - 12 = 126.
		int subWidthIfVisible = (subTitle != null ) 
			? CharacterSpan.Series.getWidth(mSubTitleFont, subTitle) : 0;
		int titleWidthIfVisible = CharacterSpan.Series.getWidth(mTitleFont, title);
		if (null == mIcon) {
			limitWidth = titleWidthIfVisible + TITLE_TAB_SPACING * 2;
			if (subTitle != null) {
				// Despite its name, limitHeight holds the pill width the subtitle needs; it stays
				// 0 when there is none.
				limitHeight = subWidthIfVisible + TITLE_TAB_SPACING * 2;
			}
		}
		else {
			int baseWidth = TITLE_TAB_SPACING * 2 + sStatusSpacing + mIcon.getWidth();
			limitWidth = baseWidth + titleWidthIfVisible;
			if (subTitle != null) {
				limitHeight = baseWidth + subWidthIfVisible;
			}
		}

		// The cluster's width can change in update(), so it is re-anchored to the right edge
		// before its left edge caps the pill.
		mCluster.update();
		mCluster.setPosition(getWidth() - mCluster.getWidth(), 0);
		int maxPillWidth = mCluster.getLeft() - TITLE_BAR_GAP;

		/* the wider of title and subtitle, but never past the cluster */
		mPillWidth = Math.max(limitWidth, limitHeight);
		mPillWidth = Math.min(mPillWidth, maxPillWidth);

		limitWidth = mPillWidth - 2 * TITLE_TAB_SPACING;
		if (null != mIcon) {
			// With an icon, the text area also loses the icon width and the status gap, matching
			// where paint() starts the text.
			limitWidth -= sStatusSpacing + mIcon.getWidth();
		}
		mTitleTruncated = StringUtils.truncateSequence(title, limitWidth, mTitleFont,
				2);
		if (null != (subTitle)) {
			mSubTitleTruncated = StringUtils.truncateSequence(subTitle,
					limitWidth, mSubTitleFont,
					2);
		}
		else {
			mSubTitleTruncated = null;
		}

		invalidate();
	}

	@Override
	protected void onChildSizeChanged(View view, int width, int height) {
		recalcSize();
	}

	@Override
	public void onViewSizeChanged(View v, int newWidth, int newHeight) {
		recalcSize();
	}

	public static TitleBar getInstance() {
		// Double-checked under sGetInstanceLock, so only the first caller builds the bar, wraps it
		// in a TitleBarWindow and installs it.
		if (!sInstanceInitialized) {
			synchronized (sGetInstanceLock) {
				if (!sInstanceInitialized) {
					TitleBar tb = new TitleBar();
					TitleBarWindow tbw = new TitleBarWindow();
					tbw.addChild(tb);
					tbw.show();
					Clock.setTrackMinutes(true);
					WindowManager.installTitleWindow(tbw);
					sInstanceInitialized = true;
				}
			}
		}

		return sTitleBar;
	}

	public void update() {
		recalcSize();
	}

	static int getActionMenuOffset() {
		/* if we're full screen, we are always at zero */
		ScreenWindow fw = Application.getCurrentApp().getFrontScreenWindow();
		// A full-screen front window has no title bar, so the action menu starts at x = 0.
		if ((fw != null) && fw.isFullScreen()) {
			return 0;
		}
		return sTitleBar.mActionMenuOffset;
	}

	int idle() {
		TitleBarNotifier tbn;
		tbn = NotificationManager.getActiveNotifier();
		int timeToNextAlert = 0;
		// Returns 0 when no notifier is active.
		if (null != tbn) {
			timeToNextAlert = tbn.idle();
		}
		return timeToNextAlert;
	}

	static boolean hideMarqueeAlerts() {
		TitleBarNotifier tbn = NotificationManager.getActiveNotifier();
		// Clears only when a marquee alert is showing; the result tells the caller whether
		// anything was cleared.
		if ((null != tbn) && (tbn.showingMarqueeAlert())) {
			tbn.clearAll();
			return true;
		}
		return false;
	}

	void marqueeTextChanged(MarqueeAlert a) {
		TitleBarNotifier tbn = NotificationManager.getActiveNotifier();
		if (null != tbn) {
			tbn.textChanged(a);
		}
	}

	void addMarqueeAlert(MarqueeAlert a) {
		TitleBarNotifier tbn = NotificationManager.getActiveNotifier();
		if (null != tbn) {
			tbn.add(a);
		}
	}

	void removeMarqueeAlert(MarqueeAlert a) {
		TitleBarNotifier tbn = NotificationManager.getActiveNotifier();
		if (null != tbn) {
			tbn.remove(a);
		}
	}
        
	void clearMarqueeAlerts() {
		TitleBarNotifier tbn = NotificationManager.getActiveNotifier();
		if( null != tbn ) {
			tbn.clearAll();
		}
	}

	static boolean inChooser() {
		/* always say we are in the chooser in the non-classic style */
		if (!StyleManager.isUsingClassicStyle()) {
			return true;
		}
		/*
		 * if we haven't been painted in this window, we're drawing the
		 * icon chooser, therefore we're in the chooser
		 */
		if (!WindowManager.hasPainted()) {
			return true;
		}

		// Follows the focused child down through nested containers. Reaching a RingView means the
		// chooser; a non-container leaf, including null, means not.
		Window w = WindowManager.getActiveScreenWindow();
		if (null != w) {
			View v = w.getFocusedChild();
			Container c;
			while (!(v instanceof RingView)) {
				if (v instanceof Container) {
					c = (Container) v;
					v = c.getFocusedChild();
				}
				else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void paint(Pen p) {
		boolean inChooser = inChooser();
		int count = mTitle.length();
		Rect b = getBounds();

		// The background stops TITLE_BAR_GAP pixels above the bottom, leaving the gap undrawn.
		b.bottom -= TITLE_BAR_GAP;

		StyleManager.drawElement(Style.TITLE_BAR_BACKGROUND, p, this, b);

		mActionMenuOffset = TITLE_TAB_SPACING + 1 + Bundle.getSmallIconSize();

		/* if we have an icon, or some sort of text, draw the pill */
		if ((null != mIcon) || (count != 0)) {
			
			// The pill shape is drawn only outside the chooser; inside it, text and icon sit on
			// the bare background.
			if (!inChooser) {
				b.right = mPillWidth;
				StyleManager.drawElement(Style.TITLE_BAR_PILL, p, this, b);
			}

			int xPos = TITLE_TAB_SPACING;
			// In the chooser with an empty title, the banner bitmap is drawn vertically centred in
			// place of icon and text.
			if ((inChooser) && (count == 0)) {
				p.drawBitmap(HIPTOP_BANNER_LEFT, (sTitleBarHeight - mHiptopBanner.getHeight()) / 2, mHiptopBanner);
			} else { // we're not in chooser, or we are in chooser
				     // with some text
				if (null != mIcon) {
					int iw = mIcon.getWidth();
					p.drawBitmap(xPos, b.top + (sTitleBarHeight - mIcon.getHeight()) / 2, mIcon);
					xPos += iw + sStatusSpacing;
				}

				// With style bit 8 set, the text gets a fill and a separate outline colour;
				// otherwise the outline colour is used as the plain fill.
				if ((mTitleFont.getStyle() & 8) != 0) {
					p.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_COLOR));
					p.setTextOutlineColor(mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR));
				}
				else {
					p.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR));
				}
				p.setFont(mTitleFont);
				// With a subtitle the title sits at the top edge so the subtitle can follow below
				// it; without one the title is centred vertically.
				int yPosTitle = (mSubTitle != null) ? (b.top - 1) : 
					(b.top + (sTitleBarHeight - mTitleFontHeight) / 2);

				CharacterSpan.Series.drawText(p, xPos, yPosTitle + mTitleFont.getAscent(), mTitleTruncated);

				if (null != mSubTitleTruncated) {
					if ((mSubTitleFont.getStyle() & 8) != 0) {
						p.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_COLOR));
						p.setTextOutlineColor(mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR));
					}
					else {
						p.setColor(mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR));
					}
					p.setFont(mSubTitleFont);
					CharacterSpan.Series.drawText(p, xPos,
							yPosTitle + mTitleFont.getAscent() + mSubTitleFont.getAscent(),
							mSubTitleTruncated);
				}
			}
		}
		// b came from getBounds() and goes back to the cache here, so it must not be used after
		// this line.
		RectCache.release(b);
		paintChildren(p);

		// Drawn after the children so it covers the whole bar, cluster included.
		if (mOverrideBitmap != null) {
			p.drawBitmap(0, 0, mOverrideBitmap);
		}
	}

	@Override
	public boolean receiveEvent(Event event) {
		switch(event.type) {
		// Event type -53 only triggers a repaint and is consumed; all other types go to Container.
		case -53:
			invalidate();
			return true;
		}
		return super.receiveEvent(event);
	}

	void setTitle(CharSequence title, Font font) {
		CharSequence spanTitle = StringUtils.stringOrSpannedString(title);
		// Returns early when the text is unchanged and no different font is passed, so no relayout
		// or repaint happens.
		if (spanTitle.equals(mTitle) && 
				(font == null || mTitleFont == font)) {
			return;
		}

		/* need to resize it */
		mTitle = spanTitle;
		if ((font != null) && (mTitleFont != font)) {
			mTitleFont = font;
			mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
		}
		recalcSize();
	}

	void setSubTitle(CharSequence subTitle, Font font) {
		CharSequence spanSubTitle = StringUtils.stringOrSpannedString(subTitle);
		if (spanSubTitle == null && mSubTitle == null) {
			return;
		}
		else if (spanSubTitle == null) {
			mSubTitle = null;
			recalcSize();
			return;
		}

		if (mSubTitle != null &&
				spanSubTitle.equals(mSubTitle) &&
				(font == null || mSubTitleFont == font)) {
			return;
		}

		mSubTitle = spanSubTitle;
		if ((font != null) && (mSubTitleFont != font)) {
			mSubTitleFont = font;
		}

		recalcSize();
	}

	void setIcon(Bitmap bmp) {
		// Icons taller than the bar minus 2 pixels are rejected and the current icon is cleared;
		// with a 30-pixel bar, icons up to 28 pixels high fit.
		if ((bmp != null) && (bmp.getHeight() > sTitleBarHeight - 2)) {
			mIcon = null;
			return;
		}

		if (bmp == mIcon) {
			return;
		}
		
		mIcon = bmp;
		
		recalcSize();
	}

	public void setOverrideBitmap(Bitmap bm) {
		mOverrideBitmap = bm;
		invalidate();
	}

	public void dumpConnectionStates() {
		mCluster.dumpConnectionStates();
	}

	Font getFont() {
		return mFont;
	}
	Font getOutlineFont() {
		return mOutlineFont;
	}
	public void invalidate() {
		/*
		 * If the active app window is full screen, don't invalidate us.
		 */
		Window w = Screen.getActiveAppWindow();
		// While the active app window is full screen, repaint requests are dropped, including
		// those from recalcSize().
		if ((w == null) || !w.isFullScreen()) {
			super.invalidate();
		}
	}
	
	static int getMaxHeight() {
		return sTitleBarAndGapHeight;
	}
	static int getMaxHeightNoGap() {
		return sTitleBarHeight;
	}

	private static final class TitleBarWindow extends ScreenWindow {

		TitleBarWindow() {
			super(true);
		}

		/** only marks the window visible */
		public void show() {
			justSetVisible(true);
		}
	}
	private static boolean sInstanceInitialized = false;
	private static Object sGetInstanceLock = new Object();
}
