/*
 * Maps MIDP font requests, given as face, style and size bit flags, onto native danger.ui.Font
 * objects and measures text through them. Class initialization builds one wrapper for each of the
 * 72 face/style/size combinations and registers each in two tables, one keyed by the OR of its
 * attribute bits and one keyed by its native font. getFont(face, style, size) validates its
 * arguments and reads the attribute table. findFont goes the other way, reusing or creating a
 * wrapper for a native font and deriving its attributes from that font's style, size and family.
 * Width and height queries check bounds, then delegate to the wrapped native font.
 */
package javax.microedition.lcdui;

import danger.font.FontManager;
import danger.ui.Style;

import java.util.Hashtable;

public final class Font 
{
    /**
     * Style flags take the low three bits (1, 2, 4). Plain is 0, so a plain style adds nothing to
     * an attribute key and any combination of the other three is a valid style from 0 to 7.
     */
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;

    /**
     * Size flags take bits 3 and 4, and medium is 0. An attribute value with neither bit set
     * therefore reads back as medium.
     */
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    /**
     * Face flags take bits 5 and 6, and system is 0. As with sizes, a value with no face bits
     * reads back as the system face.
     */
    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;

    /**
     * Specifiers accepted only by getFont(int); any other value makes it throw.
     */
    public static final int FONT_STATIC_TEXT = 0;
    public static final int FONT_INPUT_TEXT = 1;


    // Fonts indexed by Danger font and by MIDP attributes
    private static final Hashtable sFontsByDanger = new Hashtable();
    /**
     * Static initializers run in textual order, and the constructors put entries into both tables.
     * These two declarations must therefore stay above DEFAULT_SMALL and the static block, or the
     * first constructor call would hit a null table during class initialization.
     */
    private static final Hashtable sFontsByAttrs = new Hashtable();

    /**
     * Holder for the platform's size values and default native fonts. The nested class is
     * initialized on first use, which is when DANGER_DEFAULT_SMALL is computed below. Its sizes
     * are read once and kept, whereas getDefaultFont queries FontManager again on every call.
     */
    private static final class DangerDefaultFont {
        /**
         * These cached sizes are what getFontAttributes compares a native font's size against to
         * choose a MIDP size flag.
         */
        private static final int SIZE_SMALL = FontManager.getSmallFontSize();
        private static final int SIZE_MEDIUM = FontManager.getMediumFontSize();
        private static final int SIZE_LARGE = FontManager.getLargeFontSize();
    
        /**
         * Native STYLE_SLANTED is used wherever MIDP asks for italic.
         */
        private static final danger.ui.Font FACE_SYSTEM =
            FontManager.findDefaultFont(danger.ui.Font.STYLE_PLAIN);
        private static final danger.ui.Font FACE_SYSTEM_BOLD =
            FontManager.findDefaultFont(danger.ui.Font.STYLE_BOLD);
        private static final danger.ui.Font FACE_SYSTEM_ITALIC =
            FontManager.findDefaultFont(danger.ui.Font.STYLE_SLANTED);
        private static final danger.ui.Font FACE_SYSTEM_BOLD_ITALIC =
            FontManager.findDefaultFont(danger.ui.Font.STYLE_SLANTED
                    | danger.ui.Font.STYLE_BOLD);
        
        // 256 selects the monospaced default font
        private static final danger.ui.Font FACE_MONOSPACE =
            FontManager.findDefaultFont(256);
        private static final danger.ui.Font FACE_MONOSPACE_BOLD =
            FontManager.findDefaultFont(256
                    | danger.ui.Font.STYLE_BOLD);
        private static final danger.ui.Font FACE_MONOSPACE_ITALIC =
            FontManager.findDefaultFont(256
                    | danger.ui.Font.STYLE_SLANTED);
        private static final danger.ui.Font FACE_MONOSPACE_BOLD_ITALIC =
            FontManager.findDefaultFont(256
                | danger.ui.Font.STYLE_BOLD
                | danger.ui.Font.STYLE_SLANTED);
        
