package danger.ui;

import danger.util.DEBUG;

import java.util.TreeMap;

/**
 * The StyleManager keeps track of Styles available to the environment and
 * allows for setting the active Style. The class has a default Style, but it
 * is possible to change this to something else, as well as develop new styles.
 * To set the current style, call <code>StyleManager.setStyle(style_name)</code>
 * where <code>style_name</code> is a String specifying one of the styles 
 * registered with the StyleManager. The package intializes two styles:
 * "Standard" and "Classic".
 * <p>
 * To create a new Style:
 * <ul>
 * 	<li>Create a new Style class which inherits directly or indirectly from Style
 * <li>Add an entry to the <code>sStyleList</code> defined below
 * <li>If desired, add an entry to the initStyles() method
 * </ul>
 * 
 */
public class StyleManager {
	
	// No one wants to instantiate one of these!
	private StyleManager() {};
	
	/**
	 * Set the currently active style.  This will not affect the appearance of any custom-styled views in your
	 * app, only those that reference the system style.
	 */
	public static void setStyle(Style s) {
		sStyle = s;
		Style.setSystemStyle(s);
	}
	
	/**
	 * Set the currently active style
	 * 
	 * @param styleName
	 * 	The name of the style
	 */
	public static void setStyle(String styleName) {
		 // A null class name or failed reflection leaves s null, and the current style is kept.
		 String classname;
		 synchronized (StyleManager.class) {
			 if (sStyleList == null)
				 initStyles();
			 classname = (String)sStyleList.get(styleName);
		 }
		 Style s = null;
		try {
			// Reflection needs a public class with a public no-argument constructor.
			s = (Style)Class.forName(classname).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			DEBUG.p("Failed to instantiate style class: " + classname);
			DEBUG.p("Make sure the class is public and has a public default constructor");
		}
		if (s != null)
			setStyle(s);
	}
	
	/**
	 * Register a style with the system.  The style is identified by a human-readable name,
	 * which is used by <code>setStyle()</code> and <code>getStyleNames()</code>.  It is associated with a
	 * class which will be instantiated when the style is activated.  
	 * <p>
	 * The style class must be a public subclass of Style, and must have a public default constructor.
	 * 
	 * @param 	styleName
	 * 	The human-readable name of the style
	 * @param 	className
	 *  The fully qualified class name for the Style's implementation.  This Class must be a public
	 *  subclass of Style, and it must have a public default constructor.
	 */
	public static void registerStyle(String styleName, String className) {
		// The map is created lazily under the class lock.
		synchronized (StyleManager.class) {
			if (sStyleList == null)
				initStyles();
			// Registering an existing name replaces its class.
			sStyleList.put(styleName, className);
		}
	}	
	
	/**
	 * Get the names of all registered styles, in alphabetical order.
	 * 
	 * @return
	 * 	The list of styles
	 * 
	 * @see #registerStyle
	 */
	public static String[] getStyleNames() {
		synchronized (StyleManager.class) {
			if (sStyleList == null)
				initStyles();
			// TreeMap keys come back sorted, which gives the alphabetical order.
			Object[] strs = sStyleList.keySet().toArray();
			int length = strs.length;
			String[] style_names = new String[length];
			for (int i = 0; i < length; ++i) {
				style_names[i] = (String)strs[i];
			}
			return style_names;
		}
	}
	
	/**
	 * Initialize all the standard styles
	 */
	private static void initStyles() {
		// The map must exist before registerStyle runs. Otherwise registerStyle would call
		// initStyles again without end.
		sStyleList = new TreeMap();
		registerStyle("Standard", "danger.ui.Style");
		registerStyle("Classic", "danger.ui.ClassicStyle");
	}
	
	/**
	 * Call this when you want to be sure you have the up-to-the-minute system style.
	 * 
	 *  @return
	 *  	The system's current style
	 */
	public static final Style getStyle() {
		return sStyle;
	}
	
	/**
	 * Ask if we're using the classic style
	 */
	static boolean isUsingClassicStyle() {
		// Also true for subclasses of ClassicStyle.
		return sStyle instanceof ClassicStyle;
	}
	
	/**
	 * Draws an element that's a member of the standard view classes
	 * @param what one of the constants from the Style class
	 * @param p the Pen into which the drawing is done
	 * @param v the View which is drawing. The style may modify the clipping of this view in order to do the
	 * 	drawing correctly.  (If this view has a custom style, our Style may be ignored.)
	 * @param rect the area to be drawn in. The graphics is offset by (rect.x, rect.y) for you.
	 */
	public static void drawElement(int what, Pen p, View v, Rect rect) {
		Style style = sStyle;
		// A view with its own style ignores the system style.
		if (v.isUsingCustomStyle()) {
			style = v.getStyle();
		}
		style.drawElement(what, p, v, rect);
	}
	
	/**
	 * Set when the class loads. The name map is built only on first use.
	 */
	private static Style sStyle = new Style();
	private static TreeMap sStyleList;
}
