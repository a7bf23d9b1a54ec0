package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.system.HardwareCapabilities;
import danger.util.LineBreaker;
import danger.util.StringUtils;

public final class MenuItem implements Comparable, Cloneable {
    /**
        Each menu item may be one of four types. It may be a plain old item,
        containing readable text and possibly an icon, it may activate a
        submenu, it may have a checkbox next to it, or it may simply be a
        divider, which is not really an item but a thin line for separating
        groups of related menu items.
    */

	// Creates an item with no title.
    public MenuItem()
    {
	this((String)null);
    }

    public MenuItem(String title, int eventType, int eventData, Object eventArg,
		    Listener listener)
    {
	this(title, eventType, 0, eventData, eventArg, listener);
    }

    public MenuItem(CharSequence title, int eventType, int eventData,
		    Object eventArg, Listener listener)
    {
	this(title, eventType, 0,  eventData, eventArg, listener);
    }

    public MenuItem(String title, int eventType, int eventWhat, int eventData,
		    Object eventArg, Listener listener)
    {
	this((CharSequence) title, eventType, eventWhat, eventData, eventArg,
	     listener);
    }

    public MenuItem(CharSequence title, int eventType, int eventWhat,
		    int eventData, Object eventArg, Listener listener)
    {
	this(title);
	// Integer.MIN_VALUE means no event
	if (eventType != Integer.MIN_VALUE)
	    setEvent(listener, eventType, eventWhat, eventData, eventArg);
    }

    public MenuItem(String title)
    {
	this((CharSequence) title);
    }

    public MenuItem(CharSequence title)
    {
	// Initialise the shortcut label before setTitle, because setTitle calls updateLineHeight,
	// which reads the label through hasShortcutLabel and would fail on a null label. mStyle
	// already holds the system style from its field initializer, so getFont works here.
	mShortcut = '\0';
	mShortcutLabel = "";
	setTitle(title);
	updateLineHeight();
    }

    void handleSystemFontChanged()
    {
	updateLineHeight();
    }

    protected void onStyleChanged(int attribute)
    {
	if (attribute == Style.MENU_FONT || attribute == -1)
	    updateLineHeight();
    }

    public Style getStyle()
    {
	return mStyle;
    }

    public void setStyle(Style style)
    {
	mStyle = style != null ? style : Style.getSystemStyle();
	onStyleChanged(-1);
    }

    public boolean styleIsDefault()
    {
	return mStyle == Style.getSystemStyle();
    }

    public Style copyStyle()
    {
	return new Style(mStyle);
    }

    int getLineHeight()
    {
	return mLineHeight;
    }

    void setWrap(boolean wrap, int wrapWidth)
    {
	mWrap = wrap;
	mWrapWidth = wrapWidth;

	updateLineHeight();
    }

    private void updateLineHeight()
    {
	Font font = getFont(true);
	mLastLineHeightFontSize = font.getSize();
	mLineHeight = font.getAscent() + font.getDescent() + 1;

	// make it taller if it's multiline
	if (mWrap) {
	    // A wrapped title takes one font line per broken line, and the extra pixel is counted once
	    // for the whole block. For example, ascent 10 and descent 3 give 14; three lines give 3 *
	    // 13 + 1 = 40.
	    mLineHeight = (LineBreaker.countLines(getTitleSequence(), font,
						  mWrapWidth) *
			    (mLineHeight - 1)) + 1;
	}

	// see if the icon is taller; if so, then that's our line height.

	if (mIcon != null) {
	    int glyphHeight = mIcon.getHeight();
	    if (glyphHeight > mLineHeight)
		mLineHeight = glyphHeight;
	}

	// If we have a shortcut label, make sure the line is tall enough.
	if (hasShortcutLabel()) {
	    // The shortcut is always measured with the system style's non-active menu font, whatever
	    // the item's own style is, so that it matches the font drawShortcut uses.
	    Font font2 = Style.getSystemStyle().getMenuFont(false);
	    int h = font2.getAscent() + font2.getDescent() + 1;
	    if (mLineHeight < h)
		mLineHeight = h;
	}
    }

