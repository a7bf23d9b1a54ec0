package danger.font;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.helpers.SpecialCharacterHelper;
import danger.internal.StyleResources;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.ui.Font;
import danger.ui.Screen;
import danger.ui.Typeface;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Manages <code>@link danger.ui.Font</code> instances and acts as
 *  instigation point for system font events. 
 *
 *  <p>
 *  Use this class to access default Fonts, and to
 *  listen for system font change events.
 * <P>
 */

public class FontManager {
    /**
     * Every static method below goes through sImpl, so nothing here works until installImpl has
     * run.
     */
    static private FontManagerImpl sImpl;
    /**
     * While false, updateSystemFonts refreshes the cached fonts but does not notify Screen,
     * Registrar or listeners; initializeFromSysApp turns it on.
     */
    static private boolean sCompletelyBooted = false; // no change notifications until booted
    static private FontNameComparator sFontCompare = new FontNameComparator();
    static private int sLastDefaultFontSize = 0;

    private static Font sDefaultFont;
    private static Font sDefaultBoldFont;
    private static Font sDefaultItalicFont;
    private static Font sDefaultBoldItalicFont;
    private static Font sDefaultMonoFont;
    private static Font sDefaultMonoBoldFont;
    private static Font sDefaultMonoItalicFont;
    private static Font sDefaultMonoBoldItalicFont;
    private static Font sDefaultOutlineFont;
    private static Font sDefaultItalicOutlineFont;
    private static Font sDefaultBoldOutlineFont;
    private static Font sDefaultSplashScreenFont;
    private static Font sDefaultSmallFont;

    /**
     * Cache of fonts by old-style name, filled by findOldFont. Only successful lookups are stored,
     * so a missing name is looked up again on every call.
     */
    private static Hashtable sFontMap;
    static private String FONT_SIZE = "font_size";
    /**
     * Typefaces keyed by name, or by name plus "-" plus style text when the style has bold, italic
     * or mono bits.
     */
    static private Hashtable sFacemaps;

    // properties read from the font properties file.
    private static Hashtable sDefaultFontProperties;

    // properties defined in the font properties file.
    private static final String KEY_DEFAULT_APP_TITLE_LINE_SPACING = "defaultAppTitleLineSpacing";
    public static final String KEY_DEFAULT_FONT_SIZE = "defaultFontSize";
    public static final String KEY_LARGE_FONT_SIZE = "largeFontSize";
    public static final String KEY_MEDIUM_FONT_SIZE = "mediumFontSize";
    public static final String KEY_SMALL_FONT_SIZE = "smallFontSize";
    public static final String KEY_SMALL_FONT = "smallSystemFont";
    public static final String KEY_SPLASH_FONT = "splashScreenFont";
    public static final String KEY_SYSTEM_FONT = "systemFont";
    public static final String KEY_BOLD_SYSTEM_FONT = "boldSystemFont";
    public static final String KEY_ITALIC_SYSTEM_FONT = "italicSystemFont";
    public static final String KEY_BOLD_ITALIC_SYSTEM_FONT = "boldItalicSystemFont";
    public static final String KEY_MONOSPACE_SYSTEM_FONT = "monoSystemFont";
    public static final String KEY_MONOSPACE_BOLD_SYSTEM_FONT = "monoBoldSystemFont";
    public static final String KEY_MONOSPACE_ITALIC_SYSTEM_FONT = "monoItalicSystemFont";
    public static final String KEY_MONOSPACE_BOLD_ITALIC_SYSTEM_FONT = "monoBoldItalicSystemFont";
    public static final String KEY_OUTLINE_SYSTEM_FONT = "outlineSystemFont";
    public static final String KEY_ITALIC_OUTLINE_SYSTEM_FONT = "italicOutlineSystemFont";
    public static final String KEY_BOLD_OUTLINE_SYSTEM_FONT = "boldOutlineSystemFont";

    // list of fallback fonts. Fonts are listed in priority order, and separated by semicolons, eg:
    //   fallbackFont=Japanese24;;Taiwanese24;;Chinese24;;Thai16;;
    public static final String KEY_FALLBACK_FONT_LIST = "fallbackFont";


    private FontManager() {
    }

