/*
 * Resource ID constants; ThemeManager reads ID_DEFAULT_THEME_DIR to choose the default theme.
 */
package danger.internal.ring;

/** @hide
  **/
public interface ThemeResources
{
	public static final int		ID_THEME_DIRS					= -14000;
	public static final int		ID_DEFAULT_THEME_DIR			= -14001;
}
