package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * A rectangle.
 */
public class Rectangle extends Geometry {

    /**
     * Constructs a rectangle.
     */
    public Rectangle()
    {
    }

    /**
     * Overrides superclass Draw method.
     * @param g Graphics context for outputting to the Screen/Window
     */
    public void paint( Pen g )
    {
        // Fill goes first so the frame is drawn over its edge.
        final Rect r = getBounds();

        if( true == isFilled() )
        {
            g.setColor( getFillColor() );
            g.fillRect( r );
        }

        if( true == isFramed() )
        {
            g.setColor( getFrameColor() );
            g.drawRect( r );
        }
    } // Draw

} // Rectangle
