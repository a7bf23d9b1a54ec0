/*
 * Fills the view's bounds with a gradient. Three or more colours are drawn as a split gradient
 * with percentage positions. Two colours are drawn as a rounded rectangle when the corner options
 * are 24, and as a plain rectangle for any other value.
 */
package danger.ui;

public class GradientView extends View {

    @Override
    public void paint( /*IN*/ Pen pen ) {
        // mColors is null until one of the colour setters runs, so a setter must be called before
        // paint.
        if( mColors.length > 2 ) {
            pen.fillSplitGradientRect(getBounds(),
                                      mOrientation,
                                      mCornerOptions, mArcSize,
                                      mColors,
                                      mPositionPcts);
        } else if( mCornerOptions == 24 ) {
            pen.fillGradientRoundRect(getBounds(),
                                      mOrientation,
                                      mArcSize,
                                      mColors[0], mColors[1]);
        } else if( mCornerOptions == 0 ) {
            pen.fillGradientRect(getBounds(),
                                 mOrientation,
                                 mColors[0], mColors[1]);
        } else {
            // Corner options other than 0 and 24 draw the same plain rectangle as 0, and the arc
            // size is ignored.
            pen.fillGradientRect(getBounds(),
                                 mOrientation,
                                 mColors[0], mColors[1]);
        }
    }
    
    /** Set orientation */
    public void setOrientation(int direction) {
        mOrientation = direction;
    }
    public final int getOrientation() {
        return mOrientation;
    }

    /** Set the two gradient colors */
    public void setColors(int fgColor, int bgColor) {
        // Setting two colours clears any split positions.
        mColors = new int[] { fgColor, bgColor };
        mPositionPcts = null;
    }

    /** Set colors and positions */
    public void setSplitGradientColors(int[] colors, int[] positions) {
        // Both arrays are cloned, so the caller's later changes have no effect; the getters,
        // however, return the internal arrays themselves.
        mColors = colors.clone();
        mPositionPcts = positions.clone();
    }


    /** Return the destination rectangle color array */
    public final int[] getColors() {
        return mColors;
    }

    /** Return the destination rectangle position info array */
    public final int[] getPositions() {
        return mPositionPcts;
    }


    /** Set radius to create rounded edge */
    public void setArcSize(int pixels) {
        mArcSize = pixels;
    }
    public final int getArcSize() {
        return mArcSize;
    }

    /** Set corner options; 0 means no corner rounding */
    public void setCornerOptions(int options) {
        mCornerOptions = options;
    }
    public final int getCornerOptions() {
        return mCornerOptions;
    }

    // Member data
    private int     mOrientation = 1;
    private int     mArcSize;
    private int     mCornerOptions;
    private int[]   mPositionPcts;
    private int[]   mColors;
}
