package danger.ui;

/**
 *  A class which encapsulates system independent information about a point in
 *  a Cartesian (x,y) coordinate system.
 *  
 *  <p>
 *  
 *  <B>Example:</B>
 *  
 *  <pre>
 * 		// Create a point object.
 * 		Point mPoint = new Point(100, 200);
 * 
 * 		// Translate this point object by 100 horizontally.
 * 		mPoint.translate(100, 0);
 *  </pre>
 *  
 *  @see Rect
 */

public class Point {
	/** The y (vertical) position of the point. In the standard screen
	 *  coordinate system the origin (0) starts in the upper left hand corner
	 *  and y increases as you go down the screen.
	 */
	public int v;
	/**
	 * The x (horizontal) position of the point. In the standard screen
	 * coordinate system the origin (0) start in the upper left hand corner 
	 * and x increases as you go across the screen.
	 *  
	 */
	public int h;
	
	
	/**
	 * Creates a new point object (0, 0).
	 */
	public Point() {
		// Both coordinates start at zero, the screen's upper-left corner.
		h = v = 0;
	}
	
	/**
	 * Creates a new point object (h, v).
	 * 
	 * @param h The x (horizontal) position of a point.
	 * @param v The y (vertical) position of a point.
	 */
	public Point(int h, int v) {
		this.h = h;
		this.v = v;
	}
	
	/**
	 * Creates a new point object (p.h, p.v).
	 * 
	 * @param p A Point to use to create a new Point.
	 */
	public Point(Point p) {
		// Copies the coordinates, so later changes to p do not affect this point.
		v = p.v;
		h = p.h;
	}
	
	/**
	 * Translate this point by (h, v).
	 * 
	 * @param h The amount to translate on the x axis.
	 * @param v The amount to translate on the y axis.
	 * @see #translate(Point)
	 */
	public final void translate(int h, int v) { 
		this.h += h; 
		this.v += v; 
	} 
	
	/**
	 * Translate this point by p.
	 * 
	 * @param p The amount to translate this point by.
	 * @see #translate(int, int)
	 */
	public final void translate(Point p) { 
		h += p.h; 
		v += p.v; 
	} 
	
	/**
	 * Gets a human readable representation of this object.
	 * 
	 * @return A human readable representation of this object.
	 */

	public String toString() {
		// The text opens with "<" but has no closing ">".
		return "<point (" + h + "," + v + ")";
	}
}