    void setStyleFont(int attribute, Font font)
    {
	// Fonts are compared by identity. A font that is already set changes nothing, except that a
	// changed size still recomputes the line height.
	if (mStyle.getFont(attribute) == font) {
	    // nothing new. if the size is different, treat it like
	    // a style change so we update.
	    if (font.getSize() != mLastLineHeightFontSize)
		onStyleChanged(attribute);
	    return;
	}

	// copy style to item
	if (styleIsDefault())
	    mStyle = copyStyle();
	mStyle.setFont(attribute, font);

	// inform of change
	onStyleChanged(attribute);
    }

    public void setFont(Font font, Font emphasizedFont)
    {
	// Attribute 73 is the one onStyleChanged reacts to, so only the normal font changes the line
	// height.
	setStyleFont(Style.MENU_FONT, font);
	setStyleFont(Style.DISABLED_MENU_FONT, emphasizedFont);
    }

    /**
     * Computes the actual menu font to use, based on whether the
     * menu item is enabled or not.  This is the normal font to use in
     * drawing the menu item.
     **/
    public Font getFont()
    {
	return mStyle.getMenuFont(!isDisabled());
    }
    
    /**
     * Computes either the active font or normal font, based on the
     * parameters.
     **/
    public Font getFont(boolean active)
    {
	return mStyle.getMenuFont(active);
    }

    public Object clone()
    {
	try {
	    // Object.clone is shallow, so the copy shares its submenu, icon, style, listener and user
	    // data with this item.
	    return super.clone();
	} catch (CloneNotSupportedException ce) {
	    throw new RuntimeException("shouldn't happen");
	}
    }

    public int compareTo(Object object)
    {
	// Items sort by the plain text of their titles. Anything that isn't a MenuItem throws
	// ClassCastException. mTitle is never null, because setTitle turns null into "".
	return mTitle.toString().compareTo(((MenuItem) object).mTitle.toString());
    }

    public final int getFlags()
    {
	return mFlags;
    }

    public final void check()
    {
	mFlags |= CHECKED;
    }

    public final void uncheck()
    {
	mFlags &= ~CHECKED;
    }

    public final boolean isChecked()
    {
	return (mFlags & CHECKED) != 0;
    }

    public final void mark()
    {
	mFlags |= MARKED;
    }

    public final void unmark()
    {
	mFlags &= ~MARKED;
    }

    public final void setMarked(boolean marked)
    {
	if (marked)
	    mark();
	else
	    unmark();
    }

    public final void setChecked(boolean checked)
    {
	if (checked)
	    check();
	else
	    uncheck();
    }

    public final boolean isMarked()
    {
	return (mFlags & MARKED) != 0;
    }

    public final void hide()
    {
	mFlags |= INVISIBLE;
    }

    public final void show()
    {
	mFlags &= ~INVISIBLE;
    }

    public final void show(boolean visible)
    {
	setFlag(INVISIBLE, !visible);
    }

    public final boolean isHidden()
    {
	return (mFlags & INVISIBLE) != 0;
    }

    /**
    Disable the item for selection by the user.
    */
    public final void disable()
    {
	mFlags |= DISABLED;
    }

    public final void enable()
    {
	mFlags &= ~DISABLED;
    }

    public final boolean isDisabled()
    {
	return (mFlags & DISABLED) != 0;
    }

    public static MenuItem newDivider()
    {
	MenuItem mi = new MenuItem();
	mi.makeDivider();
	return mi;
    }

    public final void makeDivider()
    {
	mFlags |= DIVIDER;
    }

    public final boolean isDivider()
    {
	return (mFlags & DIVIDER) != 0;
    }

    public final void setIcon(Bitmap icon)
    {
	setIcon(icon, false);
    }

    public final void setIcon(Bitmap icon, boolean invert)
    {
	mIcon = icon;
	setFlag(INVERT_ICON, invert);
	if (icon != null) {
	    // Scale the icon if it's too big.
	    int w = icon.getWidth();
	    int h = icon.getHeight();
	    if (w > MAX_ICON_WIDTH || h > MAX_ICON_HEIGHT) {
		int dw, dh;
		// Compares the aspect ratios by cross-multiplying to choose the side that hits its limit,
		// and keeps the proportions. For example, 128x24 scales to 64x12, and 40x48 scales to
		// 20x24.
		if (w * MAX_ICON_HEIGHT > h * MAX_ICON_WIDTH) {
		    dw = MAX_ICON_WIDTH;
		    dh = h * MAX_ICON_WIDTH / w;
		} else {
		    dw = w * MAX_ICON_HEIGHT / h;
		    dh = MAX_ICON_HEIGHT;
		}
		mIcon = icon.scaleTo(dw, dh);
	    }
	}
			
	// Runs even when the icon is null, so removing a taller icon shrinks the line again.
	updateLineHeight();
    }

