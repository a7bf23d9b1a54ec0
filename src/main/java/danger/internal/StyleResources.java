/*
 * Declares style resource IDs as implicitly public static final interface constants, numbered down
 * by one from -13000 to -13006, well below the string IDs.
 */
package danger.internal;

/**
 * Hardcoded style resource IDs, kept low in negative space.
 */
public interface StyleResources
{
    int ID_SPLASH_SCREEN_FONT                       = -13000;
    int ID_WIDGET_STYLE                             = -13001;
    int ID_ZANTE_COLORS                             = -13002;
    int ID_SHURIKEN_COLORS                          = -13003;
    int ID_DEFAULT_COLORS_0                         = -13004;
    int ID_DEFAULT_COLORS_1                         = -13005;
    int ID_DEFAULT_COLORS_2                         = -13006;
}
