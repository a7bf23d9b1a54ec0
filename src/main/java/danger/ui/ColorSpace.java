/*
 * Defines integer codes for pixel formats and static lookups over them. isValid accepts only the
 * listed codes, bitsPerPixel and getName map a code to its pixel depth or display name, and the
 * is* predicates sort codes into gray, indexed, RGB, 16-bit RGB and YCbCr families. The codes are
 * grouped by base values: gray formats start at 256, indexed at 512 and RGB at 768. The 16-bit RGB
 * and YCbCr variants instead reuse the low values 9, 10 and 11, added to those bases. No state is
 * kept, and each method is a stateless lookup on the code it is given.
 */
package danger.ui;

public class ColorSpace {
    /**
     * NONE is 0, which none of the lookups list, so isValid returns false for it and getName
     * returns "0".
     */
    public static final int NONE    = 0;

    /**
     * GRAY1 through GRAY1_PACKED are 257–264, and GRAY1_VERTICAL jumps to 268, leaving 265–267 to
     * the RGB16_BGR, YCB_CR420_YYYYUV and YCB_CR422_YYVU variants below.
     */
    public static final int BASE_GRAY = 256;
    public static final int GRAY1 = BASE_GRAY+1;
    public static final int GRAY2 = BASE_GRAY+2;
    public static final int GRAY4 = BASE_GRAY+3;
    public static final int GRAY8 = BASE_GRAY+4;
    public static final int GRAY16 = BASE_GRAY+5;
    public static final int GRAY16_ALPHA = BASE_GRAY+6;
    public static final int GRAY32_ALPHA = BASE_GRAY+7;
    public static final int GRAY1_PACKED = BASE_GRAY+8;
    public static final int GRAY1_VERTICAL = BASE_GRAY+12;

    /**
     * MONO has GRAY1's value 257, so every lookup treats the two the same and getName returns
     * "Gray1" for MONO.
     */
    public static final int MONO      =  GRAY1;

    /**
     * Indexed codes are 517–520; the base itself is not a valid code, and 521 and 523 are taken by
     * the RGB16_RGB_LE and YCB_CR422_YYUV variants.
     */
    public static final int BASE_INDEXED = 512;
    public static final int INDEXED1 = BASE_INDEXED+5;
    public static final int INDEXED2 = BASE_INDEXED+6;
    public static final int INDEXED4 = BASE_INDEXED+7;
    public static final int INDEXED8 = BASE_INDEXED+8;
    /**
     * RGB codes occupy 769–776 and 780–782; the values 777 and 779 in between belong to
     * RGB16_BGR_BE and YCB_CR422_VYUY.
     */
    public static final int BASE_RGB = 768;
    public static final int RGB24_RGB = 769;
    public static final int RGB32_ARGB = 770;
    public static final int RGB48_RGB = 771;
    public static final int RGB64_ARGB = 772;
    public static final int RGB32_BGRx = 773;
    public static final int RGB32_BGRA = 774;
    public static final int RGB8_RGB_332 = 775;
    public static final int RGB16_RGB_444 = 776;
    public static final int RGB16_ARGB_4444 = 780;
    public static final int RGB16_RGB_555 = 781;
    public static final int RGB16_ARGB_1555 = 782;

    /**
     * Each 16-bit RGB variant is 9 plus a family base, giving 9, 265, 521 and 777; only RGB16_RGB
     * uses 9 with no base added.
     */
    public static final int BASE_RGB16 = 9;
    public static final int RGB16_RGB =      BASE_RGB16;
    public static final int RGB16_BGR = BASE_GRAY+9;
    public static final int RGB16_RGB_LE = BASE_INDEXED+9;
    public static final int RGB16_BGR_BE = BASE_RGB+9;

    public static final int RGB16 = RGB16_RGB;

    /**
     * The YCbCr420 variants are 10 and 266, which is 10 plus the gray base.
     */
    public static final int BASE_YCB_CR420 = 10;
    public static final int YCB_CR420_UYVYYY =                     BASE_YCB_CR420;
    public static final int YCB_CR420_YYYYUV =        BASE_GRAY+10;
    public static final int YCB_CR420 =     YCB_CR420_UYVYYY;