    /**
     *  Do not call this.  It is called when a new
     *  implementation is installed.
     */
    public static void installImpl(FontManagerImpl impl) {
        // Order matters here. sImpl is set first because the debug listing already calls into it.
        // The maps are created and the properties loaded before the size is read and the fonts
        // resolved, because both depend on them. No notification is sent, since sCompletelyBooted
        // is still false.
        sImpl = impl;
        System.out.println("\nFONTS:Configuring...");
        sImpl.initialize();
        if (sImpl.getDebugLevel() > 0) {
            System.out.println("FONT:Installed fonts");
            String fonts[] = getFontNames(2);
            for (int i=0; i<fonts.length; i++) {
                System.out.println(fonts[i]);
            }
        }
        sFontMap = new Hashtable();
        sFacemaps = new Hashtable();
        sDefaultFontProperties = loadFontProperties();
        sLastDefaultFontSize = getCurrentFontSize();
        updateSystemFonts();
        System.out.println("Default font size: " +
                            FontManager.getCurrentFontSize());
    }

    /**
     * We need the fonting used by the chooser to be set up early.
     */
    static void initChooserFont() {
        // Must run before the update in initializeFromSysApp, so that "FicusGothic", the splash
        // font fallback, is installed by then. A missing resource is only logged.
        Resource res = ResourceDatabase.getSysResource(1000, StyleResources.ID_SPLASH_SCREEN_FONT);

        if (res == null) {
            System.out.println("could not load splash screen font");
        } else {
            int size = res.getSize();
            byte[] bytes = new byte[size];

            res.getBytes(bytes, 0, size);

            installFont("FicusGothic", bytes, "ficus", 23, 128);
        }
    }

    /**
     *  Do not call this.  Called by sysapp during startup.  Performs
     *  installation steps that can't be done until later in the boot cycle.
     */
    public static void initializeFromSysApp() {
        initChooserFont();
        // Set before updating, so this refresh is the first to notify listeners.
        sCompletelyBooted = true;
        updateSystemFonts();
        FontServices.register();
        System.out.println("FONT:FontManager up and ready");
    }

    /**
     *  Do not call this.  Called by sysapp.  Force all
     *  system fonts to be updated.
     */
    public static void updateFromSysApp() {
        updateSystemFonts();
        System.out.println("FONT:updateFromSysApp");
    }

    /*
     * Tell the system and all registered listeners that the system font changed.
     */
    private static void notifySystemFontChanged() {
        // The system parts are told first and registered listeners last.
        Screen.notifySystemFontChanged();
        Registrar.notifySystemFontChanged();
         
        SpecialCharacterHelper.notifySystemFontChanged();
        sListeners.forEachAccept();
    }

    // accessors to default font properties defined in the font properties file.
    public static int getLargeFontSize() {
        // Returns 12 if the key is absent. A value that is not an integer throws
        // NumberFormatException; the same applies to the other size getters below.
        int result = 12;

        String str = (String)sDefaultFontProperties.get(KEY_LARGE_FONT_SIZE);

        if (str != null)
            result = Integer.parseInt(str);

        return result;
    }

    public static int getMediumFontSize() {
        int result = 9;

        String str = (String)sDefaultFontProperties.get(KEY_MEDIUM_FONT_SIZE);

        if (str != null)
            result = Integer.parseInt(str);

        return result;
    }

    public static int getSmallFontSize() {
        int result = 7;

        String str = (String)sDefaultFontProperties.get(KEY_SMALL_FONT_SIZE);

        if (str != null)
            result = Integer.parseInt(str);

        return result;
    }

    public static int getPreviousFontSize() {
        return sLastDefaultFontSize;
    }

    public static int getDefaultAppTitleLineSpacing() {
        // Returns -10 if the key is absent.
        int result = -10;

        String str = (String)sDefaultFontProperties.get(KEY_DEFAULT_APP_TITLE_LINE_SPACING);

        if (str != null)
            result = Integer.parseInt(str);

        return result;
    }

    public static int getCurrentFontSize() {
        // look up from preferences first, and return default from font_properties file if
        // not present

        int result;

        // On this dimension type the medium size is always used, and the stored preference is
        // ignored.
        if (Screen.getDimensionType() == 1)
            return getMediumFontSize();

        String speakerType = HardwareCapabilities.getSpeakerType();

        // Provide medium as the default from the properties file, or 9
        int defaultSize = 9;

        String str = (String)sDefaultFontProperties.get(KEY_DEFAULT_FONT_SIZE);

        if (str != null)
            defaultSize = Integer.parseInt(str);

        // The preference is keyed per speaker type, e.g. "font_size_" followed by the type. Any
        // exception from Preferences falls back to the properties default, which is 9 if unset.
        try {
            result = Preferences.getIntValue(FONT_SIZE + "_" + speakerType, defaultSize);
        } catch (Exception except) {
            result = defaultSize;
        }

        return result;
    }

