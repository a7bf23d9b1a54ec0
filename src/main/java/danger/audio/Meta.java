/*
 * Maps a fixed range of system sound IDs (BASE+1 to BASE+0xF9) onto Tone objects and plays, mutes,
 * replaces and queries them. initialize must run first: it walks the null-terminated
 * MetaTone.mMetaNoise table, binary-searches each default resource ID in ToneGallery's tone array,
 * and records the table position in sCacheMetaToneIndex so pGetMetaTone finds an entry in constant
 * time. Public calls resolve an ID through getToneFromID, which prefers the meta entry's current
 * tone and otherwise asks ToneGallery, so plain resource IDs work too. Muting and replacement edit
 * the shared MetaTone entries in place, and play can fall back to a default tone chosen from
 * playback-class bits.
 */
package danger.audio;

import danger.app.Event;
import danger.util.Arrays;

/**
 * The Meta class handles all event tone sounds that are a part of normal system operation,
 * such as alert messages, beeps, click sounds and alike. It includes a means to determine if a specific
 * meta sound we know about is muted and a means to perform replacements of sounds.
 *
 * <p>Meta sounds can be muted, and can be replaced with other tones.
 */
public class Meta
{
    /**
     * Only static members are used; the private constructor keeps instances from being made.
     */
    private Meta() {} // no ctor

    /**
     * Must run before lookups: until it does, every cache slot holds 0, so pGetMetaTone would
     * return table entry 0 for any meta ID.
     */
    public static void initialize()
    {
        // Cache Meta Tone indexes
        for (int i = 0; i < sCacheMetaToneIndex.length; i++)
            sCacheMetaToneIndex[i] = (-1);
        
        // NOTE: This array is assumed to be sorted by resource ID.
        Tone      tones[]     = ToneGallery.getTones();
        // One probe object is reused for every search; setResourceID is called on it for each
        // entry before searching.
        Tone      key         = new Tone(0,false,false,0,0,0,0,0,0,"","");
        ToneComparator comp        = new ToneComparator();  // compares only resource ID

        int i;
        // The table ends with a null entry, which stops the loop; i finishes as the number of real
        // entries.
        for (i=0; MetaTone.mMetaNoise[i] != null; i++) 
        {
            key.setResourceID(MetaTone.mMetaNoise[i].mOriginalToneID);
            // binarySearch returns a negative value when no tone has that ID; such entries keep a
            // -1 slot, so pGetMetaTone returns null for them and they cannot be muted or replaced.
            int index = Arrays.binarySearch(tones, key, comp);

            Tone found = index >= 0 ? tones[index] : null;  
            if (found != null)
            {
                // Entries sharing a default resource ID, such as the key sounds using -135,
                // receive the same Tone object, so a volume or loop change made through one is
                // seen by the others.
                MetaTone.mMetaNoise[i].mTone = found;
                // The slot is the ID's offset from BASE; for BEEP_COMMAND_ACCEPTED, BASE+0x01,
                // slot 1 holds table position 0.
                sCacheMetaToneIndex[MetaTone.mMetaNoise[i].mID - Meta.BASE] = i;
            } 
        }

        // Counts every table entry, found or not, and bounds the loop in displayState.
        sMetaTonesMax = i;
        System.out.println("AUDIO: "+i+" Meta sounds installed");
        
        // Set only after the cache is fully built.
        sInitialized = true;
    }
    
    public static boolean isInitialized() { return sInitialized; }

    /**
     * Debug dump of each table entry; name and group print as null for an entry with no tone.
     */
    public static void displayState()
    {
        System.out.println("#### Meta state ####");

        System.out.println("\tMetaTones installed:");

        for (int i=0; i<sMetaTonesMax; i++)
        {
            MetaTone m = MetaTone.mMetaNoise[i];
            int id = m.mID;
            System.out.println("\t\t"+"ID:"+id
                                +" ToneID: "+m.mToneID
                                +" mOriginalToneID: "+m.mOriginalToneID
                                +" Name: "+getNameFromID(id)
                                +" Group:"+getGroupNameFromID(id)
                                +" Muted:"+(isIDMuted(id)?"TRUE":"FALSE")
                                );
        }
    }

