package danger.audio;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.media.FileNotFoundException;
import danger.media.FilePermissionException;
import danger.media.PlayableMediaException;
import danger.media.UnsupportedFormatException;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Preferences;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.RecordingStatusView;
import danger.util.SimpleWeakList;

import java.io.File;
import java.util.Vector;

public class AudioManager
{
    public static final
    String              kAudioRouteSilent = "drivers.audio_route.silent";
    public static final
    String              kAudioRouteOldPlayback = "drivers.audio_route.PLAYBACK";
    public static final
    String              kAudioRouteOldRecord = "drivers.audio_route.RECORD";
    public static final
    String              kAudioRouteOldPhone = "drivers.audio_route.PHONE";
    public static final
    String              kAudioRouteOldSpeakerPhone = "drivers.audio_route.SPEAKERPHONE";

    public static final
    String              kAudioRoutePlaybackSpeaker = "drivers.audio_route.playback_speaker";
    public static final
    String              kAudioRoutePlaybackHeadset = "drivers.audio_route.playback_headset";
    public static final
    String              kAudioRoutePlaybackBluetooth = "drivers.audio_route.playback_bluetooth";

    public static final
    String              kAudioRoutePhone = "drivers.audio_route.phone_speaker";
    public static final
    String              kAudioRoutePhoneHeadset = "drivers.audio_route.phone_headset";
    public static final
    String              kAudioRouteSpeakerphone = "drivers.audio_route.phone_loudspeaker";
    public static final
    String              kAudioRouteBluetoothPhone =  "drivers.audio_route.phone_bluetooth";

    public static final
    String              kAudioRouteRecord = "drivers.audio_route.record_handset";
    public static final
    String              kAudioRouteRecordHeadset = "drivers.audio_route.record_headset";
    public static final
    String              kAudioRouteRecordBluetooth =  "drivers.audio_route.record_bluetooth";

    public static final
    String              kAudioRouteUnknown = "drivers.audio_route.UNKNOWN";



    /** Private Constructor */
    private AudioManager() {}   

    /** Install the implementation.
     */
    public static void installImpl(AudioManagerImpl impl)
    {
        // sImpl is assigned first so that every wrapper called afterwards, starting with
        // setDebugLevel, reaches the implementation instead of taking its no-implementation
        // default. impl must be non-null: sImpl.initialize() below is called without a check.
        AudioManager.sImpl = impl;
        // persistent is false here because the level was just read from the same preference;
        // writing it back would change nothing.
        setDebugLevel(Preferences.getIntValue("audio_debug_level",DEBUG_NONE),false);
        
        System.out.println("\nAUDIO:Configuring...\n");

        sImpl.initialize();

        {
            RingToneObject.initialize();
            ToneGallery.initialize();
            Meta.initialize();
            VolumeManager.initialize();
        }
       

        sAudioConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.audio", "AudioManager_<installImpl>()");
        
        ProfileGallery.initialize();
        
        // If the audio driver is built in, announce it, 
        //   otherwise print that there is no support
        
        if (AudioManager.isBuiltIn()) { 
            Profile profile = ProfileGallery.getCurrent();
            if (null != profile)
                System.out.println("AUDIO:OKAY. Using (" + profile.getName() + ") profile.\n");           
            else
                System.out.println("AUDIO:OKAY. No profile selected.\n");
            
            // Reported in kHz as returned by the implementation.
            System.out.println("AUDIO:mixer is at " + getMixerRate() + " kHz");
                
        } else 
            System.out.println("AUDIO:NO SUPPORT\n");
    }

    /** Initialize the parts that run in the system application.
     */
    public static void initializeFromSysApp()
    {
        ToneManager.initializeFromSysApp();
        ToneGallery.initializeFromSysApp();
        ProfileGallery.initializeFromSysApp();
        AudioServices.register();
    }
    
    public static boolean isActive()
    {
        boolean result = false;
        if (sImpl != null)
            result = sImpl.isActive();
        return result;
    }

    public static boolean isBuiltIn()
    {
        boolean retCode = false;
        // false without an implementation, so installImpl then prints "NO SUPPORT".
        if (sImpl != null)
            retCode = sImpl.isBuiltIn();
        return retCode;
    }

    public static int getMixerRate()
    {
        return (sImpl != null) ? sImpl.getMixerRate() : 0;
    }

    private static void setDebugLevel(int level, boolean persistent)
    {
        if (sImpl != null) {
            sImpl.setDebugLevel(level);
        }
        // Persisted levels are read back by installImpl at startup.
        if (persistent) {
            Preferences.setIntValue("audio_debug_level",level);
        }

    }
    
    /**
     * Set the debug level for all audio modules and store it in the preferences.
     * @param level A bitfield of the different audio modules; valid values are named DEBUG_xxx and
     * can be ORed together.
     * @see #getDebugLevel
     */
    public static void setDebugLevel(int level)
    {
        // Public callers always persist the level so that it survives the next installImpl.
        setDebugLevel(level, true);
    }
    
    /**
     * Get the current debug level for all audio modules.
     * @return A bitfield of all audio modules and their current debugging state; possible values are named DEBUG_xxx
     * @see #setDebugLevel(int)
     */
    public static int getDebugLevel()
    {
        // DEBUG_NONE is reported when no implementation is installed.
        int result = DEBUG_NONE;
        if (sImpl != null)
            result = sImpl.getDebugLevel();
        return result;
    }
    
    /**
     * Determines if the specified debug level is turned on. {@link #DEBUG_GENERAL} is on
     * whenever any debug level is set.
     * @param p_oLevel A named debugging level (one of DEBUG_xxx)
     * @return True if the specified level is turned on.
     */
    public static boolean includesDebugLevel(int p_oLevel)
    {
        boolean result = false;
        if (sImpl != null) {
            int level = sImpl.getDebugLevel();
            // DEBUG_GENERAL is true for any positive level. Other levels need every requested bit
            // set. For example, with a level of 0x22, DEBUG_SOUND (0x20) and DEBUG_SYSTEM (0x2)
            // are on, but 0x30 is off because 0x10 is clear. A negative level counts as off for
            // DEBUG_GENERAL.
            result = (p_oLevel == DEBUG_GENERAL) ? (level > DEBUG_NONE) : ((level & p_oLevel) == p_oLevel);
        }
        return result;
    }

