package danger.ui;

/**
 * Class for creating and manipulating colors.  Colors can be created
 * several different ways:<pre>

    Color green = new Color(0x00FF00);
    Color magenta = new Color("magenta");
    Color red = new Color();
    red.assign(0xFF0000);
    Color blue = new Color();
    blue.assign("#0000ff");
    Color orange = new Color();
    orange.assign("orange");

</pre>
 * This class has a symbolic color table with a list of common color names
 * like "black", "white", "orange", which are also symbolic constants
 * like <code>BLACK</code> and <code>WHITE</code>.  Colors can also be
 * given in textual form like <code>"#aaccff"</code> to refer to a color
 * that is a light blue.
 * 
 * @see Pen
 * @see Screen
 * @see Bitmap
 */
public class Color {
    // Entries of the form "name:rrggbb;"
    private static final String SYMBOLIC_COLORS = "black:000000;white:ffffff;red:ff0000;green:00ff00;blue:0000ff;cyan:00ffff;magenta:ff00ff;orange:ffa500;purple:a520f0;violet:f082f0;yellow:ffff00;pink:ffc0cb;gray0:000000;gray1:111111;gray2:222222;gray3:333333;gray4:444444;gray5:555555;gray6:666666;gray7:777777;gray8:888888;gray9:999999;gray10:aaaaaa;gray11:bbbbbb;gray12:cccccc;gray13:dddddd;gray14:eeeeee;gray15:ffffff;";

    public int a;
    public int r;
    public int g;
    public int b;

    /**
     * These constants hold RGB with alpha 0, so new Color(RED) has a == 0, while fromString
     * results carry alpha 0xff. colorsEqual ignores that difference.
     */
    public static final int BLACK = 0;
    public static final int WHITE = 16777215;
    public static final int RED = 16711680;
    public static final int GREEN = 65280;
    public static final int BLUE = 255;
    public static final int CYAN = 65535;
    public static final int MAGENTA = 16711935;
    public static final int ORANGE = 16753920;
    public static final int PURPLE = 10821872;
    public static final int VIOLET = 15762160;
    public static final int YELLOW = 16776960;
    public static final int PINK = 16761035;
    public static final int GRAY0 = 0;
    public static final int GRAY1 = 1118481;
    public static final int GRAY2 = 2236962;
    public static final int GRAY3 = 3355443;
    public static final int GRAY4 = 4473924;
    public static final int GRAY5 = 5592405;
    public static final int GRAY6 = 6710886;
    public static final int GRAY7 = 7829367;
    public static final int GRAY8 = 8947848;
    public static final int GRAY9 = 10066329;
    public static final int GRAY10 = 11184810;
    public static final int GRAY11 = 12303291;
    public static final int GRAY12 = 13421772;
    public static final int GRAY13 = 14540253;
    public static final int GRAY14 = 15658734;
    public static final int GRAY15 = 16777215;
    /**
     * Has no entry in SYMBOLIC_COLORS, so fromString("fuchsia") throws.
     */
    public static final int FUCHSIA = 14418023;

    public Color(Color color) {
        this.a = color.a;
        this.r = color.r;
        this.g = color.g;
        this.b = color.b;
    }

    public Color() {
        // Opaque black.
        this.a = 0xff;
    }

    public Color(int argb) {
        // Alpha comes from the top byte, so passing one of the RGB constants gives alpha 0.
        this.a = (argb >> 24) & 0xff;
        this.r = (argb >> 16) & 0xff;
        this.g = (argb >> 8) & 0xff;
        this.b = argb & 0xff;
    }

    public Color(int r, int g, int b) {
        this.a = 0xff;
        this.r = r&0xff;
        this.g = g&0xff;
        this.b = b&0xff;
    }

    public Color(int r, int g, int b, int alpha) {
        this.a = alpha&0xff;
        this.r = r&0xff;
        this.g = g&0xff;
        this.b = b&0xff;
    }

    public Color(String color) {
        assign(color);
    }

    public int toPacked() {
        // Fields are not masked here; a value outside 0-255 spills into the neighbouring channel.
        return a << 24 | r << 16 | g << 8 | b;
    }

    public static int pack(int r, int g, int b) {
        // Alpha is forced opaque, and channels are masked, so 256 wraps to 0.
        return 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
    }