    /**
     * Plays nothing when id is 0 or a muted meta ID. A non-meta id with no tone falls back to a
     * default chosen from playbackClass; -1 asks for the entry's own class, but since id is not a
     * meta ID that lookup yields 0, so the fallback becomes SYSTEM_BACKGROUND. A meta ID whose
     * tone is missing gets no fallback. Sound is produced only when AudioManager reports built-in
     * audio.
     */
    public static void play(int id,        // resource id
                            int vol,         // volume, -1 for the tone's own
                            int toneFilter,
                            int playbackClass,
                            boolean bWait   // true to play synchronously
                            )
    {
        if ((id != 0) && !isIDMuted(id))
        {
            int finalID = id;
            Tone tone =  getToneFromID(id);
            
            if (tone == null && !isMetaID(id))
            {
                System.out.println("AUDIO:Meta.play can't find tone "+id+", playing default");
                if (playbackClass == -1)
                    playbackClass = getMetaClassFromID(id);

                System.out.println("AUDIO:playbackClass "+playbackClass);

                // Example: playbackClass 0x100 gives DEFAULT_FOREGROUND; class 0 skips the bit
                // tests and uses SYSTEM_BACKGROUND directly.
                if (playbackClass != 0)
                    finalID = createDefaultToneID(playbackClass);
                else
                    finalID = Meta.SYSTEM_BACKGROUND;

                // createDefaultToneID returns 0 when no known bit is set, leaving tone null so
                // nothing plays.
                if (finalID != 0)
                {
                    tone = getToneFromID(finalID);
                }
            }

            if (tone != null)
            {
                if (AudioManager.getDebugLevel() > 0)
                    System.out.println("AUDIO::Play "+finalID+" ("+(finalID-Meta.BASE)+") "+" Vol "+vol);

                // Only play on built-in audio
                if (AudioManager.isBuiltIn())
                {
                    // playbackClass is still -1 here unless the fallback branch resolved it.
                    if (bWait)
                        tone.playSync(vol, toneFilter, playbackClass);
                    else
                        tone.play(vol, toneFilter, playbackClass);
                }
            }
        }
    }

    /**
     * Later tests overwrite earlier ones, so priority is bit 0x1, then 0x2, then 0x100, then 0x80:
     * class 0x101 yields SYSTEM_FOREGROUND. Returns 0 when none of these bits is set, for example
     * class 0x4.
     */
    public static int createDefaultToneID(int playbackClass)
    {
        int toneID = 0;

        if (playbackClass != 0)
        {        
            if ((playbackClass & 0x80) != 0)
                toneID = Meta.DEFAULT_BACKGROUND;

            if ((playbackClass & 0x100) != 0)
                toneID = Meta.DEFAULT_FOREGROUND;

            if ((playbackClass & 2) != 0)
                toneID = Meta.SYSTEM_BACKGROUND;

            if ((playbackClass & 1) != 0)
                toneID = Meta.SYSTEM_FOREGROUND;
        }

        return toneID;
    }

    /**
     * These overloads pass -1 for volume (the tone's own) and for playbackClass, ToneFilter.ALL
     * when no filter is given, and false for play or true for playSync as bWait.
     */
    public static void play(int id)
    { 
        play(id, -1, ToneFilter.ALL, -1, false); 
    }
 
    public static void play(int id, int vol)
    { 
        play(id, vol, ToneFilter.ALL, -1, false); 
    }
    
    public static void play(int id, int vol, int toneFilter)
    { 
        play(id, vol, toneFilter, -1, false); 
    }

    public static void playSync(int id)
    { 
        play(id, -1, ToneFilter.ALL, -1,  true); 
    }

    public static void playSync(int id, int vol)
    { 
        play(id, vol, ToneFilter.ALL, -1, true); 
    }
    
    public static void playSync(int id, int vol, int toneFilter)
    { 
        play(id, vol, toneFilter, -1, true); 
    }

    /**
     * RingToneObject overloads use the object's mFilter unless a toneFilter argument is given.
     */
    public static void play(RingToneObject o)
    { 
        play(o.getID(), -1, o.mFilter, -1, false); 
    }
    
    public static void play(RingToneObject o, int vol)
    { 
        play(o.getID(), vol, o.mFilter, -1, false); 
    }
    
    public static void play(RingToneObject o, int vol, int playbackClass)
    { 
        play(o.getID(), vol, o.mFilter, playbackClass, false); 
    }
    
    public static void play(RingToneObject o, int vol, int toneFilter, int playbackClass)
    { 
        play(o.getID(), vol, toneFilter, playbackClass, false); 
    }
    
