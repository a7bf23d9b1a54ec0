/*
 * Defines the base for every font and the static entry points that find fonts, build font menus,
 * pick sized and styled variants, and measure text. The static finders hand their lookups to
 * FontManager. findVariant turns a family, size and style into a fixed resource name for a few
 * built-in families, and asks FontManager for any other family. All the text-width overloads end
 * at getWidth(char[]), which adds up charWidth for each character; String, CharSequence and byte
 * forms are first copied into one shared, weakly held char buffer. The getAdvance forms take that
 * width and add the gap back when it is negative.
 */
package danger.ui;

import danger.app.Listener;
import danger.font.FontManager;
import danger.util.ArrayUtils;
import danger.util.StringUtils;
import danger.util.StringWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public abstract class Font
{
    public static final String SYSTEM_FONT = "systemFont";

    /**
     * The constructor is package-private, so only classes in danger.ui can subclass Font.
     */
    Font() { }

    public abstract String getName();
    public abstract String getFamily();
    public abstract int getSize();
    public abstract int getStyle();
    public abstract boolean isScalable();

    /////////////////////////////////////////////////////////////
    // Generate a menu of the fonts...
    
    public static String[] getFontNames(int flags)
    {
        return FontManager.getFontNames(flags);
    }

    public static Menu getFontMenu( Listener cb )
    {
        // Uses a fixed default event code and the sorted-names flag; the four-argument overload
        // lets the caller choose both.
        return getFontMenu(cb, -33117, FLAG_FONT_NAMES_SORTED);
    }

    public static Menu getFontMenu( Listener cb, int event, int flags )
    {
        Menu m = new Menu("");
        addFontsToMenu(m, cb, event, flags);
        return m;
    }
    
    public static void addFontsToMenu( Menu m, Listener cb )
    {
        addFontsToMenu(m, cb, -33117, FLAG_FONT_NAMES_SORTED);
    }

    public static void addFontsToMenu( Menu m, Listener cb, int event, int flags )
    {
        String[] names = getFontNames(flags);
        final int N = names.length;
        for (int i=0; i<N; i++) {
            MenuItem mi = new MenuItem();
            String fontName = names[i];
            // Names that contain a dash get the current font size added to the end. For example,
            // if the current size is 10, "Foo-Bar" becomes "Foo-Bar-10".
            int pos = fontName.indexOf('-');
            if( pos != -1 ) {
                fontName = fontName + "-" + FontManager.getCurrentFontSize();
            }
            Font font = findFont( fontName );
            // A font whose own title measures zero width is left out of the menu.
            if( font.getWidth(fontName) == 0 ) {
                continue;
            }
            mi.setTitle( fontName );
            mi.setFont(font, font);
            // The font itself is the event argument, so the listener receives the chosen Font.
            mi.setEvent(cb, event, 0, 0, font);
            m.addItem( mi );
        }
    }

    /**
     * This gets a font from the library.
     */
    public static Font findFont( String name, int style, int size )
    {
        // Passes false for the big-font option, while the one-argument findFont passes true.
        return FontManager.findFont( name, style, size, false );
    }

    public static Font findFont( String name )
    {
        return FontManager.findFont( name, true );
    }

    public static Font findFont( String name, boolean supportBigFonts )
    {
        return FontManager.findFont( name, supportBigFonts );
    }

    static boolean isSystemFontVariant( Font f )
    {
        // Only size and family are compared against the default system font; style is ignored, and
        // a null on either side gives false.
        Font small = findSystemFont();

        return (f != null) && (small != null)
            && (f.getSize() == small.getSize())
            && (f.getFamily().equals( small.getFamily() ));
    }

    public static Font findSplashScreenFont() {
        return FontManager.findSplashScreenFont();
    }
    public static Font findSmallSystemFont() {
        return FontManager.findDefaultSmallFont();
    }
    public static Font findSystemFont() {
        return FontManager.findDefaultFont();
    }
    public static Font findSystemFont(int styleFlags) {
        return FontManager.findDefaultFont(styleFlags);
    }
    public static Font findBoldSystemFont() {
        return FontManager.findDefaultBoldFont();
    }
    public static Font findItalicSystemFont() {
        return FontManager.findDefaultItalicFont();
    }
    public static Font findBoldItalicSystemFont() {
        return FontManager.findDefaultBoldItalicFont();
    }
    public static Font findOutlineSystemFont() {
        return FontManager.findDefaultOutlineFont();
    }
    public static Font findItalicOutlineSystemFont() {
        return FontManager.findDefaultItalicOutlineFont();
    }
    public static Font findBoldOutlineSystemFont() {
        return FontManager.findDefaultBoldOutlineFont();
    }
    public static Font findBoldFont(String familyName) {
        return FontManager.findBoldFont(familyName);
    }
    public static Font findItalicFont(String familyName) {
        return FontManager.findItalicFont(familyName);
    }
    public static Font findBoldItalicFont(String familyName) {
        return FontManager.findBoldItalicFont(familyName);
    }

    ////////////////////////////////////////////////////////////////////

    public Font findVariant(String familyName, int size, int style)
    {
        Font variant;
        String resName;
        Font source = this;

        // The family is interned because the branches below compare it with string literals using
        // ==.
        String family = source.getFamily().intern();

        int rsize = source.getSize();
        int rstyle = source.getStyle();

        if (familyName != null) {
            family = familyName;
        }
        // A size of -1 keeps this font's current size.
        if (size != -1) {
            rsize = size;
        }

        // Outline and hollow exclude each other; the requested one wins.
        if ((style & F_OUTLINE) != 0) {
            style &= ~F_HOLLOW;
            rstyle &= ~F_HOLLOW;
        } else if ((style & F_HOLLOW) != 0) {
            rstyle &= ~F_OUTLINE;
        }

        // When the high bit (F_NO_COMBINE) is set, the requested style replaces the current one.
        // Otherwise the two are ORed: a bold font asked for italic becomes bold and italic.
        if ((style & 0x80000000) != 0) {
            rstyle = style;
        } else {
            rstyle |= style;
        }

        // Non-monospace "bort" sizes round up to 7, 9 or 12; anything larger uses Bort18 and
        // ignores bold and italic. For example, size 8 with bold gives "BortBold9".
        if (family == "bort" && (rstyle & F_MONOSPACE) == 0) {
            if (rsize <= 7) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "BortBoldItalic7";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "BortBold7";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "BortItalic7";
                } else {
                    resName = "Bort7";
                }
            } else if (rsize <= 9) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "BortBoldItalic9";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "BortBold9";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "BortItalic9";
                } else {
                    resName = "Bort9";
                }
            } else if (rsize <= 12) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "BortBoldItalic12";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "BortBold12";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "BortItalic12";
                } else {
                    resName = "Bort12";
                }
            } else {
                resName = "Bort18";
            }

            variant = findFont( resName );

        } else if (family == "knob" || (family == "bort" && (rstyle & F_MONOSPACE) != 0)) {
            if (rsize <= 6) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "KnobBoldItalic6";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "KnobBold6";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "KnobItalic6";
                } else {
                    resName = "Knob6";
                }
            } else if (rsize <= 7) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "KnobBoldItalic7";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "KnobBold7";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "KnobItalic7";
                } else {
                    resName = "Knob7";
                }
            } else if (rsize <= 9) {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "KnobBoldItalic9";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "KnobBold9";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "KnobItalic9";
                } else {
                    resName = "Knob9";
                }
            } else {
                if ((rstyle & (F_BOLD|F_ITALIC)) == (F_BOLD|F_ITALIC)) {
                    resName = "KnobBoldItalic12";
                } else if ((rstyle & F_BOLD) != 0) {
                    resName = "KnobBold12";
                } else if ((rstyle & F_ITALIC) != 0) {
                    resName = "KnobItalic12";
                } else {
                    resName = "Knob12";
                }
            }

            variant = findFont( resName );

        } else if (family == "fixed") {
            // "fixed" ignores style and chooses a cell size by the first bucket the size fits: at
            // most 6, 7, 8, or larger.
            if (rsize <= 6) {
                resName = "Fixed4x6";
            } else if (rsize <= 7) {
                resName = "Fixed5x7";
            } else if (rsize <= 8) {
                resName = "Fixed4x8";
            } else {
                resName = "Fixed6x10";
            }

            variant = findFont( resName );

        } else if (family == "twig") {
            // "twig" has only two sizes: 8 and below, or larger.
            if (rsize <= 8) {
                resName = "Twig8";
            } else {
                resName = "Twig10";
            }

            variant = findFont( resName );

        } else if (family == "ficus") {

            // "ficus" returns straight away, so size and decorations are ignored.
            return findFont( "FicusGothic" );

        } else {

            // Any other family is looked up by name; the decorations
            // below are not applied to it.
            variant = findFont( family, rstyle, rsize );

            // If the lookup fails, this font is returned unchanged.
            if( variant == null ) {
                variant = source;
            }
            return variant;
        }

        // Only one decoration is applied, checked in the order outline, hollow, underline. The
        // base make methods return the font unchanged.
        if ((rstyle & F_OUTLINE) != 0) {
            variant = variant.makeOutline();
        } else if ((rstyle & F_HOLLOW) != 0) {
            variant = variant.makeHollow();
        } else if ((rstyle & F_UNDERLINE) != 0) {
            variant = variant.makeUnderlined();
        }

        return variant;
    }

    public Font findVariant(int size, int style)
    {
        return findVariant(null, size, style);
    }
    
    public Font findVariant(int size) {
        // This passes the font's own style, so ORing leaves the style as it is and only the size
        // changes.
        return findVariant(null, size, getStyle());
    }

    public int charWidth( int ch )
    {
        // The base class reports zero width for every character, so measurements here add up to
        // zero unless charWidth is overridden.
        return 0;
    }
    
    public int charLeftBearing( int ch )
    {
        return 0;
    }

    public int charRightBearing( int ch )
    {
        return getGap();
    }
     
    /**
     * A negative gap is added to the width. For example, a width of 20 with a gap of -1 gives an
     * advance of 19.
     */
    public int getAdvance( CharSequence text )
    {
        int width=getWidth(text);
        int gap = getGap();
        if (gap < 0) {
            width += gap;
        }
        return width;
    }
    public int getMaxLineWidth( String text ) {
        int maxWidth = 0;
        int pos = 0;
        // The text is split at each '\n' and every piece is measured. For "ab\ncde", the result is
        // the larger of the widths of "ab" and "cde". A trailing newline leaves an empty last
        // piece to measure.
        while( pos != -1 ) {
            String line;
            pos = text.indexOf('\n');
            if( pos == -1 ) {
                line = text;
            } else {
                line = text.substring(0,pos);
                text = text.substring(pos+1);
            }
            int curWidth = getWidth(line);
            if( curWidth > maxWidth ) maxWidth = curWidth;
        }
        return maxWidth;
    }

    public int getWidth( /*IN*/ String text )
    {
        return getWidth1(text);
    }

    public int getWidth( /*IN*/ CharSequence text ) {
        // A String goes to the String overload, so a subclass that overrides that overload still
        // receives Strings. A StringWrapper is converted to a String first.
        if( text instanceof String ) {
            return getWidth( (String) text );
        } else if( text instanceof StringWrapper ) {
            return getWidth( text.toString() );
        }

        return getWidth1(text);
    }

    private int getWidth1( /*IN*/ CharSequence text ) {
        int length;
        // Any exception from length(), including a null text, makes the width 0.
        try {
            length = text.length();
        } catch( Exception e ) {
            return 0;
        }
        return getWidth1( text, 0, length );
    }
     
    public int getAdvance( CharSequence text, int start, int length )
    {
        int width=getWidth(text, start, length);
        int gap = getGap();
        if (gap < 0) {
            width += gap;
        }
        return width;
    }

    public int getWidth( /*IN*/ String text, int offset, int length )
    {
        return getWidth1(text,offset,length);
    }
    
    public int getWidth( /*IN*/ CharSequence text, int offset, int length )
    {
        if( text instanceof String ) {
            return getWidth( (String) text, offset, length );
        } else if( text instanceof StringWrapper ) {
            return getWidth( text.toString(), offset, length );
        }

        return getWidth1( text, offset, length );
    }

    private int getWidth1( /*IN*/ CharSequence text, int offset, int length ) {
        // This function only needed so we don't require an array
        // of characters for each string to be measured.  So we
        // have a cached array of characters to be used.

        // One thing to note about this buffering is that it works
        // with recursion.  That's not needed, but it doesn't hurt.

        char[] temp = null;

        // The buffer is held through a WeakReference so the collector can reclaim it while no
        // measurement is in progress.
        WeakReference bufTemp = null;

        // Try to grab a cached buffer to re-use.
        // but only grab it if it is big enough.
        synchronized( sBufLock ) {
            // The cached buffer is taken and sBufTemp cleared while the lock is held. A concurrent
            // or nested call then finds nothing and allocates its own buffer instead of
            // overwriting this one.
            bufTemp = sBufTemp;
            if( bufTemp != null ) {
                temp = (char []) bufTemp.get();
            }
            // A missing or too-short buffer is replaced; the new size is chosen by
            // ArrayUtils.idealCharArrayLength, which is at least length.
            if( temp == null || temp.length < length ) {
                temp = new char[ ArrayUtils.idealCharArrayLength(length) ];
                bufTemp = new WeakReference( temp );
            }

            // Should free up the buffer while we're working with
            // it so that other clients will have to reallocate.
            sBufTemp = null;
        }
	
        // Copies characters offset through offset+length-1 into the start of the buffer. Only the
        // first length entries are measured, so leftover characters from earlier use do not
        // matter.
        StringUtils.getChars( text, offset, offset+length,
                              temp, 0 );

        int res = getWidth( temp, 0, length );

        // Replace the buffer for the next caller.
        synchronized( sBufLock ) {
            // Puts the buffer back for reuse; if several calls overlap, the last one to finish
            // decides which buffer is kept.
            sBufTemp = bufTemp;
        }
	
        return res;
    }
    
    public int getAdvance( /*IN*/ byte[] data, int offset, int length )
    {
        int width=getWidth(data, offset, length);
        int gap = getGap();
        if (gap < 0) {
            width += gap;
        }
        return width;
    }

    public int getWidth( /*IN*/ byte[] data, int offset, int length )
    {
        String text;
        // The bytes are decoded as UTF-8, so length counts bytes, not characters. If the charset
        // is unsupported, the width of an empty string is used.
        try{ text = new String( data, offset, length, "utf8" ); }
        catch( UnsupportedEncodingException e ) { text = ""; }
       
        return getWidth( text );
    }

    public int getAdvance( /*IN*/ char[] data, int offset, int length )
    {
        int width=getWidth(data, offset, length);
        int gap = getGap();
        if (gap < 0) {
            width += gap;
        }
        return width;
    }

    /**
     * Adds up charWidth for each of the length characters, then subtracts a negative gap, which
     * makes the result larger. For example, three characters of width 5 with a gap of -1 give 15 +
     * 1 = 16, and getAdvance then returns 16 - 1 = 15.
     */
    public int getWidth( /*IN*/ char[] data, int offset, int length )
    {
        int index = offset;
        int result = 0;
        while (length > 0) {
            result += charWidth(data[index++]);
            length -= 1;
        }
        int gap = getGap();
        if (gap < 0) {
            result -= gap;
        }
        return result;
    }

    public int getFitLtoR( /*IN*/ String text, int offset, int width)
    {
        return getFitLtoR1(text, offset, width);
    }

    /**
     * Only String gets its own dispatch here; every other CharSequence, StringWrapper included, is
     * scanned directly.
     */
    public int getFitLtoR( /*IN*/ CharSequence text, int offset, int width)
    {
        if( text instanceof String ) {
            return getFitLtoR( (String) text, offset, width );
        }
        return getFitLtoR1( text, offset, width);
    }

    private int getFitLtoR1( /*IN*/ CharSequence text, int offset,
                             int remWidth )
    {
        // Counts how many characters from offset fit in remWidth. The loop stops at the first
        // character that makes the remaining width negative, and that character is not counted.
        // With widths 4, 4, 4: a width of 10 gives 2, 8 also gives 2, and 12 gives all 3.
        int i = offset;
        int characters = text.length();
        for( ; i < characters; i++) {
            remWidth -= charWidth(text.charAt(i));
            if (remWidth < 0) break;
        }
        return (i - offset);
    }
    
    public int getFitRtoL( /*IN*/ String text, int offset, int remWidth )
    {
        // Scans leftwards from offset, with offset counted, until the remaining width goes
        // negative. With widths of 4, offset 2 and a width of 10, index 0 breaks and 2 is
        // returned. If every character fits, i ends at -1 and offset+1 is returned.
        int i = offset;
        for (; i >= 0; i--) {
            remWidth -= charWidth(text.charAt(i));
            if (remWidth < 0) break;
        }
        return (offset - i);
    }

    public int getHeight()
    {
        // The base ascent and descent are 0, so here the height equals the line gap.
        return getAscent() + getDescent() + getLineGap();
    }
    public int getAscent()
    {
        return 0;
    }
    public int getDescent()
    {
        return 0;
    }
    public abstract int getLineGap();

    /**
     * A plain holder that getMetrics fills in; the base getMetrics leaves it untouched and returns
     * false.
     */
    public static class GlyphMetrics {
        private int leftBearing;
        private int rightBearing;
        private int width;
        private int height;
        private int ascent;
        private int descent;
        private int advance;
        public int getLeftBearing() { return leftBearing; }
        public int getRightBearing() { return rightBearing; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getAscent() { return ascent; }
        public int getDescent() { return descent; }
        public int getAdvance() { return advance; }
        public void setLeftBearing(int l) { leftBearing = l;  }
        public void setRightBearing(int r) { rightBearing = r; }
        public void setWidth(int w) { width = w; }
        public void setHeight(int h) { height = h; }
        public void setAscent(int a) { ascent = a; }
        public void setDescent(int d) { descent = d; }
        public void setAdvance(int w) { advance = w; }
    }
    
    public boolean getMetrics(char ch, GlyphMetrics info) {
        return false;
    }

    // Indicates any inter-character spacing done by font, ideally 0
    public int getGap()
    {
        return 0;
    }

    // Retrieves a WeakReference pointing to this font object
    abstract WeakReference getReference();

    // Set a bit for underlined, bold, etc.
    static int[] sStyleBits = {
        Font.F_UNDERLINE,    Font.F_BOLD,             Font.F_ITALIC,
        Font.F_OUTLINE,      Font.F_MONOSPACE,        Font.F_HOLLOW,
        Font.F_CONDENSED,    Font.F_PALETTIZED,       Font.F_STRIKETHROUGH,
        Font.F_SHADOW,
    };

    // Corresponding names to be parsed from and into
    static String[] sStyleNames = { "Underline", "Bold", "Italic", 
        "Outline",   "Monospace",  "Hollow", 
        "Condensed", "Palettized", "Strikethrough",
        "Shadow"        
    };
        
    /**
     * Matches each name in sStyleNames as a substring of the lowercased input and ORs in the bit
     * at the same index in sStyleBits, so the two arrays must stay the same length and order. For
     * example, "bolditalic" gives F_BOLD|F_ITALIC = 6. Unknown words are ignored, and a null name
     * throws.
     */
    public static int stringToStyle(String styleName) {
        // Lowercase, to make things case insensitive.
        styleName = styleName.toLowerCase(); 
        int styleVal = 0;
        for (int i = 0; i < sStyleBits.length; i++) {
            // Have we found a style name within the styleName string?
            if (styleName.indexOf(sStyleNames[i].toLowerCase()) != -1) 
                styleVal |= sStyleBits[i];
        }
        return styleVal;
    }

    /**
     * Joins the names of the set bits in table order with no separator: 6 gives "BoldItalic",
     * which stringToStyle reads back as 6. Bits not in the table, such as F_NO_COMBINE, are
     * dropped.
     */
    public static String styleToString(int styleVal) {
        String styleName = "";
        for (int i = 0; i < sStyleBits.length; i++) {
            if ((styleVal & sStyleBits[i]) != 0) 
                styleName += sStyleNames[i]; 
        }
        return styleName;
    }
    
    public static final char GLYPH_CHECKMARK     = '\uf000';
    public static final char GLYPH_RETURN        = '\uf001';
    public static final char GLYPH_DELETE        = '\uf002';
    public static final char GLYPH_ALT           = '\uf003';
    public static final char GLYPH_UP_ARROW      = '\uf004';
    public static final char GLYPH_BACK          = '\uf005';
    public static final char GLYPH_JUMP          = '\uf006';
    public static final char GLYPH_MENU          = '\uf007';
    public static final char GLYPH_SLASHED_ZERO  = '\uf008';
    public static final char GLYPH_SHIFT         = '\uf009';
    public static final char GLYPH_WHEEL         = '\uf00a';
    public static final char GLYPH_LEFT_ARROW    = '\uf00b';
    public static final char GLYPH_RIGHT_ARROW   = '\uf00c';
    public static final char GLYPH_DOWN_ARROW    = '\uf00d';
    public static final char GLYPH_POWER         = '\uf00e';
    public static final char GLYPH_CANCEL        = '\uf00f';    
    public static final char GLYPH_PAGE_UP       = '\uf020';
    public static final char GLYPH_PAGE_DOWN     = '\uf021';
    public static final char GLYPH_LEFT_SHOULDER = '\uf022';
    public static final char GLYPH_RIGHT_SHOULDER= '\uf023';
    public static final char GLYPH_END_CALL      = '\uf024';
    public static final char GLYPH_SEND_CALL     = '\uf025';
    public static final char GLYPH_VOLUME_DOWN   = '\uf026';
    public static final char GLYPH_VOLUME_UP     = '\uf027';
    public static final char GLYPH_HIPTOP_LARGE  = '\uf028';
    public static final char GLYPH_HIPTOP_SMALL  = '\uf029';
    public static final char GLYPH_SIM_LARGE     = '\uf02a';
    public static final char GLYPH_SIM_SMALL     = '\uf02b';
    public static final char GLYPH_SYM           = '\uf02c';
    public static final char GLYPH_SHIFT_FR      = '\uf02d';
    public static final char GLYPH_SHIFT_DE      = '\uf02e';
    public static final char GLYPH_SHIFT_ES      = '\uf02f';

    // Flags for getFontNames().
    public static final int FLAG_FONT_NAMES_SORTED = 1;
    /**
     * These flags are bits, combined with OR and passed to getFontNames.
     */
    public static final int FLAG_FONT_FAMILIES_ONLY = (1<<1);

    public static final int FLAG_FONT_TRUETYPE_ONLY = (1<<2);
    public static final int FLAG_FONT_BITMAP_ONLY   = (1<<3);
    public static final int FLAG_FONT_SCALABLE_ONLY = (1<<4);

    /**
     * Style flags are bits and combine with OR; findVariant and the style-name tables use the same
     * values.
     */
    public static final int F_PLAIN         = 0;
    public static final int F_UNDERLINE     = 0x00001;
    public static final int F_BOLD          = 0x00002;
    public static final int F_ITALIC        = 0x00004;
    public static final int F_OUTLINE       = 0x00008;
    public static final int F_HOLLOW        = 0x00010;
    public static final int F_CONDENSED     = 0x00040;
    public static final int F_PALETTIZED    = 0x00080;
    public static final int F_MONOSPACE     = 0x00100;
    public static final int F_STRIKETHROUGH = 0x00200;
    public static final int F_SHADOW        = 0x00400;
    public static final int F_SHADOW_OUTLINE= (F_SHADOW|F_OUTLINE);
    /**
     * The top bit, tested in findVariant, makes a requested style replace the current one instead
     * of being merged with it.
     */
    public static final int F_NO_COMBINE    = 0x80000000;

    // Style names used by callers; the same values as the F_ flags.
    public static final int STYLE_PLAIN      = F_PLAIN;
    public static final int STYLE_BOLD       = F_BOLD;
    public static final int STYLE_SLANTED    = F_ITALIC;
    public static final int STYLE_UNDERLINED = F_UNDERLINE;

    /**
     * These base versions return the font unchanged, so the decorations in findVariant have an
     * effect only where these are overridden.
     */
    Font makeUnderlined()
    {
        return this;
    }
    Font makeOutline()
    {
        return this;
    }
    Font makeHollow()
    {
        return this;
    }

    // data for getWidth use buffers
    private static final Object sBufLock = new Object();
    /**
     * Holds the shared measuring buffer; it is null while a measurement has it out on loan.
     */
    private static WeakReference sBufTemp;
}