    public static void setCurrentFontSize(int fontSize) {
        // The old size is saved before the new one is stored, so the change event sent during
        // updateSystemFonts carries the previous size.
        sLastDefaultFontSize = getCurrentFontSize();
        String speakerType = HardwareCapabilities.getSpeakerType();
        Preferences.setIntValue(FONT_SIZE + "_" + speakerType, fontSize);
        updateSystemFonts();
    }

    public static void clearDefaultFontSize() {
        String speakerType = HardwareCapabilities.getSpeakerType();
        // This only drops the preference; the cached fonts keep the old size until the next
        // updateSystemFonts.
        Preferences.remove(FONT_SIZE + "_" + speakerType);
    }

    public static String[] getFallbackFontList() {
        // Returns null, not an empty array, when the key is absent.
        String result[] = null;

        String str = (String)sDefaultFontProperties.get(KEY_FALLBACK_FONT_LIST);

        if (str != null) {
            // ok, we have a fallback font list; gather them up.
            StringTokenizer tok = new StringTokenizer(str, ";;");
            Vector accum = new Vector();
            String string;


            while (tok.hasMoreTokens()) {
                string = tok.nextToken();
                addIfNotDuplicated(accum, string);
            }

            result = new String[accum.size()];
            accum.toArray(result);
        }

        return result;
    }

    public static byte[] readProperties() {
        return sImpl.readProperties();
    }

    /**
     * Linear scan with exact, case-sensitive comparison. Insertion order is kept.
     */
    static void addIfNotDuplicated(Vector vector, String str) {
        boolean ok = true;

        for (Enumeration e = vector.elements(); e.hasMoreElements(); ) {
            if (str.compareTo((String)e.nextElement()) == 0) {
                ok = false;
                break;
            }
        }

        if (ok)
            vector.addElement(str);
    }

    /**
     * Get a list of font names loaded into the system.  Since
     * particular font families consist of several font names, one
     * entry in the list does not correspond to one actual font name.
     *
     * The excludeWhat argument is interpreted on a per-font-file
     * basis, before the names are grouped into font families. Any
     * font file for which a exclusion is displayed will be removed
     * from consideration as a component of a family of fonts. If the
     * excludeWhat argument contains the styles bit (2), then the "Bold",
     * "Italic" and "Outline" bits of the font name will be stripped
     * of (which in some fonts may contain a hyphen and an arbitrarily
     * large string) and then the hyphen and following suffix will be
     * stripped as well.
     *
     * @param excludeWhat a field indicating what sort of fonts should
     *  be strained-out, both in the interests of faster font
     *  consulation and in an attempt to get a list of distinct font
     *  families.
     */
    public static String[] getFontNames(int excludeWhat) {
            
        // read the names of the fonts that were installed at built time
        String names = sImpl.readInstalledNames(excludeWhat);            

        // Same tokenizing as the fallback list: each ';' separates, and empty names are skipped.
        StringTokenizer tok = new StringTokenizer(names, ";;");
        Vector accum = new Vector();
        String str;
            
        while (tok.hasMoreTokens()) {
            boolean isFont = false;
            boolean isTTF = false;
            str = tok.nextToken();
                
            // museum font name should not contain the .font part
            int pos = str.indexOf(".font");
            // Everything from the first ".font" (or ".ttf" below) onward is cut off, not just a
            // trailing suffix.
            if (pos != -1) {
                str = str.substring(0, pos);
                isFont = true;
            }
                
            // strip the ".ttf" suffix
            pos = str.indexOf(".ttf");
            if (pos != -1) {
                str = str.substring(0, pos);
                isTTF = true;
            }
                
            // If font families are wanted instead of names, we need to
            // strip the style-specific information in addition to the
            // ".ttf"/".font" string from each font name
            if ((excludeWhat & 2) == 2) {
                //have to do from most to least number of characters
                str = str.replaceAll("Monospace", "");
                str = str.replaceAll("BoldItalic", "");
                str = str.replaceAll("Bold", "");
                str = str.replaceAll("Outline", "");
                str = str.replaceAll("Italic", "");
                pos = str.indexOf("-");
                if (pos != -1) {
                    str = str.substring(0, pos);
                }
            }

            // possible exclusions on a per-file basis
            boolean ok = true;
            // Bit 8 drops .ttf files and bit 4 drops .font files. A name with neither suffix is
            // never dropped by these bits.
            if (isTTF && (excludeWhat & 8) == 8)
                ok = false;
                    
            if (isFont && (excludeWhat & 4) == 4)
                ok = false;
                    
            // ultimate decision as to whether to use the string
            if (ok) {
                addIfNotDuplicated(accum, str);
            }
        }
            
        // Bit 1 sorts the list. Otherwise names keep the order in which the implementation listed
        // them.
        if ((excludeWhat & 1) !=0) {
            // sort alphabetically
            Collections.sort(accum, sFontCompare);
        }
        String list[] = new String[accum.size()];
        int i = 0;
        for (Enumeration e = accum.elements(); e.hasMoreElements(); ) {
            list[i++] = (String)e.nextElement();
        }
        return list;
    }

