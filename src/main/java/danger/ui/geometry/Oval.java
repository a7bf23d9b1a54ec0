package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * An oval shape that fills its frame.  The oval's fill color can be
 * changed, but it is solid.
 */
public class Oval extends Geometry {
    public Oval() {
    }

    /**
     * Overrides superclass Draw method.
     */
    public void paint( Pen g )
    {
        // Fill is painted before the frame so the outline stays visible on top.
        final Rect r = getBounds();
        if( true == isFilled() )
        {
            g.setColor( getFillColor() );
            g.fillOval( r );
        }

        if( true == isFramed() )
        {
            g.setColor( getFrameColor() );
            g.drawOval( r );
        }
    }
}
