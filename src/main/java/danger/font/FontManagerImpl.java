package danger.font;

/**
 *  FontManagerImpl defines the interface for system implementations of the
 *  Font Services to interract with danger.font.FontManager.
 *
 *  <p>
 *  This class is provided to decouple the FontManager with system
 *  implementations of Font Services, and allow them to be developed
 *  separately in seperate libraries.
 * <P>
 */
public abstract class FontManagerImpl {
    /**
     * The abstract methods are package-private, so only classes in danger.font can implement them.
     */
    public FontManagerImpl() {
    }
    /**
     * Font Manager calls this to tell implementation-specific initialization
     * to get performed, otherwise nothing works correctly.
     */
    abstract void initialize();
    
    /**
     * Font Manager calls this to read the font properties,
     * which are system-specific.
     */
    abstract byte[] readProperties();
    
    /**
     * Font Manager does not read bytes itself, hence, a mechanism for 
     * getFontNames needs to be provided.
     */
    abstract String readInstalledNames(int flags);
    
    /**
     * The FontManagerImpl object will either store messages to System.out,
     * or not, depending on the verbosity of the debugging message.
     */
    abstract int getDebugLevel();
    
    /**
     * The FontManagerImpl object will either store messages to System.out,
     * or not, depending on the verbosity of the debugging message.
     */
    abstract void setDebugLevel(int level);

    /**
     * Add a font to the system font registrar. This method should be
     * called by code using <code>@link danger.ui.Screen.createTypeface</code>
     * for further nested fonts in a parent typeface.
     *
     * @param name the name of the font
     * @param bytes the actual TTF format byte data for the font
     * @param abbrev the abbreviation used to prefix the nested fonts
     * @param fontSize the reccomended size for Font creation using the full
     * name
     * @param style the style of the nested-font. These are the default style
     * values used when created using a name, and <strong>can</strong> be
     * overridden with Typeface methods
     *
     */
    abstract void installFont(byte[] name, byte[] bytes, byte[] abbrev, int fontSize, int style);
}