    /**
     * The FontManagerImpl object will either store messages to System.out,
     * or not, depending on the verbosity of the debugging message.
     */
    public static int getDebugLevel() {
        return sImpl.getDebugLevel();
    }

    /**
     * The FontManagerImpl object will either store messages to System.out,
     * or not, depending on the verbosity of the debugging message.
     */
    public static void setDebugLevel(int level) {
        sImpl.setDebugLevel(level);
    }

    /**
     * Add a font to the system font registrar. This method should be
     * called by code using <code>@link danger.ui.Screen.createTypeface</code>
     * for further nested fonts in a parent typeface.
     *
     * @param name the typeface name to associate the bytes with
     * @param bytes the actual TTF format byte data for the font
     * @param abbrev the abbreviation used to prefix the nested fonts
     * @param fontSize the reccomended size for Font creation using the full
     * name
     * @param style the style of the nested-font. These are the default style
     * values used when created using a name, and <strong>can</strong> be
     * overridden with Typeface methods
     *
     */
    public static void installFont(String name, byte[] bytes, String abbrev,
                                   int fontSize, int style) {
        // The strings are converted with the platform default charset.
        sImpl.installFont(name.getBytes(), bytes, abbrev.getBytes(), fontSize, style);
    }


    /**
     * Registers the given Listener to receive font change events.
     * font events are sent when the system font changes for any reason.
     *
     * <p>
     * The previous font size used on the device is described by the msg
     * field of the Event instance.
     *
     */
    public static void registerForSystemFontChangedEvent(Listener l)
    {
        // Adding and removing are guarded by the list's own lock.
        synchronized (sListeners) {
            sListeners.add(l);
        }
    }
    public static void unregisterForSystemFontChangedEvent(Listener l)
    {
        synchronized (sListeners) {
            sListeners.remove(l);
        }
    }
    private static FontChangedListeners sListeners = new FontChangedListeners();
    final static class FontChangedListeners extends SimpleWeakList {
        protected void accept(Object entry, Object arg)   {
            Listener l = (Listener)entry;
            // The event's argument is getPreviousFontSize(), i.e. the size in effect before the
            // last setCurrentFontSize.
            l.sendEvent(new Event(l, Event.EVENT_SYSTEM_FONT_CHANGED, getPreviousFontSize()));
        }
    }

    public static void setDefaultFont(String keyName, String fontName) {
        // This changes the in-memory properties only, then re-resolves every system font.
        sDefaultFontProperties.remove(keyName);
        sDefaultFontProperties.put(keyName, fontName);
        updateSystemFonts();
    }
    