    public static void playSync(RingToneObject o)
    { 
        play(o.getID(), -1, o.mFilter, -1,  true); 
    }

    public static void playSync(RingToneObject o, int vol)
    { 
        play(o.getID(), vol, o.mFilter, -1, true); 
    }

    public static void playSync(RingToneObject o, int vol, int playbackClass)
    { 
        play(o.getID(), vol, o.mFilter, playbackClass, true); 
    }

    public static void playSync(RingToneObject o, int vol, int toneFilter, int playbackClass)
    { 
        play(o.getID(), vol, toneFilter, playbackClass, true); 
    }

    /**
     * Returns 0 when no tone resolves, so 0 does not tell a silent tone from a missing one.
     */
    public static int getVolume(int id)
    {
        int rtn = 0;
        Tone t = getToneFromID(id);
        if (t != null)
            rtn = t.getVolume();

        return rtn;
    }
 
    public static int getVolume(RingToneObject n)
    {
        return getVolume(n.getID());
    }
 
    /**
     * Changes the Tone object itself, so meta IDs sharing that Tone are affected too; no-op when
     * none resolves.
     */
    public static void setVolume(int id, int vol)
    {
        Tone t = getToneFromID(id);
        if (t != null)
            t.setVolume(vol);
    }

    public static void setVolume(RingToneObject n, int vol)
    {
        setVolume(n.getID(), vol);
    }
    
    public static int getDefaultVolume(int id)
    {
        int rtn = 0;
        Tone t = getToneFromID(id);
        if (t != null)
            rtn = t.getDefaultVolume();

        return rtn;
    }
 
    public static int getDefaultVolume(RingToneObject n)
    {
        return getDefaultVolume(n.getID());
    }

    /**
     * Both bounds are exclusive: BASE and LAST are not meta IDs, so offsets run 1 to 249 and fit
     * the 250-slot cache.
     */
    public static boolean isMetaID(int id)
    {
        return ((id > BASE) && (id < LAST));
    }

    public static void setLoop(RingToneObject o, boolean loop)
    {
        setLoop(o.getID(), loop);
    }

    public static void setLoop(int id, boolean loop)
    {
        Tone t = getToneFromID(id);

        if (t != null)
            t.setLoop(loop);
    }

    /**
     * Stopping destroys the resolved tone; nothing happens when none resolves.
     */
    public static void stop(int id)
    {
        Tone t = getToneFromID(id);        
        if (t != null)
            t.destroy();
    }

    public static void stop(RingToneObject o)
    {
        Meta.stop (o.getID());
    }

    public static void setDoneCallbackEvent(int id, Event ev)
    {
        Tone t = getToneFromID(id);
        if (t != null)
            t.setDoneCallbackEvent(ev);
    }

    public static void setStoppedCallbackEvent(int id, Event ev)
    {
        Tone t = getToneFromID(id);
        if (t != null)
            t.setStoppedCallbackEvent(ev);
    }

    /**
     * A missing tone counts as done, so callers polling an unknown ID see true at once.
     */
    public static boolean isDone(int id)
    {
        Tone t = getToneFromID(id);

        return (t != null ) ? t.isDone() : true;        
    }

    /**
     * Fast look for meta tones.
     */
    private static MetaTone pGetMetaTone(int id)
    {
        MetaTone mTone = null;
        
        if (id != 0 
            && isMetaID(id))
        {
            // isMetaID keeps id - BASE between 1 and 249, inside the cache; -1 marks an ID with no
            // installed entry.
            int pos = sCacheMetaToneIndex[id - BASE];
            if (pos != (-1))
                mTone = MetaTone.mMetaNoise[pos];
        }
        
        return mTone; 
    }
    
    /**
     * Set the tone to the given meta resource ID.
     */
    public static boolean setToneToID(Tone tone,int id)
    {
        // Only mTone and mToneID change; mOriginalToneID stays, so restoreIDToDefault and unmuteID
        // can return to the default. tone must be non-null because its resource ID is read.
        // Returns false for IDs without a cached entry.
        MetaTone m =  pGetMetaTone(id);
        
        if (m != null)
        {
            m.mTone   =  tone;
            m.mToneID =  tone.getResourceID();
            return true;
        }
        return false;
    }
    