    public final Bitmap getIcon()
    {
	return mIcon;
    }

    public final void setShortcut(char shortcut)
    {
	setShortcut(shortcut,
		    Shortcut.menuRequired(shortcut)
		    ? 1 : 0);
    }
	
    public final void setShortcut(char shortcut, int modifiers)
    {
	setShortcut(shortcut, Shortcut.makeShortcutLabel(shortcut, modifiers),
		    modifiers);

	// set up colors for the shortcut for special shortcuts.

	if (shortcut == 22)
	    setShortcutColor(0xFF0000);		// red
	else if (shortcut == 21)
	    setShortcutColor(0x00FF00);		// green
    }

    /**
     * Sets the shortcut character, with a forced label display for
     * the shortcut.
     */
    public final void setShortcut(char shortcut, String label)
    {
	setShortcut(shortcut, label, 1);
    }
    
    public final void setShortcut(char shortcut, String label,
				  int modifiers)
    {
	// some special cases here
	char s = Shortcut.translateShortcut(shortcut, modifiers);
	// If translateShortcut swaps the character, the menu modifier bit is forced on and the label
	// is rebuilt from the new character. Any label passed in is then dropped.
	if (shortcut != s) {
	    shortcut = s;
	    modifiers |= 1;
	    label = Shortcut.makeShortcutLabel(shortcut, modifiers);
	}
	
	// std stuff
	mShortcut = Shortcut.validateShortcut(shortcut);
	mShortcutModifiers = modifiers;
	// Invalidates the cached width, so getShortcutWidth measures the new label again.
	mShortcutWidth = -1;
	setShortcutLabel(label);
	setFlag(HAS_SHORTCUT, (shortcut != '\0'));

	// delete key shortcut
	if (mShortcut == '\b' &&
	    HardwareCapabilities.hasFeature(13))
	    setShortcutColor(0xFFA500);				// orange

    }

    /**
     * Sets the shortcut label to the displayed string.  May be null
     * for the empty string.
     */
    public final void setShortcutLabel(String label)
    {
	if (label == null)
	    label = "";
	mShortcutLabel = label;
	mShortcutWidth = -1;
	updateLineHeight();
    }

    /**
     * Returns the width of the shortcut label in the given font, or 0
     * if there is no label.  Cached until the font changes.
     *
     * @hide
     **/
    public final int getShortcutWidth(Font font)
    {
	// The width is cached per font object. It is measured again when the label changes, which sets
	// the width to -1, or when a different font is passed.
	if (mShortcutWidth == -1 || font != mLastShortcutFont) {
	    if (mShortcutLabel.length() == 0) {
		mShortcutWidth = 0;
	    } else {
		mShortcutWidth = font.getWidth(mShortcutLabel);
	    }
	    mLastShortcutFont = font;
	}
	
	return mShortcutWidth;
    }
    
    public final char getShortcut()
    {
	return mShortcut;
    }

    public final int getShortcutModifiers()
    {
	return mShortcutModifiers;
    }

    public final boolean hasShortcut()
    {
	return (mFlags & HAS_SHORTCUT) != 0;
    }

    /**
     * Returns the shortcut label.  Null labels are returned as empty strings.
     */
    public final String getShortcutLabel()
    {
	return mShortcutLabel;
    }


    /**
     * Returns true if the shortcut label exists to be displayed.
     */
    public final boolean hasShortcutLabel()
    {
	return mShortcutLabel.length() > 0;
    }
	
    public final void setTitle(String title)
    {
	setTitle((CharSequence) title);
    }

    public final void setTitle(CharSequence title)
    {
	title = StringUtils.stringOrSpannedString(title);
	if (title == null) {
	    mTitle = "";
	} else {
	    mTitle = title;
	}
	updateLineHeight();
    }

    public final String getTitle()
    {
	return mTitle.toString();
    }

    public final CharSequence getTitleSequence()
    {
	return mTitle;
    }

	/**
	@see danger.ui.ToolTipManager
	*/
    public final void setToolTip(CharSequence msg)
    {
	mToolTip = StringUtils.stringOrSpannedString(msg);
    }
	