    /**
     * The YCbCr422 variants are 11 plus each base (11, 267, 523, 779), and YUYV's literal 1035
     * equals 1024 + 11.
     */
    public static final int BASE_YCB_CR422 = 11;
    public static final int YCB_CR422_UYVY =           BASE_YCB_CR422;
    public static final int YCB_CR422_YYVU =        BASE_GRAY+11;
    public static final int YCB_CR422_YYUV =       BASE_INDEXED+11;
    public static final int YCB_CR422_VYUY =          BASE_RGB+11;
    public static final int YCB_CR422_YUYV = 1035;

    public static final int YCB_CR422 =     YCB_CR422_UYVY;


    /**
     * Returns true only for the codes listed below; base constants and NONE are rejected, while
     * aliases pass because they share a listed value. Java rejects duplicate case labels, so any
     * new constant added to these switches must have a distinct value.
     */
    public static boolean isValid(int colorSpace)
    {
        switch (colorSpace) {
            case RGB16_RGB:
            case YCB_CR420_UYVYYY:
            case YCB_CR422_UYVY:
            case GRAY1:
            case GRAY2:
            case GRAY4:
            case GRAY8:
            case GRAY16:
            case GRAY16_ALPHA:
            case GRAY32_ALPHA:
            case GRAY1_PACKED:
            case RGB16_BGR:
            case YCB_CR420_YYYYUV:
            case YCB_CR422_YYVU:
            case GRAY1_VERTICAL:
            case INDEXED1:
            case INDEXED2:
            case INDEXED4:
            case INDEXED8:
            case RGB16_RGB_LE:
            case YCB_CR422_YYUV:
            case RGB24_RGB:
            case RGB32_ARGB:
            case RGB48_RGB:
            case RGB64_ARGB:
            case RGB32_BGRx:
            case RGB32_BGRA:
            case RGB8_RGB_332:
            case RGB16_RGB_444:
            case RGB16_BGR_BE:
            case YCB_CR422_VYUY:
            case RGB16_ARGB_4444:
            case RGB16_RGB_555:
            case RGB16_ARGB_1555:
            case YCB_CR422_YUYV:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives the depth in bits for gray, indexed and RGB codes, e.g. RGB24_RGB gives 24 and
     * RGB16_ARGB_1555 gives 16. YCbCr codes and any unlisted value return -1, so callers that size
     * buffers from this must check for a negative result.
     */
    public static int bitsPerPixel(int colorSpace)
    {
        switch (colorSpace) {
            case RGB16_RGB:
            case GRAY16:
            case GRAY16_ALPHA:
            case RGB16_BGR:
            case RGB16_RGB_LE:
            case RGB16_RGB_444:
            case RGB16_BGR_BE:
            case RGB16_ARGB_4444:
            case RGB16_RGB_555:
            case RGB16_ARGB_1555:
                return 16;
            case GRAY1:
            case GRAY1_PACKED:
            case GRAY1_VERTICAL:
            case INDEXED1:
                return 1;
            case GRAY2:
            case INDEXED2:
                return 2;
            case GRAY4:
            case INDEXED4:
                return 4;
            case GRAY8:
            case INDEXED8:
            case RGB8_RGB_332:
                return 8;
            case GRAY32_ALPHA:
            case RGB32_ARGB:
            case RGB32_BGRx:
            case RGB32_BGRA:
                return 32;
            case RGB24_RGB:
                return 24;
            case RGB48_RGB:
                return 48;
            case RGB64_ARGB:
                return 64;
            default:
                return -1;
        }
    }

    /**
     * Aliases get their target's name, e.g. YCB_CR422 gives "YCbCr422". Any other value falls back
     * to its lowercase hex text, so BASE_RGB (768) becomes "300".
     */
    public static String getName(int colorSpace)
    {
        switch (colorSpace) {
            case RGB16_RGB:
                return "RGB16_RGB";
            case YCB_CR420_UYVYYY:
                return "YCbCr420";
            case YCB_CR422_UYVY:
                return "YCbCr422";
            case GRAY1:
                return "Gray1";
            case GRAY2:
                return "Gray2";
            case GRAY4:
                return "Gray4";
            case GRAY8:
                return "Gray8";
            case GRAY16:
                return "Gray16";
            case GRAY16_ALPHA:
                return "Gray16Alpha";
            case GRAY1_PACKED:
                return "Gray1Packed";
            case RGB16_BGR:
                return "RGB16_BGR";
            case YCB_CR420_YYYYUV:
                return "YCbCr420_YYYYUV";
            case YCB_CR422_YYVU:
                return "YCbCr422_YYVU";
            case GRAY1_VERTICAL:
                return "Gray1Vertical";
            case INDEXED1:
                return "Indexed1";
            case INDEXED2:
                return "Indexed2";
            case INDEXED4:
                return "Indexed4";
            case INDEXED8:
                return "Indexed8";
            case RGB16_RGB_LE:
                return "RGB16_RGB_little_endian";
            case YCB_CR422_YYUV:
                return "YCbCr422_YYUV";
            case RGB24_RGB:
                return "RGB24_RGB";
            case RGB32_ARGB:
                return "RGB32_ARGB";
            case RGB48_RGB:
                return "RGB48_RGB";
            case RGB64_ARGB:
                return "RGB64_ARGB";
            case RGB32_BGRx:
                return "RGB32_BGRx";
            case RGB32_BGRA:
                return "RGB32_BGRA";
            case RGB8_RGB_332:
                return "RGB8_RGB_332";
            case RGB16_RGB_444:
                return "RGB16_RGB_444";
            case RGB16_BGR_BE:
                return "RGB16_BGR_big_endian";
            case YCB_CR422_VYUY:
                return "YCbCr422_VYUY";
            case RGB16_ARGB_4444:
                return "RGB16_ARGB_4444";
            case RGB16_RGB_555:
                return "RGB16_RGB_555";
            case RGB16_ARGB_1555:
                return "RGB16_ARGB_1555";
            case YCB_CR422_YUYV:
                return "YCbCr422_YUYV";
            default:
                return Integer.toHexString(colorSpace);
        }
    }

    /**
     * Membership is by exact value rather than range, so BASE_GRAY (256) and the 265–267 variants
     * built on it are not gray.
     */
    public static boolean isGray(int colorSpace)
    {
        switch (colorSpace) {
            case GRAY1:
            case GRAY2:
            case GRAY4:
            case GRAY8:
            case GRAY16:
            case GRAY16_ALPHA:
            case GRAY1_PACKED:
            case GRAY1_VERTICAL:
                return true;
            default:
                return false;
        }
    }

    public static boolean isIndexed(int colorSpace)
    {
        switch (colorSpace) {
            case INDEXED1:
            case INDEXED2:
            case INDEXED4:
            case INDEXED8:
                return true;
            default:
                return false;
        }
    }

    /**
     * The listed codes are checked here, and every other value defers to isRGB16, so all eight
     * 16-bit RGB variants also count as RGB.
     */
    public static boolean isRGB(int colorSpace)
    {
        switch (colorSpace) {
            case RGB24_RGB:
            case RGB32_ARGB:
            case RGB48_RGB:
            case RGB64_ARGB:
            case RGB32_BGRx:
            case RGB32_BGRA:
            case RGB8_RGB_332:
                return true;
            default:
                return isRGB16(colorSpace);
        }
    }

    public static boolean isRGB16(int colorSpace)
    {
        switch (colorSpace) {
            case RGB16_RGB:
            case RGB16_BGR:
            case RGB16_RGB_LE:
            case RGB16_RGB_444:
            case RGB16_BGR_BE:
            case RGB16_ARGB_4444:
            case RGB16_RGB_555:
            case RGB16_ARGB_1555:
                return true;
            default:
                return false;
        }
    }

    public static boolean isYCbCr420(int colorSpace)
    {
        switch (colorSpace) {
            case YCB_CR420_UYVYYY:
            case YCB_CR420_YYYYUV:
                return true;
            default:
                return false;
        }
    }

    public static boolean isYCbCr422(int colorSpace)
    {
        switch (colorSpace) {
            case YCB_CR422_UYVY:
            case YCB_CR422_YYVU:
            case YCB_CR422_YYUV:
            case YCB_CR422_VYUY:
            case YCB_CR422_YUYV:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gray codes and invalid values return false; a code counts as color when it is in the
     * indexed, RGB (including 16-bit RGB) or either YCbCr family.
     */
    public static boolean isColor(int colorSpace)
    {
        return isIndexed(colorSpace) || isRGB(colorSpace) || isYCbCr420(colorSpace) || isYCbCr422(colorSpace);
    }
};
