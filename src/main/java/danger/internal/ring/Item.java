/*
 * Abstract base for one ring entry. It holds the entry's ring bitmaps, icons, preview title, theme
 * and splash screen size, and paints itself as a themed bitmap or a colored oval. The constructor
 * always sets the title font and, if asked, applies the active theme. setTheme runs
 * setThemeInternal to load bitmaps and the solid-oval flag, then the onThemeChanged hook that
 * subclasses override. drawTitle writes the wrapped title into a pen and returns the next free
 * baseline, which FolderItem uses to place its list under the title.
 */
package danger.internal.ring;

import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.SplashScreen;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.StringUtils;

public abstract class Item {

//=============================================
//
//                    Constructors
//
//=============================================
    
    protected Item(boolean loadDefaultRingBitmaps) {
        // The splash screen font is the default; drawTitle checks for this exact font instance to
        // decide whether to switch text colors.
        setTitleFont(Font.findSplashScreenFont());
        
        // Subclasses pass false when they apply the theme themselves: calling an overridden
        // setTheme from here would run the subclass override before that subclass's field
        // initializers have run.
        if (loadDefaultRingBitmaps) {
            setTheme(ThemeManager.getActiveTheme());
        }
    }
    
    protected Item() {
        this(true);
    }
    
//=============================================
//
//                  Renderer
//
//=============================================

    public RecordingPen.Record getPreviewRecord(Style style) {
        // Null means "no preview"; FolderItem also returns null for an empty folder so no splash
        // screen is rendered.
        return null; 
    }

    /**
     * Text defs for the items in the folder.
     */
    public CharSequence getFolderLabel() { 
        // By default the folder list shows the same text as the preview title.
        return getPreviewTitle();
    }

    /**
     * Paints the item into a given rect.
     * 
     * @param pen
     * @param style
     * @param r
     * @param colorIndex
     * @param empty
     * @param centered
     * @param reorder
     */
    public void paint(Pen pen, Style style, Rect r, int colorIndex, boolean empty, boolean centered, boolean reorder) {
        
        Bitmap bitmap = null;
        
        // In solid mode no bitmap is looked up, so painting always falls through to the oval fill
        // below.
        if (!mDrawSolidRings) {
            Bitmap b = getReorderRingBitmap();
            
            // The reorder bitmap wins only when reordering and the theme supplied one; otherwise
            // centered picks the large bitmap and uncentered the small one.
            if (reorder && b != null) {
                bitmap = b;
            } else {
                bitmap = centered ? getLargeRingBitmap() : getSmallRingBitmap();
            }
        }
        if (bitmap != null) {
            // The bitmap is drawn at the rect's top-left corner, unscaled and uncentered.
            pen.drawBitmap(r.left, r.top, bitmap);
        } else {
            if (empty) {
                pen.setColor(style.getColor(55));
                pen.fillOval(r);
            } else {
                // colorIndex must be 0 to 6, the bounds of RING_COLORS; any other value throws
                // ArrayIndexOutOfBoundsException.
                pen.setColor(style.getColor(RING_COLORS[colorIndex]));
                pen.fillOval(r);
            }
        }        
    }
    
    /**
     * The incoming y is never used: with a title the first baseline is set to the font ascent, and
     * without one the method just returns the ascent and draws nothing.
     */
    protected int drawTitle(int x, int y, Pen pen, Style style) {
     // compute vertical padding
        int ascent = mTitleFont.getAscent();
        
        // draw item title
        CharSequence itemTitle = getPreviewTitle();
        
        if (itemTitle != null && !itemTitle.equals("")) {
            
            int extraVPadding = 0;
            
            int xOffset = extraVPadding+2;

            // With extraVPadding at 0, text starts 2 pixels in from x and the first baseline sits
            // one ascent below the top.
            y = (-extraVPadding) + ascent;
            
            // paint title
            
            pen.setFont(mTitleFont);
            
            // Identity comparison: colors 112 and 113 are applied only for the splash screen font,
            // and colors 6 and 7 are set afterwards.
            boolean isSplashScreenFont = (mTitleFont == Font.findSplashScreenFont()); 

            if (isSplashScreenFont) {
                
                pen.setColor(style.getColor(112));
                pen.setTextOutlineColor(style.getColor(113));
            }

            // The wrap width subtracts only xOffset, not x, so a nonzero x can push wrapped lines
            // past the splash screen width.
            LineBreaker lineBreaker = 
                    new LineBreaker(itemTitle, mTitleFont, getSplashScreenWidth() - (xOffset));
            
            // Each pass draws the characters from i up to the next break, then steps down one
            // ascent; the loop ends only because nextLineBreak returns a position past i.
            for (int i = 0; i < itemTitle.length(); ) {
                
                int lineBreak = lineBreaker.nextLineBreak(i);
                
                CharacterSpan.Series.drawText(pen, x + xOffset, y, itemTitle, i, lineBreak - i);
                // Lines are spaced by ascent, not full font height. For example, with ascent 10 a
                // two-line title gets baselines 10 and 20 and the method returns 30.
                y += mTitleFont.getAscent();
                i = lineBreak;
            }
        
            if (isSplashScreenFont) {
                
                pen.setColor(style.getColor(6));
                pen.setTextOutlineColor(style.getColor(7));
            }
            return y;
        }
        // Null or empty titles draw nothing; callers still receive one ascent as the starting y.
        return ascent;
    }

//=============================================
//
//                    Bitmap storage.
//
//=============================================
    
