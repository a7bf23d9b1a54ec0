/*
 * Holds a widget style as a table of 135 attributes, each stored as a type code and a value in two
 * adjacent int slots, and draws controls, menus, dialogs and tabs from those attributes. Styles
 * are parsed from whitespace-separated name/value text. Font values are indexes into a class-wide
 * font cache, and gradient values are indexes into a class-wide gradient list. Copies share the
 * attribute array by reference; the set methods leave that array untouched by layering a sorted
 * StyleDelta of changed value slots over it. Static initialization builds the system style from
 * string resources, freezes it, and derives the frozen default style from a private copy of its
 * array. setSystemStyle swaps the system style's attributes and notifies registered listeners.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.internal.StyleResources;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Style {

	/**
	 * Alias names that style text may use in place of a concrete font. Position i pairs with
	 * FONT_ALIAS_VALUES[i], so the two arrays must keep the same order and length.
	 */
	private static final String[] FONT_ALIASES = {
		"DefaultFont",
		"DefaultBoldFont",
		"DefaultItalicFont",
		"DefaultBoldItalicFont",
		"DefaultOutlineFont",
		"DefaultBoldOutlineFont"
	};

	/**
	 * Base names, with trailing size digits removed, of the six system fonts matching
	 * FONT_ALIASES. It is filled on the first getIndexForFontName call. notifySystemFontChanged
	 * reads it, so that first lookup must already have happened.
	 */
	private static String [] FONT_ALIAS_VALUES;
	
	/**
	 * Check box geometry stays zero until the first drawCheckBox call picks the 8- or 9-pixel
	 * frame for the screen's dimension type. A zero width is the not-yet-chosen marker, so the
	 * choice is made once and kept.
	 */
	private static int sCheckFrameWidth = 0;
	private static int sCheckFrameHeight = 0;
	/**
	 * Each holds three {dx, dy} points (start, bend, end of the tick) relative to the shifted
	 * check box origin, passed to drawCheckMark. The outline set reaches one pixel further left,
	 * right and below the bend than the mark set.
	 */
	private static int[][]	sCheckMarkOffsets;
	private static int[][]	sCheckMarkOutlineOffsets;
	private static final int	CHECK_FRAME_COLOR = 0x384C98;
	private static final int	CHECK_FRAME_ON_COLOR = 0x6878B0;
	private static final int	CHECK_COLOR	 = 0x001C48;
	private static final int	CHECK_DISABLED_COLOR	 = 0x384C98;
	
	/**
	 * Shared font cache for all styles. A font attribute's value slot holds an index into this
	 * vector. Entries are only appended or replaced in place, so indices stay fixed and
	 * notifySystemFontChanged can swap fonts without touching any style.
	 */
	private static Vector sFonts = new Vector();
	/**
	 * Maps a lowercased font name to its Integer index in sFonts, so repeated lookups of one name
	 * reuse a single entry. Alias entries are stored under their base name without size digits.
	 */
	private static Hashtable sFontNameTable = new Hashtable();
	/**
	 * Gradient arrays referenced by index from gradient value slots. An entry is appended on every
	 * parse or setGradient call and entries are not reused, so the list grows with each one.
	 */
	private static Vector sGradients = new Vector();
	private static Bitmap sTitleBarBitmap;
	
	/**
	 * Type codes stored in an attribute's even slot. In a style built from text, an attribute the
	 * text never set keeps type 0 from the zeroed array, so getColor, getFont and getGradient
	 * reject it with a UIException.
	 */
	public static final int ATTRIBUTE_COLOR = 1;
	public static final int ATTRIBUTE_FONT = 2;
	public static final int ATTRIBUTE_GRADIENT = 3;

	/**
	 * Check box size for screens at most 240 wide (width) or 160 high (height). getCheckBoxWidth
	 * and getCheckBoxHeight switch to the larger private pair beyond those sizes.
	 */
	public static final int CHECK_BOX_WIDTH = 12;
	public static final int CHECK_BOX_HEIGHT = 11;

	private static final int QVGA_CHECK_BOX_WIDTH = 14;
	private static final int QVGA_CHECK_BOX_HEIGHT = 12;
	
	public static final int RADIO_BUTTON_WIDTH = 10;
	public static final int RADIO_BUTTON_HEIGHT = 10;
		
	/**
	 * Shares style's attribute array or delta by reference. The immutable flag is not copied, so
	 * the new style accepts set calls, which then layer a delta rather than alter the shared data.
	 */
	public Style(Style style) {
		assign(style);
	}

	/**
	 * Starts from the current system style's attributes, sharing them as the copy constructor
	 * does. Only the reference is taken, so a later setSystemStyle does not reach styles already
	 * made.
	 */
	public Style() {
		assign( sSystemStyle );
	}
	
	/**
	 * Applies up to three extra resource strings over the system style, in order, so later strings
	 * override earlier ones. A zero value ends the loop early: with values {A, 0, B} only A is
	 * applied. The strings are parsed in place into the system style's plain int[] table.
	 */
	private static void initSystemStyle() {
		int[] dialogStrings = new int [3];
		
		dialogStrings[0] = ResourceDatabase.getSysInt(StyleResources.ID_DEFAULT_COLORS_0);
		dialogStrings[1] = ResourceDatabase.getSysInt(StyleResources.ID_DEFAULT_COLORS_1);
		dialogStrings[2] = ResourceDatabase.getSysInt(StyleResources.ID_DEFAULT_COLORS_2);

		for (int i = 0; i < dialogStrings.length && dialogStrings[i] != 0; i++ ) {
			sSystemStyle.setDefaultColors(dialogStrings[i]);
		}
        // Loaded once here, during class initialization, for drawTitleBarBackground.
        sTitleBarBitmap = Bitmaps.get(BitmapIDs.ID_TITLE_BAR);
		
	}

    /**
     * The system fonts have changed, so the cached alias fonts are reloaded
     * at the current font size.
     */
    static void notifySystemFontChanged() {
        // Alias fonts are cached under their size-less base name, so the same key finds the entry
        // and only the font at that index is replaced. Styles holding the index get the resized
        // font on their next getFont. Example: alias value "Sans" at current size 12 replaces the
        // entry keyed "sans" with Font.findFont("Sans12"). FONT_ALIAS_VALUES must already have
        // been built by an earlier getIndexForFontName call.
        String fontSize = Integer.toString(FontManager.getCurrentFontSize());
        
        for (int i=0, size=FONT_ALIASES.length; i < size; i++) {
            String name = FONT_ALIAS_VALUES[i];                 
            String lc = name.toLowerCase();
            Integer hashEntry = (Integer) sFontNameTable.get(lc);
            if (hashEntry != null) {
                sFonts.setElementAt(Font.findFont(name + fontSize), hashEntry);
            }
        }
    }

	/**
	 * Takes the other style's attributes by reference, without copying and without checking
	 * mImmutable. setSystemStyle relies on this to replace the frozen system style's table.
	 */
	private void assign(Style style) 
	{
		mAttributes = style.mAttributes;
	}

	/**
	 * Returns the sFonts index for a style font name. Alias names, matched ignoring case, resolve
	 * to the system font's base name and get the current font size appended. Any other name is
	 * looked up exactly as given, so it must already carry its size. A plain name equal, ignoring
	 * case, to an alias's base name shares that alias's sized entry, because both use the same
	 * cache key.
	 */
	private static int getIndexForFontName(String name) {
		if (FONT_ALIAS_VALUES == null) {
			
			// This table links DefaultFont and related font aliases to the
			// matching system font at runtime.
			FONT_ALIAS_VALUES = new String [] {
					getNameWithoutSize(Font.findSystemFont()),
					getNameWithoutSize(Font.findBoldSystemFont()),
					getNameWithoutSize(Font.findItalicSystemFont()),
					getNameWithoutSize(Font.findBoldItalicSystemFont()),
					getNameWithoutSize(Font.findOutlineSystemFont()),
					getNameWithoutSize(Font.findBoldOutlineSystemFont())
			};

			if ( FontManager.getDebugLevel() > 2 ) {
				
				System.out.println("##### style init");
				for (int i=0; i<FONT_ALIAS_VALUES.length; i++) {
					System.out.println( "style font " + FONT_ALIASES[i] + "=" + FONT_ALIAS_VALUES[i] );
				}
			}
			
		}
		
		for (int i = 0, size = FONT_ALIASES.length; i < size; i++) {
			if (name.equalsIgnoreCase(FONT_ALIASES[i])) { 
				return getIndexForFontNameHelper(FONT_ALIAS_VALUES[i], true);
			}
		}
		return getIndexForFontNameHelper(name, false);
	}
	
	/**
	 * Parses a comma-separated gradient value and stores the result as a new sGradients entry.
	 */
	private static int getIndexForGradient(String string) {
		return getIndexForGradient(parseGradientString(string));
	}
	
	/**
	 * Appends without looking for an equal array, so the returned index is the list size before
	 * the append; for example 5 when five gradients already exist.
	 */
	private static int getIndexForGradient(int [] value) {
		int index = sGradients.size();
		sGradients.addElement(value);
		return index;
	}

	/**
	 * Splits on commas. StringTokenizer drops empty fields, so "1,,2" gives two entries, and every
	 * token has at least one character for the charAt check. A token starting with '#' goes
	 * through Color.fromString; any other goes through Integer.parseInt, which throws
	 * NumberFormatException for non-numeric text.
	 */
	private static int[] parseGradientString(String string) {
		StringTokenizer st = new StringTokenizer(string, ","); 
		
		int [] result = new int [st.countTokens()];

		for ( int i=0; i < result.length; i++ ) {
			String value = st.nextToken();
			
			if ( value.charAt(0) == '#' ) {
				result[i] = Color.fromString(value);
			} 
			else {
				result[i] = Integer.parseInt(value);
			}
		}
	
		return result;
	}
	
	/**
	 * Strips trailing digits from the font's name. Example: "Sans12" scans back past '2' and '1',
	 * stops at 's' and returns "Sans". A name with no trailing digits comes back whole, and one
	 * made only of digits yields null.
	 */
	private static String getNameWithoutSize(Font f) {
		String n = f.getName();
		for (int i = n.length()-1; i >= 0; i--) {
			if (! Character.isDigit(n.charAt(i))){
				return n.substring(0, i+1);
			} 
		}	
		return null;
	}

	/**
	 * Returns the cached sFonts index for name, or loads the font and caches it under a new index.
	 * The key is the lowercased name. The font lookup appends the current size only when sizeOK is
	 * set, so alias entries keep a size-free key that notifySystemFontChanged can find again.
	 */
	private static int getIndexForFontNameHelper(String name, boolean sizeOK) {
		String key = name.toLowerCase();
		Integer hashEntry = (Integer)sFontNameTable.get(key);
		if (hashEntry != null) {
			return hashEntry.intValue();
		} else {
		    // Example: name "Sans" with sizeOK and current size 12 loads "Sans12" but stores it
		    // under "sans". With sizeOK false the name is passed to Font.findFont unchanged.
		    String fontSize = sizeOK ? Integer.toString(FontManager.getCurrentFontSize()) : "";
			int index = sFonts.size();
			sFonts.addElement(Font.findFont(name + fontSize));
			sFontNameTable.put(key, new Integer(index));
			return index;
		}
	}

	private static Font fontForIndex(int index) {
		return (Font) sFonts.elementAt(index);
	}

	private static int[] gradientForIndex(int index) {
		return (int []) sGradients.elementAt(index);
	}
		
	/**
	 * Writes one attribute into the plain int[] table: slot atr*2 gets the type code, and slot
	 * atr*2+1 gets a color int or an index into sFonts or sGradients. The cast requires
	 * mAttributes to be an int[] and not a StyleDelta, and the write changes that array in place.
	 * Example: atr 3 (LabelColor) with a color writes slots 6 and 7.
	 */
	private void updateAttribute(int atr, int type, String value) {
		int index = atr * 2;
		int[] attributes = (int[]) mAttributes;

		// the even slot holds the attribute type, the odd slot its value
		attributes[index] = type;

		switch(type) {
		case ATTRIBUTE_COLOR:
			attributes[index + 1] = Color.fromString(value);
			break;

		case ATTRIBUTE_FONT:
			attributes[index + 1] = getIndexForFontName(value);
			break;

		case ATTRIBUTE_GRADIENT:
			attributes[index + 1] = getIndexForGradient(value);
			break;

		default:
			throw new UIException("Invalid type '" + type + "'");
		}
	}
	
	/**
	 * Builds a style from attribute text in a fresh zeroed table of 270 slots, two for each of the
	 * 135 attributes. Attributes the text omits keep type 0.
	 */
	public Style(String text) {
		mAttributes = new int[270];
		assign(text);
	}

	/**
	 * Parses "Name value" pairs into the current int[] table. A token counts only when a separator
	 * follows it, so a final token with no trailing whitespace is ignored. lastWasSeparator
	 * collapses runs of separators. Odd-numbered tokens are names and even-numbered ones are
	 * values, so an unknown name still uses up its turn and its value is skipped, keeping later
	 * pairs aligned. Carriage returns are not separators and end up inside tokens.
	 */
	private void assign(String text) {
		
		int len = text.length();
		StringBuilder sb = new StringBuilder(50);
		int atr = -1;
		boolean lastWasSeparator = true;
		int found=0;
		
		for (int i=0; i<len; i++) {
			char ch = text.charAt(i);
			
			// Only space, tab and newline end a token.
			if ((ch==' ') || (ch=='\t') || (ch=='\n')) {
				if( ! lastWasSeparator ){
					found ++;
					// Token 1 gives phase 1 (a name), token 2 gives phase 0 (its value), token 3
					// gives phase 1 again, and so on.
					int phase = found % 2;
					String str = sb.toString();
					
					switch( phase ) {
									
					case 0 : //value
						if( atr != -1 ) {
							int type = -1;
							String name = attributeToString(atr); 
							
							// The type comes from the suffix of the canonical attribute name, not
							// from the value text. A name ending in none of the three suffixes
							// leaves type -1, which updateAttribute rejects with a UIException.
							// Example: "menufont" matches MenuFont (73), which ends in "Font", so
							// its value is resolved as a font name.
							if( name.endsWith("Color") ) {
								type = ATTRIBUTE_COLOR;
							} else if ( name.endsWith("Font") ) {
								type = ATTRIBUTE_FONT; 
							} else if ( name.endsWith("Gradient") ) { 
								type = ATTRIBUTE_GRADIENT; 
							} 
							updateAttribute(atr, type, str);
							atr = -1;
						}
						break;

					case 1: //name
						atr = stringToAttribute(str);
						
						// The bad name is logged before sb is cleared. atr stays -1, so the value
						// branch drops the next token.
						if (atr == -1) {
							DEBUG.p("Invalid attribute '" + sb + "'");
						}
						break;

					case 2: //nothing
						break;
						
					}
					
					//scan for next token
					sb.setLength(0);
					lastWasSeparator = true;
				}
				
			} else {
				sb.append(ch);
				lastWasSeparator = false;
			} 

		}

	}  

	/**
	 * Takes a raw slot index (atr*2 for the type, atr*2+1 for the value), not an attribute number,
	 * and reads it from whichever representation the table currently has.
	 */
	private int getAttribute(int atr) {
		return mAttributes instanceof StyleDelta ? ((StyleDelta)mAttributes).getAttribute( atr ) : ((int [])mAttributes)[atr];
	}
	
	/**
	 * Checks the type slot before reading the value slot. Asking for a color from a font, gradient
	 * or unset attribute therefore throws UIException instead of returning an index or zero.
	 */
	public int getColor(int atr) {
		int index = atr * 2;
		if (getAttribute(index) != ATTRIBUTE_COLOR) {
			throw new UIException("Not a color. " + atr);
		}
		return getAttribute(index+1);
	}

	/**
	 * The value slot holds an index into the shared sFonts cache, resolved here. After
	 * notifySystemFontChanged, the same index can return a resized font.
	 */
	public Font getFont(int atr) {
		int index = atr * 2;
		if (getAttribute(index) != ATTRIBUTE_FONT) {
			throw new UIException("Not a font. " + atr);
		}
		return fontForIndex(getAttribute(index+1));
	}

	public int[] getGradient(int atr) {
		int index = atr * 2;
		if (getAttribute(index) != ATTRIBUTE_GRADIENT) {
			throw new UIException("Not a gradient. " + atr);
		}
		return gradientForIndex(getAttribute(index+1));
	}
	
	/**
	 * Flattens the current table, reading through any StyleDelta, into a new private int[], then
	 * parses s over it. Shared arrays and deltas are left as they were, and later set calls start
	 * a fresh delta over this copy. Throws UIException on an immutable style.
	 */
	public void setDefaultColors(String s) {
		if (mImmutable) {
			throw new UIException("Style is immutable.");
		}
		// The copy has NUM_ATTRIBUTES * 2 slots, so it can hold every type and value slot the
		// table has.
		int[] copy = new int[NUM_ATTRIBUTES * 2];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = getAttribute(i);
		}
		mAttributes = copy;
		assign( s );
	}

	/**
	 * Package-private path that parses string resource s directly into the current table in place.
	 * It needs mAttributes to be a plain int[], because updateAttribute casts it, and any style
	 * sharing that array sees the change.
	 */
	void setDefaultColors(int s) {
		privateSetDefaultColors(s);	
	}

	/**
	 * Stores t into attribute i's value slot in place and leaves its type slot unchanged. Like
	 * setDefaultColors(int), it requires a plain int[] table.
	 */
	void setDefaultColor(int i, int t) {
		privateSetColor(i, t);	
	}


	private void privateSetDefaultColors(int s) {
		assign( Strings.get(s) );
	}

	private void privateSetColor(int i, int t) {
		((int[]) mAttributes)[(i*2) + 1] = t;
	}



	/**
	 * Replaces the table with a StyleDelta over it that overrides only value slot index+1. The
	 * previous array or delta is not modified, so styles sharing it keep their colors. Deltas only
	 * key value slots, so the type check reads the base table.
	 */
	public void setColor(int atr, int color) {
		if (!(mImmutable)) {
			int index = atr * 2;
			if (getAttribute(index) != ATTRIBUTE_COLOR) {
				throw new UIException("Not a color. " + atr);
			}
			
			mAttributes = new StyleDelta( index+1, color, mAttributes );
		}
		else {
			throw new UIException("Style is immutable.");
		}
	}

	public void setFont(int atr, Font font) {
		if (!(mImmutable)) {
			int index = atr * 2;
			if (getAttribute(index) != ATTRIBUTE_FONT) {
				throw new UIException("Not a font. " + atr);
			}
			
			// Looks up font.getName() as a plain, non-alias name. The stored index therefore
			// refers to the cache entry created by Font.findFont on that name, not to the Font
			// object passed in.
			mAttributes =  new StyleDelta( index+1, getIndexForFontName(font.getName()), mAttributes );
		}
		else {
			throw new UIException("Style is immutable.");
		}
	}

	public void setGradient(int atr, int [] grad) {
		if (!(mImmutable)) {
		    int index = atr * 2;
			if (getAttribute(index) != ATTRIBUTE_GRADIENT) {
				throw new UIException("Not a gradient. " + atr);
			}
			
			// Each call appends grad to sGradients and keeps the array by reference, so changing
			// it afterwards changes what getGradient returns for every style using that index.
			mAttributes = new StyleDelta(index+1, getIndexForGradient(grad), mAttributes );
		}
		else {
			throw new UIException("Style is immutable.");
		}
	}
	
	public String getName() {
		return "default";
	}

	
	/**
	 * The focus-only variants choose between the FOCUSED_ attribute and the plain one. The
	 * two-argument forms below switch to the DISABLED_ attribute whenever enabled is false,
	 * ignoring focus.
	 */
	public int getBackgroundColor(boolean focused) {
		return getColor(focused ? FOCUSED_BACKGROUND_COLOR : BACKGROUND_COLOR);
	}

	public int getBackgroundColor(boolean enabled, boolean focused) {
		return enabled ? getBackgroundColor(focused) : getColor(DISABLED_BACKGROUND_COLOR);
	}

	public int getForegroundColor(boolean focused) {
		return getColor(focused ? FOCUSED_FOREGROUND_COLOR : FOREGROUND_COLOR);
	}
	
	public int getForegroundColor(boolean enabled, boolean focused) {
		return enabled ? getForegroundColor(focused) : getColor(DISABLED_FOREGROUND_COLOR);
	}
	
	public int getFrameColor(boolean focused) {
		return getColor(focused ? FOCUSED_FRAME_COLOR : FRAME_COLOR);
	}
	
	public int getFrameColor(boolean enabled, boolean focused) {
		return enabled ? getFrameColor(focused) : getColor(DISABLED_FRAME_COLOR);
	}

	public int getSecondaryFrameColor(boolean enabled, boolean focused) {
		// Unlike its neighbours, the secondary frame color has only this combined enabled/focused
		// form.
		return enabled ? getColor(focused ? FOCUSED_SECONDARY_FRAME_COLOR : SECONDARY_FRAME_COLOR) : getColor(DISABLED_SECONDARY_FRAME_COLOR);
	}

	public int getShadowColor(boolean focused) {
		return getColor(focused ? FOCUSED_SHADOW_COLOR : SHADOW_COLOR);
	}
	
	public int getShadowColor(boolean enabled, boolean focused) {
		return enabled ? getShadowColor(focused) : getColor(DISABLED_SHADOW_COLOR);
	}
	
	public int getTextColor(boolean focused) {
		return getColor(focused ? FOCUSED_TEXT_COLOR : TEXT_COLOR);
	}
	
	public int getTextColor(boolean enabled, boolean focused) {
		return enabled ? getTextColor(focused) : getColor(DISABLED_TEXT_COLOR);
	}
	
	public int getTextOutlineColor(boolean focused) {
		return getColor(focused ? FOCUSED_TEXT_OUTLINE_COLOR : TEXT_OUTLINE_COLOR);
	}
	
	public int getTextOutlineColor(boolean enabled, boolean focused) {
		return enabled ? getTextOutlineColor(focused) : getColor(DISABLED_TEXT_OUTLINE_COLOR);
	}
	
	public int getMenuTextColor(boolean enabled, boolean focused) {
		return enabled ? getMenuTextColor(focused) : getColor(DISABLED_MENU_TEXT_COLOR);
	}
	
	public int getMenuTextColor(boolean focused) {
		return getColor(focused ? FOCUSED_MENU_TEXT_COLOR : MENU_TEXT_COLOR);
	}
	
	public int getMenuTextOutlineColor(boolean enabled, boolean focused) {
		return enabled ? getMenuTextOutlineColor(focused) : getColor(DISABLED_MENU_TEXT_OUTLINE_COLOR);
	}

	public int getMenuTextOutlineColor(boolean focused) {
		return getColor(focused ? FOCUSED_MENU_TEXT_OUTLINE_COLOR : MENU_TEXT_OUTLINE_COLOR);
	}
	
	public int getMenuTextOutlineFillColor(boolean enabled, boolean focused) {
		return enabled ? getMenuTextOutlineFillColor(focused) : getColor(DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR);
	}
	
	public int getMenuTextOutlineFillColor(boolean focused) {
		return getColor(focused ? FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR : MENU_TEXT_OUTLINE_FILL_COLOR);
	}
	
	public int getLabelColor(boolean focused) {
		return getColor(focused ? FOCUSED_LABEL_COLOR : LABEL_COLOR);
	}	
	
	public int getLabelOutlineColor(boolean focused) {
		return getColor(focused ? FOCUSED_LABEL_OUTLINE_COLOR : LABEL_OUTLINE_COLOR);
	}
	
	public int getLabelOutlineColor(boolean enabled, boolean focused) {
		return enabled ? getLabelOutlineColor(focused) : getColor(DISABLED_LABEL_OUTLINE_COLOR);
	}
	
	/**
	 * Focused selects LIGHT_SELECTED_TEXT_COLOR; this is the one pair here without a FOCUSED_
	 * prefix.
	 */
	public int getLightTextColor(boolean focused) {
		return getColor(focused ? LIGHT_SELECTED_TEXT_COLOR : LIGHT_TEXT_COLOR);
	}
	
	public int getLabelColor(boolean enabled, boolean focused) {
		return enabled ? getLabelColor(focused) : getColor(DISABLED_LABEL_COLOR);
	}

	/**
	 * Label and menu fonts vary only with enabled; there is no focused font attribute.
	 */
	public Font getLabelFont(boolean enabled) {
		return getFont(enabled ? LABEL_FONT : DISABLED_LABEL_FONT);
	}	

	public Font getMenuFont(boolean enabled) {
		return getFont(enabled ? MENU_FONT : DISABLED_MENU_FONT);
	}	

	/**
	 * Case-insensitive linear search that returns -1 when nothing matches. The position in
	 * ATTRIBUTE_NAMES is the attribute number, so that table's order must match the int constants.
	 */
	private int stringToAttribute(String s) {
		for (int i=0, len = ATTRIBUTE_NAMES.length; i < len; i++) {
			if (s.equalsIgnoreCase(ATTRIBUTE_NAMES[i])) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Returns the canonical spelling that assign uses for its suffix check. An atr outside the
	 * table throws ArrayIndexOutOfBoundsException.
	 */
	private String attributeToString(int atr) {
		return ATTRIBUTE_NAMES[atr];
	}
	
	/**
	 * Draws a tick as two thick strokes built from one-pixel lines: a to b goes down and right, b
	 * to c goes up and right. For lineWidth 3, each stroke gets two parallel lines plus one
	 * shifted filler line; lineWidth 4 gives three lines and two fillers. A lineWidth of 1 draws
	 * nothing.
	 */
	public static void drawCheckMark(Pen pen,
								int color,
								int a1, int a2,
								int b1, int b2,
								int c1, int c2,
								int lineWidth) {
		
		int i;
		pen.setColor(color);
		pen.setSize(1, 1);
		
		// Thick lines are built from several offset one-pixel lines.
		for (i=0; i<lineWidth-1; i++)
		{
			pen.drawLine(	a1+i,a2-i,
						b1+i,b2-i );
		}

		// Each filler starts one pixel right of its matching line's start and ends one pixel
		// higher than its end, closing the diagonal gaps between neighbouring lines.
		for (i=0; i<lineWidth-2; i++)
		{
			pen.drawLine(	a1+i+1,a2-i,
						b1+i,b2-i-1 );
		}


		// Lines of the second stroke step one pixel up and left per step, measured from the bend
		// and the end point.
		for (i=0; i<lineWidth-1; i++)
		{
			pen.drawLine(	b1-i,b2-i,
						c1-i,c2-i );
		}

		for (i=0; i<lineWidth-2; i++)
		{
			pen.drawLine(	b1-i,b2-i-1,
						c1-i-1,c2-i );
		}

	}

    /**
     * Draws a check box at (x, y): an optional focus background, a frame whose color follows
     * isSelected and whose thickness follows enabled, and, when selected, a tick cut out by a
     * wider background-colored stroke. Colors come from the constants above, except the
     * background, which is the style's enabled, unfocused background. Pen state is pushed and
     * popped.
     */
    public static void drawCheckBox(	Pen pen, 
    								Style style,
									int x, 
									int y, 
									boolean enabled, 
									boolean focused,
									boolean isSelected ) {

        // Geometry is chosen once under the class lock: dimension type 1 gets the 8x8 frame, any
        // other type the 9x9 one. A later change of Screen.getDimensionType does not recompute it.
        synchronized (Style.class) 
        {
        	if (0 == sCheckFrameWidth) {
		        if (Screen.getDimensionType() == 1) {
		        	sCheckFrameWidth = 8;
		        	sCheckFrameHeight = 8;
		        
		        	sCheckMarkOutlineOffsets = new int[][] { { -1, 3 }, {3, 7}, {10,0}};
		        	sCheckMarkOffsets =        new int[][] { {0, 3}, {3, 6}, {9,0}};       
		        } else {
		        	sCheckFrameWidth = 9;
		        	sCheckFrameHeight = 9;
		        
		        	sCheckMarkOutlineOffsets = new int[][] { { -1, 3 }, {4, 8}, {12,0}};
		        	sCheckMarkOffsets =        new int[][] { {0, 3}, {4, 7}, {11,0}};
		        }
        	}
        }

        pen.push();
       
        
        int backgroundColor = style.getBackgroundColor( true, false );
        
        // Shifts the frame one pixel right and two down. Example for dimension type 1 at (10, 20):
        // the frame starts at (11, 22), and the tick runs through (11, 25), (14, 28) and (20, 22).
        x += 1;
        y += 2;

    	// Draw checkbox background.    
        if ( focused ) {
	        // The focus highlight extends one pixel beyond the frame on every side.
	        pen.setColor(backgroundColor);
	        pen.setSize(1, 1);
	        pen.fillRect(x-1, y-1, x + sCheckFrameWidth + 1, y + sCheckFrameHeight + 1);
        }

        // Draw check box frame.     
        int checkFrameColor = isSelected ? CHECK_FRAME_ON_COLOR : CHECK_FRAME_COLOR;

        pen.setColor(checkFrameColor);
        
        int checkFrameThickness = 1;
        int checkFrameInset = 0;
        // Enabled boxes use a 2-pixel pen and end the rectangle one pixel short on the right and
        // bottom. Disabled boxes use a 1-pixel pen over the full size.
        if( enabled ){
            checkFrameThickness = 2;
        	if( checkFrameThickness == 2 ) checkFrameInset = 1;
        }
        pen.setSize(checkFrameThickness, checkFrameThickness);
        
        pen.drawRect(x, y, 
	        		 x + sCheckFrameWidth - checkFrameInset, 
	        		 y + sCheckFrameHeight - checkFrameInset );

        // Draw check mark
        if (isSelected)
        {
			// Mask around check
			int checkMarkWidth = 3;
			// The width-4 stroke in the background color is drawn first along the larger outline
			// points. It clears a margin around the width-3 mark drawn next.
			int checkMarkOutlineWidth = 4;
			
			// outline 
			drawCheckMark(pen, backgroundColor, 
								x+sCheckMarkOutlineOffsets[0][0], y+sCheckMarkOutlineOffsets[0][1], 
								x+sCheckMarkOutlineOffsets[1][0], y+sCheckMarkOutlineOffsets[1][1], 
								x+sCheckMarkOutlineOffsets[2][0], y+sCheckMarkOutlineOffsets[2][1],
								checkMarkOutlineWidth);

			// inside of check mark
			int color = enabled ? CHECK_COLOR : CHECK_DISABLED_COLOR;
			drawCheckMark(pen, color, 
								x+sCheckMarkOffsets[0][0], y+sCheckMarkOffsets[0][1], 
								x+sCheckMarkOffsets[1][0], y+sCheckMarkOffsets[1][1], 
								x+sCheckMarkOffsets[2][0], y+sCheckMarkOffsets[2][1],
								checkMarkWidth);
        }
        
        // Reset color
        pen.setColor( 0xff0000 );
        
       	pen.pop();
    }


	/**
	 * Draws a 10x10 radio button from concentric ovals and rectangles in fixed colors. Only the
	 * enabled, unfocused background comes from the style; it is used for the focus ring and the
	 * inner clearing. Disabled buttons ignore focused.
	 */
	public static void drawRadioButton(Pen pen,
									   Style style,
									   int x, 
									   int y, 
									   boolean enabled,
									   boolean focused,
									   boolean on) {
	
		pen.push();

		int w = 10;
		int h = 10;

		int backgroundColor = style.getBackgroundColor( true, false );

		pen.setSize(1,1);
		if (enabled)
		{
				
				// The focus ring is a one-pixel oval on the outer edge, in the background color.
				if( focused ) {
					pen.setColor( backgroundColor );
					pen.drawOval( x, y, x + w, y + h );
				}

				// Selected look, layered from the outside in: ring, background gap, four highlight
				// ticks at the diagonal corners, then a filled square, its oval outline and a
				// smaller central square. Each layer overdraws the one before, so the order
				// matters.
				if( on ){
					pen.setColor(0x3D4D99);
			        pen.fillOval( x+1, y+1, x + w - 1, y + h - 1 );
			        
					pen.setColor(backgroundColor);
					pen.fillOval( x+2, y+2, x + w - 2, y + h - 2 );
					
					pen.setColor(0xD6DEFF);
					pen.drawLine( x + 2, y + 3, x + 3, y + 2 );
					pen.drawLine( x + w - 3, y + 3, x + w - 4, y + 2 );
					pen.drawLine( x + 2, y + h - 4, x + 3, y + h - 3 );
					pen.drawLine( x + w - 3, y + h - 4, x + w - 4, y + h - 3 );
					
			        pen.setColor(0x617BFF);
			        pen.fillRect( x+3, y+3, x + w - 3, y + h - 3 );
					
			        
			        pen.setColor(0x071E4D);
			        pen.drawOval( x+3, y+3, x + w - 3, y + h - 3 );
			        
			        pen.setColor(0x1320D7);
			        pen.fillRect( x+4, y+4, x + w - 4, y + h - 4 );
			        
				}
				else{
					pen.setColor(0x3D4D99);
			        pen.fillOval( x+1, y+1, x + w - 1, y + h - 1 );
			        
			        pen.setColor(0x5663A6);
			        pen.fillOval( x+2, y+2, x + w - 2, y + h - 2 );

			        pen.setColor(0x6E79B3);
			        pen.drawOval( x+2, y+2, x + w - 2, y + h - 2 );
			        
			        pen.setColor(0x9EA6CC);
			        pen.drawRect( x+3, y+3, x + w - 3, y + h - 3 );
			        
					pen.setColor(backgroundColor);
			        pen.fillOval( x+3, y+3, x + w - 3, y + h - 3 );
				}
		} 
		else 
		{
			// Disabled: a single ring with background inside and, when on, a filled center, all in
			// one muted color.
			pen.setColor(0x586CB8);
	        pen.fillOval( x+1, y+1, x + w - 1, y + h - 1 );
			pen.setColor(backgroundColor);
	        pen.fillOval( x+2, y+2, x + w - 2, y + h - 2 );
			if( on ){
				pen.setColor(0x586CB8);
		        pen.fillOval( x+3, y+3, x + w - 3, y + h - 3 );
			}
		}
       
       	pen.pop();
	}


    /**
     * Same as the full form with fillBackground set to true.
     */
    public static void drawRoundedBox(Pen pen, Style style,
									  int l, int t, int r, int b,
									  boolean enabled,
									  boolean focused,
									  int arc, 
									  boolean draw_selected ) {
	
    	drawRoundedBox( pen, style, l, t, r, b, enabled, focused, arc, draw_selected, true );
    }
    
    /**
     * Draws a rounded box in (l, t, r, b) after first shrinking it by one pixel per side.
     * Selected, enabled boxes get an optional background fill and a 2-pixel frame. Selected,
     * disabled boxes use the disabled colors and whatever pen size is current. Unselected boxes
     * get only a fill, shrunk one more pixel when enabled or two when disabled. fillBackground
     * only matters for selected boxes.
     */
    public static void drawRoundedBox(Pen pen, Style style,
									  int l, int t, int r, int b,
									  boolean enabled,
									  boolean focused,
									  int arc, 
									  boolean draw_selected,
									  boolean fillBackground ) {
	
		pen.push();
		
		l += 1;
		t += 1;
		r -= 1;
		b -= 1;
	  
		if (draw_selected)
		{
			if ( enabled ) 
			{
		        if( fillBackground ) {
					pen.setColor(style.getBackgroundColor(focused));
					pen.fillRoundRect( l, t, r, b, arc, arc );
		        }
		        // The frame starts one pixel further out than the fill on the left and top, while
		        // right and bottom stay inset.
		        l -= 1;
		        t -= 1;

				pen.setColor( style.getFrameColor(focused) );
				pen.setSize( 2, 2 );

				pen.drawRoundRect( l, t, r, b, arc, arc );
			} 
			else 
			{
		        if( fillBackground ) {
					pen.setColor(style.getColor(DISABLED_BACKGROUND_COLOR));
					pen.fillRoundRect(l, t, r, b, arc, arc);
		        }

				pen.setColor( style.getColor(DISABLED_FRAME_COLOR) );
				pen.drawRoundRect(l, t, r, b, arc, arc);
			}
		} 
		else 
		{
			if( enabled ) 
			{
				l += 1;
				t += 1;
				r -= 1;
				b -= 1;
				pen.setColor( style.getBackgroundColor(focused) );
				pen.fillRoundRect( l, t, r, b, arc, arc );
			} 
			else 
			{
				pen.setSize( 1, 1 );
				l += 2;
				t += 2;
				r -= 2;
				b -= 2;
				pen.setColor(style.getColor(DISABLED_BACKGROUND_COLOR));
				pen.fillRoundRect(l, t, r, b, arc, arc);
			}
		}
		
		pen.pop();
    }

	/**
	 * Sets the arrow color from the focus state, draws the arrows with the table below, and
	 * restores the pen afterwards.
	 */
	public static void drawPickerArrows(Pen pen, Style style, int x, int y, boolean focused) {
		pen.push();
		pen.setColor( style.getColor( focused ? FOCUSED_FOREGROUND_COLOR : FOREGROUND_COLOR ) );
		drawPickerArrows(pen, style, x, y);
		pen.pop();
	}
	
	/**
	 * Draws PICKER_ARROW_LINES offset by (x, y) in the pen's current color. Rows whose first value
	 * is -1 are skipped.
	 */
	static void drawPickerArrows(Pen pen, Style style, int x, int y) {
		for(int i=0, len=PICKER_ARROW_LINES.length; i < len; i++) {
			int[] line = PICKER_ARROW_LINES[i];
			if (line[0] != -1) {
				pen.drawLine( line[0] + x, line[1] + y, line[2] + x, line[3] + y );
			}
		}
	}
	
	/**
	 * Each table row is one horizontal line at a y equal to its row number, so the row count (11)
	 * is the pixel height.
	 */
	static int getPickerArrowsHeight() {
		return PICKER_ARROW_LINES.length;
	}

	/**
	 * Rows of {x1, y1, x2, y2}. Rows 0 to 4 form an up arrow with its point at row 0, its widest
	 * part at row 2 and a 3-pixel stem below. Rows 6 to 10 mirror it as a down arrow. Everything
	 * lies within 5 pixels of width.
	 */
	private static final int[][] PICKER_ARROW_LINES = {
		{ 2, 0, 2, 0 },
		{ 1, 1, 3, 1 },
		{ 0, 2, 4, 2 },
		{ 1, 3, 3, 3 },
		{ 1, 4, 3, 4 },
		{ -1, -1, -1, -1 }, // empty row between the arrows
	    { 1, 6,	3, 6 },
	    { 1, 7,	3, 7 },
	    { 0, 8,	4, 8 },
	    { 1, 9,	3, 9 },
	    { 2, 10, 2, 10 }};

	/**
	 * Draws a stacked up/down arrow pair; focused pairs also get chevron outlines in FRAME_COLOR.
	 * Example w=9, h=5: the up outline peaks at (x+4, y) with its base at y+4, and the down
	 * outline starts at y+7 and peaks at (x+4, y+11). Each fill is 7 pixels wide, covering rows
	 * y+1 to y+4 and y+7 to y+10.
	 */
	public static void drawPopupArrows(Pen pen, 
								Style style, 
								int x, 
								int y, 
								int w, 
								int h, 
								boolean focused) 
	{
		pen.push();

		if (focused) 
		{
			int w2 = w / 2;
			int h2 = h * 2;
			pen.setColor( style.getColor( FRAME_COLOR ) );
			pen.drawLine( x, y+h-1, x+w2, y );
			pen.drawLine( x+w2, y, x+w-1, y+h-1 );
			pen.drawLine( x, y+h+2, x+w2, y+h2+1 );
			pen.drawLine( x+w2, y+h2+1, x+w-1, y+h+2);
		}

		pen.setColor( style.getForegroundColor(focused) );
		fillArrow(pen, x + 1, y + 1, w - 2, h - 1, DIRECTION_UP);
		fillArrow(pen, x + 1, y + 1 + h + 1, w - 2, h - 1, DIRECTION_DOWN);
		pen.pop();
	}

	/**
	 * Outlines a triangle in the w x h box in the pen's current color. Up and down arrows put
	 * their tip at column w/2; left and right arrows put it at row h/2. Throws UIException for an
	 * unknown direction.
	 */
	public static void drawArrow(Pen pen, int x, int y, int w, int h, int dir) 
	{
	  
		int w2 = w/2;
		int h2 = h/2;

		switch (dir) {
		case DIRECTION_UP:
			pen.drawLine( x+w2, y, x, y+h-1 );
			pen.drawLine( x, y+h-1, x+w-1, y+h-1 );
			pen.drawLine( x+w-1, y+h-1, x+w2, y );
			break;
		case DIRECTION_DOWN:
			pen.drawLine( x+w2, y+h-1, x, y );
			pen.drawLine( x, y, x+w-1, y );
			pen.drawLine( x+w-1, y, x+w2, y+h-1 );
			break;
		case DIRECTION_LEFT:
			pen.drawLine( x, y+h2, x+w-1, y );
			pen.drawLine( x+w-1, y, x+w-1, y+h-1 );
			pen.drawLine( x+w-1, y+h-1, x, y+h2 );
			break;
		case DIRECTION_RIGHT:
			pen.drawLine( x, y, x, y+h-1 );
			pen.drawLine( x, y+h-1, x+w-1, y+h2 );
			pen.drawLine( x+w-1, y+h2, x, y );
			break;
		default:
			throw new UIException("Invalid arrow direction '" + dir + "'");
		}
	}

	public static void fillArrow(Pen pen, int x, int y, int w, int h, int dir)
	{

      switch (dir) {
        case DIRECTION_UP:
        	{
	          int y1 = y + h - 1;
	          for (int n = 0; n < h; ++n) {
	            pen.drawLine( x, y1, x + w - 1, y1 );
	            ++x;
	            --y1;
	            w -= 2;
	          }
          }
          break;
        case DIRECTION_DOWN:
			{
				for (int n = 0; n < h; ++n) {
					pen.drawLine( x, y, x + w - 1, y );
					++x;
					++y;
					w -= 2;
				}
          }
          break;
        case DIRECTION_LEFT:
			{
				int x1 = x + w - 1;
				for (int n = 0; n < w; ++n) {
					pen.drawLine( x1, y, x1, y + h - 1 );
					++y;
					--x1;
					h -= 2;
				}
          }
          break;
        case DIRECTION_RIGHT:
			{
				for (int n = 0; n < w; ++n) {
					pen.drawLine( x, y, x, y + h - 1 );
					++x;
					++y;
					h -= 2;
				}
          }
          break;
        default:
          throw new UIException("Invalid arrow direction '" + dir + "'");
      }
    }


	/**
	 * Fills one pixel inside the box in fillColor, then outlines the full box in frameColor, so
	 * the outline ends up on top.
	 */
	private static void fillArrow(Pen pen, 
							int x, 
							int y, 
							int w, 
							int h,
							int fillColor, 
							int frameColor,
							int direction)
	{
		pen.setColor( fillColor );
        Style.fillArrow( pen, x+1, y+1, w-2, h-2, direction );
        pen.setColor( frameColor );
        Style.drawArrow( pen, x, y, w, h, direction );
	}


	/**
	 * Centers the arrow in the span 0 to x, treating x as a width, and places it one pixel below
	 * y. Example: x 100 with a 5-pixel arrow gives a left edge of 47.
	 */
	public static void drawScrollUpArrow(Pen pen, Style style, int x, int y)
	{
		Style.drawArrow(pen, style, (x - getScrollArrowWidth()) / 2, y + 1, 
			getScrollArrowWidth(), getScrollArrowHeight(),
			false,
			DIRECTION_UP);
	}


	public static void drawScrollDownArrow(Pen pen, Style style, int x, int y) 
	{
		// Places the arrow's top at y minus its height minus 2. With height 3, the arrow covers
		// rows y-5 to y-3.
		Style.drawArrow(pen, style, (x - getScrollArrowWidth()) / 2, y - getScrollArrowHeight() - 2, 
			getScrollArrowWidth(), getScrollArrowHeight(),
			false,
			DIRECTION_DOWN);
	}


	static void drawScrollDownArrowOnRight(Pen pen, Style style, int x, int y, boolean focused) 
	{
		// Right-aligns the arrow one pixel left of x and, unlike the centered versions, passes
		// focus through to the color.
		Style.drawArrow(pen, style, x - getScrollArrowWidth() - 1, y - getScrollArrowHeight() - 2, 
		getScrollArrowWidth(), getScrollArrowHeight(),
		focused,
		DIRECTION_DOWN);
	}


	/**
	 * Screens wider than 240 get the 9-pixel arrow instead of the 5-pixel one. The height getter
	 * tests 160 separately, so each dimension switches on its own.
	 */
	public final static int getScrollArrowWidth() 
	{
		return (Screen.getWidth() <= 240) ? 
			SCROLL_ARROW_WIDTH : QVGA_SCROLL_ARROW_WIDTH;
	}


	public final static int getScrollArrowHeight() 
	{
		return (Screen.getHeight() <= 160) ? 
			SCROLL_ARROW_HEIGHT : QVGA_SCROLL_ARROW_HEIGHT;
	}

	public final static int getCheckBoxWidth() 
	{
		return (Screen.getWidth() <= 240) ? 
			CHECK_BOX_WIDTH : QVGA_CHECK_BOX_WIDTH;
	}


	public final static int getCheckBoxHeight() 
	{
		return (Screen.getHeight() <= 160) ? 
			CHECK_BOX_HEIGHT : QVGA_CHECK_BOX_HEIGHT;
	}

	public final static int getRadioButtonWidth() 
	{
		return RADIO_BUTTON_WIDTH;
	}
	public final static int getRadioButtonHeight() 
	{
		return RADIO_BUTTON_HEIGHT;
	}

	public static final int OUTLINED_SCROLL_ARROW_WIDTH = 11;
	public static final int OUTLINED_SCROLL_ARROW_HEIGHT = 6;

	/**
	 * Fills a solid arrow in the style's foreground color for the focus state; the pen color is
	 * left set to that color.
	 */
	public static void drawArrow(Pen pen, 
									Style style, 
									int x, 
									int y, 
									int w, 
									int h, 
									boolean focused,
									int dir)
	{
	    pen.setColor(style.getForegroundColor(focused));
	    fillArrow(pen, x, y, w, h, dir);
	}
	

	/**
	 * Uses a foreground fill with a background-colored outline, both taken from the unfocused
	 * attributes.
	 */
	public static void drawOutlinedArrow(Pen pen,
										    Style style,
										    int x, 
										    int y, 
										    int w, 
										    int h, 
										    int dir)
	{
	    fillArrow(pen, x, y, w, h, style.getForegroundColor(false), style.getBackgroundColor(false), dir);
	}

	public static Style getSystemStyle()
	{
		return sSystemStyle;
	}
	
	public static Style getDefaultStyle() {
		return DEFAULT_STYLE;
	}

	/**
	 * Replaces the system style's table by reference with s's table, or with DEFAULT_STYLE's when
	 * s is null. Listeners are then notified and all windows invalidated, outside the lock.
	 * Passing the current system style returns early without notifying. Styles created earlier
	 * with new Style() keep the table they took.
	 */
	public static void setSystemStyle(Style s) 
	{
		synchronized (sSystemStyle) {

			if ( s == sSystemStyle ) return;

			sSystemStyle.assign(s != null ? s : DEFAULT_STYLE);
		}
		
		notifyThemeChanged();
        WindowManager.invalidateEverything();		
	}

	public String getAttributeName(int number) 
	{
		return ATTRIBUTE_NAMES[number];
	}

	public int getAttributeType(int atr) 
	{
		return getAttribute(2*atr);
	}

	public int attributeCount() 
	{
		return NUM_ATTRIBUTES;
	}

	/**
	 * Only the default style is offered.
	 */
	public static Style[] getAvailableStyles() {
		return new Style[] { DEFAULT_STYLE };
	}

	/**
	 * Runs once during class initialization through DEFAULT_STYLE. The order matters: sSystemStyle
	 * must exist before initSystemStyle applies its resource overrides and before new Style()
	 * copies it. Freezing comes after the overrides, which write in place.
	 */
	private static Style newDefaultStyle() {
		sSystemStyle = new Style( Strings.get(StyleResources.ID_WIDGET_STYLE));
		initSystemStyle();
		sSystemStyle.setImmutable();

		Style defaultStyle = new Style();
		// Gives the default style its own copy of the array that new Style() shared with the
		// system style.
		defaultStyle.separateAttributes();

		defaultStyle.setImmutable();

		return defaultStyle;
	}	

	/**
	 * Replaces a plain int[] table with a private copy. It casts, so mAttributes must be an int[]
	 * and not a StyleDelta.
	 */
	void separateAttributes() {
		int [] source = ((int[]) mAttributes);
		mAttributes = new int[source.length];
		System.arraycopy( source, 0, mAttributes, 0, source.length);		
	}
	
	//
	// Listeners
	//

	public static void registerForChanges(Listener listener)
	{
		// Registration, removal and notification all synchronize on the list itself.
		synchronized (sChangedListeners) {
			sChangedListeners.add( listener );
		}
	}

	public static void unRegisterForChanges(Listener listener) 
	{
		synchronized (sChangedListeners) {
			sChangedListeners.remove( listener );
		}
	}

	private static void notifyThemeChanged() 
	{
		// forEachAccept runs under the list's lock, so register and unregister calls wait until it
		// returns.
		synchronized (sChangedListeners) {
	    	// Send the callback to all of the clients. 
			sChangedListeners.forEachAccept();
		}
	}

	/**
	 * The flag is one-way: nothing here clears it. Once set, the set methods and
	 * setDefaultColors(String) throw. assign, setDefaultColors(int) and setDefaultColor do not
	 * consult it.
	 */
	public void setImmutable() {
		mImmutable = true;
	}

	//
	// Elements
	//

	public void drawElement(int element, Pen pen, View view, Rect rect) {
		// Paints with the view's custom style or StyleManager's current style, which need not be
		// this object. The view's enabled, focused and transparent state is passed to the
		// per-element method. Unknown element codes draw nothing. DIALOG_FRAME requires a
		// DialogWindow view and TITLE_BAR_BACKGROUND a TitleBar, or the casts throw
		// ClassCastException.
		Style style = view.isUsingCustomStyle() ? view.getStyle() : StyleManager.getStyle();
		boolean enabled = view.isEnabled();
		boolean focused = view.isFocused();
		boolean transparent = view.isTransparent();

		switch (element) {
		case BUTTON_FRAME:
			drawButtonFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case BUTTON_BACKGROUND:
			drawButtonBackground(pen, style, rect, enabled, focused);
			break;
		case DATE_PICKER_FRAME:
			drawDatePickerFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case ICON_PICKER_FRAME:
			drawIconPickerFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case IMAGE_VIEW_FRAME:
			drawImageViewFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case POPUP_MENU_FRAME:
			drawPopupMenuFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case POPUP_MENU_BACKGROUND:
			drawPopupMenuBackground(pen, style, rect, enabled, focused, transparent);
			break;
		case RING_TONE_PICKER_FRAME:
			drawRingtonePickerFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case SLIDER_FRAME:
			drawSliderFrame(pen, style, rect, enabled, focused, transparent);
			break;
		case SLIDER_BACKGROUND:
			drawSliderBackground(pen, style, rect, enabled, focused, transparent);
			break;
		case DIALOG_BACKGROUND:
			drawDialogBackground(pen, style, rect);
			break;
		case MENU_BACKGROUND:
			drawMenuBackground(pen, style, rect, false, false);
			break;
		case DIALOG_FRAME:
			drawDialogFrame(pen, style, rect, (DialogWindow) view);
			break;
		case TITLE_BAR_BACKGROUND:
			drawTitleBarBackground(pen, style, rect, (TitleBar) view);
			break;
		case TITLE_BAR_PILL:
			drawTitleBarPill(pen, style, rect);
			break;
		case MONTH_VIEW_BACKGROUND:
			drawMonthViewBackground(pen, style, rect, enabled, focused);
			break;
		case ICON_PICKER_WINDOW_FRAME:
			drawIconPickerWindowFrame(pen, style, rect, view, enabled, focused, transparent);
			break;
		case MENU_FRAME:
			drawMenuFrame(pen, style, rect, view, false, false);
			break;
		case MENU_FRAME_FLAT:
			drawMenuFrame(pen, style, rect, view, true, true);
			break;
		case MENU_FRAME_TOP_FLAT:
			drawMenuFrame(pen, style, rect, view, true, false);
			break;
		case MENU_FRAME_BOTTOM_FLAT:
			drawMenuFrame(pen, style, rect, view, false, true);
			break;
		case SLIDER_WINDOW_FRAME:
			drawSliderWindowFrame(pen, style, rect, view);
			break;
		case DATE_PICKER_WINDOW_FRAME:
			drawDatePickerWindowFrame(pen, style, rect, view);
			break;
		case PICKER_WINDOW_FRAME:
			drawPickerWindowFrame(pen, style, rect, view);
			break;
		case FOCUSED_MENU_ITEM_BACKGROUND:
			// The last argument is a corner mask with the values drawMenuBackground uses: 8 when
			// the top is not flat, 16 when the bottom is not flat, 24 for both, and 0 for neither.
			drawFocusedMenuItemBackground(pen, style, rect, view, 0);
			break;
		case MARQUEE_BACKGROUND:
			drawMarqueeBackground(pen, style, rect, view);
			break;
		case LIST_SELECTION_BACKGROUND:
			drawListSelectionBackground(pen, style, rect, view);
			break;
		case DATE_EDITOR_BACKGROUND:
			drawDateEditorBackground(pen, style, rect, enabled, focused);
			break;
		case CHECK_BOX_BACKGROUND:
			drawCheckBoxBackground(pen, style, rect, enabled, focused);
			break;
		case ICON_PICKER_SELECTION_BACKGROUND:
			drawIconPickerSelectionBackground(pen, style, rect, view);
			break;
		case MARQUEE_FRAME:
			drawMarqueeFrame(pen, style, rect, view);
			break;
		case FOCUSED_TOP_MENU_ITEM_BACKGROUND:
			drawFocusedMenuItemBackground(pen, style, rect, view, 8);
			break;
		case FOCUSED_BOTTOM_MENU_ITEM_BACKGROUND:
			drawFocusedMenuItemBackground(pen, style, rect, view, 16);
			break;
		case FOCUSED_TOP_AND_BOTTOM_MENU_ITEM_BACKGROUND:
			drawFocusedMenuItemBackground(pen, style, rect, view, 24);
			break;
		case TAB_ITEM:
			drawTabItem(pen, style, rect, view);
			break;
		case FOCUSED_TAB_ITEM:
			drawFocusedTabItem(pen, style, rect, view);
			break;
		case CURRENT_TAB_ITEM:
			drawCurrentTabItem(pen, style, rect, view);
			break;
		case MOVING_TAB_ITEM:
			drawMovingTabItem(pen, style, rect, view);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the frame first, filling its background only for opaque buttons. It then covers the
	 * area two pixels inside with the control gradient chosen by enabled and focus, so the
	 * gradient sits within the 2-pixel frame.
	 */
	public void drawButtonFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, BUTTON_CORNER_SIZE, true, !transparent);
		if (!transparent) {
			Rect inner = new Rect(rect);
			inner.left += 2;
			inner.top += 2;
			inner.right -= 2;
			inner.bottom -= 2;
			pen.setSize(1, 1);
			pen.fillSplitGradientRect(inner, Pen.VERTICAL, 24, 1, style.getGradient(enabled ? (focused ? FOCUSED_CONTROL_GRADIENT : CONTROL_GRADIENT) : DISABLED_CONTROL_GRADIENT));
		}
	}

	public void drawButtonBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused) {
		drawViewFrame(pen, style, rect, enabled, focused, BUTTON_CORNER_SIZE, false, true);
	}

	/**
	 * Same layering as drawButtonFrame, but the gradient uses corner mask 0 and arc 3, and the
	 * frame fills its background in every case.
	 */
	public void drawDatePickerFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, PICKER_CORNER_SIZE, true, true);
		if (!transparent) {
			Rect inner = new Rect(rect);
			inner.left += 2;
			inner.top += 2;
			inner.right -= 2;
			inner.bottom -= 2;
			pen.setSize(1, 1);
			pen.fillSplitGradientRect(inner, Pen.VERTICAL, 0, 3, style.getGradient(enabled ? (focused ? FOCUSED_CONTROL_GRADIENT : CONTROL_GRADIENT) : DISABLED_CONTROL_GRADIENT));
		}
	}

	/**
	 * When the picker is enabled and focused, the focused list gradient is painted over the whole
	 * rect, frame included, after the frame is drawn.
	 */
	public void drawIconPickerFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, PICKER_CORNER_SIZE, true, true);
		if (enabled && focused) {
			pen.fillSplitGradientRect(rect, Pen.VERTICAL, 24, 3, style.getGradient(FOCUSED_LIST_ITEM_GRADIENT));
		}
	}

	public void drawIconPickerWindowFrame(Pen pen, Style style, Rect rect, View view, boolean enabled, boolean focused, boolean transparent) {
		drawMenuFrame(pen, style, rect, view, false, false);
	}

	/**
	 * Draws a frame only, with a fixed arc of 3 and no fill.
	 */
	public void drawImageViewFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, 3, true, false);
	}

	/**
	 * Draws the frame with its background, then the control gradient inset by two pixels through
	 * drawPopupMenuBackground.
	 */
	public void drawPopupMenuFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, PICKER_CORNER_SIZE, true, true);
		drawPopupMenuBackground(pen, style, rect, enabled, focused, transparent);
	}

	public void drawPopupMenuBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		if (!transparent) {
			Rect inner = new Rect(rect);
			inner.left += 2;
			inner.top += 2;
			inner.right -= 2;
			inner.bottom -= 2;
			pen.setSize(1, 1);
			pen.fillSplitGradientRect(inner, Pen.VERTICAL, 0, 3, style.getGradient(enabled ? (focused ? FOCUSED_CONTROL_GRADIENT : CONTROL_GRADIENT) : DISABLED_CONTROL_GRADIENT));
		}
	}

	public void drawRingtonePickerFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawPopupMenuFrame(pen, style, rect, enabled, focused, transparent);
	}

	public void drawSliderFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawButtonFrame(pen, style, rect, enabled, focused, transparent);
	}

	public void drawSliderBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, boolean transparent) {
		drawViewFrame(pen, style, rect, enabled, focused, 3, true, false);
	}

	public void drawDialogBackground(Pen pen, Style style, Rect rect) {
		pen.setColor(style.getBackgroundColor(false));
		pen.fillRect(rect);
	}

	/**
	 * Draws a menu frame in rect: a 2-pixel background-colored ring, a shadow ring one pixel
	 * smaller, and a frame-colored fill. It then draws the menu gradient inside, plus straight
	 * strips along the edges. flatTop and flatBottom decide which edges keep rounded corners; a
	 * flat edge lets the gradient and side strips run right to that edge.
	 */
	public void drawMenuFrame(Pen pen, Style style, Rect rect, View view, boolean flatTop, boolean flatBottom) {
		int l = rect.left;
		int r = rect.right;
		int t = rect.top;
		int b = rect.bottom;

		pen.setColor(style.getColor(BACKGROUND_COLOR));
		pen.setSize(2, 2);
		pen.drawRoundRect(l, t, r - 1, b - 1, MENU_CORNER_ARC, MENU_CORNER_ARC);
		pen.setColor(style.getColor(MENU_SHADOW_COLOR));
		pen.drawRoundRect(l, t, r - 2, b - 2, MENU_CORNER_ARC, MENU_CORNER_ARC);
		pen.setSize(1, 1);
		pen.setColor(style.getColor(MENU_FRAME_COLOR));
		pen.fillRoundRect(l, t, r - 2, b - 2, MENU_CORNER_ARC, MENU_CORNER_ARC);

		// Both edges rounded: the gradient is inset two pixels at top and left and four at right
		// and bottom. Frame strips start 8 pixels in from each corner, one past the 7-pixel arc.
		// The bottom and right edges get a shadow line and then a background line.
		if (!flatTop && !flatBottom) {
			drawMenuBackground(pen, style, new Rect(l + 2, t + 2, r - 4, b - 4), flatTop, flatBottom);
			pen.setColor(style.getColor(MENU_FRAME_COLOR));
			pen.fillRect(l + 8, t, r - 8, t + 2);
			pen.fillRect(l + 8, b - 4, r - 8, b - 2);
			pen.fillRect(l, t + 8, l + 2, b - 8);
			pen.fillRect(r - 4, t + 8, r - 2, b - 8);
			pen.setColor(style.getColor(MENU_SHADOW_COLOR));
			pen.drawLine(l + 8, b - 2, r - 8 - 1, b - 2);
			pen.drawLine(r - 2, t + 8, r - 2, b - 8 - 1);
			pen.setColor(style.getColor(BACKGROUND_COLOR));
			pen.drawLine(l + 8, b - 1, r - 8 - 1, b - 1);
			pen.drawLine(r - 1, t + 8, r - 1, b - 8 - 1);
		} else if (flatTop && flatBottom) {
			// Both edges flat: the gradient spans the full height and only the side strips are
			// drawn, also at full height.
			drawMenuBackground(pen, style, new Rect(l + 2, t, r - 4, b), flatTop, flatBottom);
			pen.setColor(style.getColor(MENU_FRAME_COLOR));
			pen.fillRect(l, t, l + 2, b);
			pen.fillRect(r - 4, t, r - 2, b);
			pen.setColor(style.getColor(MENU_SHADOW_COLOR));
			pen.drawLine(r - 2, t, r - 2, b - 1);
			pen.setColor(style.getColor(BACKGROUND_COLOR));
			pen.drawLine(r - 1, t, r - 1, b - 1);
		} else if (flatTop) {
			// Flat top: the gradient and the side strips start at t, while the bottom keeps its
			// rounded corners, strip and shadow.
			drawMenuBackground(pen, style, new Rect(l + 2, t, r - 4, b - 4), flatTop, flatBottom);
			pen.setColor(style.getColor(MENU_FRAME_COLOR));
			pen.fillRect(l + 8, b - 4, r - 8, b - 2);
			pen.fillRect(l, t, l + 2, b - 8);
			pen.fillRect(r - 4, t, r - 2, b - 8);
			pen.setColor(style.getColor(MENU_SHADOW_COLOR));
			pen.drawLine(l + 8, b - 2, r - 8 - 1, b - 2);
			pen.drawLine(r - 2, t, r - 2, b - 8 - 1);
			pen.setColor(style.getColor(BACKGROUND_COLOR));
			pen.drawLine(l + 8, b - 1, r - 8 - 1, b - 1);
			pen.drawLine(r - 1, t, r - 1, b - 8 - 1);
		} else if (flatBottom) {
			// Flat bottom: the mirror of the flat-top case, with the top rounded and the sides
			// running down to b.
			drawMenuBackground(pen, style, new Rect(l + 2, t + 2, r - 4, b), flatTop, flatBottom);
			pen.setColor(style.getColor(MENU_FRAME_COLOR));
			pen.fillRect(l + 8, t, r - 8, t + 2);
			pen.fillRect(l, t + 8, l + 2, b);
			pen.fillRect(r - 4, t + 8, r - 2, b);
			pen.setColor(style.getColor(MENU_SHADOW_COLOR));
			pen.drawLine(r - 2, t + 8, r - 2, b - 1);
			pen.setColor(style.getColor(BACKGROUND_COLOR));
			pen.drawLine(r - 1, t + 8, r - 1, b - 1);
		}
	}

	/**
	 * Draws the menu frame, paints the menu background over the same inner area again, then draws
	 * a black separator.
	 */
	public void drawDatePickerWindowFrame(Pen pen, Style style, Rect rect, View view) {
		drawMenuFrame(pen, style, rect, view, false, false);
		drawMenuBackground(pen, style, new Rect(rect.left + 2, rect.top + 2, rect.right - 4, rect.bottom - 4), false, false);

		// separator below the title
		Font titleFont = DatePickerWindow.sTitleFont;
		// The separator's y comes from the title font alone and is not offset by rect.top.
		// Example: ascent 10 and descent 3 put it at y 16.
		int lineY = titleFont.getAscent() + titleFont.getDescent() + 3;
		pen.setColor(0);
		pen.drawLine(rect.left + 2, lineY, rect.right - 4, lineY);
	}

	public void drawPickerWindowFrame(Pen pen, Style style, Rect rect, View view) {
		drawMenuFrame(pen, style, rect, view, false, false);
		drawMenuBackground(pen, style, new Rect(rect.left + 2, rect.top + 2, rect.right - 4, rect.bottom - 4), false, false);
	}

	/**
	 * Builds the corner mask from the flat flags: 8 unless the top is flat and 16 (0x10) unless
	 * the bottom is flat, so neither flag set gives 24.
	 */
	public void drawMenuBackground(Pen pen, Style style, Rect rect, boolean flatTop, boolean flatBottom) {
		int corners = 0;
		if (!flatTop) {
			corners |= 8;
		}
		if (!flatBottom) {
			corners |= 0x10;
		}
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, corners, MENU_CORNER_ARC, style.getGradient(MENU_BACKGROUND_GRADIENT));
	}

	/**
	 * Draws a dialog frame by adjusting rect in place. It paints the background, a shadow, the
	 * window's frame color and an inner background, then a title bar and an optional bottom bar
	 * with gradients chosen by window style. rect is not restored: it comes back translated and
	 * inset, with top and bottom at their inset values, so callers must not need it afterwards.
	 */
	public void drawDialogFrame(Pen pen, Style style, Rect rect, DialogWindow window) {
		pen.push();

		// background, extended to cover the shadow offset
		pen.setColor(style.getBackgroundColor(false));
		// The two fills cover (l+2, t+2, r, b) and (l, t, r-2, b-2), so the background also spans
		// the 2-pixel offset, before rect is put back.
		rect.left += 2;
		rect.top += 2;
		pen.fillRoundRect(rect, DIALOG_FRAME_ARC, DIALOG_FRAME_ARC);
		rect.left -= 2;
		rect.top -= 2;
		rect.bottom -= 2;
		rect.right -= 2;
		pen.fillRoundRect(rect, DIALOG_FRAME_ARC, DIALOG_FRAME_ARC);
		rect.bottom += 2;
		rect.right += 2;

		// shadow
		pen.setColor(style.getColor(WINDOW_SHADOW_COLOR));
		// The shadow covers (l+3, t+3, r-1, b-1). The translate by (-2, -2) then moves the frame
		// fill to (l+1, t+1, r-3, b-3).
		rect.left += 3;
		rect.top += 3;
		rect.right--;
		rect.bottom--;
		pen.fillRoundRect(rect, DIALOG_FRAME_ARC, DIALOG_FRAME_ARC);

		// frame
		rect.translate(-2, -2);
		pen.setColor(window.getFrameColor());
		pen.fillRoundRect(rect, DIALOG_FRAME_ARC, DIALOG_FRAME_ARC);
		rect.inset(2);
		pen.setColor(style.getBackgroundColor(false));
		pen.fillRoundRect(rect, DIALOG_FRAME_ARC, DIALOG_FRAME_ARC);
		rect.inset(2);

		int topGradient;
		int bottomGradient;
		// Window style 2 uses the system error gradients; 1, 3 and any other value use the app
		// alert ones.
		switch (window.getWindowStyle()) {
		case 1:
			topGradient = APP_ALERT_TOP_GRADIENT;
			bottomGradient = APP_ALERT_BOTTOM_GRADIENT;
			window.getTitleFrameColor();
			break;
		case 2:
			topGradient = SYSTEM_ERROR_TOP_GRADIENT;
			bottomGradient = SYSTEM_ERROR_BOTTOM_GRADIENT;
			window.getFrameColor();
			break;
		case 3:
			topGradient = APP_ALERT_TOP_GRADIENT;
			bottomGradient = APP_ALERT_BOTTOM_GRADIENT;
			window.getFrameColor();
			break;
		default:
			topGradient = APP_ALERT_TOP_GRADIENT;
			bottomGradient = APP_ALERT_BOTTOM_GRADIENT;
			window.getTitleFrameColor();
			break;
		}

		// top and bottom are saved because the title and bottom bars reuse rect, each changing one
		// edge.
		int bottom = rect.bottom;
		int top = rect.top;

		// title bar
		rect.bottom = rect.top + DialogWindow.sTitleBarHeight;
		// Title bar: the first sTitleBarHeight rows get the top gradient with Pen.ROUND_START
		// corners and a black line on their last row.
		pen.setColor(0);
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, Pen.ROUND_START, DIALOG_FRAME_ARC, style.getGradient(topGradient));
		pen.setColor(0);
		pen.setSize(1, 1);
		pen.drawLine(rect.left, rect.bottom - 1, rect.right - 1, rect.bottom - 1);
		rect.bottom = bottom;

		// bottom bar
		if (window.getDrawBottomFrame()) {
			// Bottom bar: the last sTitleBarHeight rows get the bottom gradient with Pen.ROUND_END
			// corners and a black line on their first row.
			rect.top = rect.bottom - DialogWindow.sTitleBarHeight;
			pen.fillSplitGradientRect(rect, Pen.VERTICAL, Pen.ROUND_END, DIALOG_FRAME_ARC, style.getGradient(bottomGradient));
			pen.setColor(0);
			pen.setSize(1, 1);
			pen.drawLine(rect.left, rect.top, rect.right - 1, rect.top);
		}
		// Restores top to its inset value; left, right and bottom stay as the insets and translate
		// left them.
		rect.top = top;

		pen.pop();
	}

	/**
	 * Draws the cached title bar bitmap at (0, 0) in pen coordinates, whatever rect is, then a
	 * 2-pixel strip of TITLE_BAR_BACKGROUND_COLOR just below rect.bottom.
	 */
	public void drawTitleBarBackground(Pen pen, Style style, Rect rect, TitleBar bar) {
		pen.drawBitmap(0, 0, sTitleBarBitmap);
		pen.setColor(style.getColor(TITLE_BAR_BACKGROUND_COLOR));
		pen.fillRect(rect.left, rect.bottom, rect.right, rect.bottom + 2);
	}

	public void drawTitleBarPill(Pen pen, Style style, Rect rect) {}

	public void drawSliderWindowFrame(Pen pen, Style style, Rect rect, View view) {
		drawMenuFrame(pen, style, rect, view, false, false);
	}

	/**
	 * List select windows use their own arc less 2; other views use MENU_CORNER_ARC.
	 */
	public void drawFocusedMenuItemBackground(Pen pen, Style style, Rect rect, View view, int corners) {
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, corners,
				view instanceof ListSelectWindow ? ListSelectWindow.LIST_SELECT_ARC - 2 : MENU_CORNER_ARC,
				style.getGradient(FOCUSED_LIST_ITEM_GRADIENT));
	}

	public void drawTabItem(Pen pen, Style style, Rect rect, View view) {
		drawTabItemWithGradient(pen, style, rect, TAB_FRAME_COLOR, TAB_ITEM_GRADIENT, false);
	}

	public void drawFocusedTabItem(Pen pen, Style style, Rect rect, View view) {
		drawTabItemWithGradient(pen, style, rect, TAB_FRAME_COLOR, FOCUSED_LIST_ITEM_GRADIENT, false);
	}

	public void drawCurrentTabItem(Pen pen, Style style, Rect rect, View view) {
		drawTabItemWithGradient(pen, style, rect, TAB_FRAME_COLOR, CURRENT_TAB_ITEM_GRADIENT, false);
	}

	public void drawMovingTabItem(Pen pen, Style style, Rect rect, View view) {
		drawTabItemWithGradient(pen, style, rect, MOVING_TAB_FRAME_COLOR, MOVING_TAB_ITEM_GRADIENT, true);
	}

	/**
	 * Fills rect with the gradient using Pen.ROUND_START, then frames it with a cloned pen so the
	 * clip stays off pen. rect is enlarged in place (right +1, bottom +12), so the caller's rect
	 * changes.
	 */
	private void drawTabItemWithGradient(Pen pen, Style style, Rect rect, int frameColor, int gradient, boolean dashed) {
		int color = style.getColor(frameColor);
		int[] colors = { color, color };
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, Pen.ROUND_START, TAB_CORNER_ARC, style.getGradient(gradient));

		// the frame's bottom edge is pushed below the clip so the tab stays open at the bottom
		Pen framePen = pen.clonePen();
		// The clip keeps rect's original bottom and reaches two pixels past its right edge, so the
		// frame drawn one pixel wider is not cut off on that side.
		framePen.setClip(rect.left, rect.top, rect.right + 2, rect.bottom);
		rect.right++;
		rect.bottom += 12;
		framePen.setDashed(dashed);
		framePen.setColor(color);
		framePen.drawRoundRect(rect, TAB_CORNER_ARC, TAB_CORNER_ARC);
	}

	public void drawMarqueeBackground(Pen pen, Style style, Rect rect, View view) {}

	/**
	 * Draws the marquee from three bitmaps aligned to rect's bottom, using the right piece's
	 * height for the vertical position. The middle piece is drawn at every x from the end of the
	 * left piece to the start of the right piece, one pixel apart.
	 */
	public void drawMarqueeFrame(Pen pen, Style style, Rect rect, View view) {
		Bitmap leftBitmap = Bitmaps.get(BitmapIDs.ID_MARQUEE_LEFT);
		Bitmap middleBitmap = Bitmaps.get(BitmapIDs.ID_MARQUEE_MIDDLE);
		Bitmap rightBitmap = Bitmaps.get(BitmapIDs.ID_MARQUEE_RIGHT);

		int y = rect.bottom - rightBitmap.getHeight();
		pen.drawBitmap(rect.left, y, leftBitmap);
		int rightX = rect.right - rightBitmap.getWidth();
		for (int x = rect.left + leftBitmap.getWidth(); x < rightX; x++) {
			pen.drawBitmap(x, y, middleBitmap);
		}
		pen.drawBitmap(rightX, y, rightBitmap);
	}

	public void drawListSelectionBackground(Pen pen, Style style, Rect rect, View view) {
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, 0, 0, style.getGradient(FOCUSED_LIST_ITEM_GRADIENT));
	}

	/**
	 * Enabled: draws the gradient, then a 2-pixel frame one pixel short on the right and bottom,
	 * then a background field inset from it and kept 6 pixels further from the right. Picker
	 * arrows go two pixels right of the field, centered vertically. rect is changed in place.
	 */
	public void drawDateEditorBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused) {
		if (enabled) {
			pen.fillSplitGradientRect(rect, Pen.VERTICAL, 24, 2, style.getGradient(enabled ? (focused ? FOCUSED_CONTROL_GRADIENT : DATE_EDITOR_GRADIENT) : DISABLED_CONTROL_GRADIENT));
			pen.setColor(style.getColor(focused ? FOCUSED_CONTROL_FRAME_COLOR : CONTROL_FRAME_COLOR));
			pen.setSize(2, 2);
			rect.right--;
			rect.bottom--;
			pen.drawRoundRect(rect, 2, 2);
			pen.setSize(1, 1);
			rect.inset(4, 3);
			rect.right -= 6;
			rect.bottom++;
			pen.setColor(style.getBackgroundColor(false));
			pen.fillRoundRect(rect, 2, 2);
			// When focused, the pen keeps FOCUSED_CONTROL_FRAME_COLOR from the frame step, so the
			// arrows take that color.
			if (!focused) {
				pen.setColor(style.getColor(PICKER_ARROW_COLOR));
			}
			// Vertical centering uses (top + bottom - 11) / 2; for example, top 0 and bottom 20
			// give y 4.
			drawPickerArrows(pen, style, rect.right + 2, (rect.top + rect.bottom - getPickerArrowsHeight()) / 2);
		} else {
			// Disabled: the frame uses whatever pen size is current, and the field runs from
			// (left+2, top+2) to (right-9, bottom-2). rect is then narrowed so the arrows start
			// two pixels right of the field's right edge.
			pen.fillSplitGradientRect(rect, Pen.VERTICAL, 24, 2, style.getGradient(DISABLED_CONTROL_GRADIENT));
			pen.setColor(style.getColor(DISABLED_CONTROL_FRAME_COLOR));
			pen.drawRoundRect(rect, 2, 2);
			pen.setColor(style.getBackgroundColor(false));
			pen.fillRoundRect(rect.left + 2, rect.top + 2, rect.right - 9, rect.bottom - 2, 2, 2);
			rect.inset(2, 2);
			rect.right -= 7;
			pen.setColor(style.getColor(DISABLED_PICKER_ARROW_COLOR));
			drawPickerArrows(pen, style, rect.right + 2, (rect.top + rect.bottom - getPickerArrowsHeight()) / 2);
		}
	}

	/**
	 * Focused boxes get the focused list gradient with corner mask 24 and arc 2. Other boxes get a
	 * plain rounded fill in the enabled or disabled background color.
	 */
	public void drawCheckBoxBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused) {
		int arc = 2;
		if (focused) {
			pen.fillSplitGradientRect(rect, Pen.VERTICAL, 24, arc, style.getGradient(FOCUSED_LIST_ITEM_GRADIENT));
		} else {
			pen.setColor(style.getBackgroundColor(enabled, focused));
			pen.fillRoundRect(rect, arc, arc);
		}
	}

	public void drawIconPickerSelectionBackground(Pen pen, Style style, Rect rect, View view) {
		pen.fillSplitGradientRect(rect, Pen.VERTICAL, 24, 2, style.getGradient(FOCUSED_LIST_ITEM_GRADIENT));
	}

	/**
	 * Draws a control frame and/or background. The fill area is rect shrunk by 2 on every side.
	 * The frame is then drawn from (left, top) to (right-1, bottom-1) with a 2-pixel pen. Without
	 * drawFrame only a fill is drawn, in the plain or disabled background color, whatever
	 * fillBackground says. Pen state is restored.
	 */
	public void drawViewFrame(Pen pen, Style style, Rect rect, boolean enabled, boolean focused, int arc, boolean drawFrame, boolean fillBackground) {
		int l = rect.left;
		int r = rect.right;
		int t = rect.top;
		int b = rect.bottom;
		// Inner gradient corners are 2 smaller than the frame arc; for example, arc 3 gives 1, and
		// arcs below 2 give 0.
		int innerArc = arc >= 2 ? arc - 2 : 0;

		pen.push();

		l += 2;
		t += 2;
		r -= 2;
		b -= 2;
		pen.setSize(1, 1);

		if (drawFrame) {
			if (enabled) {
				if (fillBackground) {
					// Enabled, focused fills use the focused control gradient; unfocused ones use
					// a flat background.
					if (focused) {
						pen.fillSplitGradientRect(new Rect(l, t, r, b), Pen.VERTICAL, 24, innerArc, style.getGradient(FOCUSED_CONTROL_GRADIENT));
					} else {
						pen.setColor(style.getBackgroundColor(focused));
						pen.fillRect(l, t, r, b);
					}
				}
				l -= 2;
				t -= 2;
				r++;
				b++;
				pen.setColor(style.getColor(focused ? FOCUSED_CONTROL_FRAME_COLOR : CONTROL_FRAME_COLOR));
				pen.setSize(2, 2);
				pen.drawRoundRect(l, t, r, b, arc, arc);
			} else {
				if (fillBackground) {
					pen.fillSplitGradientRect(new Rect(l, t, r, b), Pen.VERTICAL, 24, innerArc, style.getGradient(DISABLED_CONTROL_GRADIENT));
				}
				l -= 2;
				t -= 2;
				r++;
				b++;
				pen.setColor(style.getColor(DISABLED_CONTROL_FRAME_COLOR));
				pen.setSize(2, 2);
				pen.drawRoundRect(l, t, r, b, arc, arc);
			}
		} else if (enabled) {
			pen.setColor(style.getBackgroundColor(focused));
			pen.fillRect(l, t, r, b);
		} else {
			pen.setColor(style.getColor(DISABLED_BACKGROUND_COLOR));
			pen.fillRect(l, t, r, b);
		}

		pen.pop();
	}

	/**
	 * Fills the whole rect in the frame color for the enabled/focus state, with corners rounded at
	 * arc 5.
	 */
	public void drawMonthViewBackground(Pen pen, Style style, Rect rect, boolean enabled, boolean focused) {
		pen.setColor(style.getFrameColor(enabled, focused));
		pen.fillRoundRect(rect, 5, 5);
	}

	// 
	// Colors
	//
	public static final int BACKGROUND_COLOR = 0;
	/**
	 * Attribute numbers. Each one is also the index of its name in ATTRIBUTE_NAMES, and it
	 * occupies slots 2n (type) and 2n+1 (value) in a table; for example, FOREGROUND_COLOR uses
	 * slots 2 and 3.
	 */
	public static final int FOREGROUND_COLOR = 1;
	public static final int FRAME_COLOR = 2;
	public static final int LABEL_COLOR = 3;
	public static final int SECONDARY_FRAME_COLOR = 4;
	public static final int SHADOW_COLOR = 5;
	public static final int TEXT_COLOR = 6;
	public static final int TEXT_OUTLINE_COLOR = 7;
	public static final int DISABLED_BACKGROUND_COLOR = 8;
	public static final int DISABLED_FOREGROUND_COLOR = 9;
	public static final int DISABLED_FRAME_COLOR = 10;
	public static final int DISABLED_LABEL_COLOR = 11;
	public static final int DISABLED_SECONDARY_FRAME_COLOR = 12;
	public static final int DISABLED_SHADOW_COLOR = 13;
	public static final int DISABLED_TEXT_COLOR = 14;
	public static final int DISABLED_TEXT_OUTLINE_COLOR = 15;
	public static final int FOCUSED_BACKGROUND_COLOR = 16;
	public static final int FOCUSED_FOREGROUND_COLOR = 17;
	public static final int FOCUSED_FRAME_COLOR = 18;
	public static final int FOCUSED_LABEL_COLOR = 19;
	public static final int FOCUSED_SECONDARY_FRAME_COLOR = 20;
	public static final int FOCUSED_SHADOW_COLOR = 21;
	public static final int FOCUSED_TEXT_COLOR = 22;
	public static final int FOCUSED_TEXT_OUTLINE_COLOR = 23;
	public static final int LIGHT_TEXT_COLOR = 24;
	public static final int LIGHT_SELECTED_TEXT_COLOR = 25;
	public static final int CARET_COLOR = 26;
	public static final int DIVIDER_COLOR = 27;
	public static final int PANE_COLOR = 28;
	public static final int SCROLL_BAR_THUMB_COLOR = 29;
	public static final int SELECTION_BACKGROUND_COLOR = 30;
	public static final int DIALOG_TITLE_TEXT_COLOR = 31;
	public static final int DIALOG_TITLE_FRAME_COLOR = 32;
	public static final int DIALOG_TITLE_OUTLINE_COLOR = 33;
	public static final int DIALOG_TITLE_FONT = 34;
	public static final int DIALOG_FRAME_COLOR = 35;
	public static final int APP_DIALOG_TITLE_FRAME_COLOR = 36;
	public static final int SYSTEM_DIALOG_TITLE_TEXT_COLOR = 37;
	public static final int SYSTEM_DIALOG_TITLE_FRAME_COLOR = 38;
	public static final int SYSTEM_DIALOG_TITLE_OUTLINE_COLOR = 39;
	public static final int SYSTEM_DIALOG_TITLE_FONT = 40;
	public static final int SYSTEM_DIALOG_FRAME_COLOR = 41;
	public static final int SYSTEM_ERROR_TITLE_TEXT_COLOR = 42;
	public static final int SYSTEM_ERROR_TITLE_FRAME_COLOR = 43;
	public static final int SYSTEM_ERROR_TITLE_OUTLINE_COLOR = 44;
	public static final int SYSTEM_ERROR_TITLE_FONT = 45;
	public static final int SYSTEM_ERROR_FRAME_COLOR = 46;
	public static final int WINDOW_SHADOW_COLOR = 47;
	public static final int WINDOW_SHADOW_FRAME_COLOR = 48;
        public static final int SPLASH_SCREEN_TEXT_COLOR = 49;
        public static final int SPLASH_SCREEN_TEXT_OUTLINE_COLOR = 50;
        public static final int FOREGROUND25_COLOR = 51;
        public static final int FOREGROUND50_COLOR = 52;
        public static final int FOREGROUND75_COLOR = 53;

        public static final int CHOOSER_RING_COLOR = 54;
        public static final int CHOOSER_SELECTED_RING_COLOR = 55;
        public static final int TITLE_BAR_BACKGROUND_COLOR = 56;
        public static final int TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR = 57;
        public static final int TITLE_BAR_PILL_COLOR = 58;
        public static final int TITLE_BAR_OVER_CHOOSER_PILL_COLOR = 59;
        public static final int TITLE_BAR_TEXT_COLOR = 60;
        public static final int TITLE_BAR_OVER_CHOOSER_TEXT_COLOR = 61;
        public static final int TITLE_BAR_TEXT_OUTLINE_COLOR = 62;
        public static final int TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR = 63;
        public static final int TITLE_BAR_CLOCK_COLOR = 64;
        public static final int TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR = 65;
        public static final int TITLE_BAR_CLOCK_OUTLINE_COLOR = 66;
        public static final int TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR = 67;
        public static final int MENU_FRAME_COLOR = 68;
        public static final int MENU_SHADOW_COLOR = 69;
        public static final int MENU_SHORTCUT_COLOR = 70;
        public static final int LABEL_FONT = 71;
        public static final int DISABLED_LABEL_FONT = 72;
        public static final int MENU_FONT = 73;
        public static final int DISABLED_MENU_FONT = 74;
        public static final int APP_ALERT_TITLE_TEXT_COLOR = 75;
        public static final int APP_ALERT_TITLE_FRAME_COLOR = 76;
        public static final int APP_ALERT_TITLE_OUTLINE_COLOR = 77;
        public static final int APP_ALERT_TITLE_FONT = 78;
        public static final int APP_ALERT_FRAME_COLOR = 79;
        public static final int CHOOSER_RING_DARK_COLOR = 80;
        public static final int CHOOSER_RING_MEDIUM_COLOR = 81;
        public static final int CHOOSER_RING_LIGHT_COLOR = 82;
        public static final int CHOOSER_RING_DEFAULTAPP_DARK_COLOR = 83;
        public static final int CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR = 84;
        public static final int CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR = 85;
        public static final int LABEL_OUTLINE_COLOR = 86;
        public static final int DISABLED_LABEL_OUTLINE_COLOR = 87;
        public static final int FOCUSED_LABEL_OUTLINE_COLOR = 88;
        public static final int MENU_TEXT_COLOR = 89;
        public static final int MENU_TEXT_OUTLINE_COLOR = 90;
        public static final int MENU_TEXT_OUTLINE_FILL_COLOR = 91;
        public static final int DISABLED_MENU_TEXT_COLOR = 92;
        public static final int DISABLED_MENU_TEXT_OUTLINE_COLOR = 93;
        public static final int DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR = 94;
        public static final int FOCUSED_MENU_TEXT_COLOR = 95;
        public static final int FOCUSED_MENU_TEXT_OUTLINE_COLOR = 96;
        public static final int FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR = 97;
        public static final int TITLE_BAR_GRADIENT = 98;
        public static final int MENU_BACKGROUND_GRADIENT = 99;
        public static final int DATE_EDITOR_GRADIENT = 100;
        public static final int APP_ALERT_TOP_GRADIENT = 101;
        public static final int APP_ALERT_BOTTOM_GRADIENT = 102;
        public static final int SYSTEM_ERROR_TOP_GRADIENT = 103;
        public static final int SYSTEM_ERROR_BOTTOM_GRADIENT = 104;
        public static final int CONTROL_GRADIENT = 105;
        public static final int FOCUSED_CONTROL_GRADIENT = 106;
        public static final int DISABLED_CONTROL_GRADIENT = 107;
        public static final int SIGNAL_STRENGTH_COLOR = 108;
        public static final int SIGNAL_STRENGTH_OUTLINE_COLOR = 109;
        public static final int SIGNAL_STRENGTH_CHOOSER_COLOR = 110;
        public static final int SIGNAL_STRENGTH_CHOOSER_OUTLINE_COLOR = 111;
        public static final int SPLASH_SCREEN_TITLE_TEXT_COLOR = 112;
        public static final int SPLASH_SCREEN_TITLE_TEXT_OUTLINE_COLOR = 113;
        public static final int FOCUSED_LIST_ITEM_GRADIENT = 114;
        public static final int BATTERY_BAR_COLOR = 115;
        public static final int BATTERY_BAR_OVER_CHOOSER_COLOR = 116;
        public static final int TAB_FRAME_COLOR = 117;
        public static final int MOVING_TAB_FRAME_COLOR = 118;
        public static final int TAB_ITEM_GRADIENT = 119;
        public static final int CURRENT_TAB_ITEM_GRADIENT = 120;
        public static final int MOVING_TAB_ITEM_GRADIENT = 121;
        public static final int CONTROL_FRAME_COLOR = 122;
        public static final int FOCUSED_CONTROL_FRAME_COLOR = 123;
        public static final int DISABLED_CONTROL_FRAME_COLOR = 124;
        public static final int PICKER_ARROW_COLOR = 125;
        public static final int DISABLED_PICKER_ARROW_COLOR = 126;
        public static final int TEXT_SHADOW_COLOR = 127;
        public static final int SPLASH_SCREEN_TEXT_SHADOW_COLOR = 128;
        public static final int FOCUSED_CONTROL_TEXT_SHADOW_COLOR = 129;
        public static final int TAB_TEXT_COLOR = 130;
        public static final int CURRENT_TAB_TEXT_COLOR = 131;
        public static final int FOCUSED_TAB_TEXT_COLOR = 132;
        public static final int MOVING_TAB_TEXT_COLOR = 133;
        public static final int MENU_TITLE_FRAME_COLOR = 134;
	/**
	 * Table size is NUM_ATTRIBUTES * 2 ints, and the attribute constants run from 0 to
	 * NUM_ATTRIBUTES - 1.
	 */
	private static final int NUM_ATTRIBUTES = 135;    

	/** the attribute type/value pairs, either an int[] or a StyleDelta */    
	private Object mAttributes  = null;

	/** the immutability flag */
	private boolean mImmutable = false;


	public static final int BUTTON_CORNER_SIZE = 3;
	public static final int PICKER_CORNER_SIZE = 3;

	/**
	 * Directions accepted by drawArrow and fillArrow; any other value throws UIException.
	 */
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;

	/**
	 * Scroll arrow sizes for small screens. getScrollArrowWidth and getScrollArrowHeight switch to
	 * the private QVGA sizes above 240 wide or 160 high.
	 */
	public static final int SCROLL_ARROW_WIDTH = 5;
	public static final int SCROLL_ARROW_HEIGHT = 3;

	private static final int QVGA_SCROLL_ARROW_WIDTH = 9;
	private static final int QVGA_SCROLL_ARROW_HEIGHT = 5;


	/**
	 * Element codes dispatched by drawElement.
	 */
	public static final int BUTTON_FRAME = 1;
	public static final int BUTTON_BACKGROUND = 2;
	public static final int DATE_PICKER_FRAME = 3;
	public static final int ICON_PICKER_FRAME = 4;
	public static final int IMAGE_VIEW_FRAME = 5;
	public static final int POPUP_MENU_FRAME = 6;
	public static final int POPUP_MENU_BACKGROUND = 7;
	public static final int RING_TONE_PICKER_FRAME = 8;
	public static final int SLIDER_FRAME = 9;
	public static final int SLIDER_BACKGROUND = 10;
	public static final int DIALOG_BACKGROUND = 11; 
	public static final int MENU_BACKGROUND = 12; 
	public static final int DIALOG_FRAME = 13;
	public static final int TITLE_BAR_BACKGROUND = 14; 
	public static final int TITLE_BAR_PILL = 15;
	public static final int MONTH_VIEW_BACKGROUND = 16;
	public static final int ICON_PICKER_WINDOW_FRAME = 17;
	public static final int MENU_FRAME = 18; 
	public static final int MENU_FRAME_FLAT = 19;
	public static final int MENU_FRAME_TOP_FLAT = 20;
	public static final int MENU_FRAME_BOTTOM_FLAT = 21;
	public static final int SLIDER_WINDOW_FRAME = 22;
	public static final int DATE_PICKER_WINDOW_FRAME = 23;
	public static final int PICKER_WINDOW_FRAME = 24;
	public static final int FOCUSED_MENU_ITEM_BACKGROUND = 25;
	public static final int MARQUEE_BACKGROUND = 26;
	public static final int LIST_SELECTION_BACKGROUND = 27;
	public static final int DATE_EDITOR_BACKGROUND = 28;
	public static final int CHECK_BOX_BACKGROUND = 29;
	public static final int ICON_PICKER_SELECTION_BACKGROUND = 30;
	public static final int MARQUEE_FRAME = 31;	
	public static final int FOCUSED_TOP_MENU_ITEM_BACKGROUND = 32;
	public static final int FOCUSED_BOTTOM_MENU_ITEM_BACKGROUND = 33;
	public static final int FOCUSED_TOP_AND_BOTTOM_MENU_ITEM_BACKGROUND = 34;
	public static final int TAB_ITEM = 35;
	public static final int FOCUSED_TAB_ITEM = 36;
	public static final int CURRENT_TAB_ITEM = 37;
	public static final int MOVING_TAB_ITEM = 38;

	private static final int TAB_CORNER_ARC = 3;
	
	// Corner arcs
	final static int MENU_CORNER_ARC = 7;
	private final static int DIALOG_FRAME_ARC = 7;
	final static int MARQUEE_BORDER_ROUND_RECT_CORNER = 9;
	
	//colors for the edges
	private static final int COLOR_FRAME = 0;
	private static final int COLOR_FOCUSED_FRAME = 1;
	private static final int COLOR_DISABLED_FRAME = 2;
	private static final int COLOR_DISABLED_TEXT = 3;	
	
	private static final int NUM_COLORS = 4;


	/**
	 * Canonical attribute names, listed in attribute-number order. assign looks names up here
	 * ignoring case and takes the value type from the Color, Font or Gradient suffix.
	 */
	private static final String[] ATTRIBUTE_NAMES = 
		{
		"BackgroundColor", "ForegroundColor",
		"FrameColor", "LabelColor",
		"SecondaryFrameColor", "ShadowColor",
		"TextColor", "TextOutlineColor",
		"DisabledBackgroundColor", "DisabledForegroundColor",
		"DisabledFrameColor", "DisabledLabelColor",
		"DisabledSecondaryFrameColor", "DisabledShadowColor",
		"DisabledTextColor", "DisabledTextOutlineColor",
		"FocusedBackgroundColor", "FocusedForegroundColor",
		"FocusedFrameColor", "FocusedLabelColor",
		"FocusedSecondaryFrameColor", "FocusedShadowColor",
		"FocusedTextColor", "FocusedTextOutlineColor",
		"LightTextColor", "LightSelectedTextColor",
		"CaretColor", "DividerColor",
		"PaneColor", "ScrollBarThumbColor",
		"SelectionBackgroundColor", "DialogTitleTextColor",
		"DialogTitleFrameColor", "DialogTitleOutlineColor",
		"DialogTitleFont", "DialogFrameColor",
		"AppDialogTitleFrameColor", "SystemDialogTitleTextColor",
		"SystemDialogTitleFrameColor", "SystemDialogTitleOutlineColor",
		"SystemDialogTitleFont", "SystemDialogFrameColor",
		"SystemErrorTitleTextColor", "SystemErrorTitleFrameColor",
		"SystemErrorTitleOutlineColor", "SystemErrorTitleFont",
		"SystemErrorFrameColor", "WindowShadowColor", "WindowShadowFrameColor",
		"SplashScreenTextColor", "SplashScreenTextOutlineColor",
		"Foreground25Color", "Foreground50Color", "Foreground75Color",
		"ChooserRingColor", "ChooserSelectedRingColor", "TitleBarBackgroundColor",
		"TitleBarOverChooserBackgroundColor", "TitleBarPillColor",
		"TitleBarOverChooserPillColor", "TitleBarTextColor",
		"TitleBarOverChooserTextColor", "TitleBarTextOutlineColor",
		"TitleBarOverChooserTextOutlineColor", "TitleBarClockColor",
		"TitleBarOverChooserClockColor", "TitleBarClockOutlineColor",
		"TitleBarOverChooserClockOutlineColor", "MenuFrameColor", 
		"MenuShadowColor", "MenuShortcutColor", "LabelFont",
		"DisabledLabelFont", "MenuFont",
		"DisabledMenuFont", "AppAlertTitleTextColor",
		"AppAlertTitleFrameColor", "AppAlertTitleOutlineColor",
		"AppAlertTitleFont", "AppAlertFrameColor",
		"ChooserRingDarkColor", "ChooserRingMediumColor", "ChooserRingLightColor", 		
		"ChooserRingDefaultAppDarkColor", "ChooserRingDefaultAppMediumColor", "ChooserRingDefaultAppLightColor",
		"LabelOutlineColor", "DisabledLabelOutlineColor", "FocusedLabelOutlineColor",
		"MenuTextColor", "MenuTextOutlineColor", "MenuTextOutlineFillColor",
		"DisabledMenuTextColor", "DisabledMenuTextOutlineColor", "DisabledMenuTextOutlineFillColor",
		"FocusedMenuTextColor", "FocusedMenuTextOutlineColor", "FocusedMenuTextOutlineFillColor",
		"TitleBarGradient", "MenuBackgroundGradient", "DateEditorGradient",
		"AppAlertTopGradient", "AppAlertBottomGradient", 
		"SystemErrorTopGradient", "SystemErrorBottomGradient", 
		"ControlGradient", "FocusedControlGradient",
		"DisabledControlGradient", "SignalStrengthColor", 
		"SignalStrengthOutlineColor", "SignalStrengthChooserColor",
		"SignalStrengthChooserOutlineColor", "SplashScreenTitleTextColor",
		"SplashScreenTitleTextOutlineColor", "FocusedListItemGradient",
		"BatteryBarColor", "BatteryBarOverChooserColor", "TabFrameColor",
		"MovingTabFrameColor", "TabItemGradient", "CurrentTabItemGradient",
		"MovingTabItemGradient", "ControlFrameColor", "FocusedControlFrameColor",
		"DisabledControlFrameColor", "PickerArrowColor", "DisabledPickerArrowColor",
		"TextShadowColor", "SplashScreenTextShadowColor", "FocusedControlTextShadowColor",
		"TabTextColor", "CurrentTabTextColor", "FocusedTabTextColor",
		"MovingTabTextColor", "MenuTitleFrameColor",
		};

	// Must follow the tables above; building it also sets sSystemStyle.
	private static final Style DEFAULT_STYLE = newDefaultStyle();
	/**
	 * Declared without an initializer, so the value newDefaultStyle stores while DEFAULT_STYLE is
	 * initialized is not overwritten.
	 */
	private static Style sSystemStyle;


	/**
	 * accept sends an event with code -53 to each listener object. Each object must be a Listener,
	 * or the cast throws.
	 */
	static class StyleListenerList extends SimpleWeakList {
		protected void accept(final Object object)
		{
			Event event = new Event( -53 );
			event.target = (Listener) object;
			event.sendToTarget();
		}
	}
	/**
	 * Initialized after DEFAULT_STYLE. Building the default style does not notify listeners, so
	 * the later initialization does not matter there.
	 */
	private static StyleListenerList sChangedListeners = new StyleListenerList();

	/**
	 * Copy-on-write overlay: a sorted array of (slot, value) pairs over a shared base int[].
	 * Building one from another copies its pairs and takes its base, so chains stay one level deep
	 * and earlier deltas are left unchanged.
	 */
	private static class StyleDelta {
		
		/**
		 * Pairs sorted by slot index: even positions hold slot numbers and odd positions hold
		 * their values.
		 */
		private int [] mDelta;
		private int [] mBase;
		
		/**
		 * atr is a slot index; the set methods pass value slots. Over an existing delta, a slot
		 * already present gets its value replaced in a copy, and an absent slot is inserted in
		 * order. Example: delta [3,c1, 7,c2] plus slot 5 gets ~1 from the search, so the copy
		 * becomes [3,c1, 5,v, 7,c2].
		 */
		public StyleDelta(int atr, int val, Object base) {
			if(base instanceof StyleDelta) {
				StyleDelta d = (StyleDelta)base;
				int [] bd = d.mDelta;
				int i = findAttribute( bd, atr );
				if( i < 0 ) {
					// ~i turns the search result back into the pair index where the slot belongs.
					i = ~i;
					mDelta = new int[bd.length + 2];
					System.arraycopy( bd, 0, mDelta, 0, i*2 );
					System.arraycopy( bd, i*2, mDelta, i*2 + 2, bd.length - (i*2) );
					mDelta[i*2] = atr;
					mDelta[i*2 + 1] = val;
				} else {
					mDelta = new int[bd.length];
					System.arraycopy( bd, 0, mDelta, 0, bd.length );
					mDelta[i*2+1] = val;
				}
				mBase = d.mBase;
			} else {
				mDelta = new int[2];
				mDelta[0] = atr;
				mDelta[1] = val;
				mBase = (int[])base;
			}
		}
		
		/**
		 * Returns the overriding value if slot atr is in the delta, otherwise the base array's
		 * slot.
		 */
		public int getAttribute(int atr) {
			int [] bd = mDelta;
			int i = findAttribute( bd, atr );
			if( i < 0 ) {
				return mBase[atr];
			} else {
				return bd[i*2+1];
			}
		}

	    /**
	     * Binary search over pair positions that compares a[mid*2]. It returns the pair index, or
	     * ~insertionPoint (a negative number) when the key is absent, as Arrays.binarySearch does.
	     * Keys must be sorted and unique, which the constructor maintains.
	     */
	    private static int findAttribute(int[] a, int val) {
	    	int low = 0;
	    	int high = a.length / 2 - 1;
			
	    	while (low <= high) {
	    		int mid = (low + high)/2;
	    		int mval = a[mid*2];

	    		if (mval < val) {
	    			low = mid + 1;
	    		} else if (mval > val) {
	    			high = mid - 1;
	    		} else {
	    			return mid;
	    		}
	    	}

	    	// low is the pair index where val would be inserted. Example: keys [3, 7] and val 5
	    	// end with low 1 and return -2.
	    	return ~low;
	    }
	}

}
