package danger.app;

import danger.audio.Meta;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.QuickAccessWindow;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class for managing the global hotkey shortcuts that bring applications
 * to the foreground.  Listeners may register to be notified when the
 * hotkey settings change.
 */
public class HotKeyManager
{
    /**
     * Loaded lazily from the preferences on first use by getShortcuts(); every read and write of
     * the hotkey table goes through that method.
     */
    private static Table sShortcuts;

    // Handle translation of PDA -> SDK data
    private static final String MIDLET_CLASS_NAME = "danger.midlet.Launcher";
    
    /**
     * Only the lazy creation is synchronized; the returned table is then used and changed without
     * a lock.
     */
    private static Table getShortcuts()
    {
        synchronized (HotKeyManager.class) {
            if (sShortcuts == null)
                sShortcuts = new Table(Preferences.getStringValue(getHotKeyPreferenceKey()));
                
            return sShortcuts;
        }        
    }

    private static final Table sDefaults;
    
    /**
     * Must be initialized above the static block: restore() can reach save(), which notifies
     * sListeners, and static initializers run in textual order.
     */
    private static HotKeyListeners sListeners = new HotKeyListeners();
    
    /**
     * The same feature test picks the defaults here and the preference key in
     * getHotKeyPreferenceKey(), so each feature state has its own stored table and defaults.
     */
    static
    {
        if (HardwareCapabilities.hasFeature(9))
        {
            sDefaults = new Table(ResourceDatabase.getSysStringArray(ResourceIDs.ID_HOTKEY_DEFAULTS_WITH_SHOULDER_BUTTONS));
        }
        else
        {
            sDefaults = new Table(ResourceDatabase.getSysStringArray(ResourceIDs.ID_HOTKEY_DEFAULTS_WITHOUT_SHOULDER_BUTTONS));
        }
        
        // Has to run after sDefaults is assigned, because an empty or unparsable stored table
        // falls back to restoreDefaults(), which copies sDefaults.
        restore(); // Fix up in case metastate is not consistent.
    }
    
    private static final class Table
    {
        Table(String tableString)
        {
            assign(tableString);
        }
        
        /**
         * Defaults come as flat pairs {name, key, name, key, ...}, and only the first character of
         * each key string is used. A null array gives an empty table. An odd length throws.
         */
        Table(String[] defaults)
        {
            if (defaults == null)
                return;

            final int defaultsLength = defaults.length;
                        
            if ((defaultsLength % 2) != 0)
                throw new RuntimeException("Invalid number of strings in hotkey defaults array.");
            
            for (int ii = 0; ii < defaultsLength; ii +=2) {
                put(defaults[ii], defaults[ii + 1].charAt(0));
            }
        }
        
        /**
         * Parses the format that save() writes: "name:c;" repeated, e.g.
         * "a.b.Mail:m;a.b.Phone:p;". The loop stops at the first chunk with no ':'. Null or empty
         * input leaves the table empty.
         */
        void assign(String tableString)
        {            
            mHashtable.clear();
            
            if (tableString == null)
                return;
            
            int start = 0;
            final int length = tableString.length();
            
            while (start < length)
            {
                
                final int end = tableString.indexOf(':', start);
                if (end == -1)
                    break;
                
                final String name = tableString.substring(start, end);
                // The hotkey is the single character right after ':'. Characters that fail
                // validateHotKey are stored as 0, which get() also returns for "no hotkey".
                final char hotkey = tableString.charAt(end + 1);
                final char valid = validateHotKey(hotkey);
                put(name, ("" + valid).charAt(0));
                
                // At this point should skip the semicolon.
                start = end + 3;
            }
        }
        
        void put(String name, char hotkey)
        {
            mHashtable.put(name, new Character(hotkey));
        }
        
        /**
         * A missing name makes the cast yield null, and the unboxing throws. That is caught and
         * returned as 0, so callers treat 0 as "no hotkey".
         */
        char get(String name)
        {
            try
            {
                return ((Character) mHashtable.get(name)).charValue();
            }
            catch (Throwable e)
            {
                return 0; //no hot key set;
            }
        }
        
        int size()
        {
            return mHashtable.size();
        }
        
        void assign(Table other)
        {
            mHashtable.clear();
            Enumeration keys = other.mHashtable.keys();
            
            while (keys.hasMoreElements())
            {
                final String key = (String)keys.nextElement();
                put(key, other.get(key));
            }
        }
        