    static void updateSystemFonts() {
        // The splash and small fonts are resolved before sDefaultFont is refreshed. Any default
        // substituted for them is therefore the one from the previous update, which is null on the
        // first.
        String size = Integer.toString(getCurrentFontSize());
        sDefaultSplashScreenFont = findFontProperties(KEY_SPLASH_FONT, "FicusGothic");
        sDefaultSmallFont = findFontProperties(KEY_SMALL_FONT, "Twig8");
        // The remaining fonts are base name plus size, e.g. "Twig" and "12" give "Twig12". A key
        // missing from the properties leaves that font null.
        sDefaultFont = findFontPropertiesWithSize(KEY_SYSTEM_FONT, size);
        sDefaultBoldFont = findFontPropertiesWithSize(KEY_BOLD_SYSTEM_FONT, size);
        sDefaultItalicFont = findFontPropertiesWithSize(KEY_ITALIC_SYSTEM_FONT, size);
        sDefaultBoldItalicFont = findFontPropertiesWithSize(KEY_BOLD_ITALIC_SYSTEM_FONT, size);
        sDefaultMonoFont = findFontPropertiesWithSize(KEY_MONOSPACE_SYSTEM_FONT, size);
        sDefaultMonoBoldFont = findFontPropertiesWithSize(KEY_MONOSPACE_BOLD_SYSTEM_FONT, size);
        sDefaultMonoItalicFont = findFontPropertiesWithSize(KEY_MONOSPACE_ITALIC_SYSTEM_FONT, size);
        sDefaultMonoBoldItalicFont = findFontPropertiesWithSize(KEY_MONOSPACE_BOLD_ITALIC_SYSTEM_FONT, size);
        sDefaultOutlineFont = findFontPropertiesWithSize(KEY_OUTLINE_SYSTEM_FONT, size);
        sDefaultItalicOutlineFont = findFontPropertiesWithSize(KEY_ITALIC_OUTLINE_SYSTEM_FONT, size);
        sDefaultBoldOutlineFont = findFontPropertiesWithSize(KEY_BOLD_OUTLINE_SYSTEM_FONT, size);
        if (sCompletelyBooted) {
            notifySystemFontChanged();
        }
    }

    // called by updateSystemFonts() to load the default fonts in question.
    // The value loaded by key is the baseFontName. If we find the font by
    // this name, return it; otherwise use fallbackBaseFontName as a backup.
    static Font findFontProperties(String key, String fallbackBaseFontName) {
        // The configured name is tried without a default. Only the fallback name may yield
        // sDefaultFont.
        String fullFontName = (String)sDefaultFontProperties.get(key);

        Font font;

        if (fullFontName != null) {
            font = findFont(fullFontName, false);

            if (font != null)
                return font;
        }

        return findFont(fallbackBaseFontName, true);
    }

    // called by updateSystemFonts() to load the default fonts in question.
    public static Font findFontPropertiesWithSize(String key, String fontSize) {
        // The name has no hyphens, so unless macro expansion adds them, the lookup goes straight
        // to the old-style path.
        String baseFontName = (String)sDefaultFontProperties.get(key);

        if (baseFontName != null)
            return findFont(baseFontName + fontSize, true);

        return null;
    }

    static Hashtable loadFontProperties() {
        byte props[] = readProperties();
        // Format is one "key=value" per line, and lines starting with '#' are skipped. The line is
        // trimmed and split at the first '='. Only the key is trimmed again, so "a = b" stores key
        // "a" with value " b".
        Hashtable properties = new Hashtable(11);

        if (props != null) {
            if (getDebugLevel() > 0)
                System.out.println("FONT:reading properties " + props);
            try {
                ByteArrayInputStream ba = new ByteArrayInputStream(props);
                DataInputStream din = new DataInputStream(ba);
                String msg = din.readLine();
                while (msg != null) {
                    msg = msg.trim();
                    if (!msg.startsWith("#")) {
                        int pos = msg.indexOf("=");
                        if (pos != -1) {
                            if (getDebugLevel() > 0) System.out.println("   " + msg);
                            String key = msg.substring(0, pos);
                            String val = msg.substring(pos+1);
                            properties.put(key.trim(), val);
                        }
                    }
                    msg = din.readLine();
                }
            } catch (Throwable thrown) {
                System.out.println("FontManager.no properties");
                thrown.printStackTrace();
            }
        } else {
            System.out.println("FontManager.no properties");
        }

        return properties;
    }

    // Support for expansion of macro names of fonts
    // Macro language is like this
    // defaultFont=Twig11-Plain-12;;
    // now find Twig11-Plain-defaultFont expands to Twig11-Plain-12
    static String expandFontMacro(String name) {
        String oldString = null;
        // Only the first part of a tag-style-size name is looked up. With systemFont=Twig,
        // "systemFont-Plain-12" becomes "Twig-Plain-12". A name with exactly one hyphen is
        // returned unchanged. A name without hyphens is replaced whole if it is a key.
        if (name != null) {
            if (name.indexOf('-') != -1) {
                String parts[] = splitNameToParts(name);
                if (parts != null) {
                    oldString = name;
                    String hit = (String)sDefaultFontProperties.get(parts[0]);
                    if (hit != null) {
                        name = hit + "-" + parts[1] + "-" + parts[2];
                    } else {
                        name = oldString;
                        oldString = null;
                    }
                }
            } else {
                String hit = (String)sDefaultFontProperties.get(name);
                if (hit != null) name = hit;
            }
            if (oldString != null && getDebugLevel() > 1) {
                System.out.println("FONT:Expand " + oldString + " to " + name);
            }
        }
        return name;
    }

