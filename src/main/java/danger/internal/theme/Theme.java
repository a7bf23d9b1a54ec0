package danger.internal.theme;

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

/**
 * Class to access theme table drawables, strings, sounds, and other properties.
 */
public abstract class Theme implements BitmapIDs
{
    /**
     * Constructor.
     * 
     * @param filename The filename of the theme file; the part before
     * the last '/' is used as the theme path
     * @param data The contents of the theme file
     *
     * hide
     */
    public Theme(String filename, String data)
    {
        // With no '/' in filename, lastIndexOf returns -1 and substring(0, -1) throws, so the
        // constructor expects a path with at least one '/'. For "themes/blue/theme.txt" the path
        // is "themes/blue".
        int index = filename.lastIndexOf('/');
        mPath = filename.substring(0, index);
        mFilename = filename;

        // Defaults go in first so that any key the parsed file also sets replaces the inherited
        // entry in the same table; swapping the order would let the defaults overwrite file
        // values.
        inheritDefaults();
        parse(data);
    }

    /**
     * Constructor.
     * 
     * hide
     */
    public Theme()
    {
        inheritDefaults();
    }

    /**
     * Inherits values from the stock system resources.
     * 
     * hide
     */
    protected void inheritDefaults()
    {
        // The negative numbers are resource IDs from the system database; each default bitmap is
        // stored already loaded, so getBitmap never takes the lazy path for these keys unless a
        // theme file sets them again.
        ResourceDatabase sysDatabase = ResourceDatabase.getSystemResources();

        //
        // Set defaults
        //
        setString(THEME_NAME, "");

        // Ring bitmaps
        setBitmap(THEME_RING_BACKGROUND, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_BACKGROUND));
        setBitmap(THEME_RING_FOLDER_BACKGROUND, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_FOLDER_BACKGROUND));
        setBitmap(THEME_RING_BACK_ARROW, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_BACK_ARROW));
        setBitmap(THEME_RING_EMPTY_OVAL, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_EMPTY_OVAL));
        setBitmap(THEME_RING_FOLDER_DECORATION, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_FOLDER_DECORATION));
        setBitmap(THEME_RING_FOLDER_OVAL_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_FOLDER_OVAL_LARGE));
        setBitmap(THEME_RING_FOLDER_OVAL_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_FOLDER_OVAL_SMALL));
        setBitmap(THEME_RING_ITEM_OVAL_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ITEM_OVAL_LARGE));
        setBitmap(THEME_RING_ITEM_OVAL_REORDER, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ITEM_OVAL_REORDER));
        setBitmap(THEME_RING_ITEM_OVAL_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ITEM_OVAL_SMALL));

        // Ring zoom bitmaps
        setBitmap(THEME_RING_ZOOM_IN_01, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ZOOM_IN_01));
        setBitmap(THEME_RING_ZOOM_IN_02, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ZOOM_IN_02));
        setBitmap(THEME_RING_ZOOM_OUT_01, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ZOOM_OUT_01));
        setBitmap(THEME_RING_ZOOM_OUT_02, sysDatabase.getBitmap(ID_DEFAULT_THEME_RING_ZOOM_OUT_02));
        
        // Chooser category bitmaps
        setBitmap(THEME_CHOOSER_CATEGORY_APPS_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_APPS_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_APPS_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_APPS_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_GAMES_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_GAMES_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_GAMES_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_GAMES_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_IM_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_IM_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_IM_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_IM_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_PIM_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_PIM_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_PIM_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_PIM_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_SERVICES_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_SERVICES_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_SERVICES_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_SERVICES_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_SMS_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_SMS_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_SMS_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_SMS_SMALL));
        setBitmap(THEME_CHOOSER_CATEGORY_MIDLETS_LARGE, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_MIDLETS_LARGE));
        setBitmap(THEME_CHOOSER_CATEGORY_MIDLETS_SMALL, sysDatabase.getBitmap(ID_DEFAULT_THEME_CHOOSER_CATEGORY_MIDLETS_SMALL));
        
    }

    /**
     * Parse the theme data contents.
     * 
     * @param data Contents.
     */
    private void parse(String data)
    {
        // The locale is read once per parse, so every line in one file is matched against the same
        // value.
        String locale = Settings.getLocale().toString();
        // Because both '\n' and '\r' are delimiters and empty tokens are skipped, blank lines and
        // CRLF pairs yield no token and do not advance the counter, so reported line numbers can
        // be lower than the true line in the file.
        StringTokenizer t = new StringTokenizer(data, "\n\r");
        int line = 1;

        while (t.hasMoreTokens())
        {
            String str = t.nextToken().trim();
            // After trimming, an empty token would also reach parseLine, but the tokenizer never
            // returns an empty token; a whitespace-only line trims to "" and fails in parseLine as
            // a syntax error.
            if (!str.startsWith("#"))
            {
                parseLine(str, line, locale);
            }
            line++;
        }
    }

    /**
     * Count white space starting at a given offset.
     * 
     * Note: Will return 0 if the given offset is not a whitespace character.
     * 
     * @param str The string
     * @param offset The starting location.
     * @return The number of whitespace characters encountered.
     * 
     * hide
     */
    private static int countWhiteSpace(String str, int offset)
    {
        if (StringUtils.isEmpty(str))
        {
            return 0;
        }

        int len = str.length();
        if ((offset < 0) || (offset >= len))
        {
            return 0;
        }

        int c = 0;
        int pos = offset;

        // Counts stop at the first non-whitespace character or the end of the string; for "ab  c"
        // at offset 2 the result is 2.
        while ((pos < len) && Character.isWhitespace(str.charAt(pos)))
        {
            pos++;
            c++;
        }
        return c;
    }

    /**
     * Find the next whitespace from a given offset.
     * 
     * @param str The string
     * @param offset The starting location.
     * @return the character offset of the whitespace, otherwise return -1.
     * 
     * hide
     */
    private static int findWhiteSpace(String str, int offset)
    {
        if (StringUtils.isEmpty(str))
        {
            return -1;
        }

        int len = str.length();
        if ((offset < 0) || (offset >= len))
        {
            return -1;
        }

        // Returns the first whitespace at or after offset, so a caller passing a position that is
        // already whitespace gets that same position back.
        for (int pos = offset; pos < len; pos++)
        {
            if (Character.isWhitespace(str.charAt(pos)))
            {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Parse a line from the theme file.
     * 
     * @param s The string
     * @param line The line number.
     * @param locale Current locale
     * 
     * hide
     */
    private void parseLine(String s, int line, String locale)
    {
        int start, end;

        int len = s.length();
        int type, pos = 0;

        // Locate the first white space
        pos = findWhiteSpace(s, pos);

        // Check for no white space at all, for example:
        // string
        if (pos == -1)
        {
            System.err.println("Theme: Syntax error in '" + mFilename + "' at line " + line);
            return;
        }

        // We have the type
        int typeEnd = pos;
        // pos still points at the first whitespace after the type, and counting starts one past
        // it, so pos lands on the last whitespace before the key rather than on the key. For
        // "string  name Bob", typeEnd is 6, the count from 7 is 1, and pos becomes 7. The trim on
        // the key substring removes that leading space.
        pos = pos + countWhiteSpace(s, pos + 1);
        start = pos;
        // Searching from pos + 1 skips the whitespace at pos and finds the gap after the key; a
        // line with a type and key but no value ends here as a syntax error.
        end = findWhiteSpace(s, pos + 1);

        // Check for just type and key, for example:
        // string name
        if (end == -1)
        {
            System.err.println("Theme: Syntax error in '" + mFilename + "' at line " + line);
            return;
        }

        // As with the key, pos ends on whitespace before the value, and the later trim removes it.
        // The value is everything to the end of the line, so it may contain spaces.
        pos = end + countWhiteSpace(s, end + 1);
        String sType = s.substring(0, typeEnd).trim();
        // Type names are matched case-insensitively through TYPE_TABLE.
        type = getType(sType);
        if (type == TYPE_UNKNOWN)
        {
            System.err.println("Theme: Unknown type '" + sType + "' in '" + mFilename + "' at line " + line);
            return;
        }

        String sKey = s.substring(start, end).trim();
        String sValue = s.substring(pos).trim();

        // parseKey fills slot 0 with the bare key and slot 1 with the locale, or "" when the key
        // has no "(locale)" suffix.
        String[] keyParts = new String[2];
        boolean result = parseKey(sKey, keyParts);
        if (!result)
        {
            System.err.println("Theme: Syntax error in key for '" + mFilename + "' at line " + line);
            return;
        }

        String key = keyParts[0];

        String setLocale = keyParts[1];
        // A key without a locale applies to every locale, so it is given the current one and
        // always passes the check below.
        if (setLocale.equals(""))
        {
            setLocale = locale;
        }

        // Lines for other locales are dropped silently. When an unlocalized and a localized line
        // share a key, whichever comes later in the file wins, because both write the same table
        // entry.
        if (locale.equals(setLocale))
        {
            result = setValue(key, type, sValue);
            if (result == false)
            {
                System.err.println("Theme: Failed to set value '" + key + "=" + sValue + "' in '" + mFilename + "' at line " + line);
                return;
            }
        }
    }

    /**
     * Set a value.
     * 
     * @param key The key.
     * @param type The type.
     * @param sValue The string value.
     * 
     *<p>Note: For bitmap, sound and style types the object is not loaded yet.
     * It is loaded on demand.
     * 
     * @return true if the value is set correctly.
     * hide
     */
    private boolean setValue(String key, int type, String sValue)
    {
        // TYPE_BYTE_ARRAY is listed in TYPE_TABLE nowhere, so it cannot reach here from a file;
        // any type without a case returns false.
        switch (type)
        {
            default:
                return false;

            case TYPE_STRING:
                setString(key, sValue);
                break;

            case TYPE_BITMAP:
                // The value is stored as a file name with no object, and getBitmap, getSound and
                // getStyle load it on first use.
                setValue(key, sValue, null, TYPE_BITMAP);
                break;

            case TYPE_SOUND:
                setValue(key, sValue, null, TYPE_SOUND);
                break;

            case TYPE_BOOLEAN:
                setBoolean(key, sValue);
                break;

            case TYPE_INTEGER:
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
                // caught here, so the line is reported as failed and skipped.
                try
                {
                    setInteger(key, sValue);
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
                break;

            case TYPE_STYLE:
                setValue(key, sValue, null, TYPE_STYLE);
                break;
        }
        return true;
    }

    /**
     * Set the value in our hashtable
     * 
     * hide
     */
    private void setValue(String key, String sValue, Object object, int type)
    {
        // Keys are stored lowercased, but the getters look up the key exactly as given, so lookups
        // only match when callers pass lowercase keys, as all THEME_ constants are. A later set
        // for the same key replaces the earlier entry, including its type.
        mValues.put(key.toLowerCase(), new Value(sValue, object, type));
    }

    /**
     * Set the value for a string key
     * 
     * @param key The key.
     * @param sValue The value.
     */
    public void setString(String key, String sValue)
    {
        setValue(key, sValue, null, TYPE_STRING);
    }

    /**
     * Set the value for a boolean key
     * 
     * hide
     */
    private void setBoolean(String key, String value)
    {
        // new Boolean(String) is true only for "true" ignoring case; any other text, including a
        // misspelling, stores false rather than failing.
        Object object = new Boolean(value);
        setValue(key, value, object, TYPE_BOOLEAN);
    }

    /**
     * Set the value for an integer key
     * 
     * hide
     */
    private void setInteger(String key, String value)
    {
        Object object = new Integer(Integer.parseInt(value));
        setValue(key, value, object, TYPE_INTEGER);
    }

    /**
     * Set the value for a bitmap key
     * 
     * @param key The key
     * @param bmp The bitmap
     */
    public void setBitmap(String key, Bitmap bmp)
    {
        // Bitmaps set directly carry no file name, so getBitmapData returns null for them,
        // including every default from inheritDefaults.
        setValue(key, null, bmp, TYPE_BITMAP);
    }

    /**
     * Set the value for a style key
     * 
     * @param key The key
     * @param style The style object
     */
    public void setStyle(String key, Style style)
    {
        setValue(key, null, style, TYPE_STYLE);
    }

    /**
     * Set the value for an integer key
     * 
     * @param key The key
     * @param intValue The integer
     */
    public void setInteger(String key, int intValue)
    {
        setValue(key, null, new Integer(intValue), TYPE_INTEGER);
    }

    /**
     * Set the value for a boolean key
     * 
     * hide
     */
    public void setBoolean(String key, boolean value)
    {
        setValue(key, null, new Boolean(value), TYPE_BOOLEAN);
    }

    /**
     * Set the value for a sound key
     * 
     * @param key The key
     * @param tone Sound object.
     */
    public void setSound(String key, Tone tone)
    {
        setValue(key, null, tone, TYPE_SOUND);
    }

    /**
     * Get the Value object associated with a key.
     */
    private Value getValue(String key)
    {
        // The key is not lowercased here, unlike in setValue.
        Object o = mValues.get(key);
        if (o == null)
        {
            return null;
        }
        return (Value)o;
    }

    /**
     * Check if a key exists in this theme
     * 
     * @param key The key
     */
    public boolean hasValue(String key)
    {
        return (mValues.get(key) != null);
    }
    
    /**
     * Get the string for a key
     * 
     * @param key The key
     * @return The string, otherwise null.
     */
    public String getString(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return null;
        }

        // Each getter returns null, 0 or false for a missing key but throws when the key exists
        // with a different type, so a missing key and a wrong type behave differently.
        if (val.mType != TYPE_STRING)
        {
            throw new RuntimeException("Type mismatch.");
        }
        return val.mValue;
    }

    /**
     * Get the integer for a key
     * 
     * @param key The key
     * @return The integer, otherwise 0.
     */
    public int getInteger(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return 0;
        }

        if (val.mType != TYPE_INTEGER)
        {
            throw new RuntimeException("Type mismatch.");
        }
        return ((Integer) val.mObject).intValue();
    }
    
    /**
     * Get the boolean for a key
     * 
     * @param key The key
     * @return The boolean, otherwise false.
     */
    public boolean getBoolean(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return false;
        }

        if (val.mType != TYPE_BOOLEAN)
        {
            throw new RuntimeException("Type mismatch.");
        }
        return ((Boolean) val.mObject).booleanValue();
    }

    /**
     * Get the bitmap object for a key
     * 
     * @param key The key
     * @return The bitmap object, otherwise null.
     */
    public Bitmap getBitmap(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return null;
        }

        if (val.mType != TYPE_BITMAP)
        {
            throw new RuntimeException("Type mismatch.");
        }

        // Do lazy-loading
        if (val.mObject == null)
        {
            // A failed load is not cached; the entry keeps a null object and every later call
            // tries to load the file again.
            Bitmap bmp = loadBitmap(mPath, val.mValue);
            if (bmp == null)
            {
                return null;
            }
            val.mObject = (Object)bmp;
        }
        return (Bitmap)val.mObject;
    }

    /**
     * Get the style object for a key
     * 
     * @param key The key
     * @return The style object, otherwise null.
     */
    public Style getStyle(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return null;
        }

        if (val.mType != TYPE_STYLE)
        {
            throw new RuntimeException("Type mismatch.");
        }

        // Do lazy-loading
        if (val.mObject == null)
        {
            Style style = loadStyle(mPath, val.mValue);
            if (style == null)
            {
                return null;
            }
            val.mObject = (Object)style;
        }
        return (Style)val.mObject;
    }

    /**
     * Get the sound object for a key
     * 
     * @param key The key
     * @return The sound object, otherwise null.
     */
    public Tone getSound(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return null;
        }

        if (val.mType != TYPE_SOUND)
        {
            throw new RuntimeException("Type mismatch.");
        }

        // Do lazy-loading
        if (val.mObject == null)
        {
            Tone tone = loadSound(mPath, val.mValue);
            if (tone == null)
            {
                return null;
            }
            val.mObject = (Object)tone;
        }
        return (Tone)val.mObject;
    }
    
    /**
     * Get the raw byte array data for a key
     * 
     * @param key The key.
     * @return byte array buffer, otherwise null.
     */
    public byte[] getBitmapData(String key)
    {
        Value val = getValue(key);
        if (val == null)
        {
            return null;
        }
        if (val.mType != TYPE_BITMAP)
        {
            throw new RuntimeException("Type mismatch.");
        }
        if (val.mValue == null)
        {
            return null;
        }
        // Raw data is read from the file on every call and is never cached in the table.
        return loadBitmapData(mPath, val.mValue);
    }

    /**
     * Load the raw data of a bitmap
     * 
     * @param path The directory of the theme file.
     * @param filename The file name given as the value in the theme.
     * 
     * hide
     */
    protected abstract byte[] loadBitmapData(String path, String filename);

    /**
     * Load a bitmap
     * 
     * @param path The directory of the theme file.
     * @param filename The file name given as the value in the theme.
     * 
     * hide
     */
    protected abstract Bitmap loadBitmap(String path, String filename);

    /**
     * Load a sound
     * 
     * @param path The directory of the theme file.
     * @param filename The file name given as the value in the theme.
     * 
     * hide
     */
    protected abstract Tone loadSound(String path, String filename);
    
    /**
     * Load a style
     * 
     * @param path The directory of the theme file.
     * @param filename The file name given as the value in the theme.
     * 
     * hide
     */
    protected abstract Style loadStyle(String path, String filename);

    /**
     * Parse a key in the form of key(locale). Resulting key and locale are stored in a string array.
     * 
     *  hide
     */
    private boolean parseKey(String key, String[] result)
    {
        // Uses the first '(' and the last ')', so "a(b)c)" gives key "a" and locale "b)c". Text
        // after ')' is dropped, and an unmatched parenthesis fails the whole line.
        int left = key.indexOf('(');
        int right = key.lastIndexOf(')');

        if (left == -1 && right == -1)
        {
            result[0] = key;
            result[1] = "";
            return true;
        }
        else if ((left != -1) && (right != -1) && (right > left))
        {
            String s = key.substring(0, left).trim();
            result[0] = s;
            s = key.substring(left + 1, right).trim();
            result[1] = s;
            return true;
        }

        return false;
    }

    /**
     * Dump the contents of this theme.
     */
    public void dump()
    {
        System.out.println("    path: " + mPath);
        System.out.println("filename: " + mFilename);

        // The key and element enumerations of an unchanged Hashtable visit entries in the same
        // order, which keeps each key paired with its value. Value has no toString, so values
        // print as object identities.
        Enumeration ke = mValues.keys();
        Enumeration e = mValues.elements();
        for (;ke.hasMoreElements();)
        {
            String key = (String)ke.nextElement();
            Object value = e.nextElement();
            System.out.println(key + ": " + value);
        }
    }
 
    /**
     * Get the theme's name.
     * @return String name.
     */
    public String getName()
    {
        return getString(THEME_NAME);
    }

    /**
     * Check if theme is an installable theme.
     * 
     * @return True if it is installed, false otherwise.
     */
    public boolean isFromInstallation()
    {
        return (this instanceof InstallableTheme);
    }

    /**
     * Check if theme is from a file.
     * 
     * @return True if it is, false otherwise.
     */
    public boolean isFromFile()
    {
        return (this instanceof FileTheme);
    }

    /**
     * Check if theme is from resources.
     * 
     * @return True if it is, false otherwise.
     */
    public boolean isFromResources()
    {
        return (this instanceof ResourcesTheme);
    }

    /**
     * Get the type numeric value associated with a Theme type string
     * @return int value of the specified Theme type. See TYPE_ constants.
     * 
     * hide
     */
    protected static int getType(String type)
    {
        // Matching is case-insensitive, so "Bitmap" and "BITMAP" both resolve.
        Integer i = (Integer)TYPE_TABLE.get(type.toLowerCase());
        if (i == null)
        {
            return TYPE_UNKNOWN;
        }

        return i.intValue();
    }

    /**
     * Create the type table.
     * 
     * hide
     */
    private static Hashtable makeTypeTable()
    {
        Hashtable t = new Hashtable();
        t.put("bitmap", new Integer(TYPE_BITMAP));
        t.put("boolean", new Integer(TYPE_BOOLEAN));
        t.put("integer", new Integer(TYPE_INTEGER));
        t.put("sound", new Integer(TYPE_SOUND));
        t.put("string", new Integer(TYPE_STRING));
        t.put("style", new Integer(TYPE_STYLE));
        return t;
    }

    /**
     * Return the specified chooser category bitmap from the theme.
     * 
     * @param name The name of the category, e.g. "apps", "multimedia-apps", "community-apps", "games", "network-games", 
     * "im", "pim", "services", "sms", or "midlets".
     * @param large Flag indicating whether the large or small bitmap is desired.
     * @return The requested `Bitmap` from the theme.
     */
    public Bitmap getChooserCategoryBitmap(String name, boolean large)
    {
        String size = large ? "large" : "small";
        // For name "games" and large true this builds "chooser-category-games-large", which
        // matches THEME_CHOOSER_CATEGORY_GAMES_LARGE. The name must be lowercase, because the
        // lookup is case-sensitive.
        String prop = "chooser-category-" + name + "-" + size;

        return getBitmap(prop);
    }

    /**
     * Built during static initialization, before any instance exists, so getType can be called
     * from constructors.
     */
    private final static Hashtable TYPE_TABLE = makeTypeTable();
    private Hashtable mValues = new Hashtable();
    private String mPath;
    private String mFilename;

    public static final String THEME_NAME = "name";
    public static final String THEME_UID = "uid";

    // Ring
    public static final String THEME_RING_BACKGROUND = "ring-background";
    public static final String THEME_RING_BACK_ARROW = "ring-back-arrow";
    public static final String THEME_RING_DRAW_SOLID_OVALS = "ring-draw-solid-ovals";
    public static final String THEME_RING_EMPTY_OVAL = "ring-empty-oval";
    public static final String THEME_RING_FOLDER_BACKGROUND = "ring-folder-background";
    public static final String THEME_RING_FOLDER_DECORATION = "ring-folder-decoration";
    public static final String THEME_RING_FOLDER_OVAL_LARGE = "ring-folder-oval-large";
    public static final String THEME_RING_FOLDER_OVAL_SMALL = "ring-folder-oval-small";
    public static final String THEME_RING_ITEM_OVAL_LARGE = "ring-item-oval-large";
    public static final String THEME_RING_ITEM_OVAL_REORDER = "ring-item-oval-reorder";
    public static final String THEME_RING_ITEM_OVAL_SMALL = "ring-item-oval-small";

    // Ring zoom
    public static final String THEME_RING_ZOOM_IN_01 = "ring-zoom-in-01";
    public static final String THEME_RING_ZOOM_IN_02 = "ring-zoom-in-02";
    public static final String THEME_RING_ZOOM_OUT_01 = "ring-zoom-out-01";
    public static final String THEME_RING_ZOOM_OUT_02 = "ring-zoom-out-02";

    // Chooser
    public static final String THEME_CHOOSER_CATEGORY_APPS_LARGE = "chooser-category-apps-large";
    public static final String THEME_CHOOSER_CATEGORY_APPS_SMALL = "chooser-category-apps-small";
    public static final String THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE = "chooser-category-multimedia-apps-large";
    public static final String THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL = "chooser-category-multimedia-apps-small";
    public static final String THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_LARGE = "chooser-category-community-apps-large";
    public static final String THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_SMALL = "chooser-category-community-apps-small";
    public static final String THEME_CHOOSER_CATEGORY_GAMES_LARGE = "chooser-category-games-large";
    public static final String THEME_CHOOSER_CATEGORY_GAMES_SMALL = "chooser-category-games-small";
    public static final String THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE = "chooser-category-network-games-large";
    public static final String THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL = "chooser-category-network-games-small";
    public static final String THEME_CHOOSER_CATEGORY_IM_LARGE = "chooser-category-im-large";
    public static final String THEME_CHOOSER_CATEGORY_IM_SMALL = "chooser-category-im-small";
    public static final String THEME_CHOOSER_CATEGORY_PIM_LARGE = "chooser-category-pim-large";
    public static final String THEME_CHOOSER_CATEGORY_PIM_SMALL = "chooser-category-pim-small";
    public static final String THEME_CHOOSER_CATEGORY_SERVICES_LARGE = "chooser-category-services-large";
    public static final String THEME_CHOOSER_CATEGORY_SERVICES_SMALL = "chooser-category-services-small";
    public static final String THEME_CHOOSER_CATEGORY_SMS_LARGE = "chooser-category-sms-large";
    public static final String THEME_CHOOSER_CATEGORY_SMS_SMALL = "chooser-category-sms-small";
    public static final String THEME_CHOOSER_CATEGORY_MIDLETS_LARGE = "chooser-category-midlets-large";
    public static final String THEME_CHOOSER_CATEGORY_MIDLETS_SMALL = "chooser-category-midlets-small";
    public static final String THEME_CHOOSER_PHONE_SPLASH_SCREEN = "chooser-phone-splash-screen";

    // Keyguard
    public static final String THEME_KEYGUARD_BACKGROUND = "keyguard-background";

    // Sounds
    public static final String THEME_SYSTEM_BACK_BUTTON_SOUND = "system-back-button-sound";
    public static final String THEME_SYSTEM_CANCEL_BUTTON_SOUND = "system-cancel-button-sound";
    public static final String THEME_SYSTEM_JUMP_BUTTON_SOUND = "system-jump-button-sound";
    public static final String THEME_SYSTEM_MENU_BUTTON_SOUND = "system-menu-button-sound";
    public static final String THEME_SYSTEM_HINGE_CLOSE_SOUND = "system-hinge-close-sound";
    public static final String THEME_SYSTEM_HINGE_OPEN_SOUND = "system-hinge-open-sound";
    
    // Widgets
    public static final String THEME_SYSTEM_WIDGET_STYLE = "system-widget-style";

    /**
     * The various types supported by themes
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BITMAP = 2;
    public static final int TYPE_SOUND = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_INTEGER = 5;
    public static final int TYPE_STYLE = 6;
    public static final int TYPE_BYTE_ARRAY = 7;

    /**
     * The Value class
     */
    private static final class Value
    {
        Value(String value, Object object, int type)
        {
            // mValue holds the text from the theme file, or null when the object was set directly;
            // mObject stays null until a lazy load succeeds.
            mValue = value;
            mObject = object;
            mType = type;
        }

        String mValue;
        Object mObject;
        int mType;
    }
}