        void dump()
        {
            Enumeration keys = mHashtable.keys();
            Enumeration values = mHashtable.elements();
            int i = 0;
            
            while (keys.hasMoreElements())
            {
                DEBUG.p(i++ + " " + (String)keys.nextElement() + 
                        " = " + (Character)values.nextElement());
            }
        }
        
        Enumeration keys()
        {
            return mHashtable.keys();
        }
        
        boolean remove(String key)
        {
            return mHashtable.remove(key) != null;
        }
        
        Hashtable mHashtable = new Hashtable(16);
    }
    
    static public void registerForHotKeyChangedEvents(Listener listener)
    {
        synchronized (sListeners)
        {
            sListeners.add(listener);
        }
    }
    
    /**
     * Restore the shortcuts. This means reading all the saved hotkeys from the
     * preferences, and if none are found, adding a set of defaults.
     */
    static public void restore()
    {
        Table shortcuts = getShortcuts();
        shortcuts.assign(Preferences.getStringValue(getHotKeyPreferenceKey()));
        if (shortcuts.size() == 0)
        {
            // load defaults and save if corrupt.
            restoreDefaults();
            save();
        }
    }
    
    static public void restoreDefaults()
    {
        getShortcuts().assign(sDefaults);
        save();
    }
    
    /**
     * Writes the table back in the "name:c;" form that Table.assign(String) parses. Listeners are
     * notified only after the preference is stored.
     */
    private static void save()
    {
        Table shortcuts = getShortcuts();
        StringBuilder key =  new StringBuilder();
        Enumeration e = shortcuts.keys();
        while (e.hasMoreElements())
        {
            final String name = (String)e.nextElement();
            key.append(name);
            key.append(':');
            key.append(shortcuts.get(name));
            key.append(';');
        }

        Preferences.setStringValue(getHotKeyPreferenceKey(), key.toString());
        sListeners.forEachAccept();
    }
    
    private static String getHotKeyPreferenceKey()
    {
        if (HardwareCapabilities.hasFeature(9)) {
            return "HKEYS_M1";
        }
        else {
            return "HKEYS";
        }
    }
    
    private static void removeHotKeyForAppName(String name)
    {
        if (getShortcuts().remove(name))
            save();
    }
    
    private static void setHotKeyForAppName(String name, char hotkey)
    {        
        if (hotkey == 0)
            return;
        
        final char valid = validateHotKey(hotkey);
        
        if (valid != 0)
        {
            getShortcuts().put(name, valid);
            save();
        }
    }    
    
    /**
     * Linear scan that returns the first name mapped to this key. 0 is rejected first because it
     * means "no hotkey".
     */
    private static String appNameForHotKey(char hotkey)
    {
        if (hotkey == 0)
            return null;

        final Table shortcuts = getShortcuts();
        Enumeration keys = shortcuts.keys();
        
        while (keys.hasMoreElements())
        {
            final String key = (String)keys.nextElement();
            if (hotkey == shortcuts.get(key))
                return key;
        }
        
        return null;
    }
    
    /**
     * Tries the current name first, then the older "name,className" form, so entries stored under
     * either form still resolve.
     */
    public static char hotKeyForApp(Bundle app)
    {
        char c = hotKeyForAppName(nameFromBundle(app));
        if (c == 0) {//allow old and new to coexist
            c = hotKeyForAppName(oldNameFromBundle(app));
        }
        return c;
    }
    
    /**
     * Every PDA launcher instance has the same class name, so those apps are keyed by display name
     * instead.
     */
    private static String nameFromBundle(Bundle app)
    {
        String bundleName = app.getClassName();
        // special case, PDA launcher has same class name for all instances,
        // so use the display name, not the class name
        if (bundleName.equals(MIDLET_CLASS_NAME)) {
            bundleName = app.getDisplayName();
        }
        return bundleName;
    }
    private static String oldNameFromBundle(Bundle app)
    {
        return app.getName() + "," + app.getClassName();
    }
    /**
     * Lookup order: class name, then display name (accepted only for a PDA launcher bundle), then
     * the old "name,className" form.
     */
    private static Bundle bundleFromName(String name)
    {
        if (name == null)
            return null;
        // Return bundles that match the full class name.
        Bundle bundle = Bundle.findByClassName(name);
        if (bundle != null) {
            return bundle;
        }
        // this will find PDA-only apps
        bundle = Bundle.findByDisplayName(name);
        if (bundle != null && bundle.getClassName().equals(MIDLET_CLASS_NAME)) {
            return bundle;
        }
        // fall back to the old "name,className" format
        return oldBundleFromName(name);
    }
    private static Bundle oldBundleFromName(String name)
    {
        if (name == null)
            return null;
        
        final int i = name.indexOf(',');
        
        if (i == -1)
            return null;
        
        return Bundle.findByNameAndClassName(name.substring(0, i), name.substring(i + 1, name.length()));
    }
    