    public final CharSequence getToolTip()
    {
	// With no explicit tooltip, the long title is used, and then the title.
	if (null == mToolTip) {
	    if (mLongTitle == null) {
	        return mTitle;
	    } else {
	        return mLongTitle;
	    }
	}
	return mToolTip;
    }

    public final boolean hasToolTip()
    {
	return (null != mToolTip);
    }
	
    public final void setEvent(Listener listener, int eventType)
    {
	setEvent(listener, eventType, 0, 0, null);
    }

    public final void setEvent(Listener listener, int eventType, int eventData)
    {
	setEvent(listener, eventType, 0, eventData, null);
    }

    public final void setEventMethod(Listener listener, String methodName)
    {
        mEventListener = listener;
        mEventMethod = methodName;
        mEventApp = Application.getCurrentApp();
    }

    public final void setEvent(Listener listener, int eventType, int eventData,
			       Object eventArg)
    {
	setEvent(listener, eventType, 0, eventData, eventArg);
    }
	
    public final void setEvent(Listener listener, int eventType, int eventWhat,
			       int eventData, Object eventArg)
    {
	mEventListener = listener;
	mEventType = eventType;
	mEventWhat = eventWhat;
	mEventData = eventData;
	mEventArg = eventArg;
	mEventApp = Application.getCurrentApp();
	mFlags |= HAS_EVENT;
    }

    public final void setEventArg(Object arg)
    {
	mEventArg = arg;
    }

    public final void setListener(Listener listener)
    {
	mEventListener = listener;
    }
	
    public final Event getEvent()
    {
	// Returns null when only setEventMethod was used, because that call never sets HAS_EVENT.
	if ((mFlags & HAS_EVENT) == 0)
	    return null;
	else
	    return new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
    }

    public final Object getEventArg()
    {
	return mEventArg;
    }

    public final void sendEvent()
    {
	// An item created while no application was current never sends anything.
	if (mEventApp != null) {
	    if (mQueueWindow != null) {
		// Queueing starts before the event is sent, so input that arrives while the action runs is
		// held back instead of reaching the windows.
		mQueueWindow.startQueueingEvents();
		
		// If the front window is a menu window, it also starts
		// queueing and is registered as the forwarding menu
		// window of the queue window.
		Application app = Application.getCurrentApp();
		Window front = WindowManager.getFrontWindow(app);
		if (front instanceof BaseMenuWindow) {
		    front.startQueueingEvents();
		    mQueueWindow.setForwardingMenuWindow(front);
		}
	    }
	    
	    if (mEventMethod != null) {
		// event type -34667 carries the method name and the item's event
		mEventApp.sendEvent(new Event(mEventListener,
					       -34667,
					       0, 0, new EventMethod(mEventMethod, getEvent())));
            } else {
		mEventApp.sendEvent(getEvent());
            }
	}
    }
    /**
        Sets the window that starts queueing events when this menu item
        sends its event.

        @param	owner		Window whose event queue is used.
    */
    public final void queueEventsOnActivation(Window owner)
    {
	mQueueWindow = owner;
    }

    public final void addSubMenu(Menu menu)
    {
	// An item that opens a submenu cannot also be checked or marked. A null menu throws here.
	uncheck();
	unmark();
	mSubmenu = menu;
	menu.setSubmenu(true);
	mFlags |= HAS_SUBMENU;
    }

    public final void removeSubMenu()
    {
	mSubmenu = null;
	mFlags &= ~HAS_SUBMENU;
    }

    public final Menu getSubMenu()
    {
	return mSubmenu;
    }

    public final boolean hasSubmenu()
    {
	return (mFlags & HAS_SUBMENU) != 0;
    }

    public final boolean submenuIsVisible()
    {
	// Relies on mSubmenu being non-null whenever HAS_SUBMENU is set; addSubMenu and removeSubMenu
	// keep the two in step.
	return hasSubmenu() && mSubmenu.mOpenWindow != null;
    }

    public final void enterSubMenu(BaseMenuWindow parent)
    {
	// open submenu if there is one
	if (hasSubmenu()) {
	    mSubmenu.mParentWindow = parent;
	    mSubmenu.enterMenu();
	}
    }


