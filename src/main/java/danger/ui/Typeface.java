package danger.ui;

import danger.font.FontManager;
import danger.util.ByteArray;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * A Typeface encapsulates a font family and variants.
 * <p>
 * A typeface can be created based on data in memory or on a file.
 */
public abstract class Typeface {
    //
    // Style bit fields and masks.
    //
    
    public static final int STYLE_MASK          = 1295;

    /**
     * Style bits that a fixed font keeps; kept as given, no bit is spelled out here.
     */
    public static final int FIXED_STYLE_MASK    = 262;

    Typeface() {}
        
    //
    //  Public Methods
    //
    
    /**
     * Create a new Typeface based on the data in a buffer.
     * 
     * @param buffer A Byte Buffer containing the definition of the Typeface.
     *  
     * @return The Typeface based on the buffer.
     */
    public static Typeface create (byte[] buffer)
    {
        // Creation is delegated to the root screen, so Screen.sRoot must exist before any typeface
        // is made.
        return Screen.sRoot.createTypeface (buffer);
    }
    
    /**
     *  Create a new Typeface based on pathName.
     * @param pathName A String containing the file path name for a
     * 		font definition.
     * @return The Typeface based on the file.
     */
    public static Typeface create(String pathName) {
        return Screen.sRoot.createTypeface(pathName);
    }
        
    /**
     * Create a new Typeface from a resource of the given class.
     * 
     * @param context The class whose resources are searched.
     * @param fileName The name of the resource.
     *  
     *	@return The Typeface based on the resource or null if it is missing
     *	or cannot be read.
     */

public static Typeface createFromResource (Class context, String fileName)
{
    Typeface typeface = null;
    
    try {
        InputStream resource = context.getResourceAsStream(fileName);
        if (resource != null) {
            byte[] fontData = ByteArray.fromStream(resource);
	    // Prints the array reference, not its contents, as a trace of which resource was read.
	    System.err.println("creating typeface: " + fileName + " " + fontData);
            // A missing resource leaves the result null without raising; only a read failure is
            // caught and logged.
            typeface = create(fontData);
	}
    }
    catch (IOException exception) {
        System.err.println ("Typeface.createFromResource - IOException: " + exception);
        typeface = null;
    }
    return typeface;
}

/**
 *  Add the Typeface to the list of available Typefaces.
 *  @param buffer A Byte Buffer containing the definition of the Typeface.
 *  @return A string containing the font name for the Typeface
 */

public static String add(byte[] buffer) {
    // Registers the data with the font manager and returns the font name it reports, without
    // making a Typeface.
    return FontManager.addTypeface(buffer);
}

/**
 *  Add the Typeface from a resource of the given class to the list of
 *  available Typefaces.
 *  @param context The class whose resources are searched.
 *  @param fileName The name of the resource.
 *  @return The name of the font found in the typeface, or null if the
 *  	resource is missing or cannot be read.
 */

public static String addFromResource (Class context, String fileName) 
{
    String fontName = null;
    
    try {
        InputStream resource = context.getResourceAsStream(fileName);
        if (resource != null) {
            byte[] fontData = ByteArray.fromStream(resource);
	    System.err.println("creating typeface: " + fileName + " " + fontData);
            // As in createFromResource, a missing resource returns null rather than throwing.
            fontName = add(fontData);
	}
    }
    catch (IOException exception) {
        System.err.println ("Typeface.addFromResource - IOException: " + exception);
        fontName = null;
    }
    return fontName;
}

/**
 * Return a font of the specified size, and with the default style
 * 
 * @param size The font size
 * 
 * @return A Font object (or null if the typeface cannot create a font of this size)
 */
public Font getFont(int size) {
    return getFont(size, getStyle());
}

/**
 * Return the family name.  If the style is not 0, the family is put in
 * sentence case and a dash and the style name are appended.
 */
public String getName() {
    String family = getFamily();
    if (family != null) {
	int style = getStyle();
	if (style != 0)
	    family = StringUtils.toSentenceCase(family) + "-" + Font.styleToString(style);
	return family;
    }
    else {
	return null;
    }
}

public abstract String getFamily();
public abstract int getStyle();
public abstract int[] getPreferredSizes();		// in Pts

abstract Font createFont(int size, int style);

public synchronized Font getFont(int size, int style) {
    // The requested size is snapped to a preferred size first, so requests for 11 and 13 can share
    // one cached 12pt font.
    size = adjustToAvailableSize(size);
    // Search for an existing font
    for (int i = mFontList.size() - 1; i >= 0; --i) {
	Reference ref = (Reference) mFontList.get(i);
	Font f = (Font) ref.get();
	if (f == null) {
	    // Garbage collection is already done for this
	    mFontList.remove(i);
	} else {
	    if (f.getSize() == size && f.getStyle() == style)
		return f;
	}
    }

    // Not found, create new one.

    Font f = createFont(size, style);

    // Only successful fonts are cached; a null result is retried on the next call.
    if (f != null)
	mFontList.add(f.getReference());
    else
	System.out.println("Can't createFont from " + getName() + " at " + size + "pt " + " style " + style);

    return f;
}

private int adjustToAvailableSize(int size) {
    int[] sizes = getPreferredSizes();
    if (sizes != null) {
	int bestSize = size;
	// Starting the best difference at size itself means a preferred size is picked only when it is
	// closer than size's distance from zero. With sizes {8,12}, a request for 10 gives 8 (first of
	// the tied pair), and a request for 0 stays 0.
	int bestDiff = size;
	for (int s : sizes) {
	    int diff = Math.abs(size - s);
	    if (diff < bestDiff) {
		bestSize = s;
		bestDiff = diff;
	    }
	}
	return bestSize;
    }
    return size;
}

/**
 * Holds references from Font.getReference; entries whose font was collected are pruned lazily in
 * getFont.
 */
private List mFontList = new ArrayList();

} // Typeface