    /**
     * Restores the tone for that id to its original default tone.
     */
    public static void restoreIDToDefault(int id) 
    { 
        // mMuted is left as is: restoring a muted ID gives it a tone again while isIDMuted still
        // reports true, so play still skips it.
        MetaTone m =  pGetMetaTone(id);
        if (m != null)
        {
            setIDFromResourceID(id, m.mOriginalToneID);
        }
    }

    /** 
     * Mute a specific id.
     * @param id        the meta resource ID
     * @param mute      mute the ID 
     */
    private static void muteIDControl(int id, boolean mute)
    {
        MetaTone m =  pGetMetaTone(id);
        if (m != null)
        {
            if (m.mID == id)
            {
                if (mute) // mute
                {
                    // Muting clears the tone itself, so getToneFromID returns null and isInstalled
                    // reports false for a muted ID.
                    setIDFromResourceID(id,0);
                    m.mMuted = true;
                }
                else // unmute
                {
                    m.mMuted = false;
                    // Unmuting reloads the original default, so a replacement set through
                    // setToneToID is not kept.
                    setIDFromResourceID(id,m.mOriginalToneID);
                }
            }
        }
    }

    /**
     * Mute all resources of the given ID and sub ID's (ex. the space, delete and return key sounds)
     */
    public static void muteID(int id)
    {
        // The generic key IDs cascade to their space, delete and return variants; those variants
        // match neither branch, so recursion stops after one level, and they are muted before the
        // main ID.
        if (id == Meta.FEEDBACK_KEY_REPEAT)
        {
            muteID(Meta.FEEDBACK_SPACE_KEY_REPEAT);
            muteID(Meta.FEEDBACK_DELETE_KEY_REPEAT);
            muteID(Meta.FEEDBACK_RETURN_KEY_REPEAT);
        }
        
        if (id == Meta.FEEDBACK_KEY_ONCE)
        {
            muteID(Meta.FEEDBACK_SPACE_KEY_ONCE);
            muteID(Meta.FEEDBACK_DELETE_KEY_ONCE);
            muteID(Meta.FEEDBACK_RETURN_KEY_ONCE);
        }
        
        // Mute the main ID
        muteIDControl(id,true);
    }
    
    /**
     * Unmute all resources of the given ID and sub ID's (ex. the space, delete and return key sounds)
     */
    public static void unmuteID(int id)
    {
        // Mirrors muteID: the variants are unmuted first, then the main ID is restored to its
        // original tone.
        if (id == Meta.FEEDBACK_KEY_REPEAT)
        {
            unmuteID(Meta.FEEDBACK_SPACE_KEY_REPEAT);
            unmuteID(Meta.FEEDBACK_DELETE_KEY_REPEAT);
            unmuteID(Meta.FEEDBACK_RETURN_KEY_REPEAT);
        }

        if (id == Meta.FEEDBACK_KEY_ONCE)
        {
            unmuteID(Meta.FEEDBACK_SPACE_KEY_ONCE);
            unmuteID(Meta.FEEDBACK_DELETE_KEY_ONCE);
            unmuteID(Meta.FEEDBACK_RETURN_KEY_ONCE);
        }

        // Unmute the main ID
        muteIDControl(id,false);
    }

    public static boolean isIDMuted(int id)
    {
        MetaTone m =  pGetMetaTone(id);
        return m != null ? m.mMuted : false;
    }

    /**
     * Returns the entry's current resource ID, or 0 for non-meta IDs, IDs without a cached entry
     * and muted IDs.
     */
    public static int getIDFromResourceID(int id)
    {
        MetaTone m =  pGetMetaTone(id);
        return m != null ? m.mToneID : 0;
    }

    /**
     * Sets mToneID and reloads mTone from ToneGallery, with toneID 0 clearing the tone; mID is
     * rewritten with the same value the cache was indexed by.
     */
    private static void setIDFromResourceID(int id,int toneID)
    {
        MetaTone m =  pGetMetaTone(id);

        if (m != null)
        {
            m.mID = id;
            m.mToneID = toneID;

            if (toneID == 0)
                m.mTone = null;
            else
                m.mTone = ToneGallery.getToneFromID(toneID);
        }
    }

    /**
     * 0 also stands for an ID with no cached entry.
     */
    private static int getMetaClassFromID(int id)
    {
        MetaTone m =  pGetMetaTone(id);
        return m != null ? m.mClass : 0;
    }

