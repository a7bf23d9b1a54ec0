package danger.app;

import danger.ui.Bitmap;

/**
 * Used internally to store a registry entry.
 *
 */
public final class IPCRegistryRecord {
    /**
     * These fields are package-private, so only code in danger.app fills them in.
     */
    Application app;
    int what;
    Listener listener;
    String name;
    int priority;

    // Menu item information
    String menuItemName;
    Bitmap menuItemIcon;
    char menuItemShortcut;

    /**
     * Returns the bundle of the registered application.
     */
    public Bundle getBundle() {
	// app must be set before this is called.
	return app.getBundle();
    }
    
    public int getPriority() {
	return priority;
    }
    
    /**
     * @hide 
     */
    public Bitmap getMenuItemIcon() {
	return menuItemIcon;
    }
    
    /**
     * @hide 
     */
    public String getMenuItemName() {
	return menuItemName;
    }
    
    /**
     * @hide 
     */
    public char getMenuItemShortcut() {
	return menuItemShortcut;
    }
}
