package danger.ui;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.LocaleResources;
import danger.system.HardwareCapabilities;
import danger.system.Strings;

/**
 * This class contains a bunch of definitions having to do with menu
 * shortcuts and the associated glyphs.
 */
public final class Shortcut
{
    /**
     * Shortcut character.
     * Constants that can be used as keyboard shortcuts on menu items.
     * Use a character equal to or above 32 for normal alphanumeric shortcuts. Use
     * specific constants below for non-alphanumeric shortcuts like back or arrow keys.
     */
    public static final char
    NONE                  =  0,
    LABEL_ONLY            =  1,    // Item is not really an item.
    BACK_BUTTON           =  2,
    ARROW_LEFT            =  3,
    ARROW_RIGHT           =  4,
    ARROW_DOWN            =  5,
    ARROW_UP              =  6,
    WHEEL                 =  7,
    RETURN_KEY            = '\r',
    DISCARD_KEY           =  8,
    CANCEL_BUTTON         = 16,
    LEFT_SHOULDER_BUTTON  = 17,
    RIGHT_SHOULDER_BUTTON = 18,
    PAGE_UP_BUTTON        = 19,
    PAGE_DOWN_BUTTON      = 20,
    SEND_BUTTON           = 21,
    END_BUTTON            = 22;

    /**
     * Modifier bits are combined into the flags argument of makeShortcutLabel.
     */
    public static final char MODIFIER_MENU  = 0x01;
    public static final char MODIFIER_SHIFT = 0x02;
    public static final char MODIFIER_ALT   = 0x04;

    /**
     * Shortcut values up to and including this one may be cached
     * by Shortcut.makeShortcutLabel for better performance.
     */
    private static final int MAX_SHORTCUT = 'z';
    /**
     * Loaded lazily from the string table on first shift-labelled shortcut and reused afterwards.
     */
    private static char sShiftGlyph = 0;
    /**
     * Two slots per character up to MAX_SHORTCUT: index key*2 without the menu modifier, key*2+1
     * with it.
     */
    private static final String[] CACHED_SHORTCUT_STRINGS =
                                                new String[(MAX_SHORTCUT + 1) * 2];

    private Shortcut() { }

    /**
     * @hide
     *
     * Returns whether a shortcut key requires that the user hit the
     * menu key first (which is the default) or not. Only a few of the
     * navigation keys do not require the menu key to be pressed first.
     */
    public static boolean menuRequired(char shortcutKey) {
        // Keys not listed, including plain characters, need the menu key.
        switch (shortcutKey) {
        default:
            return true;

        case BACK_BUTTON:
        case ARROW_LEFT:
        case ARROW_RIGHT:
        case ARROW_DOWN:
        case ARROW_UP:
        case CANCEL_BUTTON:
        case LEFT_SHOULDER_BUTTON:
        case RIGHT_SHOULDER_BUTTON:
        case PAGE_UP_BUTTON:
        case PAGE_DOWN_BUTTON:
        case SEND_BUTTON:
        case END_BUTTON:
        case DISCARD_KEY:
            return false;
        }
    }

    /**
     * Returns a character identifier for a shortcut or 0 if there is
     * no shortcut associated with the specified widget.
     */
    public static char shortcutCharFromWidget(int widget) {
        // Unlisted widget values, including RETURN and DISCARD, map to 0.
        return (
            widget == -3                        ? BACK_BUTTON           :
            widget == -5                        ? ARROW_LEFT            :
            widget == -7                        ? ARROW_RIGHT           :
            widget == -8                        ? ARROW_DOWN            :
            widget == -6                        ? ARROW_UP              :
            widget == -20                       ? CANCEL_BUTTON         :
            widget == -11                       ? PAGE_UP_BUTTON        :
            widget == -12                       ? PAGE_DOWN_BUTTON      :
            widget == -13                       ? SEND_BUTTON           :
            widget == -14                       ? END_BUTTON            :
            widget == -17                       ? LEFT_SHOULDER_BUTTON  :
            widget == -18                       ? RIGHT_SHOULDER_BUTTON : 0);
    }