    public static boolean isInstalled(RingToneObject o)
    {
        return isInstalled(o.getID());
    }
   
    public static boolean isInstalled(int id)
    {
        return getToneFromID(id) != null;
    }

    public static Tone getToneFromID(RingToneObject o)
    {
        return getToneFromID(o.getID());
    }
    
    /**
     * A cached meta entry wins even when its mTone is null, as after muting, so that case does not
     * fall through to ToneGallery; other IDs, including meta IDs whose default was not found, are
     * looked up in ToneGallery directly.
     */
    public static Tone getToneFromID(int ToneID)
    {
        MetaTone  m =  pGetMetaTone(ToneID);

        if (m != null)
            return m.mTone;

        return ToneGallery.getToneFromID(ToneID);
    }

    private static String getNameFromID(int id)
    {
        String tmp = null;
        Tone t = getToneFromID(id);
        if (t != null)
            tmp = t.getName();

        return tmp;
    }

    private static String getGroupNameFromID(int id)
    {
        String tmp = null;
        Tone t = getToneFromID(id);
        if (t != null)
            tmp = t.getGroupName();

        return tmp;
    }

    public static void stopAll()
    {
        // not implemented
    }

    private static boolean sInitialized = false;
    /**
     * Number of table entries before the null terminator, set by initialize.
     */
    private static int     sMetaTonesMax;

    /**
     * Maps id - BASE to a position in MetaTone.mMetaNoise, or -1; its 250 slots cover every offset
     * below LAST.
     */
    private static int sCacheMetaToneIndex[] = new int[250];


    /**
     * Sound constants.
     */
    private static final int BASE = 0x70000000;

    /**
     * Meta IDs sit just above BASE so their offset indexes the cache; INVALID, 0, is the ID play
     * ignores.
     */
    private static final int FIRST = BASE;
    public static final int INVALID     = 0;

    public static final int BEEP_COMMAND_ACCEPTED       = FIRST + 0x01;
    public static final int BEEP_COMMAND_REJECTED       = FIRST + 0x02;
    public static final int BEEP_ACTION_SUCCESS         = FIRST + 0x03;
    public static final int BEEP_ACTION_FAIL            = FIRST + 0x04;

    public static final int SCROLL_LIMIT = FIRST + 0x0A;
    public static final int SCROLL_WHEEL_UP = FIRST + 0x0B ;
    public static final int SCROLL_WHEEL_DOWN = FIRST + 0x0C;

    public static final int FEEDBACK_WHEEL_BUTTON   = FIRST + 0x14;

    // Explicitly initialize Chooser Selection Sounds so they can be individually muted
    public static final int FEEDBACK_MENU_BUTTON = FIRST + 0x15;
    public static final int FEEDBACK_JUMP_BUTTON = FIRST + 0x16;
    public static final int FEEDBACK_BACK_BUTTON = FIRST + 0x17;

    public static final int FEEDBACK_KEY_ONCE 	  = FIRST + 0x18;
    public static final int FEEDBACK_KEY_REPEAT   = FIRST + 0x19;
    public static final int FEEDBACK_DELETE_KEY_ONCE   = FIRST + 0x1A;
    public static final int FEEDBACK_DELETE_KEY_REPEAT = FIRST + 0x1B;
    public static final int FEEDBACK_RETURN_KEY_ONCE   = FIRST + 0x1C;
    public static final int FEEDBACK_RETURN_KEY_REPEAT = FIRST + 0x1D;
    public static final int FEEDBACK_SPACE_KEY_ONCE    = FIRST + 0x1E;
    public static final int FEEDBACK_SPACE_KEY_REPEAT = FIRST + 0x1F;
    /**
     * Has the same value as FEEDBACK_BACK_BUTTON, so muting, replacing or playing one acts on the
     * other.
     */
    public static final int FEEDBACK_DONE_BUTTON  = FIRST + 0x17; // < distinct from FEEDBACK_RETURN_KEY
    public static final int FEEDBACK_CANCEL_BUTTON  = FIRST + 0x20;

    public static final int FEEDBACK_PAGE_UP  = FIRST + 0x28;
    public static final int FEEDBACK_PAGE_DOWN  = FIRST + 0x29;
    public static final int FEEDBACK_AUTO_REPLACE = FIRST + 0x2A;
    public static final int FEEDBACK_AUTO_CAP = FIRST + 0x2B;
    public static final int FEEDBACK_PROFILE_VOL = FIRST + 0x2C;

