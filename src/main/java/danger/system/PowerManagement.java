package danger.system;

/**
 * Utilities for using system power management.
 *
 */
public class PowerManagement {
    
    // The following values are available when calling setModuleMax,
    //  setDefaultMax
    public static final String PM_STATE_ON = "ON";
    public static final String PM_STATE_POWERSAVE = "POWERSAVE";
    public static final String PM_STATE_STANDBY = "STANDBY";
    public static final String PM_STATE_SLEEP = "SLEEP";
    public static final String PM_STATE_OFF = "OFF";
    
    // The following modules can be requested, set their max, etc.
    public static final String PM_MODULE_CAMERA = "drivers.camera";
    public static final String PM_MODULE_BACKLIGHT = "drivers.backlight";
    public static final String PM_MODULE_LCD = "drivers.lcd";
    public static final String PM_MODULE_USB = "drivers.usb";
    public static final String PM_MODULE_RADIO = "drivers.net.radio";
    public static final String PM_MODULE_BLUETOOTH = "drivers.bluetooth";
    public static final String PM_MODULE_AUDIO = "drivers.audio";
    public static final String PM_MODULE_LED = "drivers.leds";
    public static final String PM_MODULE_VIBRATOR = "drivers.vibrator";
    public static final String PM_MODULE_LIGHT_SENSOR = "drivers.photo";
    public static final String PM_MODULE_TRACKBALL = "drivers.trackball";
    public static final String PM_MODULE_KEYBOARD = "drivers.keyboard";
    public static final String PM_MODULE_SDCARD = "drivers.mmc";
    
    /**
     * Places a STANDBY constraint on the specified module that will stay
     *   in place so long as the returned cookie is not released.
     *   
     *  Must be paired with @see releaseModule()
     *  
     * @param module One of the PM_MODULE_* strings (or the name of a
     *    system module that can be manipulated using power management 
     *    sysctl calls)
     * @param state Prefix used for the cookie
     * @return A cookie (the prefix plus a time stamp) which caller should
     *   hold on to, or null on failure. Later, when caller wants to stop
     *   imposing the constraint, pass this value back to 
     *   PowerManagement.releaseModule.
     */
    public static String requestModule(String module, String state)
    {
        // The cookie doubles as the name of a sysctl node under the module's constraints tree, so
        // it must be built before the control command and the cookie path.
        String cookie = getCookie(state);
             
        String constraintsControlNode = getModuleConstraintControlNode(module); 
        // The constraint level is always STANDBY; the state argument only becomes the cookie
        // prefix. For example, "drivers.camera" as state gives a cookie like "drivers_camera_"
        // followed by the millisecond time stamp.
        String constraintValue = getAddConstraintCommand(PM_STATE_STANDBY,
                cookie);
        try {
            Sysctl.setString(constraintsControlNode, constraintValue);
            
            // make sure cookiePath node exists
            String cookiePath = getModuleConstraintCookieNode(module, cookie);
            // Writing the control node gives no result of its own, so a node named after the
            // cookie is the only sign that the constraint took. Without it the caller would hold a
            // cookie that releaseModule could not find.
            if (!Sysctl.exists(cookiePath)) {                
                throw new RuntimeException("constraint node was not created ("
                    + cookie + ")");
            }
            else {

                return cookie;
            }
        }
        catch (RuntimeException e) {
            System.err.println("PowerManagement.requestModule(" + module + ", "
                    + state + ") failed: " + e);
            e.printStackTrace();
            return null;
        }                
    }
    
    /**
     * The module is released natively even when requestModule returned null, so the caller gets
     * null back with the native release already done.
     */
    public static String requestModuleAndReleaseNative(String module,
            String state) {
        String cookie = requestModule(module, state);
        
        releaseNative(module);
        
        return cookie;
    }

    /**
     * Releases a prior call to requestModule.
     * @param module One of the PM_MODULE_* strings
     * @param cookie Cookie to release
     */
    public static void releaseModule(String module, String cookie)
    {
        // The cookie must be the exact string requestModule returned; it is used as is, with no
        // truncation or dot replacement.
        String cookiePath = getModuleConstraintCookieNode(module, cookie);
        String constraintValue = getRemoveConstraintCommand();
        
        try {
            // A cookie that was never created, or was already released, is reported and ignored
            // rather than thrown, so a double release is harmless to the caller.
            if (Sysctl.exists(cookiePath))
                Sysctl.setString(cookiePath, constraintValue);   
            else {
                throw new RuntimeException("constraint node is missing");
            }
        }
        catch (RuntimeException e) {
            System.err.println("PowerManagement.releaseModule(" + module + ", "
                    + cookie + ") failed: " + e);
            e.printStackTrace();
        }
    }    
   