    /**
       Draws the shortcut label for this menu item with the specified pen,
       right-aligned to the x pixel position.  It is drawn at the y pixel
       within the space allocated for the label.  Nothing is drawn if the
       item has no shortcut label.
    */
    public final void drawShortcut(Pen pen, Style style, int x, int y,
				   int indent, boolean enabled)
    {
	if (!hasShortcutLabel())
	    return;

	Font shortcutFont = Style.getSystemStyle().getMenuFont(false);

	pen.setFont(shortcutFont);
	pen.setColor(mShortcutColor == UNDEFINED_COLOR
		      ? style.getLightTextColor(enabled)
		      : mShortcutColor);
	// Right-aligns the label at x. It subtracts the label width, the alignment offset, 6 pixels
	// and the width of one 'b' as a gap.
	x = x - (getShortcutWidth(shortcutFont) + mShortcutOffset) - 6
	    - shortcutFont.charWidth('b');
	pen.drawText(x, y + shortcutFont.getAscent(), mShortcutLabel);

	// if it's a command key glyph and the color is set, we draw
	// the glyph again in the light text color.
	if (mShortcutColor != UNDEFINED_COLOR
	    && mShortcutLabel.charAt(0) == '\uf007') {
	    pen.setColor(style.getLightTextColor(enabled));
	    pen.drawText(x, y + shortcutFont.getAscent(), "\uf007");
	}
    }

    public final void drawShortcut(Pen pen, int x, int y, int indent,
				   boolean enabled)
    {
	drawShortcut(pen, mStyle, x, y, indent, enabled);
    }

    public void setHandleShortcutWhenInvisible(boolean handle)
    {
	setFlag(HANDLE_SHORTCUT_WHEN_INVISIBLE, handle);
    }

	protected final boolean matchAndDispatchShortcut(char key, Event e)
	{
		boolean handled = false;
		// Disabled items and dividers never take shortcuts. Neither do hidden items unless
		// HANDLE_SHORTCUT_WHEN_INVISIBLE is set, and that also blocks their whole submenu.
		if (isDivider() || isDisabled()) return false;
		if (isHidden() && ((mFlags & HANDLE_SHORTCUT_WHEN_INVISIBLE) == 0)) return false;
		// Submenu items are tried first, depth first, and the first item that handles the key
		// wins.
		if (mSubmenu != null) {
			int n = mSubmenu.itemCount();
			int i = 0;
			while ((i < n) && !handled) {
				MenuItem item = mSubmenu.getItem(i);
				handled = item.matchAndDispatchShortcut(key, e);
				i++;
			}
		}
		if (handled) {
			// short circuit evaluation if it's been handled.
			return handled;
		}
		// Modifier bit 1 splits items between the two dispatch methods. This one takes only items
		// that have the bit, and the other takes only items without it.
		if ((mShortcutModifiers & 1) == 0) {
			// Without the menu modifier, a '.' still triggers an
			// item whose shortcut is '\020'.
			if (mShortcut == '\u0010') {
				if (key == '.') {
					sendEvent();
					return true;
				}
			}
		    return false;
		}
		// Modifier bits 4 and 2 must match the event exactly in both directions. A null event
		// counts as no modifiers held.
		if (((mShortcutModifiers & 4) != 0)
		    != (e != null && e.modifierIsActive(2)))
		    return false;
		if (((mShortcutModifiers & 2) != 0)
		    != (e != null && e.modifierIsActive(1)))
		    return false;
		// The key is upper-cased before matching, so a lower-case key press still finds its menu
		// shortcut.
		if (Shortcut.matches(Character.toUpperCase(key), mShortcut)) {
			// An item that owns a submenu never fires its own shortcut. Only its children can.
			if (mSubmenu != null) {
				return false;
			}
			sendEvent();
			return true;
		}
		return handled;
	}

	protected final boolean matchAndDispatchNonMenuShortcut(char key, Event e)
	{
		boolean handled = false;
		if (isDivider() || isDisabled()) return false;
		if (isHidden() && ((mFlags & HANDLE_SHORTCUT_WHEN_INVISIBLE) == 0)) return false;
		if (mSubmenu != null) {
			int n = mSubmenu.itemCount();
			int i = 0;
			while ((i < n) && !handled) {
				MenuItem item = mSubmenu.getItem(i);
				handled = item.matchAndDispatchNonMenuShortcut(key, e);
				i++;
			}
		}
		if (handled) {
			// short circuit evaluation if it's been handled.
			return handled;
		}
		if ((mShortcutModifiers & 1) != 0) {
			// this is a menu shortcut, but as a special case a
			// backspace triggers an item whose shortcut is '\020'.
			if (mShortcut == '\u0010') {
				if (key == '\b') {
					sendEvent();
					return true;
				}
			}
			return false;
		}
		if (((mShortcutModifiers & 4) != 0)
		    != (e != null && e.modifierIsActive(2)))
		    return false;
		if (((mShortcutModifiers & 2) != 0)
		    != (e != null && e.modifierIsActive(1)))
		    return false;
		// Non-menu shortcuts compare the raw character, with no case folding.
		if (key == mShortcut) {
			if (mSubmenu != null) {
				return false;
			}
			sendEvent();
			return true;
		}
		return handled;

	}