    public Bitmap getSmallRingBitmap() {
        return mSmallRingBitmap;
    }
    
    public Bitmap getLargeRingBitmap() {
        return mLargeRingBitmap;
    }
    
    public Bitmap getReorderRingBitmap() {
        return mReorderRingBitmap;
    }
    
    public void setSmallRingBitmap(Bitmap bitmap) {
        mSmallRingBitmap = bitmap;
    }
    
    public void setLargeRingBitmap(Bitmap bitmap) {
        mLargeRingBitmap = bitmap;
    }
    
    public void setReorderRingBitmap(Bitmap bitmap) {
        mReorderRingBitmap = bitmap;
    }
    
    public void setTitleFont(Font font) {
        mTitleFont = font;
    }
    
    public void setDrawSolidRings(boolean flag) {
        mDrawSolidRings = flag;
    }
    
    private Bitmap mSmallRingBitmap;
    private Bitmap mLargeRingBitmap;
    private Bitmap mReorderRingBitmap;
    
    private Font mTitleFont;
    
    private boolean mDrawSolidRings = false;
    
//=============================================
//
//                    Icons
//
//=============================================

    public Bitmap getSmallIcon() {
        return mSmallIcon;
    }
    
    public Bitmap getLargeIcon() {
        return mLargeIcon;
    }
    
    public void setSmallIcon(Bitmap icon) {
        mSmallIcon = icon;
    }
    
    public void setLargeIcon(Bitmap icon) {
        mLargeIcon = icon;
    }
        
    private Bitmap mSmallIcon;
    private Bitmap mLargeIcon;

//=============================================
//
//                    Title
//
//=============================================

    
    public CharSequence getPreviewTitle() {
        return mPreviewTitle;
    }
    
    public void setPreviewTitle(CharSequence title) {
        mPreviewTitle = StringUtils.stringOrSpannedString(title);
    }
    
    private CharSequence mPreviewTitle = "";
    
//=============================================
//
//                       Type
//
//=============================================
    
    public boolean isFolder() { return this instanceof FolderItem; }
    public boolean isEmpty() { return this instanceof EmptyItem; }
    
//=============================================
//
//                       Theme
//
//=============================================
    
    public void setTheme(Theme theme) {
        setThemeInternal(theme);
        onThemeChanged();
    }
    
    /**
     * Each bitmap replaces the current one only when the theme defines its key, so missing keys
     * keep earlier bitmaps. The solid-oval flag is always reset and is false unless the theme
     * defines it. A null theme throws here.
     */
    protected void setThemeInternal(Theme theme) {
        
        mTheme = theme;
        
        Bitmap bitmap;
        boolean flag;
        
        bitmap = mTheme.getBitmap("ring-item-oval-small");
        if (bitmap != null) {
            setSmallRingBitmap(bitmap);
        }
        
        bitmap = mTheme.getBitmap("ring-item-oval-large");
        if (bitmap != null) {
            setLargeRingBitmap(bitmap);
        }
        
        bitmap = mTheme.getBitmap("ring-item-oval-reorder");
        if (bitmap != null) {
            setReorderRingBitmap(bitmap);
        }
        
        flag = false;
        // getBoolean is consulted only after hasValue confirms the key, so themes without the key
        // fall back to false.
        if (mTheme.hasValue("ring-draw-solid-ovals"))
            flag = mTheme.getBoolean("ring-draw-solid-ovals");
        
        setDrawSolidRings(flag);
    }
    
    /**
     * Called after setThemeInternal; EmptyItem overrides it to reload its own bitmap from the new
     * theme.
     */
    protected void onThemeChanged() {
        
        // override me
        
    }
    
    public Theme getTheme() {
        return mTheme;
    }
    
    private Theme mTheme;

//=============================================
//
//                       Behaviors
//
//=============================================
    
    public void setAnimateOnActivate(boolean animate) {
        mAnimateOnActivate = animate;
    }
    
    public boolean getAnimateOnActivate() {
        return mAnimateOnActivate;
    }
    
    private boolean mAnimateOnActivate = false;
    
//=============================================
//
//                       Size
//
//=============================================
    
    public void setSplashScreenSize(int width, int height) {
        mSplashScreenWidth = width;
        mSplashScreenHeight = height;
    }
    
    public int getSplashScreenWidth() {
        return mSplashScreenWidth;
    }
    
    public int getSplashScreenHeight() {
        return mSplashScreenHeight;
    }
    
    /**
     * Captured once per item at construction; drawTitle wraps against this width until
     * setSplashScreenSize changes it.
     */
    private int mSplashScreenWidth = SplashScreen.getMaxWidth();
    private int mSplashScreenHeight = SplashScreen.getMaxHeight();
    
//=============================================
//
//                       Ring colors
//
//=============================================

    // style color ids, indexed by the color index passed to paint
    private static final int[] RING_COLORS = {
        80,
        81,
        82,
        82,
        82,
        82,
        82,
    };
}