    public static final int FEEDBACK_SEND_BUTTON  = FIRST + 0x2D;
    public static final int FEEDBACK_END_BUTTON  = FIRST + 0x2E;
    public static final int FEEDBACK_LEFT_SHOULDER_BUTTON = FIRST + 0x2F;
    public static final int FEEDBACK_RIGHT_SHOULDER_BUTTON = FIRST + 0x30;
    public static final int FEEDBACK_POWER_SWITCH_BUTTON = FIRST + 0x31;
    public static final int FEEDBACK_HEADSET_BUTTON = FIRST + 0x35;

    public static final int ZOOM_IN = FIRST + 0x32;
    public static final int ZOOM_OUT = FIRST + 0x33;
    public static final int ZOOM_OUT_FURTHER = FIRST + 0x34;

    public static final int ENTER_SUB_CHOOSER = FIRST + 0x36;
    public static final int JUMP_TO_CHOOSER = FIRST + 0x37;
    public static final int JUMP_SHORTCUT = FIRST + 0x38;

    public static final int CHARGER_CONNECTED = FIRST + 0x3C;
    public static final int CHARGER_DISCONNECTED = FIRST + 0x3D;
    public static final int LOW_BATTERY = FIRST + 0x44;
    public static final int BATTERY_FAILURE_IMMINENT = FIRST + 0x45;
    public static final int LOW_BATTERY_ON_PHONE = FIRST + 0x39;

    public static final int BATTERY_COVER_REMOVED = FIRST + 0x48;
    public static final int ENTER_KEYGUARD = FIRST + 0x49;
    public static final int LID_OPEN = FIRST + 0x46;
    public static final int LID_CLOSE = FIRST + 0x47;

    public static final int CALL_BUSY = FIRST + 0x4A;
    public static final int CALL_WAITING = FIRST + 0x4B;
    public static final int CALL_ENDED = FIRST + 0x4C;
    public static final int CALL_DROPPED = FIRST + 0x4E;
    public static final int CALL_REORDER = FIRST + 0x4F;

    public static final int MENU_ACTIVATION = FIRST + 0x50;
    public static final int MENU_DISMISS = FIRST + 0x51;
    public static final int MENU_SHORTCUT = FIRST + 0x52;

    public static final int DIALOG_OPEN = FIRST + 0x5A;
    public static final int DELETE_ITEM = FIRST + 0x5B;
    public static final int DELETE_TRASH = FIRST + 0x5C;

    public static final int FEEDBACK_NETWORK_X = FIRST + 0x64;
    public static final int FEEDBACK_NETWORK_PHONEONLY = FIRST + 0x65;
    public static final int FEEDBACK_NETWORK_1 = FIRST + 0x66;
    public static final int FEEDBACK_NETWORK_2 = FIRST + 0x67;
    public static final int FEEDBACK_NETWORK_3 = FIRST + 0x68;
    public static final int FEEDBACK_NETWORK_G = FIRST + 0x69;

    /**
     * These four IDs are the defaults createDefaultToneID picks from playback-class bits.
     */
    public static final int DEFAULT_FOREGROUND = BASE + 0x0C8; // 200 dec
    public static final int DEFAULT_BACKGROUND = BASE + 0x0C9;
    public static final int SYSTEM_FOREGROUND = BASE + 0x0CA;
    public static final int SYSTEM_BACKGROUND = BASE + 0x0CB;

    public static final int APP_SMS_RECEIVED = BASE + 0x0D2; // 210 Dec
    public static final int APP_PHONE_RING = BASE + 0x0D3;
    public static final int APP_PHONE_NEW_VOICE_MAIL = BASE + 0x0D4;
    public static final int APP_MMS_RECEIVED = BASE + 0x0D5;
    public static final int APP_WEB_DONE = BASE + 0x0D6;
    public static final int APP_WAP_DONE = BASE + 0x0D7;
    public static final int APP_EMAIL_RECEIVED = BASE + 0x0D8;
    public static final int APP_CALENDAR_EVENT = BASE + 0x0D9;

    /**
     * Exclusive upper bound used by isMetaID; its offset, 0xFA or 250, equals the cache length.
     */
    private static final int LAST= BASE + 0x0FA;
}