    public static int pack(int r, int g, int b, int alpha) {
        return (alpha & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
    }

    /**
     * Returns the color as six hex digits, without alpha.
     */
    public String toString() {
        // Pads single hex digits, so r=10 gives "0a". Alpha is dropped.
        String red = (r <= 15 ? "0" : "") + Integer.toHexString(r);
        String green = (g <= 15 ? "0" : "") + Integer.toHexString(g);
        String blue = (b <= 15 ? "0" : "") + Integer.toHexString(b);
        return red + green + blue;
    }

    /**
     * Returns the packed color as six hex digits, without alpha.
     */
    public static String toString(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        String red = (r <= 15 ? "0" : "") + Integer.toHexString(r);
        String green = (g <= 15 ? "0" : "") + Integer.toHexString(g);
        String blue = (b <= 15 ? "0" : "") + Integer.toHexString(b);
        return red + green + blue;
    }

    /**
     * Parses either "#rrggbb" or a symbolic color name.
     */
    public static int fromString(String color) {
        // An empty string throws from charAt, and null throws NullPointerException.
        if (color.charAt(0) == '#') {
            return parseHexColor(color);
        }
        return getSymbolicColor(color);
    }

    public void assign(int r, int g, int b) {
        this.a = 0xff;
        this.r = r&0xff;
        this.g = g&0xff;
        this.b = b&0xff;
    }

    public void assign(int argb) {
        this.a = (argb >> 24) & 0xff;
        this.r = (argb >> 16) & 0xff;
        this.g = (argb >> 8) & 0xff;
        this.b = argb & 0xff;
    }

    public void assign(String color) {
        assign(fromString(color));
    }

    private static int parseHexColor(String color) {
        if (color.charAt(0) == '#' && color.length() == 7) {
            // Needs exactly "#" plus six hex digits and forces alpha to 0xff. Non-hex digits throw
            // NumberFormatException from parseInt.
            return Integer.parseInt(color.substring(1), 16) | 0xff000000;
        }
        throw new RuntimeException("Invalid color \"" + color + "\"");
    }

    private static int getSymbolicColor(String name) {
        int nameLength = name.length();
        int tableLength = SYMBOLIC_COLORS.length();
        int colon;
        // Each entry is "name:" followed by six hex digits and ';'.
        for (int start = 0; start < tableLength; start = colon + 8) {
            colon = SYMBOLIC_COLORS.indexOf(':', start);
            // Names match case-insensitively and only at full length, so "red" cannot match the
            // start of a longer name.
            if (colon - start == nameLength
                    && SYMBOLIC_COLORS.regionMatches(true, start, name, 0, nameLength)) {
                // Starting at 0xff and shifting in six digits leaves 0xff in the alpha byte:
                // "orange" yields 0xffffa500.
                int color = 0xff;
                for (int digit = 1; digit < 7; digit++) {
                    char c = SYMBOLIC_COLORS.charAt(colon + digit);
                    // Letters have bit 0x40 set, so 'a' (0x61) gives 1 + 9 = 10 and '9' gives 9.
                    color = color << 4 | (c & 0xf) + ((c & 0x40) == 0 ? 0 : 9);
                }
                return color;
            }
        }
        // An unknown name throws instead of falling back to a default.
        throw new RuntimeException("Invalid color \"" + name + "\"");
    }

    /**
     * Compares two packed colors, ignoring alpha.
     */
    public static boolean colorsEqual(int color1, int color2) {
        // Forcing the alpha byte on both sides compares only RGB.
        return (color1 | 0xff000000) == (color2 | 0xff000000);
    }

    /**
     * Blends the first color over the second with the given weight (0-255).
     */
    public static int blend(int color1, int color2, int weight) {
        // Weight is masked, so 256 acts as 0 and returns color2. Rounding: 255 over 0 at weight
        // 128 gives (32640+128)>>8 = 128, while weight 255 gives 254, not 255. The result is
        // always opaque.
        int w = weight & 0xff;
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;
        return 0xff000000 | (r2 + ((r1 - r2) * w + 128 >> 8) & 0xff) << 16
                | (g2 + ((g1 - g2) * w + 128 >> 8) & 0xff) << 8 | b2 + ((b1 - b2) * w + 128 >> 8) & 0xff;
    }

    static int multiplyBlend(int color1, int color2) {
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;
        int r = r2 * r1;
        int g = g2 * g1;
        int b = b2 * b1;
        // (x + (x >> 8) + 1) >> 8 approximates x / 255: 255*255 gives 255, 128*255 gives 128, and
        // 0 stays 0.
        return 0xff000000 | (r + (r >> 8) + 1 >> 8 & 0xff) << 16 | (g + (g >> 8) + 1 >> 8 & 0xff) << 8
                | b + (b >> 8) + 1 >> 8 & 0xff;
    }

    public static int colorize(int color, int r, int g, int b) {
        // Scales each channel by factor/256 without rounding, so a factor of 255 turns 255 into
        // 254. Factors are masked to 0-255 and alpha is forced to 0xff.
        return 0xff000000 | ((color >> 16 & 0xff) * (r & 0xff) >> 8 & 0xff) << 16
                | ((color >> 8 & 0xff) * (g & 0xff) >> 8 & 0xff) << 8 | (color >> 0 & 0xff) * (b & 0xff) >> 8 & 0xff;
    }
}
