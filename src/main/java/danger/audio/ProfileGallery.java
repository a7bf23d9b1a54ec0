package danger.audio;

import danger.app.ResourceDatabase;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.TitleBar;
import danger.util.VectorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Vector;

public class ProfileGallery 
{

    /**
     * Errors that might get returned to a Profile operation.
     * 
     */
    public interface Errors{
        public static final int OK = 0;
        public static final int NOT_FOUND = -1;
        public static final int NOT_SETUP = -2;
    }

    public interface Class{
        public static final int NONE              = 0;
        public static final int ALL               = 0xFFFFFFFF; // (~0)
    }
    final static int PROFILE_VERSION = 2;
    

    private ProfileGallery(){
    }

    
    public static void initializeFromSysApp(){
    }
    /* Builds the default profiles from the resources, then loads the saved
     * profiles (or falls back to the defaults) and keeps the names of
     * default profiles in line with the resources.
     */
    public static void initialize(){
        int i;
        boolean saveAll = false;
        
        String names[] = Strings.getArray(AudioIDs.ID_PROFILE_GALLERY_DEFAULT_NAMES);
        String strings[] = Strings.getArray(AudioIDs.ID_PROFILE_GALLERY_DEFAULTS);
        
        // The two resource arrays are paired by index, so each default profile is built from
        // names[i] plus strings[i]; a length mismatch would pair the wrong halves, so it stops
        // startup instead.
        if (strings == null || names == null
            || strings.length != names.length){
            throw new RuntimeException("AUDIO/pg: profile defaults resource problem");
        }
        
        DEFAULT_PROFILE_INDEX = ResourceDatabase.getSysInt(AudioIDs.ID_PROFILE_DEFAULT_INDEX);
        sDefaultProfiles = new Profile[strings.length];
        // The gallery holds the defaults plus MAX_BLANK_PROFILES more; with 3 defaults and 2
        // blanks, MAX_PROFILES is 5.
        MAX_PROFILES = sDefaultProfiles.length+MAX_BLANK_PROFILES;

        System.out.println("AUDIO/pg: " + sDefaultProfiles.length 
                           + " defaults, DEFAULT_PROFILE_INDEX = "
                           + DEFAULT_PROFILE_INDEX);

        /* 
         * Create the default profiles.  
         * 
         * If the flash doesn't contain any profiles, we'll also
         * create the rest of the default profiles at this point, and
         * we'll write them out to prefs.
         */
        for(i=0; i<sDefaultProfiles.length; ++i){
            // The profile is built from one comma-joined string, name first, so the name must not
            // need its own comma to be read back.
            sDefaultProfiles[i] = new Profile(names[i]+"," + strings[i]);
        }
        
        /* Load up anything that's in flash.
         */
        if (load() != Errors.OK){
        System.out.println("AUDIO/pg: No profiles. Adding defaults...");
            saveAll = true;
        }
        
        /*
         * On the first start after the profiles changed, reset everything
         * to the defaults once.
         */
        if (Settings.getBooleanValue(NEW_M2_SIGNATURE, true)){
            Settings.setBooleanValue(NEW_M2_SIGNATURE, false);
            saveAll = true;
        }
        
        /* If there are no saved profiles (or if we need to make
         * sweeping changes), then create save the default profiles in Prefs
         */
        if (saveAll){
            resetDefaults();
            ProfileGallery.save();
        } else {
            /*
             * Make sure that the default profile names still match the
             * names from the resources: any profile marked as having a
             * default name is renamed to the current default name for
             * its locale index.
             */
            if (sProfilePool != null){
                // Everything from reading the switch targets to saving runs under the pool lock,
                // so renames and the fixed-up preference names stay consistent.
                synchronized(sProfilePool){
                    /* Remember the profiles that we're switching to during
                     * various events, 
                     * so that we can change switchTo/switchBack if needed.
                     */
                    Profile switchToProf = get(Preferences.getStringValue(getSwitchToProfileName()));
                    Profile weekSchedProf = get(Preferences.getStringValue(getSwitchWeekProfileName()));
                    Profile switchBackProf = get(Preferences.getStringValue(getSwitchBackProfileName()));
                    boolean changed = false;
                    
                    final int numProfs = getSize();
                    for(i=0; i<numProfs; ++i){
                        Profile profile = get(i);
                        
                        if (profile.isNameDefault()){
                            final String name = profile.getName();
                            final int locIndex = profile.getLocaleIndex();
                            // Locale indexes below DEFAULT_PROFILE_INDEX are not default profiles;
                            // for example with DEFAULT_PROFILE_INDEX 10 and locIndex 12, the name
                            // comes from sDefaultProfiles[2].
                            if (locIndex >= DEFAULT_PROFILE_INDEX){
                                int index = locIndex - DEFAULT_PROFILE_INDEX;
                                if (index >= 0 && index < sDefaultProfiles.length){
                                    final String correctName = sDefaultProfiles[index].getName();
                                    Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: Profile " + name + " is " + correctName);
                                    if (name.compareTo(correctName) != 0){
                                        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: Profile " + name + " has changed to " + correctName);
                                        profile.setName(correctName);
                                        profile.setNameDefault(true);
                                        profile.setDefault(true);
                                        profile.setLocaleIndex(DEFAULT_PROFILE_INDEX+index);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Preferences and flash are written only when a name actually changed, so an
                    // unchanged start does no writes.
                    if (changed){
                        if (switchToProf != null){
                            Preferences.setStringValue(getSwitchToProfileName(), switchToProf.getName());
                        }
                        if (weekSchedProf != null){
                            Preferences.setStringValue(getSwitchWeekProfileName(), weekSchedProf.getName());
                        }
                        if (switchBackProf != null){
                            Preferences.setStringValue(getSwitchBackProfileName(), switchBackProf.getName());
                        }
                        /*
                         * The current profile may have been renamed, so
                         * store its new name as the selected profile.
                         */
                        Preferences.setStringValue(pGetProfileSelectedKeyName(), getCurrent().getName());
                        save();
                    }
                }
            }
        }
    }
    
    /* Adds copies of the default profiles to the pool.
     */
    private static void addDefaults(){
        final int len = sDefaultProfiles.length;
        for(int i=0; i<len; ++i) {
            // A copy is taken so later edits to pool profiles never change the cached defaults;
            // add() copies it again.
            Profile p = new Profile(sDefaultProfiles[i]);
            p.setLocaleIndex(DEFAULT_PROFILE_INDEX+i);
            add(p);
        }
    }
    
    /* This resets all the settings that the user can make to their
     * sound preferences via the sound control panel.  That includes
     * all sound profiles, switch-to and switch-back and week-sched settings.
     */
    public static void resetDefaults(){
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: Resetting Defaults");
        
        /* Create the pool up front.  Then addDefaults will add to it.
         */
        sProfilePool = new Vector();
        addDefaults();
        
        Preferences.remove("audio_profile_speaker");
        Preferences.remove("MUT");
        
        /* Use default profile.
         */
        setCurrent(Default.PROFILE);
        
        /* Prefs values will count on defaults.
         */
        Preferences.remove("SWITCHTOENABLED");
        Preferences.remove("SWITCHTOTIME");
        Preferences.remove("SWITCHBACKENABLED");
        Preferences.remove("SWITCHBACKTIME");
        Preferences.remove("WEEKSCHEDENABLED");
        Preferences.remove("WEEKSCHEDVALUE");

        Preferences.setStringValue(getSwitchToProfileName(), 
                                   ProfileGallery.PROFILE_MUTE);
        Preferences.setStringValue(getSwitchBackProfileName(), 
                                   ProfileGallery.PROFILE_NORMAL);
        Preferences.setStringValue(getSwitchWeekProfileName(), 
                                   ProfileGallery.PROFILE_MUTE);
    }

    /*
     * String keys (Prefs names) for the automatic switch-to, switch-back
     * and profile scheduling preferences.
     */
    private static String pGetProfileKeyName(String name){
        // The "hiptop" speaker keeps the bare key, and any other speaker type gets its own
        // suffixed key, so each speaker type stores its settings separately. For example
        // "audio_profile" becomes "audio_profile_m2".
        String type = HardwareCapabilities.getSpeakerType();
        if (!type.equals("hiptop")){
            name = name + "_" + type;
        }
        return name;
    }
    public static String getSwitchToProfileName(){
        return pGetProfileKeyName("SWITCHTOPROFILE");
    }
    public static String getSwitchBackProfileName(){
        return pGetProfileKeyName("SWITCHBACKPROFILE");
    }
    public static String getSwitchWeekProfileName(){
        return pGetProfileKeyName("WEEKSCHEDPROFILE");
    }
    private static String pGetProfileDataKeyName(){
        return pGetProfileKeyName("audio_profile_data");
    }
    private static String pGetProfileSelectedKeyName(){
        return pGetProfileKeyName("audio_profile");
    }

    /* Applies the profile's volumes and keeps the VOL preference in sync.
     */
    private static void pSetAudioParameters(Profile profile) 
    {
        VolumeManager.setVolumes(profile);
        // VOL is stored at ten times the profile's foreground volume; a volume of 3 is stored as
        // 30. The preference is written only when the value differs.
        int volumeLevel = profile.getForegroundVolume() * 10;
        if (Preferences.getIntValue("VOL", -1) != volumeLevel){
            Preferences.setIntValue("VOL", volumeLevel);
        }
    }

    /**
     * return a Profile with a given name. No Side Effects.
     * 
     * @param name the name of the profile to search for
     * @return the Profile object matching the name passed in if found, 
     * null if not found.
     */
    public static Profile get(String name){
        if (sProfilePool == null || name == null){
            return null;
        }
        synchronized(sProfilePool){
            final int n = getSize();
            for(int i=0; i<n; i++){
                Profile profile = get(i);
                // Names match exactly and are case-sensitive, while getNames() sorts them without
                // regard to case.
                if (profile.getName().compareTo(name) == 0){
                    return profile;
                }
            }    
        }
        return null;    
    }

    /**
     * return a Profile at a given index.
     * 
     * @param index the index of the profile to fetch (0-based)
     * @return the Profile object at the index passed in if found, 
     * null if not found.
     */
    public static Profile get(int index){
        if (sProfilePool == null){
            return null;
        }
        synchronized(sProfilePool){
            // A negative index is not caught here and reaches Vector.elementAt.
            if (index >= getSize()){
                return null;
            } else {
                return (Profile)sProfilePool.elementAt(index);
            }            
        }
    }
    


    /**
     * add a given Profile to the Gallery. Only MAX_PROFILES profiles are
     * allowed in the Gallery; if it is already full, adding a new profile
     * will fail and return Errors.NOT_SETUP.
     * Side Effects: Adds a copy of the profile to the Gallery.
     * 
     * @param theProfile the Profile to Add
     * @return Errors.OK if success, Errors.NOT_SETUP if Gallery full, or not through init.
     */
    public static int add(Profile theProfile) {
        /* Input is arbitrary.  Clone it in order to add it
         * to the list.
         */
        theProfile = new Profile(theProfile);
        
        // The size is checked before the pool lock is taken.
        if( getSize() >= MAX_PROFILES ){return Errors.NOT_SETUP;}
        int returnVal = Errors.OK;
        if (sProfilePool != null){
            synchronized(sProfilePool){
                // Runtime IDs count down from -1 and are never reused within a run.
                theProfile.setRuntimeID(--sRuntimeIDLast);
                sProfilePool.addElement(theProfile);
            }
        } else {
            returnVal = Errors.NOT_SETUP;
        }
        return returnVal;
    }
    
    /* 
     * Swap the profiles at indices -- used for scrolling.
     */
    public static void swap(int aIndex, int bIndex){
        // Both indexes must be in range, and the pool must already exist, since it is locked
        // directly.
        Profile A = get(aIndex);
        Profile B = get(bIndex);
        synchronized(sProfilePool){
            sProfilePool.setElementAt(B,aIndex);
            sProfilePool.setElementAt(A,bIndex);
        }
    }

    /**
     * The remove result is ignored, so a missing removeMe still lets addMe be added; if the
     * gallery is full, addMe is rejected even after the removal.
     */
    public static int replace(Profile removeMe, Profile addMe){
        remove( removeMe );
        return add( addMe );
    }
    
    /**
     * remove a given Profile from the Gallery, currently no extra checking is
     * done, so if the profile does not exist, no error exists.
     * Side Effects. Removes Profile from Gallery; if it was the current
     * profile and any profiles remain, the first profile in the list
     * becomes the current one.
     * 
     * @param theProfile the Profile that is going to be removed
     * @return Errors.OK if the Gallery is set up, Errors.NOT_SETUP otherwise.
     */
    public static int remove(Profile theProfile)
    {
        if (sProfilePool != null){
            synchronized(sProfilePool){
                // Lookup is by name, not by identity, so any profile with the same name is the one
                // removed.
                Profile x = get(theProfile.getName());
                if (x != null){
                    VectorUtils.eqRemoveElement(sProfilePool, x);
                    // The current profile is compared by identity. If the pool becomes empty,
                    // sCurrentProfile keeps pointing at the removed profile.
                    if (sCurrentProfile == x){
                        if (sProfilePool.size() > 0){
                            setCurrent(get(0).getName());
                        }
                    }
                }
            }
            return Errors.OK;
        } else {
            return Errors.NOT_SETUP;
        }
    }
    

    /**
     * Let the ProfileGallery know about a change to a profile.
     */
    static void update(Profile updatedProfile)
    { 
        Tools.debugPrint(3, "AUDIO/pg: profile update " + updatedProfile + " " + sCurrentProfile);
        // Only a change to the current profile object itself reapplies volumes and icons; a copy
        // with the same content does not.
        if (sCurrentProfile == updatedProfile){
            pSetAudioParameters(updatedProfile);
            updateTitleBarIcons();
        }
    }

    /**
     * set the current profile.
     * Side Effects. sCurrentProfile will point to the profile with 
     *               the given name, and the selection is saved to prefs.
     * 
     * @param name name of the Profile to transition to 
     * @return Errors.OK if the profile was set, Errors.NOT_FOUND if it
     * could not be found.
     *
     */
    public static int setCurrent(String name)
    {
        int i;
        int numProfiles = getSize();
        // run through the list and see if we can find a matching profile
        for(i=0; i<numProfiles; i++) 
        {
            Profile profile = get(i);
            final String profName = profile.getName();
            // A null name throws here, unless the gallery is empty.
            if (name.equals(profName)){
                // found it!
                // do some setter-like stuff
                sCurrentProfile = profile;
                Tools.debugPrint(3, "AUDIO/pg: Use profile " + profName);
                pSetAudioParameters(sCurrentProfile);
                // save it to flash
                String profkey = pGetProfileSelectedKeyName();
                String npe = Preferences.getStringValue(profkey);
                // The preference is written only when it differs, which avoids rewriting flash on
                // every reselect.
                if (npe == null || !npe.equals(name)){
                    Preferences.setStringValue(profkey, name);
                }
                // notify everyone what I've done
                EventManager.sendProfileChangedEvent();
                updateTitleBarIcons();
                return Errors.OK;
            }
        }
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: profile " + name + " not found.");
        return Errors.NOT_FOUND;
    }

    /**
     * get the current profile.
     * 
     * @return the Profile that matches the currently set profile, NULL if 
     * We have no Profiles, or not initialized.
     * 
     */
    public static Profile getCurrent(){
        return sCurrentProfile;
    }

    /**
     * get the index of the current profile.
     * 
     * @return the index in the Gallery of the current profile, -1 if we have no Profile,
     *  or not initialized.
     */
    public static int getCurrentIndex(){
        if (sProfilePool != null){
            synchronized(sProfilePool){
                final int size = sProfilePool.size();
                for(int i=0; i<size; ++i){
                    final Profile p = (Profile)sProfilePool.elementAt(i);
                    if (p.compareTo(sCurrentProfile)){
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * return the maximum supported size of the Gallery
     *
     * @return the maximum number of profiles that can be stored in the Gallery
     * 
     */
    public static int getMaxSize(){
        return MAX_PROFILES;
    }

    /**
     * return the size of the Gallery
     * 
     * @return the number of profiles currently in the Gallery, 0 if not init.
     */
    public static int getSize()
    {
        int returnMe = 0;
        if (sProfilePool != null){
            synchronized(sProfilePool){
                returnMe = sProfilePool.size();
            }
        }
        return returnMe;
    }


    /**
     * return an Vector of all Profile names.
     * 
     * @return an Vector of Strings where each Line is the name of one of the
     * Profiles in the Gallery.  
     */
    public static Vector getNames()
    {
        return getNames(Class.ALL);
    }
    
    public static Vector getNames(int pclass){
        final Vector names = new Vector();
        
        // The list is always freshly created, so this check never fails.
        if (names != null){
            final int numProfiles = getSize();
            for(int i=0; i<numProfiles; ++i) {
                final Profile profile = get(i);
                if (profile != null){
                    final String profName = profile.getName();
                    // Class.ALL takes every profile; any other value keeps profiles whose class
                    // shares at least one bit with it. Duplicate names collapse into one entry.
                    if (pclass == Class.ALL ||
                        ((profile.getProfileClass() & pclass) != Class.NONE)){
                        VectorUtils.insertUniqueSorted(names, profName, sComparator);
                    }
                }
            }
        }
        return names;
    }


    /**
     * save the Gallery to the preferences. Nothing is saved if the
     * Gallery is empty.
     */
    public static void save()
    {
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: ProfileGallery.save()");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (getSize() > 0){
            /* If there are no profiles... we don't save anything, so an
             * empty gallery never wipes out the saved profiles.
             */
            /* 1 byte: PROFILE_VERSION
             * 1 byte: number of profiles
             * per profile: 1 byte data length, then the profile byte data
             */
    
            baos.write(PROFILE_VERSION);
            final int numProfiles = getSize();
            baos.write(numProfiles);
            for(int i=0; i<numProfiles; ++i){
                Profile prof = get(i);
                byte[] data = prof.toByteArray();
                baos.write(data.length);
                baos.write(data, 0, data.length);
            }
            try{
                baos.close();
            } catch (Exception e) {
            }
            byte[] x = baos.toByteArray();
            Preferences.setByteValue(pGetProfileDataKeyName(), x);
        }
    }

    /**
     * Attempt to load in a ProfileGallery from flash. Only called from init.
     * 
     * @return Errors.OK if successful, Errors.NOT_FOUND if no gallery, 
     * Errors.NOT_SETUP if versions are not compatible.
     * 
     */
    public static int load()
    {
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: load()");

        int returnValue = Errors.OK;

        // The pool is replaced before reading, so a failed load leaves a partly filled or empty
        // pool; resetDefaults() then replaces it again.
        sProfilePool = new Vector();

        byte[] values = Preferences.getByteValue(pGetProfileDataKeyName());
        if (values != null){
            Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: found pref data of len " + values.length);
            ByteArrayInputStream bais;
            try{
                bais = new ByteArrayInputStream(values);
                // Data written under any other PROFILE_VERSION is rejected as a whole, not
                // converted.
                if (bais.read() == PROFILE_VERSION){
                    int size = bais.read();
                    for(int i=0; i<size; ++i){
                        // At the end of the data read() returns -1, and a negative length makes
                        // the array allocation throw, so cut-off data ends in the catch below.
                        int len = bais.read();
                        byte[] b = new byte[len];
                        bais.read(b, 0, len);
                        Profile prof = new Profile(b);
                        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: found profile " + prof.getName() 
                                         + " default? " + prof.isDefault()
                                         + " name default? " + prof.isNameDefault()
                                         );
                        // If more saved profiles exist than MAX_PROFILES, add() silently drops the
                        // extra ones.
                        add(prof);
                    }
                } else {
                    Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: ProfileGallery.Load, wrong version");
                    returnValue = Errors.NOT_SETUP;
                }
                bais.close();
            } catch (Exception e) {
                Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: ProfileGallery.Load() Caught exception = " + e.toString() );
                returnValue = Errors.NOT_SETUP;
            }
        } else {
            returnValue = Errors.NOT_FOUND;
        }

        if( returnValue != Errors.OK )
        {
            Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: load leaving early");
            return returnValue;
        }

        /* Things worked ok.  Now try to read what profile was previously selected
         * by the user, and use that.
         */
        
        boolean setProfileSuccess = false;
        
        String profName = Preferences.getStringValue(pGetProfileSelectedKeyName());
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: found saved profile " + profName);
        // The fallback order is: the saved selection, then Default.PROFILE, then the first
        // profile. Load still reports OK when none of them can be set.
        if( profName != null ){
            if( setCurrent(profName) == Errors.OK ){
                setProfileSuccess = true;

                Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO/pg: Successfully set saved current profile.");
            } else {
                System.out.println("AUDIO/pg: Did not successfully set saved current profile.");
            }
        }
        
        if (!setProfileSuccess){
            System.out.println("AUDIO/pg: No valid current profile saved in flash -- trying" 
                               + " to set default profile of " + Default.PROFILE);

            /* Try the default profile.
             */
            if (setCurrent(Default.PROFILE) == Errors.OK){
                setProfileSuccess = true;
            } else {
                /* Try using the first profile.
                 */
                System.out.println("AUDIO/pg: Can't set default profile -- trying to set first profile.");
                Profile p = ProfileGallery.get(0);
                if (p != null){
                    if (setCurrent(p.getName()) == Errors.OK){
                        setProfileSuccess = true;
                        System.out.println("AUDIO/pg: Sucessfully set first profile");
                    } else {
                        System.out.println("AUDIO/pg: Didn't set any profile");
                    }
                }
            }
        }
        returnValue = Errors.OK;

        return returnValue;
    }

    /********************************************************************
     * Icon handling.
     */
    private static void updateTitleBarIcons(){
        // Icons are registered once, on the first update; the flag is checked and set under the
        // lock so that happens only once.
        if (sIconLock == null){
            return;
        }
        synchronized(sIconLock){
            if (!sRegisteredIcons){
                sRegisteredIcons = true;

                NotificationManager.registerPendingIcon( NotificationManager.TITLE_BAR_ICON_STATE, 
                                                         "sound-profile-flash",
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_FLASH),
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_FLASH_I));

                NotificationManager.registerPendingIcon( NotificationManager.TITLE_BAR_ICON_STATE, 
                                                         "sound-profile-mute",
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_MUTE),
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_MUTE_I));

                NotificationManager.registerPendingIcon( NotificationManager.TITLE_BAR_ICON_STATE, 
                                                         "sound-profile-buzz",
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_VIBRATE),
                                                         Bitmaps.get(BitmapIDs.ID_SOUND_ALERT_VIBRATE_I));
            }
        }

        boolean profileMute = false, profileBuzz = false, profileFlash = false;
        Profile profile;
        int profileLoc = 0, profileVol = 0;
        
        profile = getCurrent();
        if (profile != null) {
            boolean allowFlash = profile.allowFlash();
            boolean allowBuzz = profile.allowBuzz();
            profileVol = profile.getForegroundVolume();
            // The icons only show when the foreground volume is off.
            if (profileVol == 0) {
                if (!allowFlash && !allowBuzz) {
                    profileMute = true;
                    profileFlash = profileBuzz = false;
                } else if (allowFlash && !allowBuzz) {
                    profileMute = profileBuzz = false;
                    profileFlash = true;
                } else if (allowBuzz) {
                    profileFlash = false;
                    profileMute = false;
                    profileBuzz = true;
                }
            }
        }
        
        /* Now that we know what the policy is, let's put up
         * the icons.
         */
        NotificationManager.setPendingIconVisible(NotificationManager.TITLE_BAR_ICON_STATE, 
                                                  "system:sound-profile-mute", profileMute, false);

        NotificationManager.setPendingIconVisible(NotificationManager.TITLE_BAR_ICON_STATE, 
                                                  "system:sound-profile-flash", profileFlash, false);

        NotificationManager.setPendingIconVisible(NotificationManager.TITLE_BAR_ICON_STATE, 
                                                  "system:sound-profile-buzz", profileBuzz, false);

        TitleBar tb = TitleBar.getInstance();
        if (tb != null) {
            tb.invalidate();
        }
    }
    
    public static final String PROFILE_LOUD    = Strings.get(-9097);
    public static final String PROFILE_NORMAL = Strings.get(-9099);
    public static final String PROFILE_SOFT = Strings.get(-9101);
    public static final String PROFILE_MUTE = Strings.get(-9103);
    
    /**
     * This is overwritten in initialize() with the number of defaults plus MAX_BLANK_PROFILES.
     */
    public static int MAX_PROFILES = 5;

    private static final int  MAX_BLANK_PROFILES = 2;

    /**
     * Locale index of the first default profile.
     */
    private static int DEFAULT_PROFILE_INDEX;
    
    /** The default profiles stored here so that they don't have to be
     * continually re-created if the user wants to go and try to create
     * a bunch of default profiles.
     */
    static Profile[] sDefaultProfiles = null;
    
    private static Profile sCurrentProfile;
    private static Vector sProfilePool = null;
    
    private static boolean sRegisteredIcons;
    private static Object sIconLock = new Object();
    
    private static int sRuntimeIDLast = 0;
    
    private static Comparator sComparator = String.CASE_INSENSITIVE_ORDER;
    
    private static final String NEW_M2_SIGNATURE = "VIRGINM2";
};