    final public void setEnabled(boolean enabled)
    {
	if (enabled) 
	   enable();
	else 
	   disable();
    }
    
    final public void setUserData(Object userData)
    {
	mUserData = userData;
    }
    
    final public Object getUserData() 
    {
	return mUserData;
    }

    final public void setShortcutColor(int rgb)
    {
	mShortcutColor = rgb;
    }

    /**
     * Sets the shortcut offset so that the shortcut is padded to the
     * given width, to normalize the tags to each other.  Only for
     * shortcuts with menu glyphs.
     *
     * @hide
     */
    final public void alignShortcut(int tagWidth)
    {
	// Only labels that start with the menu glyph are padded.
	if (!hasMenuGlyph())
	    return;

	// Uses the cached width, so getShortcutWidth must have run since the label last changed.
	// Otherwise the width is still -1 and the offset comes out one too large.
	mShortcutOffset = tagWidth - mShortcutWidth;
    }
    
    /**
     * White doubles as the "no colour set" marker, so setting white explicitly draws in the
     * style's light text colour instead.
     */
    static private final int UNDEFINED_COLOR = 0xFFFFFF;

    private final boolean hasMenuGlyph()
    {
	return (mShortcutLabel.length() > 0
		&& mShortcutLabel.charAt(0) == '\uf007');
    }
    
    private final void setFlag(int flag, boolean set)
    {
	if (set)
	    mFlags |= flag;
	else
	    mFlags &= ~flag;
    }

    public CharSequence getLongTitle()
    {
	return mLongTitle;
    }

    public void setLongTitle(CharSequence longTitle)
    {
	mLongTitle = longTitle;
    }

    public CharSequence getBestTitle()
    {
	return mLongTitle == null ? mTitle : mLongTitle;
    }

    private int mFlags;
    private CharSequence mTitle;
    private CharSequence mLongTitle;
    
    private char mShortcut;
    /**
     * New items start with modifier bit 1 set, so until setShortcut runs they belong to menu
     * shortcut dispatch.
     */
    private int mShortcutModifiers = 1;
    private String mShortcutLabel;

    private CharSequence mToolTip;
    private int mEventType;
    private int mEventData;
    private int mEventWhat;
	private Object mEventArg;
	private Listener mEventListener;
    private Application mEventApp;
    private String mEventMethod;
    private Bitmap mIcon;
	private Object mUserData;
    private Menu mSubmenu;

    private boolean mWrap;
    private int mWrapWidth;

    // cached bounds, for hit testing and layout
    private int mLineHeight;
    /**
     * Lets setStyleFont notice a resized font that is the same object.
     */
    private int mLastLineHeightFontSize; // last font size used by updateLineHeight(),
					 // so we can be ready when item's font changes

    private int mShortcutColor = UNDEFINED_COLOR;
    private Font mLastShortcutFont;
    private int mShortcutWidth = -1;
    private int mShortcutOffset = 0;

    private Window mQueueWindow;

    private Style mStyle = Style.getSystemStyle();
	
    public static final int MAX_ICON_WIDTH = 64;
    public static final int MAX_ICON_HEIGHT = 24;
    public static final int DISABLED =               1;
    public static final int CHECKED =                1 << 1;
    public static final int DIVIDER =                1 << 2; 
    public static final int MARKED =                 1 << 3;
    public static final int HAS_SUBMENU =            1 << 4;
    public static final int HAS_SHORTCUT =           1 << 5;
    public static final int HAS_EVENT =              1 << 6;
    public static final int INVISIBLE =		     1 << 7;
    public static final int HANDLE_SHORTCUT_WHEN_INVISIBLE = 1 << 8;
    static final int INVERT_ICON =		     1 << 9; //For internal use only
}