    /**
     * @param shortcutKey  The value of the shortcut character.
     * @param useMenuRequired  If true, then the menu modifier is required
     * for the shortcut.
     * @returns Returns the string label associated with the keyboard shortcut.
     *
     * This method is for legacy support. Use
     * makeShortcutLabel(char shortcutKey, int flags).
     */
    public static String makeShortcutLabel(char shortcutKey,
                                           boolean useMenuRequired)
    {
        return makeShortcutLabel(shortcutKey, useMenuRequired ? MODIFIER_MENU : 0);
    }

    /**
     * @param shortcutKey  The value of the shortcut character.
     * @param flags  The flags that define the modifier state.
     * @returns Returns the string label associated with the keyboard shortcut.
     *
     * Without flags the label is just the glyph of the key. Otherwise it is
     * built from the menu, shift and alt modifier glyphs, a space and the
     * glyph of the key.
     */
    public static String makeShortcutLabel(char shortcutKey,
                                           int flags)
    {
        // Don't decorate the item if there is no shortcut key.
        if (shortcutKey == 0) {
            return "";
        }
        
        // Check the cache.  We include 2 states for
        // every character: with or without the MENU modifier.
        int menuflag = (flags & MODIFIER_MENU) != 0 ? 1 : 0;
        // The key is only within the array when usecache is true, since shortcutKey <=
        // MAX_SHORTCUT bounds it.
        int cachekey = (shortcutKey * 2) + menuflag;
        // Shift and alt labels are never cached because the cache key holds only the menu bit;
        // space is excluded because its label comes from the string table.
        boolean usecache = shortcutKey <= MAX_SHORTCUT &&
                           (flags & (MODIFIER_SHIFT|MODIFIER_ALT)) == 0 &&
                           shortcutKey != ' ';  // ' ' is a special case. 
        String label = usecache ? CACHED_SHORTCUT_STRINGS[cachekey] : null;

        // Not cached?  Construct the label.
        if (label == null) {

            // Locate the glyph associated with a "primary" key.
            char glyph;
            switch (shortcutKey) {
              // Plain characters are shown in upper case, so 'a' and 'A' produce the same label.
              default:                      glyph = Character.toUpperCase(shortcutKey);
                                            break;
              case WHEEL:                   glyph = '\uf00a';
                                            break;
              case BACK_BUTTON:             glyph = '\uf005';
                                            break;
              case DISCARD_KEY:             glyph = '\uf002';
                                            break;
              case RETURN_KEY:              glyph = '\uf001';
                                            break;
              case CANCEL_BUTTON:           glyph = '\uf00f';
                                            break;
              case SEND_BUTTON:             glyph = '\uf025';
                                            break;
              case LEFT_SHOULDER_BUTTON:    glyph = '\uf022';
                                            break;
              case RIGHT_SHOULDER_BUTTON:   glyph = '\uf023';
                                            break;
              case PAGE_UP_BUTTON:          glyph = '\uf020';
                                            break;
              case PAGE_DOWN_BUTTON:        glyph = '\uf021';
                                            break;
              case END_BUTTON:              glyph = '\uf024';
                                            break;

              case ARROW_LEFT:              glyph = '\uf00b';
                                            break;
              case ARROW_RIGHT:             glyph = '\uf00c';
                                            break;
              case ARROW_DOWN:              glyph = '\uf00d';
                                            break;
              case ARROW_UP:                glyph = '\uf004';
                                            break;
            }

            // Construct the label around a stringbuffer.
            if (flags == 0) {
                // Without flags, the cached form is the bare glyph, one character for all
                // non-space keys.
                label = glyph == ' ' ? Strings.get(ResourceIDs.ID_SPACE_BAR_SHORTCUT)
                : String.valueOf(glyph);
            } else {
                // With only the menu bit set the result is the menu glyph, a space, then the key
                // glyph, three characters long.
                StringBuffer sb = new StringBuffer(10);

                // Prefix the menu modifier if necessary.
                if (menuflag != 0)
                    sb.append('\uf007');

                // Suffix the shift modifier.
                if ((flags & MODIFIER_SHIFT) != 0) {
                    if (sShiftGlyph == 0) {
                        sShiftGlyph = Strings.get(LocaleResources.ID_SHIFT_GLYPH).charAt(0);
                    }
                    sb.append(sShiftGlyph);
                }

                // Suffix the alternate modifier.
                if ((flags & MODIFIER_ALT) != 0) {
                    sb.append('\uf003');
                }

                // Append the primary key name Glyph.
                sb.append(' ');
                sb.append(glyph == ' ' ? Strings.get(ResourceIDs.ID_SPACE_BAR_SHORTCUT) : glyph);
                label = sb.toString();
            }

            // Save the label in our cache, if possible.
            if (usecache) {

                // If we get the default, we can reuse the menu string.
                if (menuflag != 0) {
                    // substring(2) strips the menu glyph and space from a menu label; this runs
                    // only when the plain slot is already filled.
                    if (CACHED_SHORTCUT_STRINGS[cachekey - 1] != null)
                        CACHED_SHORTCUT_STRINGS[cachekey - 1] = label.substring(2);
                }
                // If we create a menu string, we can reuse the default.
                else {
                    // Reusing the plain label from the menu label keeps the two cached strings
                    // sharing one backing form.
                    String oldLabel = CACHED_SHORTCUT_STRINGS[cachekey + 1];
                    if (oldLabel != null)
                        label = oldLabel.substring(2);
                }

                CACHED_SHORTCUT_STRINGS[cachekey] = label;
            }
        }

        return label;
    }

