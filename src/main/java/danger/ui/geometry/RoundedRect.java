package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * Implements a Rounded Rectangle geometry.<P>
 * <p>
 * <IMG BORDER=0 SRC="RoundedRect.gif">
 * </p>
 */
public class RoundedRect extends Geometry {

    public RoundedRect()
    {
    }

    /**
     * Overrides superclass Draw method.
     */
    public void paint( Pen g )
    {
        // The bounds are changed here, so they must be the caller's own copy or the shape's stored
        // bounds shrink on every paint.
        final Rect r = getBounds();

// note: dropping the size by 1 to fit on the screen correctly.
        --r.bottom;
        --r.right;

        if( true == isFilled() )
        {
            g.setColor( getFillColor() );
            // Both fill and frame share the same corner arc sizes, which stay 0 until setArc is
            // called.
            g.fillRoundRect( r, mRadiusWidth, mRadiusHeight );
        }

        if( true == isFramed() )
        {
            g.setColor( getFrameColor() );
            g.drawRoundRect( r, mRadiusWidth, mRadiusHeight );
        }
    } // paint


    /**
     * Sets the arc width and the arc height for the rounded rect corners.
     */
    public void setArc( final int arcWidth, final int arcHeight )
    {
        mRadiusWidth = arcWidth;
        mRadiusHeight = arcHeight;
    } // SetArc

    private int mRadiusWidth, mRadiusHeight;
}
