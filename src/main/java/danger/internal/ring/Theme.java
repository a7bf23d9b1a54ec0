/*
 * Holds a theme as a table of lowercase keys mapped to typed values (string, boolean, integer,
 * bitmap, sound, style). The table is first filled with built-in bitmaps from system resources,
 * and then lines parsed from a text payload override those entries. Each payload line has the form
 * "type key[(locale)] value"; lines starting with '#' are skipped, and lines whose locale differs
 * from the device locale are ignored. Bitmap, sound and style entries read from text keep only a
 * file name; they are loaded through the subclass loaders on first access, using the theme file's
 * directory, and then cached in the entry.
 */
package danger.internal.ring;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.internal.BitmapIDs;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Style;
import danger.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class Theme implements BitmapIDs
{
    /**
     * Subclass loaders receive mPath and the file name text stored for the key. A null return is
     * not cached, so the getter returns null and tries the load again on the next call.
     */
    protected abstract Bitmap       loadBitmap(String path, String filename);
    protected abstract byte[]       loadBitmapData(String path, String filename);
    protected abstract Style        loadStyle(String path, String filename);
    protected abstract Tone         loadSound(String path, String filename);

    /**
     * Both constructors call this before any parsing, so payload entries with the same key replace
     * these defaults. Because it runs inside the base constructor, an override in a subclass
     * executes before that subclass's own field initializers and constructor body.
     */
    protected void inheritDefaults()
    {
        ResourceDatabase resources = ResourceDatabase.getSystemResources();

        // Stored before the payload is parsed, so a "string name ..." line replaces it and getName
        // never sees an absent key.
        setString(THEME_NAME, "");
        // Defaults are stored as ready Bitmap objects with no file name. getBitmap returns them
        // without calling loadBitmap, and getBitmapData returns null for them until a payload line
        // replaces the entry.
        setBitmap(THEME_RING_BACKGROUND,
                  resources.getBitmap(-1261));
        setBitmap(THEME_RING_BACK_ARROW,
                  resources.getBitmap(-1256));
        setBitmap(THEME_RING_EMPTY_OVAL,
                  resources.getBitmap(-1241));
        setBitmap(THEME_RING_FOLDER_BACKGROUND,
                  resources.getBitmap(-1272));
        setBitmap(THEME_RING_FOLDER_DECORATION,
                  resources.getBitmap(-1273));
        setBitmap(THEME_RING_FOLDER_OVAL_LARGE,
                  resources.getBitmap(-1277));
        setBitmap(THEME_RING_FOLDER_OVAL_SMALL,
                  resources.getBitmap(-1276));
        setBitmap(THEME_RING_ITEM_OVAL_LARGE,
                  resources.getBitmap(-1275));
        setBitmap(THEME_RING_ITEM_OVAL_REORDER,
                  resources.getBitmap(-1244));
        setBitmap(THEME_RING_ITEM_OVAL_SMALL,
                  resources.getBitmap(-1226));
        setBitmap(THEME_RING_ZOOM_IN_01,
                  resources.getBitmap(-1257));
        setBitmap(THEME_RING_ZOOM_IN_02,
                  resources.getBitmap(-1258));
        setBitmap(THEME_RING_ZOOM_OUT_01,
                  resources.getBitmap(-1259));
        setBitmap(THEME_RING_ZOOM_OUT_02,
                  resources.getBitmap(-1260));

        // These keys follow the "chooser-category-<category>-<size>" pattern that
        // getChooserCategoryBitmap builds, so each of the nine category names listed there
        // resolves to one of these defaults unless it is overridden.
        setBitmap(THEME_CHOOSER_CATEGORY_APPS_LARGE,
                  resources.getBitmap(-1246));
        setBitmap(THEME_CHOOSER_CATEGORY_APPS_SMALL,
                  resources.getBitmap(-1245));
        setBitmap(THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE,
                  resources.getBitmap(-1268));
        setBitmap(THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL,
                  resources.getBitmap(-1271));
        setBitmap(THEME_CHOOSER_CATEGORY_GAMES_LARGE,
                  resources.getBitmap(-1248));
        setBitmap(THEME_CHOOSER_CATEGORY_GAMES_SMALL,
                  resources.getBitmap(-1247));
        setBitmap(THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE,
                  resources.getBitmap(-1274));
        setBitmap(THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL,
                  resources.getBitmap(-1278));
        setBitmap(THEME_CHOOSER_CATEGORY_IM_LARGE,
                  resources.getBitmap(-1250));
        setBitmap(THEME_CHOOSER_CATEGORY_IM_SMALL,
                  resources.getBitmap(-1249));
        setBitmap(THEME_CHOOSER_CATEGORY_PIM_LARGE,
                  resources.getBitmap(-1253));
        setBitmap(THEME_CHOOSER_CATEGORY_PIM_SMALL,
                  resources.getBitmap(-1251));
        setBitmap(THEME_CHOOSER_CATEGORY_SERVICES_LARGE,
                  resources.getBitmap(-1279));
        setBitmap(THEME_CHOOSER_CATEGORY_SERVICES_SMALL,
                  resources.getBitmap(-1280));
        setBitmap(THEME_CHOOSER_CATEGORY_SMS_LARGE,
                  resources.getBitmap(-1255));
        setBitmap(THEME_CHOOSER_CATEGORY_SMS_SMALL,
                  resources.getBitmap(-1254));
        setBitmap(THEME_CHOOSER_CATEGORY_MIDLETS_LARGE,
                  resources.getBitmap(-1281));
        setBitmap(THEME_CHOOSER_CATEGORY_MIDLETS_SMALL,
                  resources.getBitmap(-1282));
    }

    /**
     * Splits the payload on newlines and passes each non-comment line to parseLine, with a counter
     * used only in error messages. A bad line is reported to System.err and skipped, and parsing
     * continues, except that a non-numeric integer value throws out of this method.
     */
    private final void parse(String payload)
    {
        // Get the current locale so we can skip value/styles
        // associated with other locales.
        String          desiredLocale = Settings.getLocale().toString();
        StringTokenizer st = new StringTokenizer(payload, "\n");
        int             lineNumber = 1;

        while (st.hasMoreTokens()) {
            // Trimming first removes indentation and any trailing carriage return. As a result,
            // indented '#' lines count as comments, and CRLF line endings do not end up inside
            // values.
            String  nextLine = st.nextToken().trim();

            if (!nextLine.startsWith("#")) // skip comment lines
                parseLine(nextLine, lineNumber, desiredLocale);
            ++lineNumber;
        }
    }
    /**
     * Counts the run of whitespace characters starting exactly at offset. It returns 0 for an
     * empty string, for an offset outside the text, or when the character at offset is not
     * whitespace; for example, "ab   c" from offset 2 gives 3.
     */
    private static final int countWhiteSpace(String text, int offset)
    {
        if (StringUtils.isEmpty(text))
            return 0;

        int count = 0;
        int index = offset;
        int length = text.length();

        if ((index < 0) || (index >= length))
            return 0;

        while (index < length) {
            if (Character.isWhitespace(text.charAt(index))) {
                ++count;
                ++index;
            }
            else {
                break;
            }
        }
        return count;
    }
    /**
     * A linear scan from offset; for example, "integer size 4" from 0 gives 7, and from 8 gives
     * 12.
     */
    private static final int findWhiteSpace(String text, int offset)
    {
        // Return the index of the first whitespace character starting
        // at offset.  Return -1 if there is none.

        if (StringUtils.isEmpty(text))
            return -1;

        int index = offset;
        int length = text.length();

        if ((index < 0) || (index >= length))
            return -1;

        while (index < length) {
            if (Character.isWhitespace(text.charAt(index)))
                return index;
            else
                ++index;
        }
        return -1;
    }
    /**
     * Splits a trimmed line into three fields: the type word before the first whitespace, the key
     * between that whitespace and the next run, and the value, which is everything after that.
     * Because the value runs to the end of the line, it may contain spaces, as in "string name My
     * Theme".
     */
    private final void parseLine(String line, int lineNumber, String locale)
    {
        int     length = line.length();
        int     firstWhiteSpace = findWhiteSpace(line, 0);

        if (firstWhiteSpace == -1) {
            System.err.println("Theme: Syntax error in '"
                               + mFilename
                               + "' at line "
                               + lineNumber);
            return;
        }
        int     secondWhiteSpace = -1;
        // Skips any extra whitespace after the first, so the search for the key's end starts on
        // the key's first character. For "bitmap  bg x.png", firstWhiteSpace is 6 and one extra
        // space is counted, so temp becomes 8 after the increment below and secondWhiteSpace is
        // 10.
        int     temp = firstWhiteSpace + countWhiteSpace(line, firstWhiteSpace + 1);

        temp = temp + 1;
        secondWhiteSpace = findWhiteSpace(line, temp);
        // A line with only two fields, such as "string name", has no whitespace after the key and
        // is rejected here, so a parsed value is never empty.
        if (secondWhiteSpace == -1) {
            System.err.println("Theme: Syntax error in '"
                               + mFilename
                               + "' at line "
                               + lineNumber);
            return;
        }
        // This points at the last whitespace before the value. The value substring starts there,
        // and trim removes that character.
        int     thirdWhiteSpace = secondWhiteSpace + countWhiteSpace(line, secondWhiteSpace + 1);
        String  typeString = line.substring(0, firstWhiteSpace).trim();
        // Type words are matched case-sensitively against TYPE_TABLE, so "Bitmap" is reported as
        // an unknown type.
        int     type = getType(typeString);

        if (type == TYPE_UNKNOWN) {
            System.err.println("Theme: Unknown type '"
                               + typeString
                               + "' in '"
                               + mFilename
                               + "' at line "
                               + lineNumber);
            return;
        }
        String  keyString = line.substring(firstWhiteSpace, secondWhiteSpace).trim();
        String  valueString = line.substring(thirdWhiteSpace).trim();
        // parseKey fills slot 0 with the key name and slot 1 with its locale.
        String[] temp2 = new String[2];

        if (!parseKey(keyString, temp2)) {
            System.err.println("Theme: Syntax error in key for '"
                               + mFilename
                               + "' at line "
                               + lineNumber);
            return;
        }
        String  localeString = temp2[1];
        String  nameString = temp2[0];

        // A key without a locale is treated as belonging to the current locale, so it always
        // applies. A localized key applies only when its text equals
        // Settings.getLocale().toString() exactly; for example, "name(en_US)" is used only under
        // that locale. A later line for the same key replaces an earlier one, whichever form
        // either line uses.
        if (localeString.equals(""))
            localeString = locale;
        if (locale.equals(localeString)) {
            // Attempt to set the given value...
            if (!setValue(nameString, type, valueString))
                System.err.println("Theme: Failed to set value '"
                                   + nameString
                                   + '='
                                   + valueString
                                   + "' in '"
                                   + mFilename
                                   + "' at line "
                                   + lineNumber);
        }
    }
    /**
     * Dispatches a parsed line by type. Bitmap, sound and style store only the file name for lazy
     * loading, boolean and integer are decoded immediately, and string is stored as given. Only
     * the default branch returns false.
     */
    private final boolean setValue(String key, int type, String value)
    {
        boolean result = true;

        switch (type) {
          case TYPE_BITMAP: {
              setValue(key, value, null, TYPE_BITMAP);
              break;
          }
          case TYPE_BOOLEAN: {
              // new Boolean(String) yields true only for "true" in any letter case. Any other text
              // becomes false without an error.
              setBoolean(key, value);
              break;
          }
          case TYPE_INTEGER: {
              // Integer.parseInt throws NumberFormatException on text such as "4px". Nothing on
              // the parse path catches it, so the exception propagates out of the constructor.
              setInteger(key, value);
              break;
          }
          case TYPE_SOUND: {
              setValue(key, value, null, TYPE_SOUND);
              break;
          }
          case TYPE_STRING: {
              setString(key, value);
              break;
          }
          case TYPE_STYLE: {
              setValue(key, value, null, TYPE_STYLE);
              break;
          }
          default: {
              result = false;
              break;
          }
        }
        return result;
    }
    /**
     * One table entry. mValue holds the payload text (a literal or a file name), which is null for
     * values set directly as objects. mObject holds the decoded or loaded object, which is null
     * for strings and for resources not yet loaded. mType is the TYPE_* code that the getters
     * check.
     */
    private static final class Value
    {
        Value(String value, Object object, int type)
        {
            mValue = value;
            mObject = object;
            mType = type;
        }
        String  mValue;
        Object  mObject;
        int     mType;
    }
    private final void initValues()
    {
        mValues = new Hashtable();
    }
    /**
     * Keys are lowercased when stored, and an existing entry for the same key is replaced, so
     * "Ring-Background" and "ring-background" share one entry. The lookups below use the key
     * exactly as given, so callers must pass lowercase keys.
     */
    private final void setValue(String key, String value, Object object, int type)
    {
        Value   v = new Value(value, object, type);

        mValues.put(key.toLowerCase(), v);
    }
    public void setString(String key, String value)
    {
        setValue(key, value, null, TYPE_STRING);
    }
    private final void setBoolean(String key, String value)
    {
        Boolean b = new Boolean(value);

        setValue(key, value, b, TYPE_BOOLEAN);
    }
    private final void setInteger(String key, String value)
    {
        Integer n = new Integer(Integer.parseInt(value));

        setValue(key, value, n, TYPE_INTEGER);
    }
    /**
     * These public setters store a ready object with no file name and replace any entry for the
     * key, including one read from the payload. A bitmap stored this way is returned as is, and
     * getBitmapData returns null for it.
     */
    public void setBitmap(String key, Bitmap bitmap)
    {
        setValue(key, null, bitmap, TYPE_BITMAP);
    }
    public void setStyle(String key, Style style)
    {
        setValue(key, null, style, TYPE_STYLE);
    }
    public void setInteger(String key, int value)
    {
        Integer v = new Integer(value);

        setValue(key, null, v, TYPE_INTEGER);
    }
    public void setBoolean(String key, boolean value)
    {
        Boolean v = new Boolean(value);

        setValue(key, null, v, TYPE_BOOLEAN);
    }
    public void setSound(String key, Tone sound)
    {
        setValue(key, null, sound, TYPE_SOUND);
    }
    private final Value getValue(String key)
    {
        Object  object = mValues.get(key);

        if (object == null)
            return null;

        return (Value)object;
    }
    /**
     * Returns true for any stored type, including a resource entry whose file later fails to load.
     */
    public boolean hasValue(String key)
    {
        Object  object = mValues.get(key);
        
        return (object != null);
    }
    /**
     * An absent key gives null. A key holding another type throws RuntimeException rather than
     * converting; for example, getString("ring-background") throws, because that default holds a
     * bitmap.
     */
    public String getString(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return null;
        if (v.mType != TYPE_STRING)
            throw new RuntimeException("Type mismatch.");
        return v.mValue;
    }
    /**
     * An absent integer reads as 0, and an absent boolean reads as false, which cannot be told
     * apart from a stored 0 or false; use hasValue to distinguish them.
     */
    public int getInteger(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return 0;
        if (v.mType != TYPE_INTEGER)
            throw new RuntimeException("Type mismatch.");
        return ((Integer)v.mObject).intValue();
    }
    public boolean getBoolean(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return false;
        if (v.mType != TYPE_BOOLEAN)
            throw new RuntimeException("Type mismatch.");
        return ((Boolean)v.mObject).booleanValue();
    }
    /**
     * The first call for a payload bitmap loads it from mPath and the stored file name and caches
     * it in the entry, so later calls return the same object. A failed load caches nothing and is
     * retried on the next call.
     */
    public Bitmap getBitmap(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return null;
        if (v.mType != TYPE_BITMAP)
            throw new RuntimeException("Type mismatch.");
        if (v.mObject == null) {
            Bitmap  bitmap = loadBitmap(mPath, v.mValue);

            if (bitmap == null)
                return null;
            v.mObject = bitmap;
        }
        return (Bitmap)v.mObject;
    }
    public Style getStyle(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return null;
        if (v.mType != TYPE_STYLE)
            throw new RuntimeException("Type mismatch.");
        if (v.mObject == null) {
            // This uses the same lazy load and caching as getBitmap, through loadStyle.
            Style   style = loadStyle(mPath, v.mValue);

            if (style == null)
                return null;
            v.mObject = style;
        }
        return (Style)v.mObject;
    }
    public Tone getSound(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return null;
        if (v.mType != TYPE_SOUND)
            throw new RuntimeException("Type mismatch.");
        if (v.mObject == null) {
            // This uses the same lazy load and caching as getBitmap, through loadSound.
            Tone    sound = loadSound(mPath, v.mValue);

            if (sound == null)
                return null;
            v.mObject = sound;
        }
        return (Tone)v.mObject;
    }
    /**
     * Unlike getBitmap, this reloads raw bytes on every call and caches nothing. It returns null
     * for bitmaps set as objects, such as the defaults, because they have no file name.
     */
    public byte[] getBitmapData(String key)
    {
        Value   v = getValue(key);

        if (v == null)
            return null;
        if (v.mType != TYPE_BITMAP)
            throw new RuntimeException("Type mismatch.");

        if (v.mValue == null)
            return null;

        return loadBitmapData(mPath, v.mValue);
    }
    /**
     * Splits "name(locale)" at the first '(' and the last ')' and trims both parts; for example,
     * "name ( fr_FR )" gives "name" and "fr_FR". A key with neither parenthesis gets an empty
     * locale. A key with only one of them, or with ')' before '(', returns false. Any text after
     * ')' is dropped.
     */
    private final boolean parseKey(String newKey, String[] output)
    {
        int     openParen = newKey.indexOf('(');
        int     closeParen = newKey.lastIndexOf(')');

        if ((openParen == -1) && (closeParen == -1)) {
            // No locale...
            output[0] = newKey;
            output[1]= "";
            return true;
        }
        if ((openParen == -1) || (closeParen == -1))
            return false;
        else if (closeParen <= openParen)
            return false;
        // Should be good...
        output[0] = newKey.substring(0, openParen).trim();
        output[1] = newKey.substring(openParen + 1, closeParen).trim();
        return true;
    }
    /**
     * Prints the path, the file name and one line per entry. Hashtable keys() and elements() walk
     * the same internal order while the table is unchanged, which keeps each key paired with its
     * entry. Value has no toString override, so entries print as a class name and hash code.
     */
    public void dump()
    {
        System.out.println("    path: " + mPath);
        System.out.println("filename: " + mFilename);

        Enumeration     keys = mValues.keys();
        Enumeration     values = mValues.elements();

        while (keys.hasMoreElements()) {
            String  key = (String)keys.nextElement();
            Object  object = values.nextElement();

            System.out.println(key + ": " + object);
        }
    }
    /**
     * Throws RuntimeException if a payload line stored "name" with a type other than string.
     */
    public String getName()
    {
        String  result = getString(THEME_NAME);

        return result;
    }
    /**
     * Tests the concrete subclass of this object, not how any individual value was obtained.
     */
    public boolean isFromFile()
    {
        return (this instanceof FileTheme);
    }
    public boolean isFromResources()
    {
        return (this instanceof ResourcesTheme);
    }
    /**
     * Unknown words map to TYPE_UNKNOWN, which parseLine rejects.
     */
    private static final int    getType(String token)
    {
        Object  object = TYPE_TABLE.get(token);
        int     result = TYPE_UNKNOWN;

        if (object != null)
            result = ((Integer)object).intValue();
        return result;
    }
    private static final Hashtable  makeTypeTable()
    {
        Hashtable   result = new Hashtable();

        result.put("bitmap", new Integer(TYPE_BITMAP));
        result.put("boolean", new Integer(TYPE_BOOLEAN));
        result.put("integer", new Integer(TYPE_INTEGER));
        result.put("sound", new Integer(TYPE_SOUND));
        result.put("string", new Integer(TYPE_STRING));
        result.put("style", new Integer(TYPE_STYLE));
        return result;
    }
    // Maps type names used in theme files to TYPE_* values.
    private static final Hashtable  TYPE_TABLE = makeTypeTable();
    /**
     * TYPE_TABLE is built during static initialization, before these constants appear in the text.
     * This works because they are compile-time constants inlined into makeTypeTable. No real type
     * may use 0, because getType returns it for misses.
     */
    public static final int     TYPE_UNKNOWN = 0;
    public static final int     TYPE_STRING = 1;
    public static final int     TYPE_BITMAP = 2;
    public static final int     TYPE_SOUND = 3;
    public static final int     TYPE_BOOLEAN = 4;
    public static final int     TYPE_INTEGER = 5;
    public static final int     TYPE_STYLE = 6;
    /**
     * Maps lowercase keys to Value entries. It is created in initValues, which both constructors
     * call before anything else touches it.
     */
    private Hashtable   mValues;
    /**
     * The directory of the theme file, without a trailing '/'. It is passed to every loader.
     */
    private String  mPath;
    private String  mFilename;
    /**
     * The path is everything before the last '/'; for example, "/themes/blue/theme.txt" gives
     * "/themes/blue". A filename with no '/' makes substring(0, -1) throw
     * StringIndexOutOfBoundsException. Defaults are set before parsing, so payload lines override
     * them.
     */
    public Theme(String filename, String contents)
    {
        initValues();

        // Find the absolute path portion
        int index = filename.lastIndexOf('/');

        mPath = filename.substring(0, index);
        mFilename = filename;

        // First inherit the default properties.
        inheritDefaults();
        // Parse the contents.
        parse(contents);
    }
    /**
     * No payload is parsed here, so every entry comes from inheritDefaults or the public setters,
     * and mPath and mFilename remain null.
     */
    public Theme() 
    {
        initValues();
        inheritDefaults();
    }

    /**
     * Builds the key from the category and size; for example, ("games", true) becomes
     * "chooser-category-games-large", which equals THEME_CHOOSER_CATEGORY_GAMES_LARGE. The
     * category must be lowercase because lookups do not lowercase, and an unknown category returns
     * null.
     */
    public Bitmap getChooserCategoryBitmap(String category, boolean isLarge)
    {
        // Get the proper category bitmap.  category can be one of:
        // apps, multimedia-apps, games, network-games, im, pim,
        // services, sms, midlets
        String  size = isLarge ? "large" : "small";
        String  name = "chooser-category-" + category + '-' + size;

        return getBitmap(name);
    }
    /**
     * All of these keys are lowercase, so they match stored entries. ring-draw-solid-ovals,
     * chooser-phone-splash-screen, the two hinge sounds and system-widget-style have no default,
     * so they are absent unless a payload line or a setter provides them.
     */
    public final static String  THEME_NAME = "name";
    public final static String  THEME_RING_BACKGROUND = "ring-background";
    public final static String  THEME_RING_BACK_ARROW = "ring-back-arrow";
    public final static String  THEME_RING_DRAW_SOLID_OVALS = "ring-draw-solid-ovals";
    public final static String  THEME_RING_EMPTY_OVAL = "ring-empty-oval";
    public final static String  THEME_RING_FOLDER_BACKGROUND = "ring-folder-background";
    public final static String  THEME_RING_FOLDER_DECORATION = "ring-folder-decoration";
    public final static String  THEME_RING_FOLDER_OVAL_LARGE = "ring-folder-oval-large";
    public final static String  THEME_RING_FOLDER_OVAL_SMALL = "ring-folder-oval-small";
    public final static String  THEME_RING_ITEM_OVAL_LARGE = "ring-item-oval-large";
    public final static String  THEME_RING_ITEM_OVAL_REORDER = "ring-item-oval-reorder";
    public final static String  THEME_RING_ITEM_OVAL_SMALL = "ring-item-oval-small";
    public final static String  THEME_RING_ZOOM_IN_01 = "ring-zoom-in-01";
    public final static String  THEME_RING_ZOOM_IN_02 = "ring-zoom-in-02";
    public final static String  THEME_RING_ZOOM_OUT_01 = "ring-zoom-out-01";
    public final static String  THEME_RING_ZOOM_OUT_02 = "ring-zoom-out-02";
    public final static String  THEME_CHOOSER_CATEGORY_APPS_LARGE = "chooser-category-apps-large";
    public final static String  THEME_CHOOSER_CATEGORY_APPS_SMALL = "chooser-category-apps-small";
    public final static String  THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE = "chooser-category-multimedia-apps-large";
    public final static String  THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL = "chooser-category-multimedia-apps-small";
    public final static String  THEME_CHOOSER_CATEGORY_GAMES_LARGE = "chooser-category-games-large";
    public final static String  THEME_CHOOSER_CATEGORY_GAMES_SMALL = "chooser-category-games-small";
    public final static String  THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE = "chooser-category-network-games-large";
    public final static String  THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL = "chooser-category-network-games-small";
    public final static String  THEME_CHOOSER_CATEGORY_IM_LARGE = "chooser-category-im-large";
    public final static String  THEME_CHOOSER_CATEGORY_IM_SMALL = "chooser-category-im-small";
    public final static String  THEME_CHOOSER_CATEGORY_PIM_LARGE = "chooser-category-pim-large";
    public final static String  THEME_CHOOSER_CATEGORY_PIM_SMALL = "chooser-category-pim-small";
    public final static String  THEME_CHOOSER_CATEGORY_SERVICES_LARGE = "chooser-category-services-large";
    public final static String  THEME_CHOOSER_CATEGORY_SERVICES_SMALL = "chooser-category-services-small";
    public final static String  THEME_CHOOSER_CATEGORY_SMS_LARGE = "chooser-category-sms-large";
    public final static String  THEME_CHOOSER_CATEGORY_SMS_SMALL = "chooser-category-sms-small";
    public final static String  THEME_CHOOSER_CATEGORY_MIDLETS_LARGE = "chooser-category-midlets-large";
    public final static String  THEME_CHOOSER_CATEGORY_MIDLETS_SMALL = "chooser-category-midlets-small";
    public final static String  THEME_CHOOSER_PHONE_SPLASH_SCREEN = "chooser-phone-splash-screen";
    public final static String  THEME_SYSTEM_HINGE_CLOSE_SOUND = "system-hinge-close-sound";
    public final static String  THEME_SYSTEM_HINGE_OPEN_SOUND = "system-hinge-open-sound";
    public final static String  THEME_SYSTEM_WIDGET_STYLE = "system-widget-style";
}