    /***************************************************** 
     *  Tone Manager Stuff
     *******************************************************/

    /**
     * Vibrates the attached vibration driver, unless the vibrate volume is off.
     * @param p_oOnMs the number of milliseconds to vibrate
     */
    public static void vibrate(int p_oOnMs)
    {
        // Vibration is skipped whenever volume class 7 reads 0. This also covers the case with no
        // implementation, because getVolume then returns 0 through VolumeManager.
        if (VolumeManager.getVolume(VolumeSelector.BUZZER) != 0)
            if (sImpl != null)
                sImpl.vibrate(p_oOnMs);
    }

    
   /**
    * Plays a string of DTMF tones on a separate thread.
    * @param digits A string of one or more DTMF characters.
    * @param on The time each DTMF character should be played.
    * @param off The pause between DTMF characters.
    * @param offset An offset value to apply to the playback volume.
    * @see #playDTMFToneString
    */
    public static void playDTMFToneStringAsync(String digits, int on, int off, int offset)
    {
        // Each call starts its own thread, so overlapping calls are not queued against each other
        // here.
        if (sImpl != null)
            new PlayDTMFThread(sImpl, digits, on, off, offset).start();
    }
    
    /**
     * Plays a single DTMF tone on a separate thread.
     * @see #playDTMFToneStringAsync
     */
    public static void playDTMFToneAsync(char c, int on, int off, int offset)
    {
        playDTMFToneStringAsync(String.valueOf(c), on, off, offset);
    }
    
    /**
     * Plays a single DTMF tone.
     * @see #playDTMFToneString
     */
    public static void playDTMFTone(char c, int on, int off, int offset)
    {
        if (sImpl != null)
            sImpl.playDTMFTone(c,on,off,offset);         
    }
    public static void playDTMFToneString(String digits, int signalDuration, int spaceDuration, int offset)
    {
        if (sImpl != null)
            sImpl.playDTMFToneString(digits,signalDuration,spaceDuration,offset);         
    }

    
    /**
     * Plays a test tone of the given frequency.
     * @param freq Frequency to play
     * @see #testTone
     */
    public static void testToneFrequency(int freq)
    {
       if (sImpl != null)
            sImpl.testToneFrequency(freq);    
    }
    
    /**
     * Starts or stops the test tones.
     * @param on If true, starts test tones; if false, stops test tones.
     * @see #testToneFrequency
     */
    public static void testTone(boolean on)
    {
       if (sImpl != null)
           sImpl.testTone(on);    
    }
    
    /***************************************************** 
     *  Recorder Stuff
     *******************************************************/
    