    /**
     * Returns a Font that matches the given family name, style, and point size.
     *
     * @param family the name of the font to match 
     * @param style the style combining with the name to match a font.
     * @param size the size of the font.
     * @return a font, or <strong>null</strong> if no font can be loaded.
     */
    public static Font findFont(String family, int style, int size,
                                boolean defaultOK)
    {
        String name = StringUtils.toSentenceCase(family);
        // Masking with 0x106 keeps only the bold (2), italic (4) and mono (256) bits, so outline
        // does not affect the typeface key.
        String stylestr = Font.styleToString(style & 0x106);
        // Used only in the debug message below.
        String expName = FontManager.expandFontMacro(family);

        if (getDebugLevel() > 5)
            System.out.println("FontManager.findFont '" + name + "' '" + stylestr + "' '" + size);

        // The key is the sentence-cased name plus "-" plus the style text, e.g. "Twig-Bold". With
        // plain style it is just the name.
        Typeface typeface = getTypeface(name
                                       + (stylestr.equals("") ? "" : ("-" + stylestr)));
        Font font;

        if (typeface == null) {
            // Fallback old-style name, e.g. "Twig" + "Bold" + "12" gives "TwigBold12".
            font = findOldFont((name + stylestr + Integer.toString(size)), false);

            if (font == null) {
                if (getDebugLevel() > 50) {
                    System.out.println("Can't find Font family: " + expName);
                    new Exception().printStackTrace();
                }
                return defaultOK ? sDefaultFont : null;
            }
            return font;
        }

        font = typeface.getFont(size, style);
        if (font == null) {
            return defaultOK ? sDefaultFont : null;
        }

        return font;
    }

    /**
     * Returns a Font with matching name and size.
     * @return a font or null
     */
    public static Font findFont(String family, boolean defaultOK) {
        family = FontManager.expandFontMacro(family);

        // A malformed name only prints a stack trace, and the search continues.
        if (!checkNameParts(family)) {
            new Exception("Font.findFont(" + family + "): " + "Malformed Font search. Must have two -'s").printStackTrace();
        }

        String parts[] = splitNameToParts(family);

        if (parts != null) {
            // The tagged search runs without a default, so a miss can still try the old-style
            // name. parts[2] must be numeric, otherwise parseInt throws.
            Font font = findFont(parts[0], Font.stringToStyle(parts[1]), Integer.parseInt(parts[2]), false);
            if (font != null) return font;
            // "Twig-Bold-12" is retried as "TwigBold12".
            family = family.replaceAll("-", "");
        }

        return findOldFont(family, defaultOK);
    }

    static Font findOldFont(String name, boolean defaultOK) {
        if (getDebugLevel() > 5)
            System.out.println("FontManager.findOldFont '" + name + "'");

        Font aFont = (Font)sFontMap.get(name);

        if (aFont == null) {
            // Only a non-null result is cached.
            aFont = Screen.createFont(name);

            if (aFont == null) {
                return defaultOK ? sDefaultFont : null;
            }

            sFontMap.put(name, aFont);
        }

        return aFont;
    }

    /**
     * Returns a new bold variation of the specified font name.
     */
    public static Font findBoldFont(String name) {
        String parts[] = splitNameToParts(name);
        Font font;
        if (parts != null) {
            // A tagged name just gains the bold bit. The old-style branch inserts "Bold" before
            // "Italic" or before the trailing digits: "TwigItalic12" becomes "TwigBoldItalic12",
            // and "Twig12" becomes "TwigBold12".
            int style = Font.stringToStyle(parts[1]) | Font.F_BOLD;
            font = findFont(parts[0], style, Integer.parseInt(parts[2]), false); //may or may not have defaults
        } else {
            int pos = name.indexOf("Italic");
            if (pos == -1) {
                for (pos = name.length()-1; pos >= 0 && Character.isDigit(name.charAt(pos)); pos--)
                    ;
                pos++;
            }
            font = findFont(name.substring(0, pos) + "Bold"
                            + name.substring(pos), false);
        }
        return font;
    }