    /**
     * @param shortcutKey  The value of the shortcut character.
     * @returns Returns the string label associated with the keyboard shortcut.
     *
     * <p> See makeShortcutLabel(char shortcutKey, int flags).
     * This method ensures that the correct flag is passed to
     * the overloaded method.
     */
    public static String makeShortcutLabel(char shortcutKey) {
        if (shortcutKey == 0) {
            return "";
        }

        // The special keys are labelled without the menu modifier.
        switch (shortcutKey) {
            case ARROW_LEFT:
            case ARROW_RIGHT:
            case ARROW_DOWN:
            case ARROW_UP:
            case SEND_BUTTON:
            case END_BUTTON:
            case PAGE_UP_BUTTON:
            case PAGE_DOWN_BUTTON:
            case BACK_BUTTON:
            case CANCEL_BUTTON:
            case RETURN_KEY:
            case DISCARD_KEY:
            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON:
            case WHEEL:
                // These keys map to flags 0, so their label is the bare glyph.
                return Shortcut.makeShortcutLabel(shortcutKey, false);
        }

        return Shortcut.makeShortcutLabel(shortcutKey, true);
    }

    /**
     * @param shortcutKey  The desired shortcut value.
     * @returns Returns the shortcut character in upper case.
     */
    public static char validateShortcut(char shortcutKey) {
        return Character.toUpperCase(shortcutKey);
    }

    /**
     * @param shortcutKey1  A shortcut character.
     * @param shortcutKey2  A shortcut character.
     * @returns Returns true if the two shortcuts are equivalent.
     */
    public static boolean matches(char shortcutKey1, char shortcutKey2) {
        switch (shortcutKey1) {
        case PAGE_DOWN_BUTTON:
        case SEND_BUTTON:
            // PAGE_DOWN and SEND are treated as the same key, as are PAGE_UP and END below,
            // matching the pairs translateShortcut folds together.
            return shortcutKey2 == PAGE_DOWN_BUTTON || shortcutKey2 == SEND_BUTTON;

        case PAGE_UP_BUTTON:
        case END_BUTTON:
            return shortcutKey2 == PAGE_UP_BUTTON || shortcutKey2 == END_BUTTON;

        default:
            return shortcutKey1 == shortcutKey2;
        }
    }