    /** Determine if a recorder can be created through the {@link #createRecorder} factory method.
     * @return true, if the recording hardware feature is present; false, otherwise.
     * @see #createRecorder()
     */    
    public static boolean canCreateRecorder()
    {
    	return HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_EXTERNAL_MIC);
    }
    
 	private static Recorder sRecorderImp;

    /**
     * Determine if the built-in recorder is currently recording.
     * @return true, if the built-in recorder is currently recording; false, otherwise.
     * @see #canCreateRecorder()
     */    
    public static boolean isRecording()
    {
        boolean retcode = false;
        if (sRecorderImp != null)
            retcode = sRecorderImp.isRecording();
        return retcode;
    }

    
    public static int getRecordMonitorLevel()
    {
        int retcode = 0;
        // Reports 0 until a recorder has been created through createRecorder.
        if (sRecorderImp != null)
            retcode = sRecorderImp.getRecordMonitorLevel();
        return retcode;
    }
    
    /**
     * Create a Recorder object.
     * <p>
     * If the built-in recorder is currently recording, an AudioException is thrown with a "Recorder in use" message.
     * Use the {@link #canCreateRecorder} method to determine if a Recorder can be created.
     * @return A Recorder object.
     * @throws AudioException The recorder hardware is not installed or the recorder is in use.
     * @see #canCreateRecorder()
     */
    public static Recorder createRecorder() throws AudioException
    {
    	// Uses the same feature number as canCreateRecorder. The recorder returned is kept in
    	// sRecorderImp and backs isRecording and getRecordMonitorLevel. While that one is
    	// recording, this throws "Recorder in use".
    	if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_EXTERNAL_MIC)) {
            if (sRecorderImp != null && sRecorderImp.isRecording())
                throw new AudioException("Recorder in use");
            sRecorderImp = sImpl.createRecorder();
            return sRecorderImp;
    	} else {
            throw new AudioException("Recorder hardware not installed");
        }
    }

    public static Sequence createSequence(int audioSource) throws AudioException
    {
        Sequence obj = null;
        if (sImpl != null)
            obj = sImpl.createSequence(audioSource);
        if (obj != null) {
            // Every Sequence, Sound and Stream made through these factories starts with volume
            // class 1 and route bus 3.
            obj.setVolumeClass(1);
            obj.setRouteBus(3);
        }
        return obj;
    }
    
    /** Create a Sequence object.
    * @param forceWriteMode Ignored; kept for compatibility.
    * @param audioSource The audio source of the object.
    * @return The new Sequence, or null if there is no audio implementation.
    * @throws AudioException
    * @see PlayableAudio#destroy
    */
    public static Sequence createSequence(boolean forceWriteMode, int audioSource) throws AudioException
    {
        return createSequence(audioSource);
    }
    public static Sequence createSequence(boolean forceWriteMode) throws AudioException
    {
        // The default source 1 equals UNKNOWN_SEQUENCE. Likewise, the Sound default 2 equals
        // UNKNOWN_SOUND and the Stream default 4 equals UNKNOWN_STREAM.
        return createSequence(UNKNOWN_SEQUENCE);
    }
    public static Sequence createSequence() throws AudioException
    {
        return createSequence(UNKNOWN_SEQUENCE);
    }

    public static Sound createSound(int audioSource) throws AudioException
    {
        Sound sound = null;
        if (sImpl != null)
            sound = sImpl.createSound(audioSource);
        if (sound != null) {
            sound.setVolumeClass(1);
            sound.setRouteBus(3);
        }
        return sound;
    }

    /** Create a Sound object.
    * @param forceWriteMode Ignored; kept for compatibility.
    * @param audioSource The audio source of the object.
    * @return The new Sound, or null if there is no audio implementation.
    * @throws AudioException
    * @see PlayableAudio#destroy
    */
    public static Sound createSound(boolean forceWriteMode, int audioSource) throws AudioException
    {
        return createSound(audioSource);
    }
    public static Sound createSound(boolean forceWriteMode) throws AudioException
    {
        return createSound(UNKNOWN_SOUND);
    }
    public static Sound createSound() throws AudioException
    {
        return createSound(UNKNOWN_SOUND);
    }


    public static Stream createStream(int audioSource) throws AudioException
    {
        Stream stream = null;
        if (sImpl != null)
            stream = sImpl.createStream(audioSource);

        if (stream != null) {
            stream.setVolumeClass(1);
            stream.setRouteBus(3);
        }
        return stream;
    }
    
    public static Stream createStream(boolean forceWriteMode, int audioSource) throws AudioException
    {
        return createStream(audioSource);
    }
    public static Stream createStream(boolean forceWriteMode) throws AudioException
    {
        return createStream(UNKNOWN_STREAM);
    }
    public static Stream createStream() throws AudioException
    {
        return createStream(UNKNOWN_STREAM);
    }
    
    /** 
     * Enable or disable runtime exceptions for the specified audio object.
     * @param obj An existing PlayableAudio object.
     * @param enabled True to enable exception handling for the object, false to disable.
     */
    public static void enableRuntimeExceptions(PlayableAudio obj, boolean enabled)
    {
		// Any Throwable is swallowed, including a null obj or a PlayableAudio that is not an
		// AbstractPlayableAudio. In those cases the call does nothing.
		try {
			((AbstractPlayableAudio) obj).enableRuntimeExceptions(enabled);
		} catch (Throwable ex){
			
		}
    }
    
    /**
     * Determine if runtime exceptions are "on" for the specified object.
     * @param obj An existing PlayableAudio object.
     * @return True if the object is enabled for runtime exceptions.
     */
    public static boolean areRuntimeExceptionsEnabled(PlayableAudio obj)
    {
    	boolean retcode = false;
		try {
			// Falls back to false for a null obj or one that is not an AbstractPlayableAudio.
			retcode = ((AbstractPlayableAudio) obj).areRuntimeExceptionsEnabled();
		} catch (Throwable ex){
			
		}
		return retcode;
    }

    /**
     * Access to sAudioObjectList is synchronized on the list itself, matching the dispatch methods
     * below.
     */
    static void addAudioObject(Object obj)
    {
        synchronized(sAudioObjectList) 
        {
            sAudioObjectList.add(obj);
        }
    } 


    static void removeAudioObject(Object obj)
    {
        // Any exception from remove is reported as the object having already been removed, and is
        // not rethrown.
        try {
            synchronized(sAudioObjectList) 
            {
            	sAudioObjectList.remove(obj);
            }
        } catch( Exception ex ) {
            // Any exception from the removal is reported here and not rethrown.
            System.out.println("AUDIO:removeAudioObject already removed "+obj);
        }
    } 

    private static void pDispatchPositionReached(Event event)
    {
        synchronized(sAudioObjectList) {
            sAudioObjectList.forEachAccept(event);
        }
    }

    private static void pDispatchAudioDone(int id)
    {
        synchronized(sAudioObjectList) {
            sAudioObjectList.forEachAccept(new Integer(id));
        }
    }

    static class AudioObjectList extends SimpleWeakList
    {
        /**
         * aParameter is either an Event, for position-reached, or an Integer holding the id of a
         * stopped object, for done. Only the target whose getUniqueID() matches the id gets the
         * callback. Any other parameter type would fail the Integer cast.
         */
        protected void accept( Object aTarget, Object aParameter ) 
        {
            if (aParameter instanceof Event) {
                Event event = (Event) aParameter;
                int id = event.data;
                PlayableAudio object = (PlayableAudio) aTarget;

                if (event.type == Event.EVENT_AUDIO) {
                    switch(event.what) {
                    case Event.WHAT_POSITION_REACHED:
                        // event.data carries the object id and event.modifiers the position passed
                        // to the callback. Targets that are not AbstractPlayableAudio are skipped.
                        if (object.getUniqueID() == id && object instanceof AbstractPlayableAudio) {
                            ((AbstractPlayableAudio) object).doPositionCallbackEvent(event.modifiers);
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else {
                Playable streamer = (Playable) aTarget;
                int id = ((Integer) aParameter).intValue();
                if (streamer.getUniqueID() == id) {
                    if (aTarget instanceof Sound) {
                        ((Sound) aTarget).doDoneCallbackEvent();
                    } else if (aTarget instanceof Sequence) {
                        ((Sequence) aTarget).doDoneCallbackEvent();
                    } else if (aTarget instanceof Stream) {
                        ((Stream) aTarget).doDoneCallbackEvent();
                    }
                }
            }
        }
    }

 
    public static void registerForAudioEvents(Listener listener) 
    {
    	// A null listener is rejected with a RuntimeException.
    	if (listener == null)
			throw new RuntimeException("listener cannot be null");
    	// Register and dispatch synchronize on the same list, so a listener added during a
    	// broadcast waits for that broadcast to finish.
    	synchronized(sAudioEventListeners) {
    		sAudioEventListeners.add(listener);
		}
    }

    public static void unregisterForAudioEvents(Listener listener) 
    {
    	if (listener == null)
			throw new RuntimeException("listener cannot be null");

		synchronized(sAudioEventListeners) {
    		sAudioEventListeners.remove(listener);
    	}
    }

    // broadcast audio event to registered listeners
    private static void pDispatchAudioEvent(Event event) 
    {
        
        synchronized(sAudioEventListeners) {
            sAudioEventListeners.forEachAccept(event);
        }
        
    }

    private static void pDisplayAudioEvent(Event event)
    {
        if (event.type == Event.EVENT_AUDIO) {
            switch(event.what) {
            case Event.WHAT_SEQUENCE_STOPPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_STOPPED "+event.data);
                break;
            case Event.WHAT_SOUND_STOPPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_STOPPED "+event.data);
                break;
            case Event.WHAT_SEQUENCE_PURGED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_PURGED "+event.data);
                break;
            case Event.WHAT_SOUND_PURGED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_PURGED "+event.data);
                break;
            case Event.WHAT_TONE_INSTALLED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_INSTALLED "+event.data+" "+event.argument);
                break;
            case Event.WHAT_TONE_REMOVED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_REMOVED "+event.data+" "+event.argument);
                break;
            case Event.WHAT_RECORDING_STARTED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_STARTED "+event.data);
                break;
            case Event.WHAT_RECORDING_STOPPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_STOPPED "+event.data);
                break;
            case Event.WHAT_RECORDING_ABORTED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_ABORTED "+event.data);
                break;
            case Event.WHAT_RECORDING_ERROR:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_ERROR "+event.data);
                break;
            case Event.WHAT_POSITION_REACHED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_POSITION_REACHED "+event.data);
                break;
            case Event.WHAT_SOUND_LOOPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_LOOPED "+event.data);
                break;
            case Event.WHAT_SEQUENCE_LOOPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_LOOPED "+event.data);
                break;
            case Event.WHAT_STREAM_STOPPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_STREAM_STOPPED "+event.data);
                break;
            case Event.WHAT_STREAM_LOOPED:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_STREAM_LOOPED "+event.data);
                break;
            case Event.WHAT_TONE_START:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_START "+event.data);
                break;
            case Event.WHAT_TONE_STOP:
                System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_STOP "+event.data);
                break;
            }
        }
    }
    
    public static void eventAudio(Event event)
    {
        // Listeners get every audio event first. The per-object done and position callbacks below
        // run afterwards.
        if (event.type == Event.EVENT_AUDIO) {
            // broadcast Event to registered listeners
            pDispatchAudioEvent(event);
            // Prints only for levels above DEBUG_GENERAL. A level of exactly 0x1 does not print;
            // 0x2 or any combination with a higher bit does.
            if (getDebugLevel() > DEBUG_GENERAL)
                pDisplayAudioEvent(event);
            switch(event.what) {
            case Event.WHAT_STREAM_STOPPED:
            case Event.WHAT_SEQUENCE_STOPPED:
            case Event.WHAT_SOUND_STOPPED:
                // broadcast Event DONE events
                pDispatchAudioDone(event.data);
                // Done callbacks go only to the audio object whose id is in event.data.
                break;
            case Event.WHAT_RECORDING_STARTED:
                RecordingStatusView.setState(RecordingStatusView.RECORDING);
                break;
            case Event.WHAT_RECORDING_STOPPED:
            case Event.WHAT_RECORDING_ABORTED:
                RecordingStatusView.setState(RecordingStatusView.STOPPED);
                break;
            // tone is declared in this case but also used in the WHAT_TONE_STOP case. Java scopes
            // a declaration in a switch to the rest of the switch block. Moving this case below
            // the other, or wrapping it in braces, stops the next case from compiling.
            case Event.WHAT_TONE_START:
                // Tone events look up a tone by event.data. An unknown id is ignored.
                Tone tone = ToneGallery.getToneFromID(event.data);
                if (tone != null) {
                    tone.setLoop(false);
                    tone.play(tone.getVolume());
                    tone = null;
                }
                break;
            case Event.WHAT_TONE_STOP:
                tone = ToneGallery.getToneFromID(event.data);                
                if (tone != null) {
                    tone.stop();
                    tone = null;
                }
                break;
            case Event.WHAT_POSITION_REACHED:
                System.out.println("AudioManager.eventAudio: what = "+event.what
                                   +", data = "+event.data
                                   +", modifiers = "+event.modifiers);
                // Position events are logged unconditionally before dispatch.
                pDispatchPositionReached(event);
                break;
            }
        }
    }
    

     /***************************************************** 
     *  Volume Manager Stuff
     *******************************************************/

    /**
     * Set the audio volume associated with the specified volume class.
     *
     * @param volume Level to set the volume class
     * @param volumeClass class of volume control to set
     */
    static void setVolume(int volume, int volumeClass) 
    {
        Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:setVolume class "+volumeClass+" to "+volume);
        if (sImpl != null) {
            sImpl.setVolume(volume, volumeClass);
        }
    }

    /**
    * Get the audio volume associated with the specified volume class.
    *
    * @param volumeClass class of volume control to get
    */
    static int getVolume(int volumeClass)
    {
        int result = 0;
        if (sImpl != null) {
            result = sImpl.getVolume(volumeClass);
        }
        Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:getVolume class "+volumeClass+" is "+result);
        return result;
    }
    
    /**
    * Add a new volume class with default volume
    *
    * @param volumeClass volume class to add
    */
    static boolean addVolumeClass(int volumeClass)
    {
        Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:addVolumeClass - adding class "+volumeClass);


        boolean result = false;
        if (sImpl != null) {
            result = sImpl.addVolumeClass(volumeClass);
        }
        return result;


    }
    
    static boolean removeVolumeClass(int volumeClass)
    {
        Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:removeVolumeClass - removing class "+volumeClass);

        boolean result = false;
        if (sImpl != null) {
            result = sImpl.removeVolumeClass(volumeClass);
        }
        return result;
    }

    /** 
     * Get the value of the current audio route.
     *
     * @return the current audio route, or -1 if there is no audio implementation
     */
    public static int getCurrentAudioRoute()
    {
        // -1 signals no implementation, distinct from any route the implementation returns.
        return (sImpl != null) ? sImpl.getCurrentAudioRoute() : -1;
    }
    
    /***************************************************** 
     *  Codec Stuff
     *******************************************************/
    
    /**
    * Get the total number of installed audio codecs (translators).
    *
    * @return Number of installed audio codecs.
    */
    static int getCodecInstalledCount()
    {
        return (sImpl != null) ? sImpl.getCodecInstalledCount() : 0;
    }
    
    /**
    * Get the MIME types for an index.
    *
    * Using getCodecInstalledCount, you can iterate and identify each component
    * index in turn.
    * @return An array listing the supported MIME types. 
    * @param codecID The codec whose MIME types you want to request.
    * @see Profile
    */
    static String [] getCodecMimeTypesFromIndex(int codecID)
    {
        // Without an implementation this returns a single "application/unknown" entry, never null.
        String[] carr = null;
        if (sImpl != null)
            carr = sImpl.getCodecMimeTypesFromIndex(codecID);
        else
          carr = new String[] { "application/unknown" };
        return carr;
    }

    /**
    * Determine if a given codec-specifier is supported.
    *
    * @return the implementation's result, or 0 if there is no audio implementation.
    * @param format The format data to check.
    */
    static int isCodecSupported(byte[] format)
    {
        return (sImpl != null) ? sImpl.isCodecSupported(format) : 0;
    }

    /**
    * Determine the MIME type associated with the specified codec.
    *
    * @return the MIME type of the codec; "application/unknown" if there is no audio implementation.
    *
    * @param codecID Codec identifier.
    * @see Profile
    */
    public static String getCodecMimeType(int codecID)
    {
        String mimetype = "application/unknown";
        if (sImpl != null) {
            mimetype = sImpl.getCodecMimeType(codecID);
        }
        return mimetype;
    }

    /**
    * Find a codec given a MIME type.
    *
    * @return the codec identifier, or 0 if there is no audio implementation.
    * @param mime A MIME type identifying the required data type. 
    * @see Profile
    */
    public static int findCodecFromMimeType(String mime) 
    {
        return (sImpl != null) ? sImpl.findCodecFromMimeType(mime) : 0;
    }

    /**
    * Get the encoded format characteristics for the specified format.
    *
    * @return An array where each entry describes an attribute about the format.
    *
    * @param format The format data to examine.
    */
    static int [] getCodecSoundProperties(byte[] format) 
    {
        // Without an implementation this returns an empty array rather than null.
        return (sImpl != null) ? sImpl.getCodecSoundProperties(format) : new int[0];
    }

    /***************************************************** 
     *  Frame Interface Stuff
     *******************************************************/

    /**
     * Start frame snapshot.
     *
     * @return true if successful otherwise false. 
     */
    public static boolean startFrameSnapshot()
    {
        return (sImpl != null) ? sImpl.startFrameSnapshot() : false;
    }

    /**
     * Retrieve a snapshot of the current PCM data.  startFrameSnapshot must have been called
     * first.
     *
     * @param left Buffer for the left channel PCM data.
     * @param right Buffer for the right channel PCM data.
     * @return Number of PCM samples copied for each channel.
     */
    public static int getFrameSnapshot(short [] left, short [] right) 
    {
        return (sImpl != null) ? sImpl.getFrameSnapshot(left, right) : 0;
    }

    /**
     * Stop the frame snapshot.
     */
    public static void stopFrameSnapshot()
    {
        if (sImpl != null)
            sImpl.stopFrameSnapshot();
    }

     /***************************************************** 
      *  Translator Stuff
      *******************************************************/

    /**
     * check if a translator is available.
     * @param formatTo format to translate to
     * @param formatFrom format to translate from
     * @return true if can translate, false if not
     */
    static boolean canTranslate(int formatTo, int formatFrom)
    {
        return (sImpl != null) ? sImpl.canTranslate(formatTo, formatFrom) : false;
    }

    /**
     * check if a translator is available.
     * @param formatTo format to translate to
     * @param formatFrom format to translate from
     * @param xlate_mode translator mode to use
     * @return true if can translate, false if not
     */
    static boolean canTranslate(int formatTo, int formatFrom, int xlate_mode)
    {
        return (sImpl != null) ? sImpl.canTranslate(formatTo, formatFrom, xlate_mode) : false;
    }

    
    /**
     * starts a translator.
     * @return the implementation's result, or -1 if there is no audio implementation
     */
    static int translateStart(int formatTo, byte [] data, int offset, int length) 
    {
        return (sImpl != null) ? sImpl.translateStart(formatTo, data, offset, length) : -1;
    }

    /**
     * stops a translator.
     * The "translateStart" method should be called before using this method.
     * @return the implementation's result, or -1 if there is no audio implementation
     */
    static int translateStop() 
    {
        return (sImpl != null) ? sImpl.translateStop() : -1;
    }

    /**
     * requests translation progress.
     * The "translateStart" method should be called before using this method.
     * @return below zero means error.
     */
    static int translateProgress() 
    {
        // With no implementation this returns 0, not a negative value, so no error is reported.
        return (sImpl != null) ? sImpl.translateProgress() : 0;
    }

    /**
     * returns the translated bytes.
     * The "translateStart" method should be called before using this method.
     * @return array of translated bytes.
     */
    static byte [] translateResult() 
    {
        return (sImpl != null) ? sImpl.translateResult() : new byte[0];
    }

     /***************************************************** 
      * Media File Meta
      *******************************************************/

  
    static String getMetaTag(String filename, String metatag) 
    {
        // These return null without an implementation.
        return (sImpl != null) ? sImpl.getMetaTag(filename, metatag) : null;
    }

    static String getMetaTags(String filename, int [] metatags) 
    {
        return (sImpl != null) ? sImpl.getMetaTags(filename, metatags) : null;
    }


    static byte [] getDataForMetaTag(String filename, String metatag)
    {
        return (sImpl != null) ? sImpl.getDataForMetaTag(filename, metatag) : null;
    }

    static byte [] getDataForMetaTag(String filename, int metatag)
    {
        return (sImpl != null) ? sImpl.getDataForMetaTag(filename, metatag) : null;
    }


    /***************************************************** 
     *  Misc 
     *******************************************************/
	/**
	 * Flag for the "load" methods: instead of returning null when loading fails,
	 * they throw a {@link PlayableMediaException}.
	 */
	public static final int ENABLE_RUNTIME_EXCEPTIONS = 1;

    static final int UNKNOWN_SEQUENCE = 1;
    static final int UNKNOWN_SOUND = 2;
    static final int META = 3;
    static final int UNKNOWN_STREAM = 4;


    /**
     * Each level is a single bit so they can be ORed. DEBUG_NONE is 0 and means no bits.
     */
    public static final int DEBUG_NONE = 0x0;
    public static final int DEBUG_GENERAL = 0x1;
    public static final int DEBUG_SYSTEM = 0x2;
    static final int DEBUG_SYSTEM_POWER  = 0x4;
    static final int DEBUG_SYSTEM_ROUTE  = 0x8;
    public static final int DEBUG_PLAYABLE  = 0x10;
    public static final int DEBUG_SOUND  = 0x20;
    public static final int DEBUG_STREAM  = 0x40;
    public static final int DEBUG_SEQUENCE  = 0x80;
    static final int DEBUG_TONE  = 0x100;
    static final int DEBUG_FORMAT  = 0x200;

    /**
     * Constants that may be used for specifying no audio
     */
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_ANY = 0;

    /**
     * Media player IDs are handed out at or below -1000 or at or above 1000. This keeps them apart
     * from ordinary volume classes in between.
     */
    private static final int MEDIA_ID_DANGER_BASE = -1000;
    private static final int MEDIA_ID_3RD_PARTY_BASE = 1000;
    
    //---------- Message Handling -----------

    private static AudioManagerImpl     sImpl = null;

    private static AudioManagerListenerList  sAudioEventListeners = new AudioManagerListenerList();
    private static AudioObjectList    sAudioObjectList = new AudioObjectList();

    private static String sAudioConstraintCookie; // Power Management cookie

	/**
	 * Time offsets are in the units of getTime(): ONE_SECOND is 1,000,000, so HALF_SECOND is
	 * 500,000 and EIGHTH_SECOND is 125,000.
	 */
	public static final int NOW = 0, ONE_SECOND = 1000000, HALF_SECOND = 500000,
					  QUARTER_SECOND = 250000, EIGHTH_SECOND = 125000;

    public static int getTime()
    {
        return (sImpl != null) ? sImpl.getTime() : 0;
    }

    public static int getTimePlusQuarterSecond()
    {
        // For example, getTime() of 2,000,000 gives 2,250,000. The sum is an int and wraps if
        // getTime() is within QUARTER_SECOND of Integer.MAX_VALUE. With no implementation,
        // getTime() is 0 and only the offset is returned.
        return getTime() + QUARTER_SECOND;
    }

    public static int getTimePlusHalfSecond()
    {
        return getTime() + HALF_SECOND;
    }

    public static int getTimePlusOneSecond()
    {
        return getTime() + ONE_SECOND;
    }

    public static int getTimePlusEighthSecond()
    {
        return getTime() + EIGHTH_SECOND;
    }
	
	/**
	 * Returns null for an unrecognized type or a failed load, and prints a note when it does.
	 */
	public static Object load(byte [] data)
	{
        // Sound, Sequence and Stream are all tried in this order: streamable types first, then
        // sequences, then sounds.
        AbstractPlayableAudio thePA = null;   // returned playable audio object
		int type = Format.determineType(data);
		
		if (Format.isTypeStreamable(type)) {
            thePA = Stream.load(data);
		} else if (Format.isTypeSequence(type)) {
            thePA = Sequence.load(data);
		} else if (Format.isTypeSound(type)) {
            thePA = Sound.load(data);
        }
        if (thePA==null)
            System.out.println("AudioManager.load() returning NULL");         
        
		return thePA;
	}

	public static Object load(File file)
	{
        AbstractPlayableAudio thePA = null;   // returned playable audio object
		int type = Format.determineType(file);		
		
        // File loading uses isTypeFileStreamable, while byte loading uses isTypeStreamable. The
        // two tests may accept different types.
        if (Format.isTypeFileStreamable(type)) {   // needs to be filename based for native streaming
            thePA = Stream.load(file);
        } else if (Format.isTypeSequence(type)) {
            thePA = Sequence.load(file);
        } else if (Format.isTypeSound(type)) {
            thePA = Sound.load(file);
        }
        if (thePA==null)
            System.out.println("AudioManager.load() returning NULL");           
        
		return thePA;
	}
	
	/** Determines if the file's type is known to one of the supported formats.
      * @return true if the file type is recognized; otherwise false.
      * @see #load
	 */
	public static boolean recognize(java.io.File file)
	{
        int type = Format.determineType(file);
		// Recognized means only that determineType returned a nonzero type. It does not mean that
		// a load will succeed.
		return (type!=0);
	}
	
    /**
     * Returns null when the type is unknown.
     */
    public static PlayableAudio load(File file, boolean writable)
    {
        PlayableAudio thePA = null;   // returned playable audio object
    
        int type = Format.determineType(file);
        
        if (Format.isTypeFileStreamable(type)) // needs to be filename based for native streaming
            thePA = Stream.load(file, writable);
        else if (Format.isTypeSequence(type) )
            thePA = Sequence.load(file, writable);
        else if (Format.isTypeSound(type))
            thePA = Sound.load(file, writable);
        else 
            Tools.debugPrint(DEBUG_NONE, "AudioManager.load() returning NULL (file type unknown)");   
        return thePA;
    }
	
    /**
     * Loads a file and returns a new PlayableAudio, or null if it cannot be loaded.
     * @param file The file to load.
     * @param flags {@link #ENABLE_RUNTIME_EXCEPTIONS} to throw an exception if the load fails.
     * @return A PlayableAudio whose data is contained in the file.
     */
	public static PlayableAudio load(java.io.File file, int flags) throws PlayableMediaException
	{
        // first determine the file type
	    int fileType = Format.determineType(file);

		// create the audio Playable
		if (Format.isTypeFileStreamable(fileType)) { // use stream
            // native streaming needs the canonical file path
            String fileName;
            Stream stream = null;

		    // A failure to resolve the canonical path or to create the stream returns null. This
		    // happens even when ENABLE_RUNTIME_EXCEPTIONS is set, so callers must still check for
		    // null.
		    try {
                fileName = file.getCanonicalPath();
		        stream = AudioManager.createStream(false);
            } catch (Exception e) {
                return null;
			}

            // The flag is applied before loading so that the load itself can throw.
            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(stream, true);
            
            // A RuntimeException from the load (for example one enabled just above) destroys the
            // stream before it is rethrown. The caller never receives the object, so nothing else
            // would release it. A plain false result is handled the same way but returns null
            // without throwing, even with ENABLE_RUNTIME_EXCEPTIONS set.
            try {
                if (stream.loadFromFileName(fileName) == false) {      
                    stream.destroy();
                    stream = null;
                } 
            } catch (RuntimeException re) {
                stream.destroy();
                stream = null;
                throw re;
            }
            return stream;
		} else if (Format.isTypeSequence(fileType)) { // use sequence
			Sequence seq = null;
			try {
                seq = AudioManager.createSequence(false);
			} catch (AudioException e) {
                return null;
			}

            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(seq, true);

            try {
                if (seq.loadFromFile(Tools.getFileAsBytes(file)) == false) {
                    seq.destroy();
                    seq = null;
                } 
            } catch (RuntimeException re) {
                seq.destroy();
                seq = null;
                throw re;
            }                
            return seq;

		} else if (Format.isTypeSound(fileType)) { // use sound
			Sound snd = null;
			
			try {
                snd = AudioManager.createSound(false);
			} catch (AudioException e) {
                return null;
			}

            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(snd, true);

            try {
                if (snd.loadFromFile(Tools.getFileAsBytes(file)) == false) {
                    snd.destroy();
                    snd = null;
                } 
            } catch (RuntimeException re) {
                snd.destroy();
                snd = null;
                throw re;
            }
            return snd;
        }
        // Without ENABLE_RUNTIME_EXCEPTIONS an unknown type simply yields null.
        Tools.debugPrint(DEBUG_NONE, "AudioManager.load() returning NULL (file type unknown)");
        
        // Reached only when the type is not recognized. Existence is checked before readability
        // because File.canRead() is also false for a missing file. In that order a missing file
        // reports "File not found" rather than "Permission denied".
        if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0) {
            if (!file.exists())
                throw new FileNotFoundException("File not found");
            else if (!file.canRead())
                throw new FilePermissionException("Permission denied");
            else
                throw new UnsupportedFormatException("Unknown or unsupported file type");
        }
		return null;
	}

	/**
     * Loads audio data and returns a new PlayableAudio.
     * @param data the audio data.
     * @param flags {@link #ENABLE_RUNTIME_EXCEPTIONS} to throw an exception if the load fails.
     * @return A PlayableAudio for this data; otherwise, null if the data
     * is unrecognized.
     */
    public static PlayableAudio load(byte [] data, int flags) throws PlayableMediaException
    {
        AbstractPlayableAudio thePA = null;   // returned playable audio object
    
        int type = Format.determineType(data);
        
        if (Format.isTypeStreamable(type)) { 
            Stream stream = null;
                        
            try {
                stream = AudioManager.createStream(false);
            } catch (Exception e) { return null; }

            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(stream, true);

            // A RuntimeException destroys the half-loaded object before rethrowing, so it is
            // released even though the caller never receives it.
            try {
                if (stream.loadFromFile(data) == false) {
                    stream.destroy();
                    stream = null;
                } 
            } catch (RuntimeException re) {
                stream.destroy();
                stream = null;
                throw re;
            }
            thePA = stream;
        } else if (Format.isTypeSequence(type)) { 
            Sequence seq = null;
                        
            try {
                seq = AudioManager.createSequence(false);
            } catch (AudioException e) { return null; }

            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(seq, true);

            try {
                if (seq.loadFromFile(data) == false) {
                    seq.destroy();
                    seq = null;
                } 
            } catch (RuntimeException re) {
                seq.destroy();
                seq = null;
                throw re;
            }
            thePA = seq;
        } else if (Format.isTypeSound(type)) { 
            Sound sound = null;
                        
            try {
                sound = AudioManager.createSound(false);
            } catch (AudioException e) { return null; }

            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                AudioManager.enableRuntimeExceptions(sound, true);

            try {
                if (sound.loadFromFile(data) == false) {
                    sound.destroy();
                    sound = null;
                } 
            } catch (RuntimeException re) {
                sound.destroy();
                sound = null;
                throw re;
            }
            thePA = sound;
        }
        // thePA is null both for an unrecognized type and for a recognized type whose load
        // returned false. With ENABLE_RUNTIME_EXCEPTIONS both cases throw
        // UnsupportedFormatException. Unlike the File overload, there is no file-not-found or
        // permission case for raw bytes.
        if (thePA==null) {
            System.out.println("AudioManager.load() returning NULL");
            if ((flags & ENABLE_RUNTIME_EXCEPTIONS)!=0)
                throw new UnsupportedFormatException("Unknown or unsupported file type");
        }         
        
        return thePA;
    }
    
	/**
	 * Returns null for an unrecognized type.
	 */
	public static Object play(byte [] data)
	{
		int type = Format.determineType(data);
		
		if (Format.isTypeStreamable(type)) {
            return Stream.play(data);
		} else if (Format.isTypeSequence(type)) {
            return Sequence.play(data);
		} else if (Format.isTypeSound(type)) {
            return Sound.play(data);
        }

		return null;
    }

	public static Object play(java.io.File file)
	{
		//	first determine what type of audio class this fileName is to...
		int type = Format.determineType(file);		

		if (Format.isTypeFileStreamable(type)) { // needs to be filename based for native streaming
            return Stream.play(file);
		} else if (Format.isTypeSequence(type)) {
            return Sequence.play(file);
		} else if (Format.isTypeSound(type)) {
            return Sound.play(file);
        }

		return null;
	}

    public static void start(Object object, int when)
    {
        if (object != null) {
            // Each matching type is started with the same when value.
            if (object instanceof Stream)
                ((Stream) object).startWithFilter(when);
            if (object instanceof Sequence)
                ((Sequence) object).startWithFilter(when);
            if (object instanceof Sound)
                ((Sound) object).startWithFilter(when);
        }
    }

    public static void stop(Object object)
    {
        if (object != null) {
            // Each instanceof test is independent. Stopping calls destroy(), so the object is torn
            // down, not paused.
            if (object instanceof Stream)
                ((Stream) object).destroy();
            if (object instanceof Sequence)
                ((Sequence) object).destroy();
            if (object instanceof Sound)
                ((Sound) object).destroy();
        }
    }

    static class AudioManagerListenerList extends SimpleWeakList
    {
        protected void accept( Object aTarget, Object aParameter ) 
        {
            // A new Event is built per listener so that setting target here is not written onto
            // the event being broadcast.
            Event event = new Event((Event) aParameter);
 			event.target = (Listener) aTarget;
 			event.sendToTarget();
        }
    }

    
    //-------------------------------------
    // Media Stream services
    //-------------------------------------
    private static final class MediaPlayer
    {
        private int mId;
        private Listener mListener;
		private String mName;
        private Bitmap mIcon = null;	
    
	    MediaPlayer(int playerid, Listener listener, String name, Bitmap icon)
	    {
		    this.mId = playerid;
		    this.mListener = listener;		
		    this.mIcon = icon;		
		    this.mName = name;		
	    }
    }

    // Register a media player with the system and give it its own volume class.
    // Returns a new player ID, counting down from MEDIA_ID_DANGER_BASE.
    //
    // The "name" must be distinct.
    // 
    // Listener will get an EVENT_MEDIA_STREAM for each Vol change.
    public static int registerMediaPlayer(Listener listener, String name, Bitmap icon)
    {
    	// Null arguments and duplicate names are rejected before an ID is taken.
    	if (listener == null)
			throw new RuntimeException("listener cannot be null");
    	if (name == null)
			throw new RuntimeException("name cannot be null");
        // Lookup by name returns 0 when absent. 0 can never be a player ID because IDs are at most
        // MEDIA_ID_DANGER_BASE or at least MEDIA_ID_3RD_PARTY_BASE.
        if (AudioManager.getMediaStreamPlayerIDFromName(name) != 0)
            throw new RuntimeException("Already registered: "+name);
	    int playerid;
	    synchronized (sMediaPlayers) {
            // IDs count down, so the first player gets -1000 and the next -1001. If the volume
            // class cannot be added, the counter is restored so the same ID is handed out next
            // time.
            playerid = sDangerMediaID--;
            if (addVolumeClass(playerid) == false) {
                sDangerMediaID++;
				System.out.println("AudioManager: registerMediaPlayer - call to addVolumeClass("+playerid+") returned false");
                throw new RuntimeException("Cannot create media player: "+name);
            }
            sMediaPlayers.addElement(new MediaPlayer(playerid,listener,name,icon));
            // The listener is registered for event code -122. sendMediaVolumeChangedEvent posts
            // events with the same code, so a change to the code must be made in both places.
            Application.registerForEvent(listener, Event.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED);
        }
        return playerid;
    }

    // Unregister a media player and remove its volume class.
    public static void unregisterMediaPlayer(int streamID) 
    {
        // Checks run in order: ID range, then playing state, then lookup. A playing stream is
        // rejected before its volume class is touched.
        boolean ret = false;
        if (isMediaStream(streamID) == false)
            throw new RuntimeException("Not a valid media stream ID: "+streamID);

        if (isMediaStreamPlaying(streamID) == true)
            throw new RuntimeException("Cannot unregister playing media stream ID: "+streamID);
 
        // Remove by ID
        synchronized (sMediaPlayers) {
            int i, n;
	        n = sMediaPlayers.size();
	        for (i = 0; i < n; i++) {
                MediaPlayer mp = (MediaPlayer) sMediaPlayers.elementAt(i);
                if (mp.mId == streamID) {
                    // If removeVolumeClass fails, the exception leaves the player still in
                    // sMediaPlayers.
                    if (removeVolumeClass(streamID) == false)
                        throw new RuntimeException("removeVolumeClass failed for Media stream ID: "+streamID);
                    sMediaPlayers.removeElementAt(i);
                    ret = true;
                    break;
                }
            }
        }
        // Only reached when no player had this ID, even though it is within the media ranges.
        if (ret == false)
            throw new RuntimeException("Media stream ID not registered: "+streamID);
	    return;
    }
    
    // Notify media players of a volume change for a stream.
    public static void setMediaStreamVolume(int streamID, int volume)
    {
        // We don't really need to set the volume!
        // We just need to let media streamers know about it.
        sendMediaVolumeChangedEvent(streamID, volume);
    }
    
    // Query the volume
    public static int getMediaStreamVolume(int streamID)
    {
        // The stream ID is read as a volume class because registerMediaPlayer created a volume
        // class with that same ID.
        return getVolume(streamID);
    }

    // Query the status of the Stream
    public static boolean isMediaStreamPlaying(int streamID)
    {
        boolean ret;
        ret = sImpl.isMediaStreamPlaying(streamID);
        Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:isMediaStreamPlaying("+streamID+") = "+ret);
        return ret;

     }
    
    public static Bitmap getMediaStreamIcon(int streamID)
    {
        int i, n;
        
        synchronized (sMediaPlayers) {
	        n = sMediaPlayers.size();
	        for (i = 0; i < n; i++) {
                MediaPlayer mp = (MediaPlayer) sMediaPlayers.elementAt(i);
                if (mp.mId == streamID)
                    return mp.mIcon;
            }
        }
        return null;
    }
    public static String getMediaStreamPlayerName(int streamID)
    {
        int i, n;
        
        synchronized (sMediaPlayers) {
	        n = sMediaPlayers.size();
	        for (i = 0; i < n; i++) {
                MediaPlayer mp = (MediaPlayer) sMediaPlayers.elementAt(i);
                if (mp.mId == streamID)
                    return mp.mName;
            }
        }
        return null;
    }
    // Useful for switching on names instead of IDs
    public static int getMediaStreamPlayerIDFromName(String playerName)
    {
        int i, n;
        
        synchronized (sMediaPlayers) {
	        n = sMediaPlayers.size();
	        for (i = 0; i < n; i++) {
                MediaPlayer mp = (MediaPlayer) sMediaPlayers.elementAt(i);
                // mName is never null because registerMediaPlayer rejects a null name. A null
                // playerName simply matches nothing and yields 0.
                if (mp.mName.equals(playerName))
                    return mp.mId;
            }
        }
        return 0;  // not found.
    }
    
    // Media player IDs lie in two ranges: danger or 3rd party
    public static boolean isMediaStream(int volumeclass)
    {
        // For example, -1000 and 1000 are media streams, while -999, 0 and 999 are not.
        return (volumeclass <= MEDIA_ID_DANGER_BASE ||
                volumeclass >= MEDIA_ID_3RD_PARTY_BASE);
    }

    private static Vector sMediaPlayers = new Vector();
    private static int sDangerMediaID = MEDIA_ID_DANGER_BASE; // handing out internal media set instance IDs 
    private static int s3rdPartyMediaID = MEDIA_ID_3RD_PARTY_BASE; // handing out 3rd party media set instance IDs 

    private static void sendMediaVolumeChangedEvent(int streamID, int vol)
    {
	    // The event carries the stream ID and the new volume. Listeners registered through
	    // registerMediaPlayer receive it.
	    Event event = new Event(Event.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED, streamID, vol, null);
    	EventManager.processEvent(event);
    }

    public static boolean isMediaPlayerRegistered(Listener listener)
    {
        int i, n;
        
        synchronized (sMediaPlayers) {
	        n = sMediaPlayers.size();
	        for (i = 0; i < n; i++) {
                MediaPlayer mp = (MediaPlayer) sMediaPlayers.elementAt(i);
                // Compares by reference, so an equal but distinct listener object counts as not
                // registered.
                if (mp.mListener == listener) {
	                return true;
	            }
            }
        }
        return false;
    }
}