    public static char hotKeyForAppName(String name)
    {
        return getShortcuts().get(name);
    }
    
    public static final char LEFT_SHOULDER_BUTTON = 0xF022;
    public static final char RIGHT_SHOULDER_BUTTON = 0xF023;

    /**
     * Check if the requested hotkey can be used. Valid hotkeys are large font alpha and @ , . and L&R shoulder butons.
     * 
     * \param hotKey char to be checked for validity.
     * \return Valid hotkey or zero if hot key requested is not valid.
     */
    public static char validateHotKey(char hotKey)
    {
        if (hotKey == 0) // Don't allow NUL hotkey.
            return 0;         
        
        switch (hotKey)
        {
            case ',':
            case '.':
            case '@':
            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON:
                return hotKey;
            default:
                // Valid hotkeys are large font alpha
                if (Character.isLowerCase(hotKey))
                    return hotKey;
                
                if (Character.isUpperCase(hotKey))
                    return Character.toLowerCase(hotKey);        
                
                return 0;                
        }        
    }
    
    /**
     * Keeps each key on at most one app: any app holding the new key loses it first. The target
     * app's entries under both name forms are then dropped before the key is stored under the
     * current name. A key that fails validation also ends with the app having no hotkey, because
     * setHotKeyForAppName ignores 0.
     */
    public static void assignHotKey(Bundle app, char hotKey) 
    {
        final char newHotKey = validateHotKey(hotKey);
        
        final String oldName = appNameForHotKey(newHotKey);
        if (oldName != null)
            removeHotKeyForAppName(oldName);

        // 8 is the backspace character.
        if (hotKey == 8 || hotKey == 0)
        {
            //This means the user hit the backspace key and we need to clea rthe hotkey
            removeHotKeyForAppName(nameFromBundle(app));
            removeHotKeyForAppName(oldNameFromBundle(app));
            return;
        }
        
        removeHotKeyForAppName(nameFromBundle(app));
        removeHotKeyForAppName(oldNameFromBundle(app));
        setHotKeyForAppName(nameFromBundle(app), newHotKey);
    }
    

    public static Bundle appForHotKey(char hotKey)
    {
        hotKey = validateHotKey(hotKey);
        return bundleFromName(appNameForHotKey(hotKey));
    }
    
    /**
     * Process a global jump shortcut key. Looks for a registered app to handle the hotkey then brings
     * that app to the foreground.
     * 
     * First checks with QuickAccessWindow class to give it a chance to handle jump shortcut.
     * 
     * \param key
     * \return Returns true if the hotkey was successfully handled. 
     */
    static public boolean handleJumpShortcut(char key)
    {
        if (QuickAccessWindow.handleJumpShortcut(key))
            return true;
        
        key = validateHotKey(key);  // Check for illegal hotkeys.
        if (0 == key)
            return false;
  
        // bail on space character which is handled as digit event
        if (key == ' ') 
            return false;
        
        Bundle app = appForHotKey(key);
        if (app != null)
        {
            // Jumping to the app already in front does nothing, except for the phone app, which is
            // sent a "hide-fdn-settings" message instead.
            if (app != Registrar.currentBundle())
            {
                Registrar.bringToForeground(app);
                Bundle launcher = Registrar.getLauncherBundle();
                launcher.sysSendEvent(launcher.event(SystemEventIds.SYSTEM_CHECK_PENDING_SYSTEM_UPGRADE_OFFER));
                
                // audible feedback for the jump
                Meta.play(Meta.JUMP_SHORTCUT);
                
                return true;
            }
            else if (app == Registrar.getPhoneBundle())
            {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "hide-fdn-settings");
                Registrar.sendMessage("telephone", msg, null);
                return true;
            }
        }
        
        return false;   
    }
    
    /**
     * Each listener registered through registerForHotKeyChangedEvents receives
     * EVENT_JUMP_SHORTCUTS_CHANGED on every save().
     */
    static class HotKeyListeners extends SimpleWeakList
    {        
        protected void accept(Object obj)
        {
            Listener l = (Listener)obj;
            l.sendEvent(new Event(l, EventType.EVENT_JUMP_SHORTCUTS_CHANGED));
        }
    }
    
    private HotKeyManager() {}  
}