    /**
     * Returns a new italic variation of the specified font name.
     */
    public static Font findItalicFont(String name) {
        // "Italic" goes after "Bold" if present, otherwise before the trailing digits:
        // "TwigBold12" becomes "TwigBoldItalic12".
        String parts[] = splitNameToParts(name);
        Font font;
        if (parts != null) {
            int style = Font.stringToStyle(parts[1]) | Font.F_ITALIC;
            font = findFont(parts[0], style, Integer.parseInt(parts[2]), false); //may or may not have defaults
        } else {
            int pos = name.indexOf("Bold");
            if (pos != -1)
                pos += 4;
            else {
                for (pos = name.length()-1; pos >= 0 && Character.isDigit(name.charAt(pos)); pos--)
                    ;
                pos++;
            }
            font = findFont(name.substring(0, pos) + "Italic"
                            + name.substring(pos), false);
        }
        return font;
    }

    /**
     * Returns a new bold-italic variation of the specified name.
     */
    public static Font findBoldItalicFont(String name) {
        String parts[] = splitNameToParts(name);
        Font font;

        if (parts != null) {
            int style = Font.stringToStyle(parts[1]) | Font.F_ITALIC
                | Font.F_BOLD;
            font = findFont(parts[0], style, Integer.parseInt(parts[2]), false);
        } else {
            // "BoldItalic" is always inserted before the trailing digits, so "Twig12" becomes
            // "TwigBoldItalic12".
            int pos = name.length() - 1;

            for ( ; pos >= 0 && Character.isDigit(name.charAt(pos)); pos--)
                ;

            pos++;
            font = findFont(name.substring(0, pos) + "BoldItalic"
                            + name.substring(pos), false);
        }

        return font;
    }

    /**
     * Returns the one true "system" font.  This is used to "display"
     * most text in the system.  Frequently, the default font is also
     * used as the key when looking up cached state, such as the
     * <code>@link #danger.ui.Font.getTextSize</code> of the string.
     *
     * <p>
     * The exact name of the font is not specified here, other then
     *    that it is a reasonable "system default" font.  Users should 
     *    avoid being concerned with particular font names, and rely
     *    exclusively on getting a default for their use.
     * <p>
     */
    public static Font findDefaultFont() {
        return sDefaultFont;
    }

    /**
     * Returns the default font of a given style. This returns a system default,
     * *NOT* an application's default font preference.
     *
     * style can take only the following values:
     *   0   plain
     *   2   bold
     *   4   italic
     *   6   bold italic
     *   8   outline
     *   10  outline bold
     *   12  outline italic
     *   256 mono
     *   258 mono bold
     *   260 mono italic
     *   262 mono bold italic
     * any other value returns null.
     */
    public static Font findDefaultFont(int style) {
        Font font;

        // Values must match exactly. For example, 14 (outline bold italic) is not listed and
        // returns null. Any listed font is also null if its property key was missing.
        switch (style) {
        case 0:
            font = sDefaultFont;
            break;
        case 2:
            font = sDefaultBoldFont;
            break;
        case 4:
            font = sDefaultItalicFont;
            break;
        case 6:
            font = sDefaultBoldItalicFont;
            break;
        case 8:
            font = sDefaultOutlineFont;
            break;
        case 10:
            font = sDefaultBoldOutlineFont;
            break;
        case 12:
            font = sDefaultItalicOutlineFont;
            break;
        case 256:
            font = sDefaultMonoFont;
            break;
        case 258:
            font = sDefaultMonoBoldFont;
            break;
        case 260:
            font = sDefaultMonoItalicFont;
            break;
        case 262:
            font = sDefaultMonoBoldItalicFont;
            break;
        default:
            font = null;
            break;
        }

        return font;
    }

    /**
     * Returns the default bold font.  This is provided as a simple
     * convient short hand since bold variations of the default font
     * are frequently also important.
     */
    public static Font findDefaultBoldFont() {
        return sDefaultBoldFont;
    }

    /**
     * Returns the default italic font.  This is provided as a simple 
     * convient short hand since italic variations of the default font
     * are frequently also important.
     */
    public static Font findDefaultItalicFont() {
        return sDefaultItalicFont;
    }

    /**
     * Returns the default bold-italic font.  This is provided as a simple
     * convient short hand since italic and bold variations of the default
     * font are frequently also important.
     */
    public static Font findDefaultBoldItalicFont() {
        return sDefaultBoldItalicFont;
    }

    public static Font findDefaultOutlineFont() {
        return sDefaultOutlineFont;
    }

    public static Font findDefaultItalicOutlineFont() {
        return sDefaultItalicOutlineFont;
    }

    public static Font findDefaultBoldOutlineFont() {
        return sDefaultBoldOutlineFont;
    }