    /**
     * @param shortcutKey  A source shortcut character.
     * @param features  If non-zero, DISCARD_KEY is never remapped.
     * @returns Returns a translated character that can be used as a shortcut on the
     * device.
     *
     * Keys not found to be available on the device are remapped to
     * alternatives: PAGE_UP_BUTTON and END_BUTTON become ARROW_UP,
     * PAGE_DOWN_BUTTON and SEND_BUTTON become ARROW_DOWN, the shoulder
     * buttons become NONE and CANCEL_BUTTON becomes '.'. DISCARD_KEY becomes
     * CANCEL_BUTTON on devices that have one.
     */
    public static char translateShortcut(char shortcutKey, int features)
    {
        switch (shortcutKey) {
            case DISCARD_KEY:
                // Any nonzero features value keeps DISCARD_KEY unchanged.
                if (features == 0 && HardwareCapabilities.hasFeature(0)) {
                    shortcutKey = CANCEL_BUTTON;
                }
                break;

            case CANCEL_BUTTON:
                if (!HardwareCapabilities.hasFeature(0)) {
                    shortcutKey = '.';
                }
                break;

            case PAGE_UP_BUTTON:
            case END_BUTTON:
                if (!HardwareCapabilities.hasFeature(5)) {
                    shortcutKey = ARROW_UP;
                }
                break;

            case PAGE_DOWN_BUTTON:
            case SEND_BUTTON:
                if (!HardwareCapabilities.hasFeature(4)) {
                    shortcutKey = ARROW_DOWN;
                }
                break;

            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON:
                if (!HardwareCapabilities.hasFeature(9)) {
                    shortcutKey = NONE;
                }
                break;
        }
        return shortcutKey;
    }

    /**
     * @param event  An event to derive the shortcut from.
     * @returns Returns a character identifier for use in shortcuts, derived from
     * the specified event. No remapping is performed; for such purposes, consider
     * making a call to translateShortcut(Shortcut.getShortcutForEvent(...)).
     *
     * <p> The event.what value is used. Returns 0 if the event
     * is not a UI event.
     */
    public static char getShortcutForEvent(Event event) {
        // Non-UI events never yield a shortcut, whatever their what value.
        if (!event.isUIEvent()) {
            return 0;
        }

        switch (event.what) {
            case RETURN_KEY:
            case DISCARD_KEY:
                // These keys already equal their shortcut constants, so they bypass the widget
                // table.
                return (char)event.what;

            default:
                char shortcut = shortcutCharFromWidget(event.what);
                if (shortcut != 0) {
                    return shortcut;
                }

                // A raw character has been posted. Ensure that the character is uppercase
                // to match shortcut standards for items.
                return Character.toUpperCase((char)event.what);
        }
    }

    /**
     * @param event  An event to derive the shortcut modifiers from.
     * @returns Returns the shortcut modifiers portion derived from the specified event.
     *
     * <p> The event.modifiers value is used.
     */
    public static int getShortcutModifiersForEvent(Event event) {
        int modifiers = 0;

        // Add shortcut MODIFIER_MENU if the event is associated with the menu key.
        if ((event.modifiers & 0x10) != 0) {
            modifiers |= MODIFIER_MENU;
        }

        // Add shortcut MODIFIER_SHIFT if the event is associated with a shift key.
        if ((event.modifiers & 0x01) != 0) {
            modifiers |= MODIFIER_SHIFT;
        }

        // Add shortcut MODIFIER_ALT if the event is associated with an alt key.
        if ((event.modifiers & 0x02) != 0) {
            modifiers |= MODIFIER_ALT;
        }

        return modifiers;
    }

}
