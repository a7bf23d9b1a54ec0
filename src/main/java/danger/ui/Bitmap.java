package danger.ui;

import danger.app.ResourceDatabase;
import danger.util.ByteArray;

import java.io.IOException;

/**
	A Bitmap is an image with a colorspace, width, and height. 
	<p>
	Bitmaps can be created by decoding an image encoded as a PNG or JPEG, or from flattened data, using
	one of the static methods like {@link #newFromJPEGData}. Bitmaps can also be drawn into by creating a 
	{@link Pen} on them.
	<p>
	Transparency depends on the bitmap format. For indexed formats the transparent color is a palette
	index; for other formats it is a pixel value in the bitmap's own colorspace. Use 
	{@link #getTransparentColorRGB} and {@link #setTransparentColorRGB} to work with it as RGB.
 */
public class Bitmap 
{
	/** 
		Do a regular bitblt, blending the source pixels by their alpha.
	 */
	static public final int COPYBITS_NORMAL_BLIT = 0;

	/**
		Inverted copy flag.
	 */
	static public final int COPYBITS_INVERTED = 1;
	/**
		Writes the source pixels as they are, without alpha blending and without
		skipping transparent pixels.
	 */
	static public final int COPYBITS_SRCOVER = 2;
	/**
		Skips source pixels that are not fully opaque.
	 */
	static public final int COPYBITS_CLAMP_TRANSPARENCY = 4;
	/**
		Writes fully transparent source pixels as the transparent color of the
		destination bitmap.
	 */
	static public final int COPYBITS_SRCOVER_TRANS = 8;
	/**
		Scales the source alpha by the alpha value in the top byte of the flags.
	 */
	static public final int COPYBITS_ALPHA = 16;
	/**
		This flag causes bitmap to get drawn resized with bilinear interpolation.
	 */
	static public final int COPYBITS_INTERPOLATED = 32;
	
	/**
		This mask is used in various places in the API to mask out all 
		flags except the COPYBITS flags.
	 */
	static public final int COPYBITS_FLAGS_MASK = 0x00FFFFFF;

	/**
		This mask is used in various places in the API to mask in/out the
		alpha value in a COPYBITS_ALPHA integer.
	 */
	static public final int COPYBITS_ALPHA_MASK = 0xFF000000;

	
	/**
		bitmap doesn't have a palette.
	 */
	static public final int PALETTE_NONE = 0x00000000;

	/**
		bitmap has a BGR16 embedded palette, n colors, no alpha.
	 */
	static public final int PALETTE_BGR16 = 0x01000000;
	/**
		bitmap has a BGR16 embedded palette, n colors, with alpha.
	 */
	static public final int PALETTE_BGR16_ALPHA = 0x02000000;
	/**
		bitmap has a BGR16 palette at the offset given in the low 24 bits.
	 */
	static public final int PALETTE_BGR16_OFFSET = 0x03000000;
	
	/**
		bitmap has an RGB16 embedded palette, n colors, no alpha.
	 */
	static public final int PALETTE_RGB16_LE = 0x04000000;
	/**
		bitmap has an RGB16 embedded palette, n colors, with alpha.
	 */
	static public final int PALETTE_RGB16_LE_ALPHA = 0x05000000;
	/**
		bitmap has an RGB16 palette at the offset given in the low 24 bits.
	 */
	static public final int PALETTE_RGB16_LE_OFFSET = 0x06000000;

	/**
		Use this to mask out just the palettte flags.
	 */
	static public final int PALETTE_FLAGS_MASK = 0xFF000000;

	/**
		Use this to mask out just the palette size.
	 */
	static public final int PALETTE_SIZE_MASK = 0x00FFFFFF;

	/**
	 Value for the preserveTransparency argument of
	 {@link #convertToScreenColorSpace(Bitmap, int, boolean)}.
	 */
	 static public final boolean PRESERVE_TRANSPARENCY = true;
	 
	 /**
	  Value for the preserveTransparency argument of
	  {@link #convertToScreenColorSpace(Bitmap, int, boolean)}.
	  */
	  static public final boolean DONT_PRESERVE_TRANSPARENCY = false;
	  
	   static public final boolean COMPOSE_ALPHA = true;
	   
	   static public final boolean NO_COMPOSE_ALPHA = false;
	

	/** 
		This is the low-level interface to a bitmap. 
	
		@param pixels if non-null, the constructor will use this array for the display, and you
		need to calculate its size properly. If <code>null</code>, the base class will create an
		array of the appropriate size and zero-fill it.
		
		@param width width of the bitmap.
		
		@param height height of the bitmap.
		
		@param colorSpace color space of the bitmap.
		
		@param transparentColor transparent color of the bitmap.
		
		@param paletteFlags a combination of one of the palette storage format flags in a palette id.
		The number of entries in the palette is the least-significant 24 bits. If no palette flags
		are stored, the method will interpret this as the number of entries of a BGR16 palette.
	 */
	public Bitmap(byte [] pixels, int width, int height, int colorSpace, int transparentColor, int paletteFlags)
	{
		if (!ColorSpace.isValid(colorSpace))
			throw new IllegalArgumentException("Invalid bitmap colorspace: " + colorSpace);
			
		// OR-ing the two values gives a negative result exactly when either sign bit is set, so
		// one test covers both. The branch below then reports which argument was negative.
		if ((width | height) < 0)
		{
			if (width < 0)
				throw new IllegalArgumentException("width < 0");
			else
				throw new IllegalArgumentException("height < 0");
		}
		
		// The fields are set before the stride switch because getPaletteOffset below reads mStride
		// and mHeight.
		mColorSpace = colorSpace;
		mWidth = width;
		mHeight = height;
		mTransparentColor = transparentColor;
				
		// Number of rows the buffer holds. It differs from mHeight only for the paired-row layout
		// below.
		int numRows = mHeight;
		switch (mColorSpace)
		{
			case 9:
			case 261:
			case 262:
			case 265:
			case 521:
			case 777:		mStride =  (mWidth * 2);							break;
			case 10:
			// Every two pixels share one 3-byte group per row. For a width of 5 that is 3 groups,
			// so the stride is 9 bytes.
			case 266:		mStride = ((mWidth + 1) / 2) * 3;
							// Odd heights are rounded up, so a height of 5 stores 6 rows. The 2x2
							// blocks read in getPoint therefore always have both rows.
							numRows = (mHeight + 1) & ~1;					// rows come in pairs
							break;
			case 11:
			case 267:
			case 523:
			case 779:
			// The width is rounded up to an even count, because pixel pairs share chroma. A width
			// of 5 becomes 6 pixels, so the stride is 12 bytes.
			case 1035:		mStride = ((mWidth + 1) & ~1) * 2;				break;
			// One byte per column for each band of 8 rows.
			case 268:		mStride =  (mWidth);
							numRows = (mHeight + 7) / 8;
							break;
			case 257:
			case 264:
			// One bit per pixel, rounded up to whole bytes. A width of 10 needs 2 bytes per row.
			case 517:		mStride = ((mWidth + 7) / 8);						break;
			case 258:
			// Four pixels per byte. A width of 5 needs 2 bytes.
			case 518:		mStride = ((mWidth + 3) / 4);						break;
			case 259:
			// Two pixels per byte. A width of 5 needs 3 bytes.
			case 519:		mStride = ((mWidth + 1) / 2);						break;
			case 260:
			case 520:
			case 775:		mStride =  (mWidth);								break;
			case 263:
			case 770:		mStride =  (mWidth * 4);							break;
			case 769:		mStride =  (mWidth * 3);							break;
			case 771:		mStride =  (mWidth * 6);							break;
			case 772:		mStride =  (mWidth * 8);							break;
			default:
				throw new IllegalArgumentException("Unsupported bitmap colorspace: " + mColorSpace);
		}
		
		int size;
		// Zero means no palette at all, so the array holds only the rows.
		if (paletteFlags == 0)
		{
			// This would be a bitmap with no palette. 
			mPaletteFlags = 0;
			
			size = mStride * numRows;
		}
		else if ((paletteFlags & PALETTE_FLAGS_MASK) == 0)
		{
			// Only a number of colors was given; treat it as an embedded BGR16 palette.
			//
			mPaletteFlags = PALETTE_BGR16 | paletteFlags;
			
			// The palette size is a number of colors, two bytes each, stored at the palette offset.
			//
			size = getPaletteOffset() + paletteFlags * 2;
		}
		else
		{
			// The high byte selects the palette format and the low 24 bits give an entry count, or
			// for offset formats the byte offset.
			mPaletteFlags = paletteFlags;
			
			int paletteSize = getPaletteSize();
			// For offset formats this is the byte offset taken from the low 24 bits. For embedded
			// formats it is the end of the pixel rows, rounded up to a multiple of 4.
			size = getPaletteOffset();
			
			switch (mPaletteFlags & PALETTE_FLAGS_MASK)
			{
				// Palette at a given offset. Space for the palette entries is only
				// added when we allocate the array ourselves.
				//
				case PALETTE_BGR16_OFFSET:
				case PALETTE_RGB16_LE_OFFSET:
					// When the caller supplies the array, only the bytes up to the palette offset
					// are required to exist.
					if (pixels == null)
						size += paletteSize * 2;
					break;
					
				// BGR or RGB with no alpha.
				//
				case PALETTE_BGR16:
				case PALETTE_RGB16_LE:
					// Each entry is two bytes.
					size += paletteSize * 2;
					break;
				
				// BGR or RGB with alpha
				//
				case PALETTE_BGR16_ALPHA:
				case PALETTE_RGB16_LE_ALPHA:
					// Each entry takes two color bytes plus one alpha byte. indexToRGB reads the
					// alpha bytes as a block after all the color entries.
					size += paletteSize * 3;
					break;
			
				// don't know -- complain.
				//
				default:
					throw new IllegalArgumentException("invalid palette specifier");
			}
		}
		
		// A caller's array may be larger than needed, but never smaller. It is used directly and
		// not copied.
		if (pixels != null)
		{
			// make sure we have enough in the array.
			if (size > pixels.length)
				throw new IllegalArgumentException("Bad bitmap array size");
			
			mPixels = pixels;
		}
		else
			mPixels = new byte[size];
	}
	
	/**
	 * Creates an empty 0x0 bitmap in the screen colorspace.
	 */
	public Bitmap()
	{
		this(0, 0);
	}
	
	/**
	 * Creates an empty bitmap in the screen colorspace.
	 * @param width
	 * @param height
	 */
	public Bitmap(int width, int height)
	{
		// A transparent color of 0xffffffff (-1) is the value getTransparentColorRGB treats as "no
		// transparent color".
		this(null, width, height, Screen.getColorSpace(), 0xffffffff, PALETTE_NONE);
	}
	
	 /**
	  Creates a bitmap without a palette.
	 */
	 public Bitmap(byte pixels[], int width, int height, int colorSpace, int transparentColor)
	 {
	 	this(pixels, width, height, colorSpace, transparentColor, PALETTE_NONE);
	 }
	/**
	 * Copy Constructor
	 * @param bitmap
	 */
	public Bitmap(Bitmap bitmap)
	{
		super();
		// setTo makes a deep copy of the pixel array, so the copy never shares pixels with the
		// source.
		setTo(bitmap);
	}
	/**
	 * Copy Constructor - copies the area from 0, 0 to newWidth, newHeight of the bitmap
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 */
	public Bitmap(Bitmap bitmap, final int newWidth, final int newHeight) 
	{
		super();
		// Rects come from a shared cache and must be released once they are no longer used.
		Rect r = RectCache.make(0, 0, newWidth, newHeight);
		setTo(Bitmap.copy(bitmap, r));
		RectCache.release(r);		
	}
	
	/**
	 * Copy Constructor - copies the area r of the bitmap
	 * @param bitmap
	 * @param r
	 */
	public Bitmap(Bitmap bitmap, Rect r)
	{
		super();
		setTo(Bitmap.copy(bitmap, r));
	}
	/**
	 * Creates a bitmap in the screen colorspace.
	 * @param pixels
	 * @param width
	 * @param height
	 * @param transparentColor
	 */
	public Bitmap(byte [] pixels, int width, int height, int transparentColor)
	{
		this(pixels, width, height, Screen.getColorSpace(), transparentColor);
	}	

	/**
	 * Creates a new bitmap that is the original tiled horizontally across the
	 * bitmap for the size of the new width.
	 * @param newWidth
	 * @param lowXForStretch
	 * @param hiXForStretch
	 */
	public Bitmap tileHorizontal(int newWidth, int lowXForStretch, int hiXForStretch)
	{
		// The new bitmap gets the same colorspace, transparent color and palette flags, so the
		// SRCOVER copies below move raw pixels without conversion.
		Bitmap newBitmap = Bitmap.createOptimalBitmap(null, newWidth, getHeight(), mColorSpace, mTransparentColor, mPaletteFlags);
		// The palette is copied first so that indexed pixels written below resolve to the same
		// colors.
		newBitmap.copyPalette(newBitmap, this);

		Rect sr = RectCache.make(0, 0, lowXForStretch, getHeight());
		Rect dr = RectCache.make(sr);
		
		// tile the left portion of the bitmap
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);