        // The system faces stand in for the proportional faces.
        private static final danger.ui.Font FACE_PROPORTIONAL =
            FACE_SYSTEM;
        private static final danger.ui.Font FACE_PROPORTIONAL_BOLD =
            FACE_SYSTEM_BOLD;
        private static final danger.ui.Font FACE_PROPORTIONAL_ITALIC =
            FACE_SYSTEM_ITALIC;
        private static final danger.ui.Font FACE_PROPORTIONAL_BOLD_ITALIC =
            FACE_SYSTEM_BOLD_ITALIC;
        
        // Family names of the default faces, used to map a Danger font
        // back to a MIDP face.
        private static final String FAMILY_SYSTEM = FACE_SYSTEM.getFamily();
    
        private static final String FAMILY_MONOSPACE =
            FACE_MONOSPACE.getFamily();

        private static final String FAMILY_PROPORTIONAL =
            FACE_PROPORTIONAL.getFamily();
    }
    
    /**
     * The native default fonts are kept in fields so that findFont can match them by identity and
     * return the prebuilt wrappers without a table lookup.
     */
    private static final danger.ui.Font DANGER_DEFAULT_SMALL =
        DangerDefaultFont.FACE_SYSTEM.findVariant(DangerDefaultFont.SIZE_SMALL);
    /**
     * Attributes 8 mean system face, plain style and small size, because system and plain both
     * contribute 0. DEFAULT_MEDIUM below gets 0 and DEFAULT_LARGE gets 16.
     */
    private static final Font DEFAULT_SMALL =
        new Font(DANGER_DEFAULT_SMALL, SIZE_SMALL);

    private static final danger.ui.Font DANGER_DEFAULT_MEDIUM =
        DangerDefaultFont.FACE_SYSTEM.findVariant(DangerDefaultFont.SIZE_MEDIUM);
    private static final Font DEFAULT_MEDIUM =
        new Font(DANGER_DEFAULT_MEDIUM, SIZE_MEDIUM);

    private static final danger.ui.Font DANGER_DEFAULT_LARGE =
        DangerDefaultFont.FACE_SYSTEM.findVariant(DangerDefaultFont.SIZE_LARGE);
    private static final Font DEFAULT_LARGE =
        new Font(DANGER_DEFAULT_LARGE, SIZE_LARGE);

    /**
     * Set once by the one-argument constructor, which rejects null, so measurement methods can
     * call it without a null check.
     */
    private final danger.ui.Font mDangerFont;
    /**
     * Not final, because findFont assigns it after the one-argument constructor has run. Until
     * then it is 0, which decodes as system face, plain style and medium size.
     */
    private int mAttrs;

