package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Point;

/**
 * Implements a triangle geometry.
 * <p>
 * <IMG BORDER=0 SRC="triangle.gif">
 * </p>
 */
public class Triangle extends Geometry {

    /*
     * Triangle - disallow default constructor by private access.
     */

    private Triangle()
    {
        ;
    }

    /**
     * Constructs a Triangle using three points.
     *
     * @param point1 The starting point.
     * @param point2 The second triangle point.
     * @param point3 The end point.
     */
    public Triangle( final Point point1,
                     final Point point2,
                     final Point point3
                   )
    {
        this( point1.h, point1.v, point2.h, point2.v, point3.h, point3.v );
    }

    /**
     * Constructs a Triangle using coordinate points.
     *
     * @param x1 Horizontal location of the starting point.
     * @param y1 Vertical location of the starting point.
     * @param x2 Horizontal location of the second point.
     * @param y2 Vertical location of the second point.
     * @param x3 Horizontal location of the third point.
     * @param y3 Vertical location of the third point.
     */
    public Triangle( final int x1, final int y1,
                     final int x2, final int y2,
                     final int x3, final int y3 )
    {
        // The points are stored relative to the bounding box's top left, so paint draws in local
        // coordinates.
        final int left = Math.min( x1, Math.min( x2, x3 ) );
        final int right = Math.max( x1, Math.max( x2, x3 ) );
        final int top = Math.min( y1, Math.min( y2, y3 ) );
        final int bottom = Math.max( y1, Math.max( y2, y3 ) );

        setPosition( left, top );
        // Size is right minus left with no extra pixel, unlike Line, which adds one.
        setSize( right - left, bottom - top );

        this.x1 = x1 - left;
        this.x2 = x2 - left;
        this.x3 = x3 - left;
        this.y1 = y1 - top;
        this.y2 = y2 - top;
        this.y3 = y3 - top;
    }

    /**
     * Overrides superclass Draw method.
     */
    public void paint( Pen g )
    {
        if( true == isFilled() )
        {
            // The fill uses the fill color, as the other shapes do.
            g.setColor( getFillColor() );
            g.fillTriangle( x1, y1, x2, y2, x3, y3 );
        }

        if( true == isFramed() )
        {
            g.setColor( getFrameColor() );
            g.drawTriangle( x1, y1, x2, y2, x3, y3 );
        }
    } // paint

    private int x1, y1, x2, y2, x3, y3;
}
