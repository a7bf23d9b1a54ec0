/*
 * Implements an animated sprite layer that can be rotated and mirrored: an image is cut into equal
 * frames, an optional frame sequence picks which frame shows, and one of eight transforms is
 * applied when painting. The reference pixel and the optional collision rectangle are kept
 * relative to the layer's top-left in the displayed orientation. Every transform change therefore
 * goes through setTransform_NoClientCode, which remaps both and moves the layer so the reference
 * pixel stays at the same screen point. setImage and defineCollisionRectangle switch to
 * TRANS_NONE, work in raw frame coordinates, then restore the old transform. Collision tests
 * compare rectangles, or render both sides offscreen and look for pixels that are opaque in both.
 */
package javax.microedition.lcdui.game;

import danger.midlet.FastGraphics;
import danger.ui.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer
{
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_MIRROR_ROT180 = 1; // Same as vertical mirror
    public static final int TRANS_MIRROR_ROT270 = 4;

    public Sprite(Image image)
    {
        // The whole image becomes a single frame.
        setImage(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        setImage(image, frameWidth, frameHeight);
    }

    /**
     * Creates a second sprite with the same image, frames, transform, reference pixel and
     * collision box as s.
     */
    public Sprite(Sprite s)
    {
        super(s);
        mImage = s.mImage;
        mFrameWidth = s.mFrameWidth;
        mFrameHeight = s.mFrameHeight;
        mNumFrames = s.mNumFrames;
        mCurrentFrame = s.mCurrentFrame;
        // The frame tables and the sequence are cloned, so later changes to either sprite's frames
        // leave the other alone, while the Image itself is shared.
        mFrameXs = s.mFrameXs.clone();
        mFrameYs = s.mFrameYs.clone();
        mFrameSequence = (s.mFrameSequence != null) ? s.mFrameSequence.clone() : null;
        mTransform = s.mTransform;
        mRefX = s.mRefX;
        mRefY = s.mRefY;
        mCollisionRect = (s.mCollisionRect != null) ? new Rect(s.mCollisionRect) : null;
    }

    /**
     * x and y are mapped through the current transform into displayed coordinates using the
     * current (already swapped) width and height. For example, under TRANS_MIRROR with a width of
     * 16, x = 3 is stored as mRefX = 16 - 3 - 1 = 12. An unknown mTransform leaves the old
     * reference pixel in place.
     */
    public void defineReferencePixel(int x, int y)
    {
        synchronized (getLayerLock()) {
            int w = getWidth(), h = getHeight();
            switch (mTransform) {
            case TRANS_NONE:
                mRefX = x;
                mRefY = y;
                break;
            case TRANS_MIRROR_ROT180:
                mRefX = x;
                mRefY = h - y - 1;
                break;
            case TRANS_MIRROR:
                mRefX = w - x - 1;
                mRefY = y;
                break;
            case TRANS_ROT180:
                mRefX = w - x - 1;
                mRefY = h - y - 1;
                break;
            case TRANS_MIRROR_ROT270:
                mRefX = y;
                mRefY = x;
                break;
            case TRANS_ROT90:
                mRefX = w - y - 1;
                mRefY = x;
                break;
            case TRANS_ROT270:
                mRefX = y;
                mRefY = h - x - 1;
                break;
            case TRANS_MIRROR_ROT90:
                mRefX = w - y - 1;
                mRefY = h - x - 1;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Moves the layer so that its reference pixel lands on (x, y). With mRefX = 4, a call with x =
     * 10 puts the layer's left edge at 6.
     */
    public void setRefPixelPosition(int x, int y)
    {
        synchronized (getLayerLock()) {
            setPosition_NoClientCode(x - mRefX, y - mRefY);
        }
    }

    public int getRefPixelX()
    {
        synchronized (getLayerLock()) {
            return getX() + mRefX;
        }
    }

    public int getRefPixelY()
    {
        synchronized (getLayerLock()) {
            return getY() + mRefY;
        }
    }

    /**
     * sequenceIndex counts positions in the frame sequence when one is set, otherwise raw frames;
     * the range check picks whichever length applies.
     */
    public void setFrame(int sequenceIndex)
    {
        synchronized (getLayerLock()) {
            if (sequenceIndex < 0
                || (mFrameSequence == null && sequenceIndex >= mNumFrames)
                || (mFrameSequence != null && sequenceIndex >= mFrameSequence.length))
            {
                throw new IndexOutOfBoundsException("invalid sequence index");
            }
            mCurrentFrame = sequenceIndex;
        }
    }

    public final int getFrame()
    {
        synchronized (getLayerLock()) {
            return mCurrentFrame;
        }
    }

    public int getRawFrameCount()
    {
        synchronized (getLayerLock()) {
            return mNumFrames;
        }
    }

    public int getFrameSequenceLength()
    {
        synchronized (getLayerLock()) {
            // Without a sequence the frames play in raw order, so the length is the raw frame
            // count.
            return (mFrameSequence != null) ? mFrameSequence.length : mNumFrames;
        }
    }

    /**
     * Advances one step and wraps to the start. For example, with 3 frames and no sequence, 2
     * becomes 3, which equals mNumFrames, so it resets to 0.
     */
    public void nextFrame()
    {
        synchronized (getLayerLock()) {
            mCurrentFrame++;
            if ((mFrameSequence == null && mCurrentFrame == mNumFrames)
                || (mFrameSequence != null && mCurrentFrame == mFrameSequence.length))
            {
                mCurrentFrame = 0;
            }
        }
    }

    public void prevFrame()
    {
        synchronized (getLayerLock()) {
            mCurrentFrame--;
            if (mCurrentFrame < 0) {
                // Wraps from the first entry to the last entry of whichever order is active.
                mCurrentFrame = (mFrameSequence != null) ? mFrameSequence.length-1 : mNumFrames-1;
            }
        }
    }

    /**
     * Every entry must name an existing raw frame. The array is cloned so that later edits by the
     * caller have no effect, and null goes back to raw frame order. Either way playback restarts
     * at position 0.
     */
    public void setFrameSequence(int[] sequence)
    {
        synchronized (getLayerLock()) {
            if (sequence != null) {
                if (sequence.length == 0) {
                    throw new IllegalArgumentException("empty sequence");
                }
                for (int i = 0; i < sequence.length; i++) {
                    if (sequence[i] < 0 || sequence[i] >= mNumFrames) {
                        throw new ArrayIndexOutOfBoundsException("invalid index");
                    }
                }
                mFrameSequence = sequence.clone();
            } else {
                mFrameSequence = null;
            }
            mCurrentFrame = 0;
        }
    }

    /**
     * The arguments are checked before the lock is taken. The image must divide exactly into
     * frames, so a 48x32 image with 16x16 frames passes and a 50x32 image does not.
     */
    public void setImage(Image image, int frameWidth, int frameHeight)
    {
        int imageWidth = image.getWidth(), imageHeight = image.getHeight();

        if (frameWidth < 1 || frameHeight < 1) {
            throw new IllegalArgumentException("invalid frame width/height");
        }
        if ((imageWidth % frameWidth) != 0 || (imageHeight % frameHeight) != 0) {
            throw new IllegalArgumentException("image width/height must be multiple of frame width/height");
        }

        synchronized (getLayerLock()) {
            mImage = image;
            // The transparent color is taken from the new image because collision tests read it
            // later.
            setTransparentColor(image);

            // Frames are numbered row by row. In the 48x32 example with 16x16 frames there are 3 *
            // 2 = 6 frames, with mFrameXs = 0,16,32,0,16,32 and mFrameYs = 0,0,0,16,16,16.
            int numFrames = (imageWidth/frameWidth) * (imageHeight/frameHeight);
            // If the frame count stays the same or grows, the current frame and the sequence
            // remain valid and are kept.
            if (numFrames < mNumFrames) {
                // Fewer frames than before: reset the current frame and the frame sequence
                mCurrentFrame = 0;
                mFrameSequence = null;
            }
            mNumFrames = numFrames;

            mFrameXs = new int[mNumFrames];
            mFrameYs = new int[mNumFrames];
            int x = 0, y = 0;
            for (int i = 0; i < mNumFrames; i++) {
                mFrameXs[i] = x;
                mFrameYs[i] = y;
                x += frameWidth;
                if (x >= imageWidth) {
                    x = 0;
                    y += frameHeight;
                }
            }

            // In the constructors mFrameWidth starts at 0, so this branch always runs the first
            // time. The collision box is dropped because it was sized for the old frames. The size
            // is set while the transform is TRANS_NONE so it is in raw orientation, and reapplying
            // the old transform then swaps width and height and moves the reference pixel as
            // needed.
            if (frameWidth != mFrameWidth || frameHeight != mFrameHeight) {
                mFrameWidth = frameWidth;
                mFrameHeight = frameHeight;
                mCollisionRect = null;
                int oldTransform = mTransform;
                setTransform_NoClientCode(TRANS_NONE);
                setSize_NoClientCode(frameWidth, frameHeight);
                setTransform_NoClientCode(oldTransform);
            }
        }
    }

    public void setTransform(int transform)
    {
        // Accepted values are the eight constants, 0 to 7.
        if (transform < 0 || transform > TRANS_MIRROR_ROT90) {
            throw new IllegalArgumentException("invalid transform");
        }

        synchronized (getLayerLock()) {
            setTransform_NoClientCode(transform);
        }
    }

    /**
     * sEffectiveTransforms is indexed by the numeric values of the old and the new transform and
     * gives the single transform that turns one into the other. For example, from TRANS_ROT90 (row
     * 5) back to TRANS_NONE (column 0) the step is TRANS_ROT270. The reference pixel is remapped
     * inside the old box, and the layer moves so that the pixel's screen position does not change.
     */
    private void setTransform_NoClientCode(int transform)
    {
        byte tdiff = sEffectiveTransforms[mTransform][transform];
        // Every diagonal entry of the table is TRANS_NONE, so setting the current transform again
        // does nothing.
        if (tdiff == TRANS_NONE) {
            return;
        }

        int refX = mRefX, refY = mRefY;
        // The anchor is taken in screen coordinates before mRefX and mRefY are overwritten.
        int anchorX = getX()+refX, anchorY = getY()+refY;
        int oldWidth = getWidth(), oldHeight = getHeight();

        // Transform the reference pixel
        boolean swapWH = false;
        switch (tdiff) {
        case TRANS_MIRROR_ROT180:
            mRefX = refX;
            mRefY = oldHeight - refY - 1;
            break;
        case TRANS_MIRROR:
            mRefX = oldWidth - refX - 1;
            mRefY = refY;
            break;
        case TRANS_ROT180:
            mRefX = oldWidth - refX - 1;
            mRefY = oldHeight - refY - 1;
            break;
        case TRANS_MIRROR_ROT270:
            mRefX = refY;
            mRefY = refX;
            swapWH = true;
            break;
        case TRANS_ROT90:
            // Worked case: going from TRANS_NONE to TRANS_ROT90 on a 16x8 layer with the reference
            // pixel at (2,1) gives (8-1-1, 2) = (6,2). The layer then shifts by (2-6, 1-2) =
            // (-4,-1) and becomes 8 wide and 16 tall.
            mRefX = oldHeight - refY - 1;
            mRefY = refX;
            swapWH = true;
            break;
        case TRANS_ROT270:
            mRefX = refY;
            mRefY = oldWidth - refX - 1;
            swapWH = true;
            break;
        case TRANS_MIRROR_ROT90:
            mRefX = oldHeight - refY - 1;
            mRefY = oldWidth - refX - 1;
            swapWH = true;
            break;
        }

        // Preserve the original anchor pixel location
        setPosition_NoClientCode(anchorX - mRefX, anchorY - mRefY);

        // Swap dimensions, if necessary
        if (swapWH) {
            setSize_NoClientCode(oldHeight, oldWidth);
        }

        // Transform the collision rect, if any
        if (mCollisionRect != null) {
            // The box's edges are exclusive at right and bottom, so it is mirrored against the
            // edges themselves and no -1 is needed. For example, in a layer 16 wide, left 2 and
            // right 6 mirror to x = 16 - 6 = 10, covering 10 to 14.
            int w = mCollisionRect.getWidth(), h = mCollisionRect.getHeight();
            int x, y;
            switch (tdiff) {
            case TRANS_MIRROR_ROT180:
                x = mCollisionRect.left;
                y = oldHeight - mCollisionRect.bottom;
                break;
            case TRANS_MIRROR:
                x = oldWidth - mCollisionRect.right;
                y = mCollisionRect.top;
                break;
            case TRANS_ROT180:
                x = oldWidth - mCollisionRect.right;
                y = oldHeight - mCollisionRect.bottom;
                break;
            case TRANS_MIRROR_ROT270:
                x = mCollisionRect.top;
                y = mCollisionRect.left;
                break;
            case TRANS_ROT90:
                x = oldHeight - mCollisionRect.bottom;
                y = mCollisionRect.left;
                break;
            case TRANS_ROT270:
                x = mCollisionRect.top;
                y = oldWidth - mCollisionRect.right;
                break;
            case TRANS_MIRROR_ROT90:
                x = oldHeight - mCollisionRect.bottom;
                y = oldWidth - mCollisionRect.right;
                break;
            default:
                throw new Error();
            }
            mCollisionRect.setPosition(x,y);
            if (swapWH) {
                mCollisionRect.setSize(h,w);
            }
        }

        // mTransform is updated only at the end, after everything that depends on the old
        // orientation has been computed.
        mTransform = transform;
    }

    public final void paint(Graphics g)
    {
        synchronized (getLayerLock()) {
            if (!isVisible()) {
                return;
            }
            // The sequence position is turned into a raw frame number, and that number indexes the
            // frame origin tables.
            int seqIndex = (mFrameSequence != null) ? mFrameSequence[mCurrentFrame] : mCurrentFrame;
            // The frame is cut out of the image, transformed and drawn with its top-left at the
            // layer position. Anchor 0 is used because the position already accounts for the
            // transformed size.
            g.drawRegion(mImage, mFrameXs[seqIndex], mFrameYs[seqIndex], mFrameWidth, mFrameHeight,
                         mTransform, getX(), getY(), 0);
        }
    }

    /**
     * Zero width or height is allowed. x and y are in raw frame coordinates and may lie outside
     * the frame.
     */
    public void defineCollisionRectangle(int x, int y, int width, int height)
    {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("invalid width/height");
        }

        synchronized (getLayerLock()) {
            // Work in untransformed coordinates
            int oldTransform = mTransform;
            // The box is stored in raw orientation. Reapplying the old transform afterwards
            // rotates it to match what is displayed.
            setTransform_NoClientCode(TRANS_NONE);

            if (mCollisionRect == null) {
                mCollisionRect = new Rect();
            }
            mCollisionRect.left = x;
            mCollisionRect.top = y;
            mCollisionRect.right = x+width;
            mCollisionRect.bottom = y+height;

            setTransform_NoClientCode(oldTransform);
        }
    }

    /**
     * Returns a copy in screen coordinates, so translating it leaves the stored box unchanged.
     * Without a defined box, the whole layer bounds are used.
     */
    private final Rect getCollisionRect()
    {
        if (mCollisionRect != null) {
            Rect r = new Rect(mCollisionRect);
            r.translate(getX(),getY());
            return r;
        } else {
            return getRect();
        }
    }

    public final boolean collidesWith(Sprite s, boolean pixelLevel)
    {
        synchronized (getLayerLock()) {
            // The other sprite's collision box, not its full bounds, is what gets tested.
            return collidesWith(s, pixelLevel, s.getCollisionRect());
        }
    }

    public final boolean collidesWith(TiledLayer t, boolean pixelLevel)
    {
        synchronized (getLayerLock()) {
            // At pixel level a single test suffices: the overlap with the tiled layer's bounds is
            // rendered and opaque pixels are compared. At rectangle level the bounds are only a
            // pre-filter, and a hit needs at least one non-null cell rectangle from getRectList to
            // overlap as well.
            Rect tRect = t.getRect();
            if (pixelLevel) {
                // Check collision between us and the tiled layer. If no intersection, they can't collide,
                // and we're done.
                return collidesWith(t, true, tRect);
            } else {
                // Check collision between us and the tiled layer's bounding rectangle. If no intersection,
                // they can't collide, and we're done.
                if (collidesWith(t, false, tRect)) {
                    // If there is a collision, check for collisions between us and the rectangles in
                    // the rect array. If there are no collisions there either, they can't collide.
                    Rect[][] rectArray = t.getRectList();
                    for (int y = 0; y < rectArray.length; y++) {
                        // Every row is taken to be as long as the first row. When there are no
                        // rows, the outer loop never runs and the result is false.
                        for (int x = 0; x < rectArray[0].length; x++) {
                            Rect r = rectArray[y][x];
                            if (r != null && collidesWith(t, false, r)) {
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    private boolean collidesWith(final Layer layer, boolean pixelLevel, Rect rect)
    {
        // Invisible layers never collide, on either side.
        if (!isVisible() || !layer.isVisible()) {
            return false;
        } else {
            return collidesWith(pixelLevel, rect, new Painter() { public void paint(Graphics g) {layer.paint(g);} },
                                layer.getTransparentColor());
        }
    }

    public final boolean collidesWith(final Image image, final int x, final int y, boolean pixelLevel)
    {
        if (image == null) {
            throw new NullPointerException("null image");
        }

        synchronized (getLayerLock()) {
            if (!isVisible()) {
                return false;
            } else {
                // The image's box lies at (x, y), and the painter draws it with its top-left there
                // (anchor 0), so the box and the drawn pixels line up.
                Rect r = new Rect(x, y, x+image.getWidth(), y+image.getHeight());
                return collidesWith(pixelLevel, r, new Painter() { public void paint(Graphics g) {g.drawImage(image,x,y,0);} },
                                    getTransparentColor(image));
            }
        }
    }

    /**
     * Rectangle mode only tests whether this sprite's collision box overlaps r. Pixel mode renders
     * both sides over the shared area into buffers of equal size, so index i refers to the same
     * screen pixel in both, and reports a hit at the first pixel where both alpha bytes are
     * nonzero.
     */
    private boolean collidesWith(boolean pixelLevel, Rect r, Painter painter, int painterTransparentColor)
    {
        Rect collisionRect = getCollisionRect();
        if (pixelLevel) {
            Rect intersect = new Rect();
            collisionRect.intersection(r, intersect);
            if (intersect.isEmpty()) {
                return false;
            } else {
                int[] data1 = getCollisionData(intersect, new Painter() { public void paint(Graphics g) {Sprite.this.paint(g);} }, getTransparentColor());
                int[] data2 = getCollisionData(intersect, painter, painterTransparentColor);
                int w = intersect.getWidth(), h = intersect.getHeight();
                for (int i = 0; i < w*h; i++) {
                    if ((data1[i]&0xff000000) != 0 && (data2[i]&0xff000000) != 0) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return collisionRect.intersects(r);
        }
    }

    /**
     * Returns the w*h pixels, row by row, that painter draws inside r. The offscreen image is
     * first filled with the color marked transparent on its bitmap, so that pixels the painter
     * leaves untouched are the ones the caller's alpha test treats as empty.
     */
    private static int[] getCollisionData(Rect r, Painter painter, int transparentColor)
    {
        int w = r.getWidth(), h = r.getHeight();
        int[] data = new int[w*h];
        // -1 means no transparent color
        if (transparentColor == -1) {
            transparentColor = 0;
        }

        Image image = Image.createImage(w,h);
        Graphics g = image.getGraphics();
        ((FastGraphics)g).getDangerBitmap(image).setTransparentColor(transparentColor);

        g.setColor(transparentColor);
        g.fillRect(0,0,w,h);
        g.setColor(0);
        // The translation puts r's top-left at (0,0), so the painter can draw in screen
        // coordinates. The clip limits drawing to r.
        g.translate(-r.left,-r.top);
        g.clipRect(r.left,r.top,w,h);
        painter.paint(g);
        // The scan length equals w, so row j starts at index j*w.
        image.getRGB(data, 0, w, 0, 0, w, h);

        return data;
    }

    // Transform to apply to get from the current transform (row) to a new transform (column).
    private static final byte[][] sEffectiveTransforms = {
        {TRANS_NONE, TRANS_MIRROR_ROT180, TRANS_MIRROR, TRANS_ROT180, TRANS_MIRROR_ROT270, TRANS_ROT90, TRANS_ROT270, TRANS_MIRROR_ROT90},
        {TRANS_MIRROR_ROT180, TRANS_NONE, TRANS_ROT180, TRANS_MIRROR, TRANS_ROT90, TRANS_MIRROR_ROT270, TRANS_MIRROR_ROT90, TRANS_ROT270},
        {TRANS_MIRROR, TRANS_ROT180, TRANS_NONE, TRANS_MIRROR_ROT180, TRANS_ROT270, TRANS_MIRROR_ROT90, TRANS_MIRROR_ROT270, TRANS_ROT90},
        {TRANS_ROT180, TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_NONE, TRANS_MIRROR_ROT90, TRANS_ROT270, TRANS_ROT90, TRANS_MIRROR_ROT270},
        {TRANS_MIRROR_ROT270, TRANS_ROT270, TRANS_ROT90, TRANS_MIRROR_ROT90, TRANS_NONE, TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_ROT180},
        {TRANS_ROT270, TRANS_MIRROR_ROT270, TRANS_MIRROR_ROT90, TRANS_ROT90, TRANS_MIRROR, TRANS_NONE, TRANS_ROT180, TRANS_MIRROR_ROT180},
        {TRANS_ROT90, TRANS_MIRROR_ROT90, TRANS_MIRROR_ROT270, TRANS_ROT270, TRANS_MIRROR_ROT180, TRANS_ROT180, TRANS_NONE, TRANS_MIRROR},
        {TRANS_MIRROR_ROT90, TRANS_ROT90, TRANS_ROT270, TRANS_MIRROR_ROT270, TRANS_ROT180, TRANS_MIRROR_ROT180, TRANS_MIRROR, TRANS_NONE},
    };

    /**
     * Shared with copies made by the copy constructor.
     */
    private Image mImage;
    private int   mFrameWidth;
    private int   mFrameHeight;
    private int   mNumFrames;
    private int   mCurrentFrame;
    /**
     * Top-left of each raw frame inside mImage, one entry per frame.
     */
    private int[] mFrameXs;
    private int[] mFrameYs;
    /**
     * Raw frame numbers in play order, or null for plain 0..mNumFrames-1.
     */
    private int[] mFrameSequence;
    /**
     * One of the TRANS_ constants. Width and height reported by the layer already reflect it.
     */
    private int   mTransform;
    /**
     * mRefX and mRefY are offsets from the layer's top-left in displayed orientation.
     */
    private int   mRefX;
    private int   mRefY;
    /**
     * Relative to the layer's top-left, in displayed orientation, with exclusive right and bottom.
     * Null means the whole layer bounds.
     */
    private Rect  mCollisionRect;

    /**
     * Lets the collision code render a sprite, a tiled layer or a plain image through one path.
     */
    private interface Painter
    {
        void paint(Graphics g);
    }
}