    // Register every face/style/size combination in the lookup tables
    static {
        // Each construction registers itself, and none of these instances is kept in a field, so
        // they are reachable only through the two tables. Together with the three defaults this
        // makes 72 attribute keys (3 faces × 8 style combinations × 3 sizes). As a result,
        // getFont(face, style, size) finds an entry for every argument set it accepts. If two
        // registrations pass equal native fonts, the later one replaces the earlier one in
        // sFontsByDanger, as Hashtable.put does.
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                        DangerDefaultFont.SIZE_SMALL),
                STYLE_BOLD | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM),
                STYLE_BOLD | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                        DangerDefaultFont.SIZE_LARGE),
                STYLE_BOLD | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL),
                STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM),
                STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE),
                STYLE_ITALIC | SIZE_LARGE);
        // Underlined variants use the two-argument findVariant, adding native STYLE_UNDERLINED to
        // the style already carried by the base face font.
        new Font(
                DangerDefaultFont.FACE_SYSTEM.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM, 
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL),
                STYLE_BOLD | STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM),
                STYLE_BOLD | STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE),
                STYLE_BOLD | STYLE_ITALIC | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                        DangerDefaultFont.SIZE_SMALL, 
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                DangerDefaultFont.SIZE_MEDIUM,danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_ITALIC | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_ITALIC | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_ITALIC | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_SYSTEM_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_LARGE);
        // Monospace entries build on the fonts that findDefaultFont(256) returned. Their keys add
        // 32 to the matching system keys, for example 32|1|8 = 41 for bold small.
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_MONOSPACE | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_MONOSPACE | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_MONOSPACE | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_MONOSPACE | STYLE_BOLD | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_MONOSPACE | STYLE_BOLD | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_MONOSPACE | STYLE_BOLD | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_MONOSPACE | STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_MONOSPACE | STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_MONOSPACE | STYLE_ITALIC | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | 
                SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM, 
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED |
                        SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_MONOSPACE_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE, 
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_MONOSPACE | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | 
                        SIZE_LARGE);
        // Proportional base fonts are the system fonts themselves, so these calls start from the
        // same native fonts as the system entries. Each still gets its own key, offset by 64. If
        // findVariant yields equal native fonts, these wrappers replace the system ones in
        // sFontsByDanger.
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_PROPORTIONAL | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_PROPORTIONAL | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_PROPORTIONAL | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_PROPORTIONAL | STYLE_BOLD | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_PROPORTIONAL | STYLE_BOLD | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_PROPORTIONAL | STYLE_BOLD | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(DangerDefaultFont.SIZE_SMALL),
                FACE_PROPORTIONAL | STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(DangerDefaultFont.SIZE_MEDIUM),
                FACE_PROPORTIONAL | STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(DangerDefaultFont.SIZE_LARGE),
                FACE_PROPORTIONAL | STYLE_ITALIC | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_ITALIC | STYLE_UNDERLINED | SIZE_LARGE);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_SMALL,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | 
                        SIZE_SMALL);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_MEDIUM,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED |
                        SIZE_MEDIUM);
        new Font(
                DangerDefaultFont.FACE_PROPORTIONAL_BOLD_ITALIC.findVariant(
                        DangerDefaultFont.SIZE_LARGE,
                        danger.ui.Font.STYLE_UNDERLINED),
                FACE_PROPORTIONAL | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED | 
                        SIZE_LARGE);
    }

    /**
     * Registers the wrapper under its native font only, and leaves mAttrs at 0 for the caller to
     * fill in. A null here, for example from findVariant during the static block, throws. Class
     * initialization then fails with ExceptionInInitializerError.
     */
    private Font(danger.ui.Font df)
    {
        if (df == null) {
            throw new NullPointerException();
        }
        mDangerFont = df;
        // The wrapper is published in the shared table before any attributes are assigned. Code
        // reading sFontsByDanger between the two steps would see attributes of 0.
        sFontsByDanger.put(df, this);
    }

    /**
     * Used only during class initialization, so these are the only entries that sFontsByAttrs ever
     * gets. The boxed key matches the new Integer built in getFont because Hashtable compares keys
     * with equals and hashCode, not identity.
     */
    private Font(danger.ui.Font df, int attrs)
    {
        this(df);
        mAttrs = attrs;
        sFontsByAttrs.put(new Integer(attrs), this);
    }

    /**
     * Rebuilds MIDP attribute bits from a native font, one field at a time. Example: a native font
     * that is bold and slanted, whose size equals the cached large size and whose family equals
     * the monospace family, gives 1|2 for style, then |16, then |32, for a total of 51.
     */
    private static int getFontAttributes(danger.ui.Font df) 
    {
        int attrs = 0;
        
        int dangerFontStyle = df.getStyle();
        // A style equal to native STYLE_PLAIN adds nothing. Otherwise bold, slanted and underlined
        // are each tested as separate bits.
        if (dangerFontStyle == danger.ui.Font.STYLE_PLAIN)
        {
            attrs |= STYLE_PLAIN;
        }
        else
        {
            if ((dangerFontStyle & danger.ui.Font.STYLE_BOLD) == 
                danger.ui.Font.STYLE_BOLD)
            {
                attrs |= STYLE_BOLD;
            }
            if ((dangerFontStyle & danger.ui.Font.STYLE_SLANTED) == 
                danger.ui.Font.STYLE_SLANTED) 
            {
                attrs |= STYLE_ITALIC;
            }
            if ((dangerFontStyle & danger.ui.Font.STYLE_UNDERLINED) == 
                danger.ui.Font.STYLE_UNDERLINED) 
            {
                attrs |= STYLE_UNDERLINED;
            }
        }
        
        // Medium is tested first, so if the platform reports equal values for two sizes, medium
        // wins. A size matching none of the three adds no bits, so the font reads back as medium.
        int dangerFontSize = df.getSize();
        if (dangerFontSize == DangerDefaultFont.SIZE_MEDIUM) {
            attrs |= SIZE_MEDIUM;
        } else if (dangerFontSize == DangerDefaultFont.SIZE_SMALL) {
            attrs |= SIZE_SMALL;
        } else if (dangerFontSize == DangerDefaultFont.SIZE_LARGE) {
            attrs |= SIZE_LARGE;
        }

        // System is tested first. A family matching none of the three also adds no bits, so an
        // unknown family reads back as the system face.
        String dangerFontFamily = df.getFamily();
        if (dangerFontFamily.equals(DangerDefaultFont.FAMILY_SYSTEM)) {
            attrs |= FACE_SYSTEM;
        } else if (dangerFontFamily.equals(DangerDefaultFont.FAMILY_MONOSPACE)) {
            attrs |= FACE_MONOSPACE;
        } else if (dangerFontFamily.equals(DangerDefaultFont.FAMILY_PROPORTIONAL)) {
            attrs |= FACE_PROPORTIONAL;
        }

        return attrs;
    }

    /**
     * Package-level accessor for the native font that backs this wrapper.
     */
    danger.ui.Font getDangerFont()
    {
        return mDangerFont;
    }

    /**
     * Returns the MIDP wrapper for a native font, or null for a null argument. The three plain
     * defaults are matched by identity before any table lookup. A native font not yet known gets a
     * new wrapper, which is registered only by its native font. The static entry for its
     * attributes stays, so later getFont(face, style, size) calls still return the static font.
     */
    static Font findFont(danger.ui.Font df) 
    {
        // These identity checks run before the null test; they cannot match null because the
        // defaults were built through the null-rejecting constructor.
        if (df == DANGER_DEFAULT_MEDIUM) {
            return DEFAULT_MEDIUM;
        }
        
        if (df == DANGER_DEFAULT_SMALL) {
            return DEFAULT_SMALL;
        }
        
        if (df == DANGER_DEFAULT_LARGE) {
            return DEFAULT_LARGE;
        }

        if (df == null) {
            return null;
        }
        
        // On a miss, the new wrapper's constructor adds it to sFontsByDanger, so a later call with
        // an equal native font gets this same instance back. Attributes are computed afterwards
        // and are never added to sFontsByAttrs.
        Font font = (Font)sFontsByDanger.get(df);
        if (font == null) {
            font = new Font(df);
            font.mAttrs = getFontAttributes(df);
        }
        return font;
    }

    /**
     * Static text resolves through findFont on the system style's label font. Input text uses the
     * same wrapper that getDefaultFont returns.
     */
    public static Font getFont(int fontSpecifier) 
    {
        switch (fontSpecifier) {
            case FONT_STATIC_TEXT:
                return findFont(Style.getSystemStyle().getLabelFont(true));
            case FONT_INPUT_TEXT:
                return Font.getDefaultFont();
        }
        throw new IllegalArgumentException("invalid font specifier");
    }
    
    /**
     * Picks a prebuilt plain system wrapper by comparing the platform's current size with the
     * small, medium and large sizes, checked in that order. Any other size falls through to a
     * wrapper for the platform's default font, created by findFont if it is not already known.
     */
    public static Font getDefaultFont() 
    {
        int dangerFontSize = FontManager.getCurrentFontSize();
        if (dangerFontSize == FontManager.getSmallFontSize()) {
            return DEFAULT_SMALL;
        }
        if (dangerFontSize == FontManager.getMediumFontSize()) {
            return DEFAULT_MEDIUM;
        }
        if (dangerFontSize == FontManager.getLargeFontSize()) {
            return DEFAULT_LARGE;
        }
        return findFont(FontManager.findDefaultFont());
    }
    
    /**
     * Validates each argument separately, then looks up the combined key. Face and size must each
     * be exactly one of their three constants, so combining two faces, such as 32|64, is rejected.
     */
    public static Font getFont(int face, int style, int size)
    {
        if (face != FACE_SYSTEM &&
            face != FACE_MONOSPACE &&
            face != FACE_PROPORTIONAL)
        {
            throw new IllegalArgumentException("invalid face specifier");
        }

        // Any bit outside 1, 2 and 4 fails. For example, a style of 8 gives 8 & ~7 = 8, which
        // throws, while 5 (bold and underlined) gives 0 and passes.
        if ((style & ~(STYLE_PLAIN | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) != 0)
        {
            throw new IllegalArgumentException("invalid style specifier");
        }

        if (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE) 
        {
            throw new IllegalArgumentException("invalid size specifier");
        }

        // Example: FACE_MONOSPACE, STYLE_BOLD|STYLE_ITALIC and SIZE_LARGE give the key 32|3|16 =
        // 51, which the static block registered.
        Integer key = new Integer(face | style | size);
        return (Font)sFontsByAttrs.get(key);
    }

    /**
     * Each getter masks mAttrs down to its own flag group. With mAttrs 51, this returns 3, getSize
     * returns 16 and getFace returns 32. A result of 0 from getSize or getFace means medium or
     * system, because those constants are 0.
     */
    public int getStyle() 
    {
        return mAttrs & (STYLE_PLAIN | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED);
    }

    public int getSize() 
    {
        return mAttrs & (SIZE_SMALL | SIZE_MEDIUM | SIZE_LARGE);
    }

    public int getFace() 
    {
        return mAttrs & (FACE_SYSTEM | FACE_MONOSPACE | FACE_PROPORTIONAL);
    }

    /**
     * Compares all three style bits with 0, so a font that is only underlined is not plain.
     */
    public boolean isPlain() 
    {
        return getStyle() == STYLE_PLAIN;
    }

    public boolean isBold() {
        return (mAttrs & STYLE_BOLD) != 0;
    }

    public boolean isItalic() {
        return (mAttrs & STYLE_ITALIC) != 0;
    }

    public boolean isUnderlined() {
        return (mAttrs & STYLE_UNDERLINED) != 0;
    }


    /**
     * Adds 2 to the native ascent plus descent. For example, an ascent of 10 and a descent of 3
     * give 15.
     */
    public int getHeight() {
        return mDangerFont.getAscent() + mDangerFont.getDescent() + 2;
    }

    /**
     * Equals the ascent alone, measured from the top of the height returned by getHeight.
     */
    public int getBaselinePosition() {
        return mDangerFont.getAscent();
    }


    public int charWidth(char ch) 
    {
        return mDangerFont.charWidth(ch);
    }

    /**
     * A null array throws NullPointerException when ch.length is read. A valid zero-length range
     * returns 0 without calling the native font, even when offset equals ch.length.
     */
    public int charsWidth(char[] ch, int offset, int length) 
    {
        if (offset < 0 || length < 0 || offset+length > ch.length) 
        {
            throw new ArrayIndexOutOfBoundsException("invalid offset/length");
        }
        if (length == 0) {
            return 0;
        }
        // Catches offset + length wrapping past Integer.MAX_VALUE, which the first test misses.
        // For example, offset 1 and length Integer.MAX_VALUE sum to Integer.MIN_VALUE and pass
        // that test, but length > ch.length then throws.
        if (offset >= ch.length || length > ch.length) 
        {
            throw new ArrayIndexOutOfBoundsException("invalid offset/length");
        }
        return mDangerFont.getWidth(ch, offset, length);
    }

    /**
     * Rejects null explicitly, with its own message, before the native font is asked for the
     * width.
     */
    public int stringWidth(String str) {
        if (str == null) {
            throw new NullPointerException("null string");
        }
        return mDangerFont.getWidth(str);
    }

    /**
     * Keeps the same rules as charsWidth but throws StringIndexOutOfBoundsException. A null string
     * throws NullPointerException when str.length() is read.
     */
    public int substringWidth(String str, int offset, int length) 
    {
        if (offset < 0 || length < 0 || offset+length > str.length()) 
        {
            throw new StringIndexOutOfBoundsException(
                    "invalid offset/length");
        }
        if (length == 0) {
            return 0;
        }
        // As in charsWidth, this rejects ranges whose offset + length wrapped to a negative value.
        // For example, offset 1 and length Integer.MAX_VALUE throw here because the length exceeds
        // str.length().
        if (offset >= str.length() || length > str.length()) 
        {
            throw new StringIndexOutOfBoundsException(
                    "invalid offset/length");
        }
        return mDangerFont.getWidth(str, offset, length);
    }
}