    public static Font findDefaultSmallFont() {
        return sDefaultSmallFont;
    }

    /**
     * Returns a special font for use by the power-on splash screen.
     */
    public static Font findSplashScreenFont() {
        return sDefaultSplashScreenFont;
    }

    /**
     * add a typeface to the list
     * @return the typeface name
     */
    public static String addTypeface(byte[] font_data) {
        String name = null;

        try {
            Typeface typeface = Screen.createTypeface(font_data);

            if (typeface != null) {
                name = typeface.getName();
                if (getDebugLevel() > 0)
                    System.out.println("FontManager.addTypeface() added typeface: " + name);
                // The same 0x106 mask as findFont, so this key matches the one findFont builds.
                String ext = Font.styleToString(typeface.getStyle()
                                                & 0x106);

                if (ext.equals("")) {
                    sFacemaps.put(name, typeface);
                } else {
                    sFacemaps.put(name + "-" + ext, typeface);
                }
            }
        } catch (Throwable thrown) {
            name = null;
            System.out.println("FontManager.addTypeface() failed");
        }

        return name;
    }

    /**
     * remove a typeface from the list
     */
    public static void removeTypeface(String name) {
        Typeface typeface = (Typeface)sFacemaps.get(name);

        if (typeface == null) {
            name += "-";
            typeface = (Typeface)sFacemaps.get(name);
        }

        if (typeface != null) {
            Typeface removed = (Typeface)sFacemaps.remove(name);
        }
    }

    public static Typeface getTypeface(String key) {
        // a trailing '-' (no style) is dropped before lookup
        if (key.endsWith("-"))
            key = key.substring(0, key.lastIndexOf('-'));

        Typeface typeface = (Typeface)sFacemaps.get(key);

        // Not cached: the typeface file is created on demand and stored only on success. Failures
        // are retried on every call.
        if (typeface == null) {
            try {
                typeface = Screen.createTypeface(key + ".ttf");

                if (typeface != null) {
                    sFacemaps.put(key, typeface);
                    if (getDebugLevel() > 0)
                        System.out.println("FontManager.getTypeface() added typeface: " +
                                            key);
                } else {
                    // This typeface is not installed on this device
                    System.out.println("FontManager.getTypeface() failed " + key);
                }
            } catch (Exception thrown) {
                // Bad fonts sometimes come in weird formats
            }
        }

        return typeface;
    }

    static boolean checkNameParts(String name) {
        int first = name.indexOf('-');
        int last = name.lastIndexOf('-');

        // True for zero hyphens or for two or more; false for exactly one.
        if (first == -1) return true;

        /* a single - is malformed */
        return (first == last) ? false : true;
    }

    public static int getFontStyleFromOldName(String name) {
        return Font.stringToStyle(name);
    }

    public static int getFontSizeFromOldName(String name) {
        // "Twig12" gives 12. A name without trailing digits makes parseInt("") throw.
        int pos = name.length() - 1;

        for ( ; pos >= 0 && Character.isDigit(name.charAt(pos)); pos--);
        pos++;
        return Integer.parseInt(name.substring(pos));
    }

    // test if name is of the form tag-style-size
    public static String[] splitNameToParts(String name) {
        int first = name.indexOf('-');
        int last = name.lastIndexOf('-');

        if (first == -1) return null;

        /* a single - is not of that form */
        if (first == last) return null;

        // "Twig-Bold-12" splits into {"Twig", "Bold", "12"}. Middle hyphens stay in the style, so
        // "A-B-C-9" gives {"A", "B-C", "9"}. An empty size, as in "Twig-Bold-", is filled with the
        // current font size.
        String parts[] = new String[3];
        parts[0] = name.substring(0, first);
        parts[1] = name.substring(first+1, last);
        parts[2] = name.substring(last+1);
        if (parts[2].length() == 0) {
            parts[2] = Integer.toString(getCurrentFontSize());
        }
        if (getDebugLevel() > 0) {
            System.out.println("FontManager.splitNameToParts " + parts[0] + " " + parts[1] + " " + parts[2]);
        }
        return parts;
    }

    private static class FontNameComparator implements Comparator {
        public FontNameComparator() {}
        /**
         * This gives plain case-sensitive String order, so "Zed" sorts before "abc".
         */
        public int compare (Object o1, Object o2) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            if (!s1.equals(s2)) {
                return s1.compareTo(s2);
            }
            return 0;
        }
    }
}
