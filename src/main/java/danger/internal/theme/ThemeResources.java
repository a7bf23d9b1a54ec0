/*
 * Resource IDs for theme lookup strings.
 */
package danger.internal.theme;

public interface ThemeResources {

    public static final int ID_THEME_DIRS = -14000;

    /**
     * Resolves to the folder name of the bundled theme that becomes the default.
     */
    public static final int ID_DEFAULT_THEME_DIR =  -14001;

}