    /**
     * Sets the maximum power state for the module.
     * @param module One of the PM_MODULE_* strings
     * @param state One of the PM_STATE_* strings
     */
    public static void setModuleMax(String module, String state)
    {
        // The state string is written as is, with no check that it is one of the PM_STATE_*
        // values.
        String path = getModuleMaxNode(module);
        try {
            Sysctl.setString(path, state);
        }
        catch (RuntimeException e) {
            System.err.println("PowerManagement.setModuleMax" + module + ", "
                    + state + ") failed: " + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the default maximum power state for all modules that are
     *  not controlled by PowerManagement.
     * @param state One of the PM_STATE_* strings
     */
    public static void setDefaultMax(String state)
    {
        String path = getDefaultMaxNode();
        try {
            Sysctl.setString(path, state);
        }
        catch (RuntimeException e) {
            System.err.println("PowerManagement.setDefaultMax(" + state + ") failed: " + e);
            e.printStackTrace();
        }
    }

    /**
     * If minTrumpsMax is true, then the PM will enforce the min state
     * even if it's only based on default state, not controlled by a module
     * that is constrained by PowerManagement.java
     * @param minTrumpsMax true or false
     */
    public static void setMinTrumpsMax(boolean minTrumpsMax)
    {
        String path = getMinTrumpsMaxNode();
        try {
            // The flag is stored as a number, 1 for true and 0 for false.
            Sysctl.setLong(path, minTrumpsMax ? 1 : 0);
        }
        catch (RuntimeException e) {
            System.err.println("PowerManagement.setMinTrumpsMax(" + minTrumpsMax + ") failed: " + e);
            e.printStackTrace();
        }        
    }
    
    private static String getMinTrumpsMaxNode()
    {
        return "sys.pm.policy.min_trumps_max";        
    }

    private static String getDefaultMaxNode()
    {
        return "sys.pm.policy.default_max";                
    }
    
    private static String getModuleMaxNode(String module)
    {
        // Module names are dotted sysctl paths, so for example "drivers.lcd" becomes
        // "drivers.lcd.pm.state.max".
        return module + ".pm.state.max";
    }
    
    private static String getModuleConstraintControlNode(String module)
    {
        // This control node is written with "add" commands, while each constraint lives in a
        // sibling node named after its cookie.
        return getModuleConstraintsNode(module) + "._control_";
    }

    private static String getModuleConstraintCookieNode(String module, String cookie)
    {
        // The cookie must contain no dots, or it would form extra path levels in this name;
        // getCookie replaces them with underscores.
        return getModuleConstraintsNode(module) + "." + cookie;        
    }
    
    private static String getModuleConstraintsNode(String module)
    {
        return module + ".pm.state.constraints";        
    }
    
    private static String getAddConstraintCommand(String state, String cookie)
    {
        return "add " + state + " " + cookie;
    }

    private static String getRemoveConstraintCommand()
    {
        return "remove";
    }
    
    /**
     * Hook for module specific hardware handling; currently does nothing.
     * @param module One of the PM_MODULE_* strings
     */
    private static void releaseNative(String module)
    {
    }

    // Every constraint that PowerManagment places is indexed under
    //  a string made of a key string and a time stamp.
    public static final int PM_MAX_COOKIE_LENGTH = 64;
    /**
     * This method truncates before it replaces dots. The replacement keeps the length the same, so
     * the 64 limit still holds. With a 13-digit time stamp the prefix may be at most 64 - 13 - 1 =
     * 50 characters, which gives a 64-character cookie.
     */
    private static String getCookie(String nodeName) {
        // Make a basic key string
        String nodeSuffix = String.valueOf(System.currentTimeMillis());
        
        // Take care of truncating the prefix if it's too long. Needed so
        //  that we don't exceed the node name for all constraints.
        int maxPrefixLength = PM_MAX_COOKIE_LENGTH - nodeSuffix.length() - 1;
        // A prefix of exactly maxPrefixLength is kept whole. The check counts the "_" separator
        // through the "- 1" in the limit.
        if (nodeName.length() > maxPrefixLength) {
            System.err.println("PowerManagement: Cookie prefix too long - truncating!");
            nodeName = nodeName.substring(0, maxPrefixLength);
            System.err.println("     New Prefix: " + nodeName);
        }
        
        // Replace any occurrences of "." in the nodeName with "_".
        //  This is needed in the case that someone used a module
        //  string as a prefix. 
        nodeName = nodeName.replace('.', '_');
        
        // Create the final key string
        return nodeName + '_' + nodeSuffix; 
    }
    
    public static int getNumConstraints(String module) {
        String constraintsNode = getModuleConstraintsNode(module);
        int numConstraints;
        try {
            // A null result means the module has no constraints tree, and it counts as zero
            // constraints.
            Sysctl.TreeNode[] rows = Sysctl.query(constraintsNode, true);
            
            if (rows == null)
                return 0;
            
            // One of the returned rows is not counted as a constraint.
            numConstraints = rows.length - 1;
        }
        catch (RuntimeException e) {
            System.err.println("[ERROR] PowerManagement: failed to query constraints: " 
                    + e.toString());
            numConstraints = 0;
        }

        return numConstraints;
    }
    
}
