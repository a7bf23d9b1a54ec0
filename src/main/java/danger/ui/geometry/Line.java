package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;

/**
 * A straight line segment between two end points, drawn solid or through a 16-bit stipple pattern.
 */
public class Line extends Geometry {

    /** Creates a line. */
    public Line() {}

    /**
     * Creates a Line with specific coordinates.<P>
     * <p>
     * @param x1          starting horizontal coordinate of the line.
     * @param y1          starting vertical coordinate of the line.
     * @param x2          ending horizontal coordinate of the line.
     * @param y2          ending vertical coordinate of the line.
     * @see #HORIZONTAL
     * @see #VERTICAL
     * @see #TOP_LEFT_DIAG
     * @see #TOP_RIGHT_DIAG
     * <p>
     */

    public Line( int x1, int y1, int x2, int y2 )
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        // Size counts pixels inclusively, so a line from 2 to 5 is 4 wide and a single point is 1
        // by 1.
        setSize( Math.abs( this.x2 - this.x1 ) + 1,  Math.abs( this.y2 - this.y1 ) + 1 );

        // A line with equal x and y ends up vertical, since the x test comes first.
        if( this.x1 == this.x2 )
        {
            mLineType = VERTICAL;
        }
        else if( this.y1 == this.y2 )
        {
            mLineType = HORIZONTAL;
        }
        else
        {
            // Diagonals are named by where the line starts when read top down: x and y growing
            // together means it runs down and right from the top left.
            if( ( this.y1 < this.y2 ) == ( this.x1 < this.x2 ) )
            {
                mLineType = TOP_LEFT_DIAG;
            }
            else
            {
                mLineType = TOP_RIGHT_DIAG;
            }
        }
    }

    /**
      * Sets the line type.
      * @see #HORIZONTAL
      * @see #VERTICAL
      * @see #TOP_LEFT_DIAG
      * @see #TOP_RIGHT_DIAG
      */
    public void setLineType( final int linetype )
    {
        mLineType = linetype;
    } // SetLineType

    /**
      * Gets the line type.
      * @see #HORIZONTAL
      * @see #VERTICAL
      * @see #TOP_LEFT_DIAG
      * @see #TOP_RIGHT_DIAG
      */
    public final int getLineType()
    {
        return mLineType;
    } // Linetype

    /**
      * Calculates the start and end points based on the width and height. 
      * Call this method when either the width or height has changed to determine the start and end point.
      * Unknown line types are treated as vertical.
      * @see #HORIZONTAL
      * @see #VERTICAL
      * @see #TOP_LEFT_DIAG
      * @see #TOP_RIGHT_DIAG
      */
    public void computeLineBasedOnSize()
    {
        final int cx = getWidth();
        final int cy = getHeight();

        // Coordinates are rebuilt from the size, so any earlier end points are lost and the line
        // always starts at the origin.
        switch( mLineType )
        {
            case HORIZONTAL:
                x1 = 0;
                x2 = cx;
                y1 = 0;
                y2 = 0;
                break;

            case VERTICAL:
            default:
                x1 = 0;
                x2 = 0;
                y1 = 0;
                y2 = cy;
                break;

            case TOP_LEFT_DIAG:
                x1 = 0;
                y1 = 0;
                x2 = cx;
                y2 = cy;
                break;

            case TOP_RIGHT_DIAG:
                x1 = cx;
                y1 = 0;
                x2 = 0;
                y2 = cy;
                break;
        }
    } // ComputeBasedOnSize


    /**
     * Draws the line. 
     * In order to change the look of the line, override this method. 
     * @param g Graphics context for outputting to the Screen/Window
     */
    public void paint( Pen g )
    {
        // 0xFFFF means every bit set, so the plain line call is used instead of plotting point by
        // point.
        if( 0xFFFF == mStipple )
        {
            g.setColor( getFrameColor() );
            g.drawLine(x1, y1, x2, y2 );
        }
        else
        {
            drawStippleLine( g );
        }
    } // Paint

    // Bresenham line, drawing each point according to the 16-bit stipple pattern
    void drawStippleLine( final Pen g )
    {
        // cPoint is the Bresenham error term; the major axis always steps by one and the minor
        // axis steps only when the error is non-negative.
        int cPoint = 0;
        int total = 0;
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);

        int dinc1, dinc2;
        int inc1, inc2, inc3, inc4;

        // Ties go to the x-major branch, so a 45 degree line steps both axes every point.
        if (dx >= dy)
        {
            // The count includes both end points, so a zero-length line still plots one point.
            total = dx + 1;
            cPoint = 2*dy - dx;
            dinc1 = 2*dy;
            dinc2 = 2* (dy-dx);
            inc1 = 1;
            inc2 = 1;
            inc3 = 0;
            inc4 = 1;
        }
        else
        {
            total = dy + 1;
            cPoint = 2*dx - dy;
            dinc1 = 2*dx;
            dinc2 = 2* (dx-dy);
            inc1 = 0;
            inc2 = 1;
            inc3 = 1;
            inc4 = 1;
        }
        // Step signs are flipped after the branch, so the error arithmetic works on absolute
        // deltas for every direction.
        if (x1 > x2)
        {
            inc1 = -inc1;
            inc2 = -inc2;
        }
        if (y1 > y2)
        {
            inc3 = -inc3;
            inc4 = -inc4;
        }
        int x = x1;
        int y = y1;

        for( int ii = 0; ii < total; ii++ )
        {
            // The pattern is read from its high bit down and repeats every 16 points; for 0xF0F0,
            // points 0 to 3 are drawn and points 4 to 7 are not.
            if( 0 != ( mStipple & (1 << 15 - ( ii % 16 ) ) ) )
            {
                g.setColor( getFrameColor() );
                g.drawPoint( x, y );
            }
            else
            {
                // Gaps are painted in the fill color only when filled; otherwise they are left
                // untouched.
                if( true == isFilled() )
                {
                    g.setColor( getFillColor() );
                    g.drawPoint( x, y );
                }
            }

            if (cPoint < 0)
            {
                cPoint = cPoint + dinc1;
                x = x + inc1;
                y = y + inc3;
            }
            else
            {
                cPoint = cPoint + dinc2;
                x = x + inc2;
                y = y + inc4;
            }
        }
    } // drawStippleLine

    /**
     * Sets the 16-bit stipple pattern.  
     */
    public void setStipple( final int stipple )
    {
        // Only the low 16 bits are kept, so passing -1 gives 0xFFFF and a solid line.
        mStipple = stipple & 0xFFFF;
    } // setStipple


    /**
     * Returns the 16-bit stipple pattern.
     */
    public int getStipple()
    {
        return mStipple;
    } // getStipple

    // Data
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int mStipple = 0xFFFF;
    private int mLineType = VERTICAL;

    /**
     * A Horizontal Line.
     */
    public static final int HORIZONTAL = 1;

    /**
     * A Vertical Line.
     */
    public static final int VERTICAL = 2;

    /**
     * A Top Left Diagonal Line.
     */
    public static final int TOP_LEFT_DIAG = 3;

    /**
     * A Top Right Diagonal Line.
     */
    public static final int TOP_RIGHT_DIAG = 4;
}