		// tile the right portion of the bitmap
		int rightWidth = getWidth() - hiXForStretch;
		// The fixed right part keeps its width and is pinned to the right edge of the new bitmap.
		sr.setTo(getWidth() - rightWidth, 0, getWidth(), getHeight());
		dr.setTo(newWidth - rightWidth, 0, newWidth, getHeight());
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);

		// tile the middle
		int middleWidthToStretch = hiXForStretch - lowXForStretch;
		// endX is where the last middle tile starts. With width 30, stretch range 10..20 and
		// newWidth 50: middle 10, endX = 50 - 10 - 10 = 30. The loop fills 10..30 and the final
		// copy fills 30..40. When newWidth is not an exact fit, the final tile overlaps the
		// previous one.
		int endX = newWidth - (getWidth() - hiXForStretch) - middleWidthToStretch;
		sr.setTo(lowXForStretch, 0, hiXForStretch, getHeight());
		for ( int currentX = lowXForStretch; currentX < endX; 
			currentX += middleWidthToStretch) 
		{
			dr.setTo(currentX, 0, currentX + middleWidthToStretch, getHeight());
			copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		}
		// This last tile ends exactly where the fixed right part begins.
		dr.setTo(endX, 0, endX + middleWidthToStretch, getHeight());
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// Both rects are released only here, after the last copy that uses them.
		RectCache.release(sr);
		RectCache.release(dr);		
		return newBitmap;
	}
	
	/**
	 * Creates a new bitmap that is the original tiled vertically across the
	 * bitmap for the size of the new height. 
	 * @param newHeight
	 * @param lowYForStretch
	 * @param hiYForStretch
	 */
	public Bitmap tileVertical( int newHeight, int lowYForStretch, int hiYForStretch) 
	{
		Bitmap newBitmap = Bitmap.createOptimalBitmap(null, getWidth(), newHeight, mColorSpace, mTransparentColor, mPaletteFlags);
		newBitmap.copyPalette(newBitmap, this);
		
		Rect sr = RectCache.make(0, 0, getWidth(), lowYForStretch);
		Rect dr = RectCache.make(sr);
		
		// tile top
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// tile bottom
		int bottomHeight = getHeight() - hiYForStretch;
		// The fixed bottom part keeps its height and is pinned to the bottom edge.
		sr.setTo(0, getHeight() - bottomHeight, getWidth(), getHeight());
		dr.setTo(0, newHeight - bottomHeight, getWidth(), newHeight);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// tile middle vertically
		int middleYToStretch = hiYForStretch - lowYForStretch;
		// Same arithmetic as tileHorizontal, applied along the vertical axis. endY is the start
		// row of the last middle tile, which ends where the bottom part starts.
		int endY = newHeight - (getHeight() - hiYForStretch) - middleYToStretch;  
		sr.setTo(0, lowYForStretch, getWidth(), hiYForStretch);

		for ( int currentY = lowYForStretch; currentY < endY; 
			currentY += middleYToStretch) 
		{
			dr.setTo(0, currentY, getWidth(), currentY + middleYToStretch);
			copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		}
		// The final tile may overlap the previous one when the middle height does not divide the
		// gap evenly.
		dr.setTo(0, endY, getWidth(), endY + middleYToStretch);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		RectCache.release(sr);
		RectCache.release(dr);	
		return newBitmap;
	}
	 
	/**
	 * Creates a new bitmap by tiling each of the three sections specified
	 * horizontally and vertically. (Used for background images)
	 * 
	 * <pre>
	 *           lowXForStretch      hiXForStretch
	 *                 |                   |
	 *                 |                   |
	 *   0 +--------------------------------+
	 *     |           |                   |
	 *     |           |                   |
	 *     | lowYForStretch                 \ newWidth
	 *     |           |                   |
	 *         ......................       |
	 *     |           |                   |
	 *     | hiYForStretch                  /
	 *     |           |                   |
	 *     |           |                   |
	 *      -------------------------------+
	 * </pre>
	 *           
	 * @param newWidth
	 * @param newHeight
	 * @param lowXForStretch
	 * @param lowYForStretch
	 * @param hiXForStretch
	 * @param hiYForStretch
	 */
	public Bitmap tile( int newWidth, int newHeight, 
						int lowXForStretch, int lowYForStretch, 
						int hiXForStretch, int hiYForStretch) 
	{
		// This produces a 3x3 grid: corners copied unchanged, edges repeated along one axis, and
		// the centre repeated along both.
		Bitmap newBitmap = Bitmap.createOptimalBitmap(null, newWidth, newHeight, mColorSpace, mTransparentColor, mPaletteFlags);
		newBitmap.copyPalette(newBitmap, this);

		Rect sr = RectCache.make(0, 0, lowXForStretch, lowYForStretch);
		Rect dr = RectCache.make(sr);

		// draw top left corner (fixed)
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// draw top right corner (fixed)
		int rightWidth = getWidth() - hiXForStretch;
		int topHeight = lowYForStretch;
		sr.setTo(getWidth() - rightWidth, 0, getWidth(), topHeight);
		dr.setTo(newWidth - rightWidth, 0, newWidth, topHeight);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// draw bottom left corner (fixed)
		int leftWidth = lowXForStretch;
		int bottomHeight = getHeight() - hiYForStretch;
		sr.setTo(0, getHeight() - bottomHeight, leftWidth, getHeight());
		dr.setTo(0, newHeight - bottomHeight, leftWidth, newHeight);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// draw bottom right corner (fixed)
		int rightWidthRight = getWidth() - hiXForStretch;
		int bottomHeightRight = getHeight() - hiYForStretch;
		sr.setTo(getWidth() - rightWidthRight, getHeight() - bottomHeightRight, getWidth(), getHeight());
		dr.setTo(newWidth - rightWidthRight, newHeight - bottomHeightRight, newWidth, newHeight);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		
		// endY is computed once and reused by the edge loops and the centre loops below.
		int middleHeightToStretch = hiYForStretch - lowYForStretch;
		int endY = newHeight - (getHeight() - hiYForStretch) - middleHeightToStretch;
		
		// Despite the DR suffix, leftDR and rightDR are source rects for the left and right edge
		// strips.
		Rect leftDR = RectCache.make(0, topHeight, leftWidth, hiYForStretch);
		Rect rightDR = RectCache.make(hiXForStretch, topHeight, getWidth(), hiYForStretch);
		
		// draw left and right edges (stretch when getHeight increases)
		for ( int currentY = lowYForStretch; currentY < endY; 
			currentY += middleHeightToStretch) 
		{
			dr.setTo(0, currentY, leftWidth, currentY + middleHeightToStretch);
			copyBits(newBitmap, dr, this, leftDR, COPYBITS_SRCOVER);
			
			// The right edge strip is drawn at the new right side, using the same width as the
			// source's right part.
			dr.setTo(newWidth - rightWidthRight, currentY, newWidth, currentY + middleHeightToStretch);
			copyBits(newBitmap, dr, this, rightDR, COPYBITS_SRCOVER);
		}
		dr.setTo(0, endY, leftWidth, endY + middleHeightToStretch);
		copyBits(newBitmap, dr, this, leftDR, COPYBITS_SRCOVER);
		
		dr.setTo(newWidth - rightWidthRight, endY, newWidth, endY + middleHeightToStretch);
		copyBits(newBitmap, dr, this, rightDR, COPYBITS_SRCOVER);
		
		int middleWidthToStretch = hiXForStretch - lowXForStretch;
		bottomHeight = getHeight() - hiYForStretch;
		// endX uses the same formula as tileHorizontal. It ends the top and bottom edge tiles and
		// the centre columns.
		int endX = newWidth - (getWidth() - hiXForStretch) - middleWidthToStretch;
		
		// topDR and bottomDR are source rects for the top and bottom middle strips.
		Rect topDR = RectCache.make(leftWidth, 0, hiXForStretch, topHeight);
		Rect bottomDR = RectCache.make(leftWidth, hiYForStretch, hiXForStretch, getHeight());
		
		// draw bottom and top edges (stretch when width increases)
		for ( int currentX = lowXForStretch; currentX < endX; 
			currentX += middleWidthToStretch) 
		{
			dr.setTo(currentX, 0, currentX + middleWidthToStretch, topHeight);
			copyBits(newBitmap, dr, this, topDR, COPYBITS_SRCOVER);
			
			dr.setTo(currentX, newHeight - bottomHeight, currentX + middleWidthToStretch, newHeight);
			copyBits(newBitmap, dr, this, bottomDR, COPYBITS_SRCOVER);
		}
		dr.setTo(endX, 0, endX + middleWidthToStretch, topHeight);
		copyBits(newBitmap, dr, this, topDR, COPYBITS_SRCOVER);
		
		dr.setTo(endX, newHeight - bottomHeight, endX + middleWidthToStretch, newHeight);
		copyBits(newBitmap, dr, this, bottomDR, COPYBITS_SRCOVER);
		
		middleWidthToStretch = hiXForStretch - lowXForStretch;
		middleHeightToStretch = hiYForStretch - lowYForStretch;
		// The centre tile is the source region between both stretch ranges.
		sr.setTo(lowXForStretch, lowYForStretch, hiXForStretch, hiYForStretch);
		
		for ( int currentX = lowXForStretch; currentX < endX; 
			currentX += middleWidthToStretch) 
		{
			for ( int currentY = lowYForStretch; currentY < endY; 
				currentY += middleHeightToStretch) 
			{
				dr.setTo(currentX, currentY, currentX + middleWidthToStretch, currentY + middleHeightToStretch);
				copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
			}
			// used to finish off the column 
			dr.setTo(currentX, endY, currentX + middleWidthToStretch, endY + middleHeightToStretch);
			copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		}
		
		// draw rightmost column
		for ( int currentY = lowYForStretch; currentY < endY; 
			currentY += middleHeightToStretch) 
		{
			// The column at endX gets the same inner tiling as the other columns.
			dr.setTo(endX, currentY, endX + middleWidthToStretch, currentY + middleHeightToStretch);
			copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);
		}
		// draw bottom and right corner box
		dr.setTo(endX, endY, endX + middleWidthToStretch, endY + middleHeightToStretch);
		copyBits(newBitmap, dr, this, sr, COPYBITS_SRCOVER);

		// release the rects
		RectCache.release(leftDR);
		RectCache.release(rightDR);			
		RectCache.release(topDR);
		RectCache.release(bottomDR);
		RectCache.release(sr);
		RectCache.release(dr);		
		
		return newBitmap;
	}	

	/**
		Creates a copy of the given bitmap, keeping its IntBitmap or ShortBitmap type.
		
		@param bitmap the bitmap to copy.
		
		@return the copy.
	 */	
	public static Bitmap copy(Bitmap bitmap)
	{
		// IntBitmap and ShortBitmap are checked before the Bitmap fallback so the copy keeps the
		// subclass and its pixel array type.
		if (bitmap instanceof IntBitmap)
			return new IntBitmap((IntBitmap) bitmap);
		if (bitmap instanceof ShortBitmap)
			return new ShortBitmap((ShortBitmap) bitmap);
		return new Bitmap(bitmap);
	}
	
	/**
	 * Creates a copy of the area from 0, 0 to newWidth, newHeight of the supplied bitmap.
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return the copy
	 * @see #copy(Bitmap, Rect)
	 */
	public static Bitmap copy(Bitmap bitmap, final int newWidth, final int newHeight)
	{
		Rect r = RectCache.make(0, 0, newWidth, newHeight);
		
		try
		{
			// The finally block releases the rect even when the copy throws.
			return Bitmap.copy(bitmap, r);
		}
		finally
		{
			RectCache.release(r);
		}		
		
	}	
	
	/**
	 * Creates a copy of the area r of the supplied bitmap. The copy has the size of r;
	 * parts of r that lie outside the source bitmap are left empty.
	 * 
	 * @param bitmap
	 * @param r
	 * @return the copy
	 */	
	public static Bitmap copy(Bitmap bitmap, Rect r)
	{		
		// The copy always has r's size, whatever part of r the source actually covers.
		Bitmap b =Bitmap.createOptimalBitmap(null, r.right - r.left, r.bottom - r.top,
				bitmap.getColorSpace(), bitmap.getTransparentColor(), bitmap.getPaletteFlags());
		Rect sr, dr;	
		
		// clamp the sourcerect based on the width/height of the bitmap
		if (    (r.right > bitmap.getWidth() ) &&
				(r.bottom > bitmap.getHeight()) )	
		{
			sr = RectCache.make(r.left, r.top, bitmap.getWidth(), bitmap.getHeight());
			dr = RectCache.make(0, 0, bitmap.getWidth() - r.left, bitmap.getHeight() - r.top);
		}
		else if ( r.right > bitmap.getWidth() )
		{
			sr = RectCache.make(r.left, r.top, bitmap.getWidth(), r.bottom);
			dr = RectCache.make(0, 0, bitmap.getWidth() - r.left, b.getHeight());
		}
		else if ( r.bottom > bitmap.getHeight() )
		{
			sr = RectCache.make(r.left, r.top, r.right, bitmap.getHeight());
			dr = RectCache.make(0, 0, b.getWidth(), bitmap.getHeight() - r.top);			
		}
		else
		{			
			// r is used directly here, so it must not be released below. The check before the
			// release compares identity for that reason.
			sr = r;
			dr = RectCache.make(0, 0, b.getWidth(), b.getHeight());
		}
		// The palette goes in before the pixels so that indexed values copied as-is keep their
		// meaning.
		bitmap.copyPalette(b, bitmap);
		copyBits(b, dr, bitmap, sr, COPYBITS_SRCOVER);
		
		RectCache.release(dr);	
		if ( sr != r)
			RectCache.release(sr);
		
		return b;
	}

	/**
	 * Return a bitmap of the given colorspace and palette type, width and height.
	 * 
	 * Colorspaces 9, 776, 780, 781 and 782 give a ShortBitmap over a short[] pixel array,
	 * colorspaces 773 and 774 an IntBitmap over an int[] pixel array, and all others a
	 * Bitmap over a byte[] pixel array.
	 * 
	 * @param pixels
	 * @param w - width of bitmap
	 * @param h - height of bitmap
	 * @param colorSpace - see ColorSpace constants
	 * @param tc - transparent color
	 * @param pft - palette flags
	 */
	public static Bitmap createOptimalBitmap(Object pixels, int w, int h, int colorSpace, int tc, int pft)
	{
		// The pixel array type must match the class. An argument of the wrong array type throws
		// ClassCastException.
		switch(colorSpace)
		{
			case 9:
			case 776:
			case 780:
			case 781:
			case 782:
				return new ShortBitmap((short[]) pixels, w, h, colorSpace, tc, pft);				
			case 773:
			case 774:
				return new IntBitmap((int [])pixels, w, h, colorSpace, tc, pft);
			default:
				return new Bitmap((byte [])pixels, w, h, colorSpace, tc, pft);
		}
	}
	
	/**
		If the data represents a PNG image, creates a bitmap from the PNG.
		
		@param data a byte array containing an encoded PNG
		
		@see #newFromJPEGData
		@see #newFromEncodedData
		@see #newFromFlattenedData
	 */
	public static Bitmap newFromPNGData(byte [] data) throws IOException
	{
		return ImageCodec.decodePNG(data);
	}
	
	/**
		If the data represents a JPEG image, creates a bitmap from the JPEG.
		
		@param data a byte array containing an encoded JPEG
		
		@see #newFromPNGData
		@see #newFromEncodedData
		@see #newFromFlattenedData		
	 */
	public static Bitmap newFromJPEGData(byte [] data) throws IOException
	{
		return ImageCodec.decodeJPEG(data);
	}

	/**
		If the data represents a JPEG or PNG image, creates a bitmap from it.
		
		@param data an encoded JPEG or PNG

		@see #newFromJPEGData		
		@see #newFromPNGData
		@see #newFromFlattenedData		
	 */
	public static Bitmap newFromEncodedData(byte [] data) throws IOException
	{
		return ImageCodec.decodeImage(data);
	}

	/** 
		Creates a bitmap from data written by {@link #flatten}.
		 
		@param data a bitmap flattened in compatible format
		
		@see #newFromJPEGData
		@see #newFromPNGData
		@see #newFromEncodedData
	*/
	public static Bitmap newFromFlattenedData(byte[] data, int offset) 
	{
		// Bounds errors while reading the header or copying the data are reported as a
		// RuntimeException.
		try
		{
			/*
				short version				2
				int w						4			-- width
				int h						4			-- height
				int r 						4			-- row stride (not read)
				int cs						4			-- color space
				int tc						4			-- transparent color
				int pft						4			-- palette flags
				int length					4			-- length of data field
				byte[] data					length		-- pixel data (with embedded palette, if applicable)
			*/
			
			int w = ByteArray.readInt(data, 2 + offset);
			int h = ByteArray.readInt(data, 6 + offset);
			int cs = ByteArray.readInt(data, 14 + offset);
			int tc = ByteArray.readInt(data, 18 + offset);
			int pft = ByteArray.readInt(data, 22 + offset);
			int length = ByteArray.readInt(data, 26 + offset);
			
			// The data length must fit in what remains after the 30-byte header. A negative or
			// too-large length fails before the array is allocated.
			if (length < 0 || length > data.length - (30 + offset))
				throw new ArrayIndexOutOfBoundsException(length);
			
			byte [] b = new byte[length];
			System.arraycopy(data, 30 + offset, b, 0, length);
				
			// The constructor revalidates colorspace, size and palette flags against the copied
			// data.
			return new Bitmap(b, w, h, cs, tc, pft);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			throw (new RuntimeException("ArrayIndexOutOfBoundsException when unflattening bitmap."));
		}
	}
	/**
		Flattens the bitmap into a byte array so it can be read back with {@link #newFromFlattenedData}.
		
		@param bitmap the bitmap to be flattened
		@param data the byte[] array to flatten the bitmap to.
	 */	
	public static void flatten(Bitmap bitmap, byte [] data, int offset)
	{
		// if not big enough for the header and the pixels, complain.
		if (data.length < getFlattenedSize(bitmap))
			throw (new RuntimeException("Bad destination size when flattening bitmap."));		
	
		/*
			Format:
			
			short version				2			-- always 1
			int w						4			-- width
			int h						4			-- height
			int r 						4			-- row stride
			int cs						4			-- color space
			int tc						4			-- transparent color
			int pft						4			-- palette flags
			int length					4			-- length of data field
			byte[] data					length		-- pixel data (with embedded palette, if applicable)
		*/
		
		byte [] mPixels = (byte[]) bitmap.mPixels;
		int w = bitmap.mWidth;
		int h = bitmap.mHeight;
		int r = bitmap.mStride;
		int cs = bitmap.mColorSpace;
		int tc = bitmap.mTransparentColor;
		int pft = bitmap.mPaletteFlags;

		// Version field, always 1. newFromFlattenedData does not read it.
		ByteArray.writeShort(data, (0 + offset), 1);
		
		ByteArray.writeInt(data, (2 + offset), w);
		ByteArray.writeInt(data, (6 + offset), h);
		ByteArray.writeInt(data, (10 + offset), r);	
		
		ByteArray.writeInt(data, (14 + offset), cs);
		ByteArray.writeInt(data, (18 + offset), tc);
		ByteArray.writeInt(data, (22 + offset), pft);
		ByteArray.writeInt(data, (26 + offset), mPixels.length);
		
		// The whole array is written, so any embedded palette is included.
		System.arraycopy(mPixels, 0, data, 30 + offset, mPixels.length);
	}
	
	/**
		If you know that you are going to flatten a bitmap into a byte array, this static method
		can be used to calculate the byte array size required. 30 bytes are used for
		the header, followed by the pixel array.
		
		@param bitmap the bitmap to be flattened
		
		@return number of bytes needed for the array.
		
		@see #flatten(Bitmap, byte[], int)
	*/
	public static int getFlattenedSize(Bitmap bitmap)
	{
		// This also requires a byte[] pixel array, like flatten.
		byte [] mPixels = (byte[])bitmap.mPixels;
		return 30 + mPixels.length;
	}
	
	/**
		Returns a pen on this bitmap.
		
		@return the pen to this bitmap

		@exception UnsupportedOperationException if colorspace not supported by pen.
		
		@see Pen
		@see ColorSpace
	 */
	public Pen createPen(int penOffsetX, int penOffsetY)
	{
		// Only these colorspaces can take a pen. All others must first be converted with
		// convertToScreenColorSpace.
		switch (mColorSpace)
		{			
			case 259:
			case 265:
			case 521:
			case 769:
			case 777:
				return Screen.sRoot.createBitmapPen(this, penOffsetX, penOffsetY);
			default:
				throw new UnsupportedOperationException("Cannot draw onto this bitmap. Use convertToScreenColorSpace().");				
		}
	}

	/**
		Same as {@link #createPen(int, int)} except offsets set to 0, 0.
		@see #createPen(int, int)
	 */
	public Pen createPen()
	{
		return createPen(0, 0);
	}

	/**
		Returns the ARGB value stored at the given x, y, coordinate.
		
		@param hPos the x (horizontal) coord
		
		@param vPos the y (vertical) coord
		
		@return the ARGB value at the specified coordinate, or 0 if the coordinate is out of range.
	*/
	public int getPoint(int hPos, int vPos)
	{
		// Every branch below catches any Throwable from array access, so an out-of-range
		// coordinate reads as 0, which is transparent black.
		byte [] mPixels = (byte []) this.mPixels;
		
		switch (mColorSpace)
		{
			case 9:												// RGB565, high byte first
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int hi, lo;
				try {
					hi = mPixels[pos] & 0xff;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {							// Trap out of range quietly
					return 0x00000000;
				}
				int val = (hi << 8) | lo;
				if (val == mTransparentColor)
					alpha = 0x00000000;
				// The 5- and 6-bit fields are moved into the top bits of each 8-bit channel.
				int rgb = (val & 0xf800) << 8 | (val & 0x07e0) << 5 | (val & 0x001f) << 3;
				// The top bits of each channel are copied into its low bits so that full intensity
				// maps to 0xff. For example, 0xffff gives 0xf8fcf8, which becomes 0xffffff.
				return alpha | rgb | ((rgb & 0xe000e0) >> 5) | ((rgb & 0xc000) >> 6);
			}
			
			case 10:											// YUV, 2x2 pixel blocks sharing chroma
			case 266:
			{
				// Each 2x2 block takes 6 bytes in a row-pair. (hPos & ~1) * 3 equals (hPos / 2) *
				// 6, so hPos 5 starts at byte 12, the third block.
				int start = (vPos & ~1) * mStride + (hPos & ~1) * 3;
				int Y00 = start, Y10 = start, Y01 = start, Y11 = start, U = start, V = start;
				switch (mColorSpace)
				{
					// Byte order within a block differs by colorspace. Each offset below is
					// relative to the start of the block.
					case 10:	Y00++;  V += 2;  Y10 += 3;  Y01 += 4;  Y11 += 5; break;
					case 266:	Y10++;  Y01 += 2;  Y11 += 3;  U += 4;  V += 5; break;
					default:	return 0x00000000;
				}
				int y, u, v;
				try {
					if ((hPos & 1) != 0)	// odd pixels average the chroma with the next block
					{
						if ((vPos & 1) != 0)
							y = mPixels[Y11] & 0xff;
						else
							y = mPixels[Y10] & 0xff;
					
						// The chroma is averaged with the block 6 bytes further on. If that block
						// lies outside the array, the whole pixel reads as 0.
						u = ((mPixels[U] & 0xff) + (mPixels[U + 6] & 0xff)) >> 1;
						v = ((mPixels[V] & 0xff) + (mPixels[V + 6] & 0xff)) >> 1;
					}
					else
					{
						if ((vPos & 1) != 0)
							y = mPixels[Y01] & 0xff;
						else
							y = mPixels[Y00] & 0xff;
						u = mPixels[U] & 0xff;
						v = mPixels[V] & 0xff;
					}
				}
				catch (Throwable e)	{
					return 0x00000000;
				}
				return YUVtoRGB(y, u, v);
			}
			
			case 11:											// YUV 4:2:2, pixel pairs sharing chroma
			case 267:
			case 523:
			case 779:
			case 1035:
			{
				// Each pixel pair takes 4 bytes, so the pair containing hPos starts at (hPos & ~1)
				// * 2.
				int start = vPos * mStride + (hPos & ~1) * 2;
				int Y0 = start, Y1 = start, U = start, V = start;
				switch (mColorSpace)
				{
					case 11:	Y0++;  V += 2;  Y1 += 3; break;
					case 267:	Y1++;  V += 2;  U += 3; break;
					case 523:	Y1++;  U += 2;  V += 3; break;
					case 779:	Y0++;  U += 2;  Y1 += 3; break;
					case 1035:	U++;  Y1 += 2;  V += 3; break;
					default:	return 0x00000000;
				}
				int y, u, v;
				try {
					if ((hPos & 1) != 0)	// odd pixels average the chroma with the next pair
					{
						y = mPixels[Y1] & 0xff;
						// The chroma is averaged with the next pair, 4 bytes further on.
						u = ((mPixels[U] & 0xff) + (mPixels[U + 4] & 0xff)) >> 1;
						v = ((mPixels[V] & 0xff) + (mPixels[V + 4] & 0xff)) >> 1;
					}
					else
					{
						y = mPixels[Y0] & 0xff;
						u = mPixels[U] & 0xff;
						v = mPixels[V] & 0xff;
					}
				}
				catch (Throwable e)	{
					return 0x00000000;
				}
				return YUVtoRGB(y, u, v);
			}
			
			case 257:											// 1-bit black and white
			case 264:
			case 268:
			{
				int pos, shift;
				switch (mColorSpace)
				{
					// This layout pads each row to whole bytes, with the most significant bit
					// leftmost.
					case 257:	pos = vPos * mStride + hPos / 8;	shift = 7 - (hPos & 7);	break;
					// This layout is packed without row padding, so the bit index runs straight on
					// from row to row.
					case 264:	pos = (mWidth * vPos + hPos) / 8;	shift = 7 - ((mWidth * vPos + hPos) & 7);	break;
					// Each byte holds a vertical run of 8 rows, with the least significant bit
					// topmost.
					case 268:	pos = (vPos / 8) * mWidth + hPos;	shift = vPos & 7;		break;
					default:	return 0x00000000;
				}
				byte val;
				try {
					val = mPixels[pos];
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				// For 1-bit data, mTransparentColor names which bit value (0 or 1) reads as
				// transparent.
				if (((val >> shift) & 1) == 1)
					return (mTransparentColor == 1) ? 0x00ffffff : 0xffffffff;
				return (mTransparentColor == 0) ? 0x00000000 : 0xff000000;
			}
									
			case 258:											// 2-bit gray
			{
				byte val;
				try {	
					val = mPixels[vPos * mStride + (hPos * 2) / 8];
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				// Four pixels per byte, leftmost in the top bits. hPos & 3 = 0 selects shift 6.
				switch ((val >> ((3 - (hPos & 3)) << 1)) & 0x03)
				{
					case 0:		return (mTransparentColor == 0) ? 0x00000000 : 0xff000000;
					case 1:		return (mTransparentColor == 1) ? 0x00555555 : 0xff555555;
					case 2:		return (mTransparentColor == 2) ? 0x00aaaaaa : 0xffaaaaaa;
					case 3:		return (mTransparentColor == 3) ? 0x00ffffff : 0xffffffff;
					default:	return 0x00000000; 			
				}
			}
			
			case 259:											// 4-bit gray, 0 is white
			{
				byte val;
				try {
					val = mPixels[vPos * mStride + hPos * 4 / 8];
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				// Even columns are in the high nibble.
				if ((hPos & 1) == 0)
					val >>= 4;
				int level = val & 0xf;
				int alpha = (level == mTransparentColor) ? 0x00000000 : 0xff000000;
				// Level 0 is white. The nibble is repeated into all six hex digits, so level 0
				// gives 0xffffff.
				int grey = 15 - level;
				return alpha | grey << 20 | grey << 16 | grey << 12 | grey << 8 | grey << 4 | grey;
			}
			
			case 260:											// 8-bit gray
			{
				int grey;
				try {
					grey = mPixels[vPos * mStride + hPos] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return ((grey == mTransparentColor) ? 0x00000000 : 0xff000000) | grey << 16 | grey << 8 | grey;
			}
			
			case 261:
			{
				int pos = vPos * mStride + hPos * 2;
				int hi, lo;
				try {
					hi = mPixels[pos] & 0xff;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				// The transparent value is compared with both bytes, but only the first byte gives
				// the gray level.
				return ((((hi << 8) | lo) == mTransparentColor) ? 0x00000000 : 0xff000000) | hi << 16 | hi << 8 | hi;
			}
			
			case 262:											// 8-bit gray, 8-bit alpha
			{
				int pos = vPos * mStride + hPos * 2;
				int grey, alpha;
				try {
					grey = mPixels[pos] & 0xff;
					alpha = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return alpha << 24 | grey << 16 | grey << 8 | grey;
			}
			
			case 263:
			{
				int pos = vPos * mStride + hPos * 4;
				int grey, alpha;
				try {
					grey = mPixels[pos] & 0xff;
					// The alpha is taken from byte 2 of the 4-byte pixel.
					alpha = mPixels[pos + 2] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return alpha << 24 | grey << 16 | grey << 8 | grey;
			}
			
			case 265:											// BGR565, low byte first
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int lo, hi;
				try {
					lo = mPixels[pos] & 0xff;
					hi = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int val = (hi << 8) | lo;
				if (val == mTransparentColor)
					alpha = 0x00000000;
				int rgb = (val & 0x001f) << 19 | (val & 0x07e0) << 5 | (val & 0xf800) >> 8;
				return alpha | rgb | ((rgb & 0xe000e0) >> 5) | ((rgb & 0xc000) >> 6);
			}
			
			case 517:											// 1-bit palette index
			{
				byte val;
				try {
					val = mPixels[vPos * mStride + hPos / 8];
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return indexToRGB(mPixels, (val >> (7 - (hPos & 7))) & 1);
			}
			
			case 518:											// 2-bit palette index
			{
				byte val;
				try {
					val = mPixels[vPos * mStride + hPos * 2 / 8];
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return indexToRGB(mPixels, (val >> ((3 - (hPos & 3)) << 1)) & 3);
			}
						
			case 519:											// 4-bit palette index
			{
				byte val;
				try {
					val = mPixels[vPos * mStride + hPos * 4 / 8];
				}
				catch (Throwable e)	{
					return 0x00000000;
				}  
				if ((hPos & 1) == 0)
					val >>= 4;
				return indexToRGB(mPixels, val & 0xf);
			}
			
			case 520:											// 8-bit palette index
			{
				int index;
				try {
					index = mPixels[vPos * mStride + hPos] & 0xff;
				}
				catch (Throwable e)	{
					return 0x00000000;
				}
				return indexToRGB(mPixels, index);
			}
			
			case 521:											// RGB565, low byte first
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int lo, hi;
				try {
					lo = mPixels[pos] & 0xff;
					hi = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int val = (hi << 8) | lo;
				if (val == mTransparentColor)
					alpha = 0x00000000;
				int rgb = (val & 0xf800) << 8 | (val & 0x07e0) << 5 | (val & 0x001f) << 3;
				return alpha | rgb | ((rgb & 0xe000e0) >> 5) | ((rgb & 0xc000) >> 6);
			}
			
			case 769:											// RGB24
			{	
				int start = (vPos * mStride + (hPos * 3));
				int r, g, b;
				try {
					r = mPixels[start] & 0xff;
					g = mPixels[start + 1] & 0xff;
					b = mPixels[start + 2] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int val = (r << 16) | (g << 8) | b;
				// A match returns the color with alpha 0. Only the low 24 bits are compared.
				if (val == mTransparentColor)
					return val;
				return (0xff000000 | val);          
			}
			
			case 770:											// ARGB32
			{
				int start = vPos * mStride + hPos * 4;
				int a, r, g, b;
				try {
					a = mPixels[start] & 0xff;
					r = mPixels[start + 1] & 0xff;
					g = mPixels[start + 2] & 0xff;
					b = mPixels[start + 3] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return a << 24 | r << 16 | g << 8 | b;
			}
			
			case 771:											// RGB48, two bytes per channel
			{
				int start = vPos * mStride + hPos * 6;
				long r0, r1, g0, g1, b0, b1;
				try {
					r0 = mPixels[start] & 0xff;
					r1 = mPixels[start + 1] & 0xff;
					g0 = mPixels[start + 2] & 0xff;
					g1 = mPixels[start + 3] & 0xff;
					b0 = mPixels[start + 4] & 0xff;
					b1 = mPixels[start + 5] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				long tr = mTransparentColor >> 16 & 0xff;
				long tg = mTransparentColor >> 8 & 0xff;
				long tb = mTransparentColor & 0xff;
				// Both bytes of each channel must equal the transparent color's byte for that
				// channel. Only the high byte goes into the result.
				long val = r0 << 40 | r1 << 32 | g0 << 24 | g1 << 16 | b0 << 8 | b1;
				long trans = tr << 40 | tr << 32 | tg << 24 | tg << 16 | tb << 8 | tb;
				int rgb = (int) (r0 << 16 | g0 << 8 | b0);
				if (val == trans)
					return rgb;
				return rgb | 0xff000000;
			}
			
			case 772:											// ARGB64, two bytes per channel
			{
				int start = vPos * mStride + hPos * 8;
				int a, r, g, b;
				try {
					a = mPixels[start] & 0xff;
					// Only the high byte of each 16-bit channel is used.
					r = mPixels[start + 2] & 0xff;
					g = mPixels[start + 4] & 0xff;
					b = mPixels[start + 6] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return a << 24 | r << 16 | g << 8 | b;
			}
			
			case 773:											// BGR with a pad byte
			{
				int start = vPos * mStride + hPos * 4;
				int b, g, r;
				try {
					b = mPixels[start] & 0xff;
					g = mPixels[start + 1] & 0xff;
					r = mPixels[start + 2] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int rgb = r << 16 | g << 8 | b;
				// The transparent color is compared in stored B,G,R order, not as RGB.
				if ((b << 16 | g << 8 | r) == mTransparentColor)
					return rgb;
				return rgb | 0xff000000;
			}
			
			case 774:											// BGRA
			{
				int start = vPos * mStride + hPos * 4;
				int b, g, r, a;
				try {
					b = mPixels[start] & 0xff;
					g = mPixels[start + 1] & 0xff;
					r = mPixels[start + 2] & 0xff;
					a = mPixels[start + 3] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				return a << 24 | r << 16 | g << 8 | b;
			}
			
			case 775:											// RGB332
			{
				int alpha = 0xff000000;
				int val;
				try {
					val = mPixels[vPos * mStride + hPos] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				if (val == mTransparentColor)
					alpha = 0x00000000;
				int r = val & 0xe0;
				int g = val & 0x1c;
				int b = val & 0x03;
				// Each 3- or 2-bit field is repeated to fill its 8-bit channel.
				int rgb = r << 16 | r << 13 | g << 11 | g << 8 | b << 6 | b << 4 | b << 2 | b;
				return alpha | rgb | ((rgb & 0xc0c000) >> 6);
			}
			
			case 776:											// RGB444
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int hi, lo;
				try {
					// Only the low nibble of the first byte holds red.
					hi = mPixels[pos] & 0x0f;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				if (((hi << 8) | lo) == mTransparentColor)
					alpha = 0x00000000;
				int rgb = hi << 16 | (lo >> 4) << 8 | (lo & 0x0f);
				// Shifting by 4 copies each nibble into the nibble above it, so 0xf becomes 0xff.
				return alpha | rgb | rgb << 4;
			}
			
			case 777:											// BGR565, high byte first
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int hi, lo;
				try {
					hi = mPixels[pos] & 0xff;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int val = (hi << 8) | lo;
				if (val == mTransparentColor)
					alpha = 0x00000000;
				int rgb = (val & 0x001f) << 19 | (val & 0x07e0) << 5 | (val & 0xf800) >> 8;
				return alpha | rgb | ((rgb & 0xe000e0) >> 5) | ((rgb & 0xc000) >> 6);
			}
			
			case 780:											// ARGB4444
			{
				int pos = vPos * mStride + hPos * 2;
				int hi, lo;
				try {
					hi = mPixels[pos] & 0xff;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int argb = (hi >> 4) << 24 | (hi & 0x0f) << 16 | (lo >> 4) << 8 | (lo & 0x0f);
				// Alpha is expanded the same way as the colors.
				return argb | argb << 4;
			}
			
			case 781:											// RGB555
			{
				int pos = vPos * mStride + hPos * 2;
				int alpha = 0xff000000;
				int hi, lo;
				try {
					// The top bit of the first byte is not part of the color.
					hi = mPixels[pos] & 0x7f;
					lo = mPixels[pos + 1] & 0xff;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int val = (hi << 8) | lo;
				if (val == mTransparentColor)
					alpha = 0x00000000;
				int rgb = (val & 0x7c00) << 9 | (val & 0x03e0) << 6 | (val & 0x001f) << 3;
				return alpha | rgb | ((rgb & 0xe0e0e0) >> 5);
			}
			
			case 782:											// ARGB1555
			{
				int pos = vPos * mStride + hPos * 2;
				int val, alpha;
				try {
					val = (mPixels[pos] & 0xff) << 8 | (mPixels[pos + 1] & 0xff);
					// The top bit is a 1-bit alpha. It is not compared with the transparent color.
					alpha = ((val & 0x8000) == 0) ? 0x00000000 : 0xff000000;
				}
				catch (Throwable e) {
					return 0x00000000;
				}
				int rgb = (val & 0x7c00) << 9 | (val & 0x03e0) << 6 | (val & 0x001f) << 3;
				return alpha | rgb | ((rgb & 0xe0e0e0) >> 5);
			}
			
			default:
				throw new IllegalArgumentException("Implement Me! getPoint(" + ColorSpace.getName(mColorSpace) + ")");
		}        			        
	} 
	/** 
	 * helper method for indexed color bitmaps
	 * 
	 * @param mPixels
	 * @param index
	 * @return - RGB value with alpha as MSB (e.g. 0xff......, where '......' is the 24bit rgb value)
	 */
	private int indexToRGB(byte [] mPixels, int index)
	{		
		// Indices outside of the palette map to white.
        //
		int paletteSize = getPaletteSize();		
		// An index past the palette reads as white with alpha 0.
		if (index >= paletteSize)
			return 0x00ffffff;

		// indirect to the 16-bit palette entries. if the index matches the
		// transparent color, clear the alpha.
		
		int offset = getPaletteOffset();

		int pft = mPaletteFlags & PALETTE_FLAGS_MASK;
		int alpha;
		// alpha palettes keep one alpha byte per entry after the color entries
		if (pft == PALETTE_BGR16_ALPHA || pft == PALETTE_RGB16_LE_ALPHA)
			alpha = mPixels[offset + (paletteSize << 1) + index] << 24;
		else
			alpha = (mTransparentColor == index) ? 0x00000000 : 0xFF000000;
		
		index <<= 1;
		// Entries are little-endian: the low byte comes first.
		int rgb16 = (mPixels[offset + index] & 0xFF) | ((mPixels[offset + index + 1] & 0xFF) << 8);

		int r = 0, g = 0, b = 0;
		
		switch (pft)
		{
			case PALETTE_BGR16:
			case PALETTE_BGR16_ALPHA:
			case PALETTE_BGR16_OFFSET:
				r = (rgb16 & 0x001F) << 3;
				// Green is spread over bits 5 to 10. Both pieces are moved into the top 6 bits of
				// the channel.
				g =((rgb16 & 0x00E0) >> 3) | ((rgb16 & 0x0700) >> 3);
				b = (rgb16 & 0xF800) >> 8;
				break;

			case PALETTE_RGB16_LE:
			case PALETTE_RGB16_LE_ALPHA:
			case PALETTE_RGB16_LE_OFFSET:
				r = (rgb16 & 0xF800) >> 8;
				g =((rgb16 & 0x00E0) >> 3) | ((rgb16 & 0x0700) >> 3);
				b = (rgb16 & 0x001F) << 3;
				break;
		}			
		
		int rgb = alpha | (r << 16) | (g << 8) | b;
		// The top bits are copied into the low bits, as in getPoint.
		return rgb | (rgb & 0x00E000E0) >> 5 | ((rgb & 0x0000C000) >> 6);		
	}
    /**
	  Converts YUV to opaque RGB using fixed-point integer arithmetic.

      @param y - luminance
	  @param u - chroma-blue (Cb) value
	  @param v - chroma-red (Cr) value
    */
	static private int YUVtoRGB(int y, int u, int v)
	{
		// The Y offset is removed and the result is scaled by 256, so the coefficients below are
		// the usual factors times 256. For example, 359 / 256 ≈ 1.402.
		y -= 16;
		y = y << 8;
		v -= 128;
		u -= 128;
		
		// Addition binds more tightly than >>, so the whole sum is shifted back down.
		int r = y + 359 * v >> 8;					// 1.402       
		int g = y - 88 * u - 183 * v >> 8;		// 0.344, 0.714
		int b = y + 454 * u >> 8;		// 1.772
		
		// Results can fall outside 0..255, so each channel is clamped.
		if (r > 255)
			r = 255;
		else if (r < 0)
			r = 0;
		if (g > 255)
			g = 255;
		else if (g < 0)
			g = 0;
		if (b > 255)
			b = 255;
		else if (b < 0)
			b = 0;
		return (0xff000000)| (r << 16) | (g << 8) | b;
	}

    /**
	  Same as {@link #getPoint(int, int)} for the given point.
	  @param pt
    */	
	public int getPoint(Point pt)
	{
		return getPoint(pt.h, pt.v);
	}
	
    /**
	  Sets the pixel at an x/y coordinate to the given ARGB color.

      @param hPos 0-based x coordinate
	  @param vPos 0-based y coordinate
	  @param argbVal value representing the color of the pixel in ARGB format
	  @param flags COPYBITS flags specifying how the color is applied.
    */
	void setPoint(int hPos, int vPos, int argbVal, int flags)
	{
		byte [] mPixels = (byte[])this.mPixels;
		int pos;
		
		// Unsigned shift, so the alpha is 0..255.
		int alpha = argbVal >>> 24;
		
		// Flag 8 replaces fully transparent pixels with the destination's transparent value. It
		// skips blending, as flag 2 does.
		if ((flags & 8) != 0)						//COPYBITS_SRCOVER_TRANS
		{
			if (alpha == 0)
				argbVal = getTransparentColorRGB();
		}
		else if ((flags & 2) == 0)					// COPYBITS_SRCOVER
		{
			if ((flags & 0x10) != 0)				// COPYBITS_ALPHA
			{
				// Multiplies alpha by the flag alpha and divides by 255 using shifts. With 255 and
				// 255: (65025 + 1 + 254) >> 8 = 255. With 128 and 255: (32640 + 1 + 127) >> 8 =
				// 128.
				alpha = (alpha * (flags >>> 24) + 1 + (alpha * (flags >>> 24) >> 8)) >> 8;
			}
			if (alpha == 0)							// don't draw transparent pixels ever
				return;
				
			// With clamping, any partly transparent pixel is skipped.
			if ((flags & 4) != 0 && alpha != 0xff)	// COPYBITS_CLAMP_TRANSPARENCY, alpha must be not transparent
				return;

			if (alpha != 0xff)
			{
				int r = (argbVal >> 16) & 0xff;
				int g = (argbVal >> 8) & 0xff;
				int b = (argbVal) & 0xff;
				

				// The current destination pixel is read back so the source can be blended over it.
				argbVal = getPoint(hPos, vPos);
				int r2 = (argbVal >> 16) & 0xff;
				int g2 = (argbVal >> 8) & 0xff;
				int b2 = (argbVal) & 0xff;

				r = r * alpha + r2 * (0xff - alpha);
				g = g * alpha + g2 * (0xff - alpha);
				b = b * alpha + b2 * (0xff - alpha);
				
				// The same shift-based division by 255. For example, 255 * 255 = 65025, and (65025
				// + 254 + 1) >> 8 = 255.
				r = (r + (r >> 8) + 1) >> 8;
				g = (g + (g >> 8) + 1) >> 8;
				b = (b + (b >> 8) + 1) >> 8;

				argbVal = (0xff << 24) | (r << 16) | (g << 8) | b;
				
				// After blending, the pixel is written as fully opaque.
				alpha = 0xff;
			}
		}
			
		switch (mColorSpace)			
		{
			case 9:
			{
				int val = ((argbVal >> 8) & 0xf800) | ((argbVal >> 5) & 0x07e0) | ((argbVal >> 3) & 0x001f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;
				break;
			}
			
			case 257:
			case 264:
			case 268:
			{
				int val = rgb24togray8(argbVal) + 127;
				// Thresholds the gray at 128. Gray 128 gives (255 + 0 + 1) >> 8 = 1; gray 127
				// gives (254 + 0 + 1) >> 8 = 0.
				val = (val + (val >> 8) + 1) >> 8;		// 0 or 1
				int shift;
				switch (mColorSpace)
				{
					case 257:	pos = vPos * mStride + hPos / 8;	shift = 7 - (hPos & 7);	break;
					case 264:	pos = (mWidth * vPos + hPos) / 8;	shift = 7 - ((mWidth * vPos + hPos) & 7);	break;
					case 268:	pos = (vPos / 8) * mWidth + hPos;	shift = vPos & 7;		break;
					default:	return;
				}
				// The target bit is cleared before it is set, so neighbouring pixels in the same
				// byte are kept.
				mPixels[pos] &= ~(1 << shift);
				mPixels[pos] |= (byte) (val << shift);
				break;					
			}

			case 258:
			{
				// Rounds gray to 0..3. For example, 255 gives 297 / 85 = 3.
				int val = (rgb24togray8(argbVal) + 42) / 85;

				pos = vPos * mStride + hPos * 2 / 8;
				int shift = (3 - (hPos & 3)) << 1;
				mPixels[pos] &= ~(0x03 << shift);
				mPixels[pos] |= (byte) (val << shift);				
				break;
			}
						
			case 259:
			{
				// Rounds to 0..15 and inverts, matching getPoint, where level 0 is white. For
				// example, 255 gives 15 - 15 = 0.
				int val = 15 - ((rgb24togray8(argbVal) + 8) / 17);

				pos = vPos * mStride + hPos * 4 / 8;
				if ((hPos & 1) == 0)
				{
					mPixels[pos] &= 0x0f;
					mPixels[pos] |= (byte) (val << 4);
				}
				else
				{
					mPixels[pos] &= 0xf0;
					mPixels[pos] |= (byte) val;
				}
				break;
			}

			case 260:
			{
				int val = rgb24togray8(argbVal);
				mPixels[vPos * mStride + hPos] = (byte) val;
				break;
			}
			
			case 261:
			{
				int val = rgb24togray8(argbVal);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) val;
				mPixels[pos + 1] = (byte) val;
				break;
			}
			
			case 262:
			{
				int val = rgb24togray8(argbVal);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) val;
				mPixels[pos + 1] = (byte) alpha;
				break;
			}
			
			case 263:
			{
				int val = rgb24togray8(argbVal);
				pos = vPos * mStride + (hPos * 4);
				mPixels[pos] = (byte) val;
				mPixels[pos + 1] = (byte) val;
				mPixels[pos + 2] = (byte) alpha;
				mPixels[pos + 3] = (byte) alpha;
				break;
			}
			
			case 265:
			{
				int val = ((argbVal << 8) & 0xf800) | ((argbVal >> 5) & 0x07e0) | ((argbVal >> 19) & 0x1f);
				pos = vPos * mStride + (hPos * 2);
				// This layout stores the low byte first.
				mPixels[pos + 1] = (byte) (val >> 8);
				mPixels[pos] = (byte) val;
				break;
			}
			
			case 517:
			{
				int val = findPaletteIndex(mPixels, argbVal);
				// With no exact palette match, the last index for the bit depth is used.
				if (val < 0)
					val = 1;
				
				pos = vPos * mStride + hPos / 8;
				int shift = 7 - (hPos & 7);
				mPixels[pos] &= ~(1 << shift);
				mPixels[pos] |= (byte) (val << shift);
				break;
			}
			
			case 518:
			{
				int val = findPaletteIndex(mPixels, argbVal);
				if (val < 0)
					val = 3;				
				
				pos = vPos * mStride + hPos * 2 / 8;		
				int shift = (3 - (hPos & 3)) << 1;
				mPixels[pos] &= ~(0x03 << shift);
				mPixels[pos] |= (byte) (val << shift);				
				break;
			}
				
			case 519:
			{
				int val = findPaletteIndex(mPixels, argbVal);
				if (val < 0)
					val = 15;
				
				pos = vPos * mStride + hPos * 4 / 8;
				if ((hPos & 1) == 0)
				{
					mPixels[pos] &= 0x0f;
					mPixels[pos] |= (byte) (val << 4);
				}
				else
				{
					mPixels[pos] &= 0xf0;
					mPixels[pos] |= (byte) val;
				}
				break;
			}
			
			case 520:
			{
				int val = findPaletteIndex(mPixels, argbVal);
				if (val < 0)
					val = 255;
								
				mPixels[vPos * mStride + hPos] = (byte) val;
				break;
			}
			
			case 521:
			{
				int val = ((argbVal >> 8) & 0xf800) | ((argbVal >> 5) & 0x07e0) | ((argbVal >> 3) & 0x001f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos + 1] = (byte) (val >> 8);
				mPixels[pos] = (byte) val;
				break;
			}
			
			case 769: 
			{
				pos = vPos * mStride + (hPos * 3);
				mPixels[pos] = (byte) (argbVal >> 16);
				mPixels[pos + 1] = (byte) (argbVal >> 8);
				mPixels[pos + 2] = (byte) (argbVal);
				break;
			}
			
			case 770:
			{
				pos = vPos * mStride + (hPos * 4);
				mPixels[pos] =  (byte) (argbVal >> 24);
				mPixels[pos + 1] =  (byte) (argbVal >> 16);
				mPixels[pos + 2] =  (byte) (argbVal >> 8);
				mPixels[pos + 3] = (byte) (argbVal);
				break;					
			}
			
			case 771:
			{
				byte red   = (byte) (argbVal >> 16);
				byte green = (byte) (argbVal >> 8);
				byte blue  = (byte) (argbVal);

				pos = vPos * mStride + (hPos * 6);
				mPixels[pos] = red;
				mPixels[pos + 1] = red;
				mPixels[pos + 2] = green;
				mPixels[pos + 3] = green;
				mPixels[pos + 4] = blue;
				mPixels[pos + 5] = blue;
				break;
			}
			
			case 772:
			{
				byte red   = (byte) (argbVal >> 16);
				byte green = (byte) (argbVal >> 8);
				byte blue  = (byte) (argbVal);

				pos = vPos * mStride + (hPos * 8);
				mPixels[pos] = (byte) alpha;
				mPixels[pos + 1] = (byte) alpha;
				mPixels[pos + 2] = red;
				mPixels[pos + 3] = red;
				mPixels[pos + 4] = green;
				mPixels[pos + 5] = green;
				mPixels[pos + 6] = blue;
				mPixels[pos + 7] = blue;
				break;
			}
			
			case 773:
			{
				pos = vPos * mStride + hPos * 4;
				mPixels[pos] =  (byte) (argbVal);
				mPixels[pos + 1] =  (byte) (argbVal >> 8);
				mPixels[pos + 2] = (byte) (argbVal >> 16);
				break;
			}
					
			case 774:
			{
				pos = vPos * mStride + hPos * 4;
				mPixels[pos] =  (byte) (argbVal);
				mPixels[pos + 1] =  (byte) (argbVal >> 8);
				mPixels[pos + 2] = (byte) (argbVal >> 16);
				mPixels[pos + 3] =  (byte) (argbVal >> 24);
				break;
			}
			
			case 775:
				// The top 3 bits of red and green and the top 2 bits of blue are packed into one
				// byte.
				mPixels[vPos * mStride + hPos] = (byte) ((argbVal >> 16) & 0xe0 | (argbVal >> 11) & 0x1c | (argbVal >> 6) & 0x03);
				break;
				
			case 776:
			{
				int val = ((argbVal >> 12) & 0x0f00) | ((argbVal >> 8) & 0x00f0) | ((argbVal >> 4) & 0x000f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;					
				break;
			}
			
			case 777:
			{
				int val = ((argbVal << 8) & 0xf800) | ((argbVal >> 5) & 0x07e0) | ((argbVal >> 19) & 0x1f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;
				break;
			}
			
			case 780:
			{
				int val = ((argbVal >> 16) & 0xf000) | ((argbVal >> 12) & 0x0f00) | ((argbVal >> 8) & 0x00f0) | ((argbVal >> 4) & 0x000f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;
				break;
			}
			
			case 781:
			{
				int val = ((argbVal >> 9) & 0x7c00) | ((argbVal >> 6) & 0x03e0) | ((argbVal >> 3) & 0x001f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;
				break;
			}
			
			case 782:
			{
				// The alpha bit is set only for fully opaque input.
				int val = ((argbVal >>> 24 == 255) ? 0x8000 : 0) | ((argbVal >> 9) & 0x7c00) | ((argbVal >> 6) & 0x03e0) | ((argbVal >> 3) & 0x001f);
				pos = vPos * mStride + (hPos * 2);
				mPixels[pos] = (byte) (val >> 8);
				mPixels[pos + 1] = (byte) val;
				break;
			}

			default:
				throw new IllegalArgumentException("Implement Me! setPoint(" + ColorSpace.getName(mColorSpace) + ")");
		}
		
		// Any change to the pixels must clear the cache.
		setCache(null);						// invalidate cache if we set a pixel Val
	}
	
	/**
		Converts an RGB color to an 8-bit gray level.
		
		@param rgb = 24-bit rgb / xrgb value
		
		@return an 8-bit gray value
	 */
	static int rgb24togray8(int rgb)
	{
		final int ro = 77;
		final int go = 150;
		final int bo = 29;
				
		int r = (rgb >> 16) & 0x00ff;
		r <<= 8;
		int g = (rgb >> 8) & 0x00ff;
		g <<= 8;
		int b = rgb & 0x00ff;	
		b <<= 8;
		
		r = r * ro;
		g = g * go;
		b = b * bo;            	             	            	                	       		
		// Each channel is pre-shifted by 8, so the sum is gray << 16. Adding 0x8000 rounds it.
		// White gives 255.
		return (r + g + b + 0x00008000) >> 16;
	}		
	
	/**
		Iterates through the current bitmap palette looking for a matching color and exiting on first
		match found.
		
		@param rgb an ARGB color as returned by the palette lookup
		
		@return a negative integer if no match found or a positive integer representing the palette index
	 */
	
	final int findPaletteIndex(byte [] mPixels, int rgb)
	{
		int paletteSize = getPaletteSize();

		// Each entry is compared as the ARGB value indexToRGB returns, so alpha must match too.
		for (int i = 0; i < paletteSize; i++)
		{
			if (indexToRGB(mPixels, i) == rgb)
				return i;
		}
		
		return -1;
	}
	
	/**
		Returns the number of palette entries in this bitmap. Embedded palettes store their size
		in the palette flags; offset palettes have as many entries as the indexed colorspace allows.
		
		@return the number of palette entries.
	 */
	public int getPaletteSize()
	{
		switch (mPaletteFlags & PALETTE_FLAGS_MASK)
		{
			case PALETTE_BGR16:
			case PALETTE_BGR16_ALPHA:
			case PALETTE_RGB16_LE:
			case PALETTE_RGB16_LE_ALPHA:
				return mPaletteFlags & PALETTE_SIZE_MASK;
				
			case PALETTE_BGR16_OFFSET:
			case PALETTE_RGB16_LE_OFFSET:
				switch (mColorSpace)
				{
					// An offset palette has as many entries as the index width allows: 2, 4, 16 or
					// 256.
					case 517:	return 1 << 1;
					case 518:	return 1 << 2;
					case 519:	return 1 << 4;
					case 520:	return 1 << 8;
					default:	return 0;
				}
				
			default:
				break;
		}
		
		return 0;
	}

	/**
		Copies the fields of the given Bitmap object to this Bitmap object.
		@param other Another Bitmap object
	*/
	public void setTo(Bitmap other)
	{
		mWidth   = other.mWidth;
		mHeight  = other.mHeight;
		mStride = other.mStride;
		mColorSpace = other.mColorSpace;
		mTransparentColor = other.mTransparentColor;
        
		// The pixel array is always copied, never shared. The array type is kept.
		if (other.mPixels instanceof byte[])
		{
			byte[] src = (byte[]) other.mPixels;
			byte[] dst = new byte[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			mPixels = dst;
		}
		else if (other.mPixels instanceof int [])
		{
			int[] src = (int[]) other.mPixels;
			int[] dst = new int[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			mPixels = dst;
		}
		else if (other.mPixels instanceof short [])
		{
			short[] src = (short[]) other.mPixels;
			short[] dst = new short[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			mPixels = dst;
		}
		else
			throw new UIException("Unknown pixel format");
		
		// The palette flags must be set before copyPalette, which reads the offset they define.
		mPaletteFlags = other.mPaletteFlags;
		copyPalette(other, this);
		setCache(null);
	}
	        		    
	/**
		Returns a new bitmap that is a scaled version of this one. Scaling is done via a fast
		scaler that leaves aliasing artifacts. This method favors speed over quality.
		
		@param newWidth target width
		@param newHeight target height
		
		@see #copyScaled
		
		@return a new bitmap scaled from the current object
	 */
	public Bitmap scaleTo(int newWidth, int newHeight)
	{
		Bitmap tempBitmap = Bitmap.createOptimalBitmap(null, newWidth, newHeight, mColorSpace, 
				mTransparentColor, mPaletteFlags);

		// Same colorspace and palette, so SRCOVER copies the raw pixels while scaling.
		copyPalette(tempBitmap, this);
		
		Rect toRect = RectCache.make(0, 0, newWidth, newHeight);
		Rect fromRect = RectCache.make(0, 0, mWidth, mHeight);
			
		copyBits(tempBitmap, toRect, this, fromRect, COPYBITS_SRCOVER);
		
		RectCache.release(toRect);
		RectCache.release(fromRect);		
		
		return tempBitmap;
	}

	/**
		Copies a scaled version of the given bitmap into this one, without interpolation.
		
		@param fromBitmap Another bitmap object. It can be larger or smaller than this one.
	 */
	public void copyScaled(Bitmap fromBitmap)
	{
		Rect fromRect = RectCache.make(0, 0, fromBitmap.mWidth, fromBitmap.mHeight);
		Rect toRect = RectCache.make(0, 0, mWidth, mHeight);
			
		// Uses the normal blit, so source alpha is blended over this bitmap's pixels.
		copyBits(this, toRect, fromBitmap, fromRect);
		
		RectCache.release(fromRect);		
		RectCache.release(toRect);
	}

	/**
		Copies an interpolated scaled version of the given bitmap into this one.
		
		@param fromBitmap the bitmap to copy from
	 */
	public void copyInterpolated(Bitmap fromBitmap)
	{
		Rect fromRect = RectCache.make(0, 0, fromBitmap.mWidth, fromBitmap.mHeight);
		Rect toRect = RectCache.make(0, 0, mWidth, mHeight);
		copyBitsInterpolated(this, toRect, fromBitmap, fromRect);
		
		RectCache.release(fromRect);
		RectCache.release(toRect);	
	}
	
	/** 
		Copies the region fromRect of this bitmap into toRect of the target bitmap.
		
		@param toBitmap 		-- target bitmap
		@param toRect 			-- target bitmap region
		@param fromRect 		-- source region in this bitmap
	*/	
	public final void copyBitsTo(Bitmap toBitmap, Rect toRect, Rect fromRect)
	{
		copyBits(toBitmap, toRect, this, fromRect);
	}

	/**
		Copies the region fromRect of the source bitmap into toRect of the target bitmap.
		@param toBitmap 		-- target bitmap
		@param toRect 			-- target bitmap region
		@param fromBitmap 		-- source bitmap
		@param fromRect 		-- source bitmap region
	 */
	public static void copyBits(Bitmap toBitmap, Rect toRect, Bitmap fromBitmap, Rect fromRect)
	{	
		copyBits(toBitmap, toRect, fromBitmap, fromRect, COPYBITS_NORMAL_BLIT);
	}
	
	static boolean fastPath(Bitmap from, int toColorSpace, int flags) 
	{
		// Both results currently lead to the same per-pixel copy, through copyBitsNoCheck.
		if (((from.mColorSpace == 11) && (toColorSpace == 265)
				&& (flags & (COPYBITS_ALPHA | COPYBITS_INVERTED)) == 0)
				
				||
			
			(ColorSpace.bitsPerPixel(toColorSpace) >= 8
					&& ColorSpace.bitsPerPixel(from.mColorSpace) >= 4
					&& (!ColorSpace.isIndexed(toColorSpace)
							|| (from.mColorSpace == toColorSpace) && ((flags & COPYBITS_SRCOVER) != 0))
					&& ((flags & COPYBITS_INTERPOLATED) == 0
						|| (from.mColorSpace == 265)
						|| (from.mColorSpace == 521)
						|| (from.mColorSpace == 777)))) {
                
                return true;                
            }
            else {
                
                return false;
            }
	}
	/** 
		This is a static method that does the low-level copy code to copy bits from one bitmap to
		another bitmap.
		
		@param toBitmap 		-- target Bitmap (the bitmap in which to copy to 'to')
		@param toRect 			-- target rectangle
		@param fromBitmap 		-- source Bitmap (the bitmap to copy 'from')
		@param fromRect 		-- source rectangle (the rectangle of the source bitmap)
		@param flags 			-- flags for what type of copy to be done
	 */
	public static void copyBits(Bitmap toBitmap, Rect toRect, Bitmap fromBitmap, Rect fromRect, int flags)
	{	    
		// Checked before any pixel is written.
		if (toBitmap.isImmutable()) 
			throw new RuntimeException("'To' Bitmap is immutable.");
	    
		if (fastPath(fromBitmap, toBitmap.mColorSpace, flags))
			copyBitsNoCheck(toBitmap, toRect, fromBitmap, fromRect, flags);
		else
			copyBitsNoCheckSlow(toBitmap, toRect, fromBitmap, fromRect, flags);
	}
	
	private static void copyBitsNoCheck(Bitmap toBitmap, Rect toRect, Bitmap fromBitmap, Rect fromRect, int flags)
	{
		copyBitsNoCheckSlow(toBitmap, toRect, fromBitmap, fromRect, flags);
	}
	
	private static void copyBitsNoCheckSlow( Bitmap toBitmap, Rect toRect, Bitmap fromBitmap, 
										Rect fromRect, int flags ) 
	{
		int toWidth = toRect.getWidth(), toHeight = toRect.getHeight();
		int fromWidth = fromRect.getWidth(), fromHeight = fromRect.getHeight();

		// An empty or inverted rect copies nothing.
		if (toWidth <= 0 || toHeight <= 0 || fromWidth <= 0 || fromHeight <= 0)
			return;
		
		// With equal sizes, pixels are copied one to one.
		if (toWidth == fromWidth && toHeight == fromHeight)
		{
			int fy = fromRect.top, fyEnd = fromRect.bottom, ty = toRect.top, 
				fxEnd = fromRect.right;
				
			while (fy < fyEnd)
			{
				int fx = fromRect.left, tx = toRect.left;
				
				while (fx < fxEnd)
				{
					toBitmap.setPoint(tx, ty, fromBitmap.getPoint(fx, fy), flags);
					fx++;
					tx++;
				}
				fy++;
				ty++;
			} 
		}
		else if ((flags & COPYBITS_INTERPOLATED) != 0)
		{
			// source positions are 16.16 fixed point; the interpolation weights use the top 8 fraction bits
            int fyFixed = fromRect.top << 16;
            // This is a destination row limit, not a fixed-point value.
            int fyFixedEnd = toRect.bottom;
            int ty = toRect.top;
            int txEnd = toRect.right;
            // 16.16 step per destination pixel. Scaling 10 pixels to 20 gives 0x8000, half a
            // source pixel.
            int streX = (fromWidth << 16) / toWidth;
            int streY = (fromHeight << 16) / toHeight;
						
            while (ty < fyFixedEnd)
            {
                int fy = fyFixed >> 16;
                int fxFixed = fromRect.left << 16;
                // Only the top 8 fraction bits are used as the weight, 0..255.
                int fyfrom = (fyFixed & 0x0000FF00) >> 8;

                for (int tx = toRect.left; tx < txEnd; tx++)
                {                    
                    int xfrom = (fxFixed & 0x0000FF00) >> 8;
                   
                    if ((xfrom | fyfrom) == 0) // x,y match, no interpolation needed
                        toBitmap.setPoint(tx, ty, fromBitmap.getPoint(fxFixed >> 16, fy), flags);
                    else if (xfrom == 0) // x matches, y requires interpolation
					{
						int fx = fxFixed >> 16;
						int argb1 = fromBitmap.getPoint(fx, fy);
						// This reads the next row. On the last row it falls outside the source and
						// getPoint returns 0.
						int argb2 = fromBitmap.getPoint(fx, fy + 1);

						// Subtracting the product with -fyfrom adds argb2 weighted by fyfrom. The
						// weights sum to 256, and >> 8 divides them back out.
						int roffin =  ((argb1 & 0x00FF0000) * (0x100 - fyfrom) - (argb2 & 0x00FF0000) * (-fyfrom)) >> 8;
						int goffin =  ((argb1 & 0x0000FF00) * (0x100 - fyfrom) - (argb2 & 0x0000FF00) * (-fyfrom)) >> 8;
						int boffin =  ((argb1 & 0x000000FF) * (0x100 - fyfrom) - (argb2 & 0x000000FF) * (-fyfrom)) >> 8;
						
						roffin &= 0x00FF0000;
						goffin &= 0x0000FF00;
						boffin &= 0x000000FF;
						// Interpolated pixels are always written fully opaque.
						toBitmap.setPoint(tx, ty, (0xFF << 24) | (roffin) | (goffin) | (boffin), flags);

					} 
                    else if (fyfrom == 0) // x requires interpolation, y matches 
					{
						int fx = fxFixed >> 16;
						int argb1 = fromBitmap.getPoint(fx, fy);
						int argb2 = fromBitmap.getPoint(fx + 1, fy);

						int roffin = ((argb1 & 0x00FF0000) * (0x100 - xfrom) - (argb2 & 0x00FF0000) * (-xfrom)) >> 8;
						int goffin = ((argb1 & 0x0000FF00) * (0x100 - xfrom) - (argb2 & 0x0000FF00) * (-xfrom)) >> 8;
						int boffin = ((argb1 & 0x000000FF) * (0x100 - xfrom) - (argb2 & 0x000000FF) * (-xfrom)) >> 8;

						roffin &= 0x00FF0000;
						goffin &= 0x0000FF00;
						boffin &= 0x000000FF;
						toBitmap.setPoint(tx, ty, (0xFF << 24) | (roffin) | (goffin) | (boffin), flags);
					} 
                    else // x, y interpolation required
                    {                        
						// bilinear blend of the four surrounding pixels
						int fx = fxFixed >> 16;
						int argb1 = fromBitmap.getPoint(fx, fy);
						int argb2 = fromBitmap.getPoint(fx + 1, fy);
						int argb3 = fromBitmap.getPoint(fx, fy + 1);
						int argb4 = fromBitmap.getPoint(fx + 1, fy + 1);
						
						// w1 is the product of two negative values and so is positive. w2 and w3
						// are negative, so subtracting their terms adds them. All four sum to
						// about 256.
						int w4 = (xfrom * fyfrom) >> 8;
						int w3 = ((xfrom - 0x100) * fyfrom) >> 8;
						int w2 = (xfrom * (fyfrom - 0x100)) >> 8;
						int w1 = ((xfrom - 0x100) * (fyfrom - 0x100)) >> 8;

                        int roffin = (argb1 & 0x00FF0000) * w1 - (argb2 & 0x00FF0000) * w2 - (argb3 & 0x00FF0000) * w3 + (argb4 & 0x00FF0000) * w4;
                        int goffin = (argb1 & 0x0000FF00) * w1 - (argb2 & 0x0000FF00) * w2 - (argb3 & 0x0000FF00) * w3 + (argb4 & 0x0000FF00) * w4;
                        int boffin = (argb1 & 0x000000FF) * w1 - (argb2 & 0x000000FF) * w2 - (argb3 & 0x000000FF) * w3 + (argb4 & 0x000000FF) * w4;

						roffin = (roffin >> 8) & 0x00FF0000;
						goffin = (goffin >> 8) & 0x0000FF00;
						boffin = (boffin >> 8) & 0x000000FF;

                        toBitmap.setPoint(tx, ty, (0xFF << 24) | (roffin) | (goffin) | (boffin), flags);
                    }
                    fxFixed += streX;
                }
                fyFixed += streY;
                ty++;
            }
        }
		else // nearest pixel scaling
		{
            int fyFixed = fromRect.top << 16;
            int fyFixedEnd = toRect.bottom;
            int ty = toRect.top;
            int txEnd = toRect.right;
            int streX = (fromWidth << 16) / toWidth;
            int streY = (fromHeight << 16) / toHeight;

            while (ty < fyFixedEnd)
            {
                int fy = fyFixed >> 16;
                int fxFixed = fromRect.left << 16;
				
                for (int tx = toRect.left; tx < txEnd; tx++)
                {
                    // Nearest-neighbour scaling truncates the fixed-point source position.
                    toBitmap.setPoint(tx, ty, fromBitmap.getPoint(fxFixed >> 16, fy), flags);
                    fxFixed += streX;
                }
                fyFixed += streY;
                ty++;
            }
		}
	}


 	/**
		Copies an interpolated version of the source bitmap region into the target region.
		
		@param toBitmap 		-- target Bitmap
		@param toRect 			-- target rectangle
		@param fromBitmap 		-- source Bitmap (the bitmap to copy 'from')
		@param fromRect 		-- source Rect (the rectangle of the source bitmap)
	*/
	public static void copyBitsInterpolated(Bitmap toBitmap, Rect toRect, Bitmap fromBitmap, Rect fromRect)
	{
		Bitmap.copyBits(toBitmap, toRect, fromBitmap, fromRect, COPYBITS_INTERPOLATED);
	}

	/**
		Rotates the bitmap.
		@param angleDegrees The angle is multiple of 90 degrees and can be positive or negative.
		0, 90, 180, and 270 are the only legal values.
		@return New bitmap if successful or null if unable to rotate a bitmap by this angle.
	*/
	
	public Bitmap rotateBy(int angleDegrees)
	{
		// Fix up the angle.	
		while (angleDegrees < 0)
			angleDegrees += 360;
		// Any multiple of 360 maps into 0..359. Other values return null.
		while(angleDegrees >= 360)
			angleDegrees -= 360;
		int w, h;	
		switch (angleDegrees)
		{
			case 0:
			case 180:
				w = getWidth();
				h = getHeight();
				break;
			case 90:
			case 270:
				w = getHeight();
				h = getWidth();					
				break;
			default:
				return null;
		}
		
		// The target takes the swapped size for 90 and 270.
		Bitmap newBitmap = Bitmap.createOptimalBitmap(null, w, h, mColorSpace, mTransparentColor, mPaletteFlags);
		copyPalette(newBitmap, this);
		
		if (!newBitmap.copyRotated(this, angleDegrees))
			return null;
		return newBitmap;
	}	
	
	private static boolean copyRotated(Bitmap to, Bitmap from, int angleDegrees)
	{
		// Pixels are copied raw with SRCOVER, so both bitmaps must share a colorspace.
		if (to.mColorSpace != from.mColorSpace)		// quick check to see if the colorspaces are the same.
			throw new UIException("copyRotated: to and from must be same colorspace");
		
		// The target's cache is cleared before its pixels change.
		to.mCache = null;							// clear any cached data on the newBitmap
		
		int h, w, fh, fw;
		
		w = to.mWidth;
		h = to.mHeight;
		
		fw = from.mWidth;
		fh = from.mHeight;
		
		// Fix up the angle.
		while (angleDegrees < 0)
			angleDegrees += 360;
		while (angleDegrees >= 360)
			angleDegrees -= 360;
			
		// The target dimensions must match the rotated source.
		//
		switch (angleDegrees)
		{
			// Sizes that do not fit the angle return false and leave the target unchanged.
			default:
 				if (w != fw || h != fh)
				    return false;
				break;
			case 90:
			case 270:
 				if (w != fh || h != fw)
				    return false;
				break;
		}

		int pixStartFx = 0, pixStartFy = 0;							// default values for translating Pixels from the source
	    int rotPixAddX = 1, rotPixAddY = 1;
	    boolean vertical = false;

	    // determines the pixel starts for the source data
	    if (angleDegrees == 180 ) {
	    	
		    pixStartFx = fw - 1;
		    pixStartFy = fh -1;	    			    		    
		    rotPixAddX = -1;
		    rotPixAddY = -1;
	    }
	    else if (angleDegrees == 90 ) {	    	
	    	
		    // For 90 degrees, each target row walks up one source column from the bottom, then
		    // moves to the next column.
		    pixStartFx = 0;
		    pixStartFy = fh - 1;
		    rotPixAddX = 1;
		    rotPixAddY = -1;
		    vertical = true;
	    }
	    else if (angleDegrees == 270 ) {
	    	
		    // For 270 degrees, each target row walks down one source column, from the rightmost
		    // column leftward.
		    pixStartFx = fw - 1;
		    pixStartFy = 0;
		    rotPixAddX = -1;
		    rotPixAddY = 1;
		    vertical = true;
	    }
	    
	    // fx and fy run through the source continuously. They wrap at the edge of the column or
	    // row, not per target row.
	    int fx = pixStartFx;
	    int fy = pixStartFy;
	    	    
	    if (vertical)
	    {
	        for (int j = 0; j < h; j++)
	        {	            
	        	for (int i = 0; i < w; i++)
	        	{	        		
	        		to.setPoint(i, j, from.getPoint(fx, fy), COPYBITS_SRCOVER);
	        		fy += rotPixAddY;
	        	
	        		// At the end of a source column, fy restarts and fx moves to the next column.
	        		if (fy < 0 || fy >= fh) {
				    	fy = pixStartFy;
				    	fx += rotPixAddX;
	        		}
	        	}
	        }
	    }
	    else
	    {
	        for (int j = 0; j < h; j++)
	        {	            
	        	for (int i = 0; i < w; i++)
	        	{
	        		to.setPoint(i, j, from.getPoint(fx, fy), COPYBITS_SRCOVER);
	        		fx += rotPixAddX;
	        		
	        		// At the end of a source row, fx restarts and fy moves to the next row.
	        		if (fx < 0 || fx >= fw) {
				    	fx = pixStartFx;
				    	fy += rotPixAddY;
	        		}
	        	}
	        }
	    }	    
	    return true;
	}
		
	/** 
		Copies the given bitmap into this one, rotated by the given number of degrees.
		
		@param from the bitmap to copy from.
		
		@param rotateBy the number of degrees to rotate the bitmap.
		
		@return true if copied, false if the dimensions don't match the rotation.
	*/
	public boolean copyRotated(Bitmap from, int rotateBy)
	{
		return copyRotated(this, from, rotateBy);
	}

	/**
		Mirrors this bitmap horizontally, swapping its columns from left to right.
	 */
	public void mirror()
	{	
		int fromX = 0;
		int toX = mWidth - 1;
		int transparentColor = mTransparentColor;		// save the transparent color while copying
		// A width of 0 or 1 needs no swap.
		if (toX <= 0)
			return;
		
		// While columns are swapped, no pixel reads as the transparent color, so each one keeps
		// the alpha it was read with.
		mTransparentColor = -1;
		
		// Temporary one-column buffer in the same colorspace.
		Bitmap pixels = Bitmap.createOptimalBitmap(null, 1, mHeight, mColorSpace, -1, mPaletteFlags);
		copyPalette(pixels, this);
		
		Rect r = RectCache.make(0, 0, 1, mHeight);
		Rect r2 = RectCache.make(0, 0, 1, mHeight);
		Rect r3 = RectCache.make(mWidth - 1, 0, mWidth, mHeight);

		while (fromX < toX)
		{
			// The right column is saved first, then the left column is copied over it, then the
			// saved column is copied to the left.
			copyBits(pixels, r, this, r3, COPYBITS_SRCOVER);
			copyBits(this, r3, this, r2, COPYBITS_SRCOVER);
			copyBits(this, r2, pixels, r, COPYBITS_SRCOVER);
			
			// The two columns move inward until they meet.
			r2.translate(1, 0);
			r3.translate(-1, 0);
			fromX++;
			toX--;
		}
		
		RectCache.release(r);
		RectCache.release(r2);
		RectCache.release(r3);
		
		// The saved transparent color is restored afterwards.
		mTransparentColor = transparentColor;
		setCache(null);
	}

	/**
	 *  Returns the width of this bitmap.
	 *
	 * @return Width of bitmap.
	 */
	public final int getWidth()
	{
		return mWidth;
	}

	/**
	 * Returns the height of this bitmap.
	 *
	 * @return Height of bitmap.
	 */
	public final int getHeight()
	{
		return mHeight;
	}

	/**
		Returns the number of bytes per row of the bitmap.
		
		 @return the stride
	*/
	
	public final int getStride()
	{
		return mStride;
	}

	/**	
		@return the color space of the bitmap

		@see ColorSpace
	*/
	
	public final int getColorSpace()
	{
		return mColorSpace;
	}
	
	/**
		Returns the transparent color in the format of the bitmap's colorspace. Use the value
		returned by {@link #getColorSpace} to determine which format it is. 
		
		@return the transparent color value of this bitmap.
	*/
	
	public final int getTransparentColor()
	{
		return mTransparentColor;
	}
	/**
		Gets the RGB value of the transparent color of this Bitmap
		
		@return ARGB - RGB value with alpha for MSB (e.g. 0xff......, where '......' is the 24bit rgb value),
		     or -1 if there is no transparent color
	 */
	
	public int getTransparentColorRGB()
	{
		// -1 means no transparent color.
		if (mTransparentColor == -1)						// no transparent color
			return -1;
			
		byte [] mPixels = (byte[]) this.mPixels;
		
		switch (mColorSpace)
		{
			case 9:
			case 521:
			{
				int ret = (mTransparentColor & 0xF800) << 8 | 
						(mTransparentColor & 0x07E0) << 5 | (mTransparentColor & 0x001F) << 3; 
				
				return 0xff000000 | ret | (ret & 0x00e000e0) >> 5 | (ret & 0x00c000) >> 6;
			}
			
			case 257:
			case 264:
			case 268:
				// Only bit 0 is used.
				if ((mTransparentColor & 1) == 0)
					return 0xff000000;
				else
					return 0xffffffff;

		 	case 258:
		 	{
				switch (mTransparentColor & 0x03)
				{
					case 0:		return 0xff000000;					
					case 1: 	return 0xff555555;
					case 2:		return 0xffaaaaaa;
					case 3:		return 0xffffffff;
					default:	return 0x00000000;
				}
			}
			
			case 259:
			{
				// Level 0 is white, as in getPoint.
				int grey = 15 - mTransparentColor;
				return grey | (grey << 4) | (grey << 8)
									       | (grey << 12) | (grey << 16) | (grey << 20) | 0xff000000;
			}
								
			case 260:
			case 262:
				return mTransparentColor | (mTransparentColor << 8) | (mTransparentColor << 16) | 0xff000000;				

			case 261:
			case 263:
			{
				// For these colorspaces, the gray level sits in the high byte of the transparent
				// value.
				int grey = mTransparentColor >> 8;
				return grey | (grey << 8) | (grey << 16) | 0xff000000;
			}
			
			case 265:
			case 777:
			{
				int ret = (mTransparentColor & 0x001F) << 19 | 
						(mTransparentColor & 0x07E0) << 5 | (mTransparentColor & 0xF800) >> 8; 
				
				return 0xff000000 | ret | (ret & 0x00e000e0) >> 5 | (ret & 0x00c000) >> 6;
			}
			
			case 517:
			case 518:
			case 519:
			case 520:
				// Palette formats keep the transparent color as an index. Alpha is forced to
				// opaque.
				return indexToRGB(mPixels, mTransparentColor) | 0xff000000;
		
			case 769:
				return mTransparentColor | 0xff000000;
			case 770:
			case 771:
			case 772:
				return mTransparentColor;

			case 773:
			case 774:
				// The stored value is in B,G,R order, so the outer bytes are swapped.
				return ((mTransparentColor & 0x00ff0000) >> 16) | (mTransparentColor & 0xff00) | ((mTransparentColor & 0xff) << 16) | 0xff000000;					

			case 775:
			{
				int r = mTransparentColor & 0xe0;
				int g = mTransparentColor & 0x1c;
				int b = mTransparentColor & 0x03;
				int ret = r << 16 | r << 13 | g << 11 | g << 8 | b << 6 | b << 4 | b << 2 | b;
				return 0xff000000 | ret | (ret & 0xc0c000) >> 6;
			}
			
			case 776:
			case 780:
			{
				int clr = mTransparentColor;
				int r = ((clr >> 8) & 0x0000000f);
				int g = ((clr >> 4) & 0x0000000f);
				int b = (clr & 0x0000000f);				
				return 0xff000000 | r << 20 | r << 16 | g << 12 | g << 8 | b << 4 | b;
			}
			
			case 781:
			case 782:
			{
				int ret = (mTransparentColor & 0x7c00) << 9 | (mTransparentColor & 0x03e0) << 6
						| (mTransparentColor & 0x001f) << 3;
				return 0xff000000 | ret | (ret & 0xe0e0e0) >> 5;
			}
								
			default:
				throw new IllegalArgumentException("Unknown colorspace: " + ColorSpace.getName(mColorSpace));				
		}		
		
	}	

	/**
		Returns a byte array that holds the image of the bitmap in raw, uncompressed form.
		If you used a bitmap constructor for which you supplied the array, you will get back
		the same array.
		
		@return the byte array.
	 */
	
	public byte [] getPixels()
	{
		if (mPixels instanceof byte[])
			return (byte[]) mPixels;
		else
			throw new UIException("getPixels() called on non byte[] bitmap");
	}
	
	/**
		Sets the values of the bitmap. Uses <code>System.arraycopy</code> to set from the given array.
		
		@param pixels - byte array to copy over the pixels from

		@see #getPixels		
	*/
	
	public void setPixels(byte [] pixels)
	{
		// Copies pixels.length bytes over the start of the current array. A longer source throws
		// and a shorter one leaves the tail unchanged.
		System.arraycopy(pixels, 0, mPixels, 0, pixels.length);
	}
	
	/**
		Sets the bitmaps transparent color.  The color value interpretation depends on the colorspace of the bitmap and
		should conform to the bitmap color value.
				
		@param color - the color.
	*/	
	public void setTransparentColor(int color)
	{
		mTransparentColor = color;
		setCache(null);
	}

	/**
		Sets the bitmaps transparent color from an RGB color, converted to the bitmap's colorspace. 
		
		@param color <b>Note:</b> No alpha specified
	 */
	public void setTransparentColorRGB(int color)
	{				
		// This makes palette matches compare with opaque entries, as indexToRGB returns them.
		color |= 0xff000000;			// force the alpha to fully opaque
		byte [] mPixels = (byte[]) this.mPixels;
		
		switch (mColorSpace)
		{
			case 9:
			case 521:
				color = (color >> 8) & 0xf800 | (color >> 5) & 0x7e0 |
						 (color >> 3) & 0x1f;
				break;
 
			case 257:
			case 264:
			case 268:
				color = rgb24togray8(color) + 127;
				// Same 128 threshold as setPoint.
				color = (color + (color >> 8) + 1) >> 8;
				break;
				
			case 258:
				color = rgb24togray8(color);
				color = (color + 42) / 85;
				break;
			
			case 259:
				color = rgb24togray8(color);
				color = 15 - ((color + 8) / 17);
				break;
				
			case 260:
				color = rgb24togray8(color);
				break;
			
			case 261:
			{
				int grey = rgb24togray8(color);
				color = grey | (grey << 8);
				break;
			}
			
			case 262:
				color = rgb24togray8(color);
				break;
			
			case 263:
			{
				int grey = rgb24togray8(color);
				color = grey | (grey << 8);
				break;
			}

			case 265:
			case 777:
				color = (color << 8) & 0xf800 | (color >> 5) & 0x7e0 |
						 (color >> 19) & 0x1f;
				break;					
			
			case 517:
				// The transparent color becomes a palette index, or the last index if no entry
				// matches.
				color = findPaletteIndex(mPixels, color);
				if (color < 0)
					color = 1;
				break;
			
			case 518:
				color = findPaletteIndex(mPixels, color);
				if (color < 0)
					color = 3;
				break;
			
			case 519:
				color = findPaletteIndex(mPixels, color);
				if (color < 0)
					color = 15;
				break;
			
			case 520:
				color = findPaletteIndex(mPixels, color);
				if (color < 0)
					color = 255;
				break;
					
			case 769:
				// getPoint compares only the 24-bit pixel value.
				color &= 0x00ffffff;
				break;
			case 770:
			case 771:
			case 772:
				/* do nothing */
				break;

			case 773:
			case 774:
				color = (color >> 8) & 0xff00 | (color << 8) & 0xff0000 | (color << 24) & 0xff000000;
				break;
			
			case 775:
				color = (color >> 16) & 0xe0 | (color >> 11) & 0x1c | (color >> 6) & 0x03;
				break;
			
			case 776:
			case 780:
				color = (color >> 12) & 0xf00 | (color >> 8) & 0xf0 | (color >> 4) & 0xf;
				break;	

			case 781:
			case 782:
				color = (color >> 9) & 0x7c00 | (color >> 6) & 0x3e0 | (color >> 3) & 0x1f;
				break;
					
			default:
				throw new IllegalArgumentException("Unknown colorspace: " + ColorSpace.getName(mColorSpace));						
		}
												
		// Goes through setTransparentColor so the cache is cleared.
		setTransparentColor(color);
	}		
	
	/**
		Replaces every palette entry that matches the supplied old color with the new color.
		Only bitmaps with a BGR16 or RGB16 palette are changed.
		
		@param originalColor RGB color to replace
		@param newColor RGB color value to set instead
	 */
	public void replacePaletteColor(int originalColor, int newColor)
	{
        int originalRed = (originalColor >> 16) & 0xff;
        int origninalGreen = (originalColor >> 8) & 0xff;
        int originalBlue = (originalColor& 0xff);
        
        // Channels are reduced to 5, 6 and 5 bits to compare with 16-bit palette entries.
        originalRed = originalRed >> 3;
        origninalGreen = origninalGreen >> 2;
        originalBlue = originalBlue >> 3;
        
        // BGR16 puts blue in the top 5 bits and red in the bottom 5.
        originalColor = (originalBlue << 11) | (origninalGreen << 5) | (originalRed);
        
        int newRed = (newColor >> 16) & 0xff;
        int newGreen = (newColor >> 8) & 0xff;
        int newBlue = (newColor & 0xff);

        newRed = newRed >> 3;
        newGreen = newGreen >> 2;
        newBlue = newBlue >> 3;

        newColor = (newBlue << 11) | (newGreen << 5) | newRed;
        
		switch (mPaletteFlags & PALETTE_FLAGS_MASK)	
		{
			case PALETTE_BGR16:
			case PALETTE_BGR16_ALPHA:
			case PALETTE_BGR16_OFFSET:
				break;			
			
			case PALETTE_RGB16_LE:
			case PALETTE_RGB16_LE_ALPHA:
			case PALETTE_RGB16_LE_OFFSET:

				// RGB16 swaps the red and blue positions.
				originalColor = (originalRed << 11) | (origninalGreen << 5) | originalBlue;
				newColor = (newRed << 11) | (newGreen << 5) | newBlue;
				break;
 								
			default:
				return;
		}
		
		int palOffset = getPaletteOffset();

		byte [] pixels = (byte[]) mPixels;

		// Scans in 2-byte steps from the palette offset to the end of the color entries. Every
		// matching entry is replaced.
		int palEnd = Math.min(palOffset + getPaletteSize() * 2, pixels.length - 1);
		for (int i = palOffset; i < palEnd; i += 2)
		{
			int index = ((pixels[i] & 0xff) | ((pixels[i+1] & 0xff) << 8));
			if (originalColor == index)
			{
				pixels[i] = (byte) (newColor & 0xff);
				pixels[i+1] = (byte) ((newColor >> 8) & 0xff);
			}
		}
        setCache(null);
	}

	/**
		Replaces a set of multiple palette colors with the supplied colors. Assumes 
		that there are even numbers in the argument &#8230; pairs of oldColor,newColor.  
		
	 */
	public void replacePaletteColors(int [] oldNewColorPairs)
	{
		// An odd length fails before any color is changed.
		if ((oldNewColorPairs.length & 0x1) != 0)
			throw new RuntimeException("Need even number of color pairs.");
		for (int i = 0, limit = oldNewColorPairs.length; i < limit; i+=2)
			replacePaletteColor(oldNewColorPairs[i], oldNewColorPairs[i+1]);
	}
	
	/**
		Replaces a specified RGB color within a Bitmap with another color.
		Implemented by comparing each pixel color with the originalColor 
		and replacing with the newColor accordingly.
		
		@param originalColor color to replace
		@param newColor color value to set instead
	 */
	public void replaceColor(int originalColor, int newColor)
	{
		for (int y = 0; y < mHeight; y++)
		{
			for (int x = 0; x < mWidth; x++)
			{
				// The comparison is against the ARGB value getPoint returns, so the alpha must
				// match too.
				if (originalColor == getPoint(x, y))
					setPoint(x, y, newColor, COPYBITS_SRCOVER);
			}
		}
	}

    /**
        Converts the supplied bitmap, if necessary, from any colorspace to 
        the current colorspace of the screen.
		
        @param scaledBitmap a bitmap that is in any colorspace, may be scaled, etc.
        @param color the background color the bitmap is drawn over
        @param preserveTransparency if true, the source pixels are blended over the
        background by their alpha; otherwise only fully opaque pixels are copied.
        @return the converted bitmap
    */	
    static public Bitmap convertToScreenColorSpace(Bitmap scaledBitmap, int color, boolean preserveTransparency) 
	{
    	if (scaledBitmap == null)
    		return null;
    	    	    	
		// Already in the screen colorspace: the result is a plain deep copy, without the
		// background fill.
		if (scaledBitmap.getColorSpace() == Screen.getColorSpace())
    		return new Bitmap(scaledBitmap);

		// create a bitmap in the screen colorspace, and fill
		
        Bitmap baseImage = new Bitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight());
		
        // The background is filled first, so blended or skipped pixels show this color.
        final Pen g = baseImage.createPen();        
		
        g.setColor(color);
        g.fillRect(0,0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        
		Rect dstRect = RectCache.make(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
		
        Bitmap.copyBits(baseImage, dstRect, 
        		scaledBitmap, dstRect, 
				preserveTransparency ? COPYBITS_NORMAL_BLIT : COPYBITS_CLAMP_TRANSPARENCY);

        RectCache.release(dstRect);
        
		return baseImage;
	}

    /**
        Converts the supplied bitmap, if necessary, from any colorspace to 
        the current colorspace of the screen, drawing it over the given color.
	*/	
	static public Bitmap convertToScreenColorSpace(Bitmap scaledBitmap, int color) 
	{
		return convertToScreenColorSpace(scaledBitmap, color, DONT_PRESERVE_TRANSPARENCY);
	}
	
    /**
        Converts the supplied bitmap, if necessary, from any colorspace to 
		the current colorspace of the screen, drawing it over white.
		
        @param scaledBitmap a bitmap that is in any colorspace, may be scaled, etc.
	*/	
	static public Bitmap convertToScreenColorSpace(Bitmap scaledBitmap)
	{
		// The white given here has alpha 0.
		return convertToScreenColorSpace(scaledBitmap, 0x00FFFFFF);
	}

	/**
		Converts the supplied bitmap, if necessary, from any colorspace to 
		the current colorspace of the screen.
		<p>
		If dynamicTransparency is set, the new bitmap keeps a transparent color: the transparent
		color of the original bitmap, or 0x00FF00 if it has none.
	  
		@param origBitmap -- A bitmap that is in any colorspace, may be scaled, etc.
		@param dynamicTransparency -- whether to keep a transparent color in the converted bitmap.
	*/
	static public Bitmap convertToScreenColorSpace(Bitmap origBitmap, boolean dynamicTransparency)
	{
		if (origBitmap == null)
			return null;
		else if (!dynamicTransparency)
    		return convertToScreenColorSpace(origBitmap);
		else if (origBitmap.getColorSpace() == Screen.getColorSpace())
			return new Bitmap(origBitmap);

		int width = origBitmap.getWidth();
		int height = origBitmap.getHeight();
		int tcp = origBitmap.getTransparentColorRGB();
		
		if (tcp == -1)
		{
			tcp = 0xFF00;
			// Pixels whose value equals tcp are moved to 0xF700 before tcp becomes the transparent
			// color; 0xF700 stays apart from 0xFF00 in the 16-bit screen formats.
			origBitmap.replaceColor(0xff000000 | tcp, 0xff00f700);				// move pixels of that color off the transparent color
		}
		
		Bitmap newBitmap = new Bitmap(null, width, height, Screen.getColorSpace(), tcp);
		// The RGB value is converted into the screen format's transparent value.
		newBitmap.setTransparentColorRGB(tcp);
		Pen g = newBitmap.createPen();        
        g.setColor(tcp);
        g.fillRect(0, 0, width, height);							
		// Source pixels are drawn over a fill of the transparent color, so uncovered areas stay
		// transparent.
		g.drawBitmap(0, 0, origBitmap);								// copy over the source pixels
		
		return newBitmap;
	}
	
	/**
		Determines if the bitmap is grayscale, or not.
		
		@return true if the colorspace is a gray colorspace
	 */
	
	public boolean isGrayscale()
	{
		return ColorSpace.isGray(mColorSpace);
	}
	
    /** 
     * Whether or not inverted images can be drawn.
     *
     * @return true if the image can be drawn inverted.
     */
    public boolean canDrawInverted()
    {
    	return true;
    }

	/* package */ boolean isImmutable()
	{
		return false;
	}
	
	/**
	 * Returns the cached data of this bitmap.
	 */
	/* package */ Object getCache()
	{
		return mCache;
	}
	
	/**
	 * Sets the cached data of this bitmap; null clears it.
	 */
	/* package */void setCache(Object obj)
	{
		mCache = obj;
	}

	/**
		Return a debugging string describing the bitmap.
	 */
	
	@Override
	public String toString()
	{
		return "<bitmap (0x"
				+ Integer.toHexString(System.identityHashCode(this)) + "): width=" + mWidth + ", height=" + mHeight
				+ ", stride=" + mStride + ", cs=0x" + Integer.toHexString(mColorSpace) + ", trans=" + mTransparentColor
				+ ", palette=0x" + Integer.toHexString(mPaletteFlags) + ">";
	}
	
	/**
		Returns the offset of the palette in a bitmap that has one, otherwise returns -1.
	 */
	
	protected int getPaletteOffset()
	{
		switch (mPaletteFlags & PALETTE_FLAGS_MASK)	
		{
			case PALETTE_BGR16:
			case PALETTE_BGR16_ALPHA:
			case PALETTE_RGB16_LE:
			case PALETTE_RGB16_LE_ALPHA:
				// Embedded palettes start after the pixel rows, rounded up to a multiple of 4. A
				// stride of 3 and height of 5 give 15, which becomes 16.
				return (mStride*mHeight+3)&~3;
				
			case PALETTE_BGR16_OFFSET:
			case PALETTE_RGB16_LE_OFFSET:
				// Offset formats keep the byte offset in the low 24 bits.
				return mPaletteFlags & PALETTE_SIZE_MASK;
				
			default:
				return -1;
		}
	}
	
	private void copyPalette(Bitmap toBitmap, Bitmap fromBitmap)
	{
		// Nothing is copied without palette flags.
		if ((fromBitmap.mPaletteFlags & PALETTE_FLAGS_MASK) == PALETTE_NONE)
			return;
			
		byte[] fromPixels = (byte[]) fromBitmap.mPixels;
		byte[] toPixels = (byte[]) toBitmap.mPixels;

		// Everything from the source's palette offset to the end of its array is copied to the
		// target's offset. The target array must have room for it.
		System.arraycopy(fromPixels, fromBitmap.getPaletteOffset(), toPixels, toBitmap.getPaletteOffset(), fromPixels.length - fromBitmap.getPaletteOffset());
		toBitmap.mPaletteFlags = fromBitmap.mPaletteFlags;
		toBitmap.setCache(null);
	}
	
	public final int getPaletteFlags()
	{
		return mPaletteFlags;
	}
    
    
	void copyFrom(Bitmap otherBitmap) 
	{
		mWidth   = otherBitmap.mWidth;
		mHeight  = otherBitmap.mHeight;
		mStride = otherBitmap.mStride;
		mColorSpace = otherBitmap.mColorSpace;
		mTransparentColor = otherBitmap.mTransparentColor;
		// Unlike setTo, this shares the pixel array reference.
		mPixels = otherBitmap.mPixels;
		mPaletteFlags = otherBitmap.mPaletteFlags;
        mCache = null;                                    // throw away cached screen bits
        setCache(null);
	}
    /** 
        A bitmap that remembers the resource database and resource id it belongs to.
    */
    public static class FromResource extends Bitmap
    {
        private ResourceDatabase mRDB;
        private int mID;
        private FromResource(ResourceDatabase rdb, int id) 
		{
			super();
            mRDB = rdb;
            mID = id;
        }
        
    
		public ResourceDatabase getResourceDatabase() 
		{
    		return mRDB;
    	}
		public int getID()
		{
			return mID;
		}
    }
    
    /**
        Wraps the bitmap as a FromResource bitmap. The wrapper shares this bitmap's
        pixel array.
    */
    public final FromResource wrapAsResource(ResourceDatabase rdb, int id) 
	{
        // The wrapper and this bitmap share pixels, so writes through either are visible in both.
        FromResource result = new FromResource(rdb, id);
		result.copyFrom(this);
        return result;
    }    

	int mWidth;
	int mHeight;
	int mStride;
	int mColorSpace;
	
	/**
	 * -1, meaning no transparent color.
	 */
	int mTransparentColor = 0xffffffff;
    
    Object mPixels;
	/**
	 * Palette format in the high byte. The low 24 bits hold a size or an offset.
	 */
	int mPaletteFlags = PALETTE_NONE;
    
    /**
     * Derived data that every pixel or transparency change clears through setCache(null).
     */
    Object mCache;

}
