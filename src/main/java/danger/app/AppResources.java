/*
 * Negative integer constants, running consecutively from -1001 down to -1016, one per application
 * attribute. Each value is distinct, so code that uses or implements this interface can refer to
 * every resource ID by name rather than by its number.
 */
package danger.app;

public interface AppResources {
  public static final int ID_APP_NAME = -1001;

  public static final int ID_APP_CLASS = -1002;

  public static final int ID_APP_FLAGS = -1003;

  public static final int ID_LARGE_ICON = -1004;

  public static final int ID_SMALL_ICON = -1005;

  public static final int ID_SPLASH_SCREEN = -1006;

  public static final int ID_LOCALE = -1007;

  public static final int ID_SPLASH_SCREEN_RESOURCE = -1008;

  public static final int ID_APP_VENDOR = -1009;

  public static final int ID_MIDLET_DEVICE_NAME = -1010;

  public static final int ID_MIDLET_PACKED_DIMENSIONS = -1011;

  public static final int ID_MIDLET_TWELVE_PAD = -1012;

  public static final int ID_APP_CAPABILITIES = -1013;

  public static final int ID_MINI_ICON = -1014;

  public static final int ID_CHOOSER_CATEGORY = -1015;

  public static final int ID_APP_HELP = -1016;
}
