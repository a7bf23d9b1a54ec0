/*
 * Wraps one audio-engine handle and forwards each playback, volume, loop, marker, transpose and
 * dynamic-range-compression call to static wrappers around the shared sSimAudio engine, passing
 * the handle first. Each engine status goes through handleError, which throws a mapped exception
 * only after enableRuntimeExceptions(true); otherwise it prints to standard error and lets the
 * call return normally. Int getters treat a negative result as an error code and return 0 when no
 * exception is thrown. Position, done and stopped callback events are stored here and sent as
 * copies, and the stopped event fires at most once between startAtOffset calls. sSimAudio must be
 * assigned before any instance method runs, because every wrapper dereferences it.
 */
package danger.audio;

import danger.app.Event;
import danger.media.CorruptFileException;
import danger.media.DRMClockException;
import danger.media.DRMNotSupportedException;
import danger.media.DRMSystemException;
import danger.media.FileInUseException;
import danger.media.FileNotFoundException;
import danger.media.FilePermissionException;
import danger.media.FileSystemException;
import danger.media.InvalidLicenseException;
import danger.media.MarkableMedia;
import danger.media.MediaHardwareException;
import danger.media.MediaMemoryException;
import danger.media.MissingLicenseException;
import danger.media.PlayableMediaException;
import danger.media.UnsupportedCodecException;
import danger.media.UnsupportedFormatException;

import java.util.Hashtable;

/**
 * Abstract base that holds the engine handle and callback state; start variants such as
 * startDefault and startWithFilter are reached through startPlaying rather than implemented in
 * this class.
 */
abstract class AbstractPlayableAudio implements PlayableAudio, MarkableMedia,
    DynamicRangeCompressibleAudio, Playable {

    /**
       These are the status codes returned by the audio engine; the
       errors are mapped to exceptions in handleError. They are not public.
     */
    static final int A_NO_ERROR = 0;

    /** Parameter error */
    static final int A_PARAM_ERROR = -5000;  // IllegalArgumentException
    /** Unrecoverable hardware failure */
    static final int A_HARDWARE_FAILED = -5001; // MediaHardwareException
    /** System is out of memory */
    static final int A_OUT_OF_MEMORY = -5002; // MediaMemoryException
    /** The sound is currently active */
    static final int A_ALREADY_ACTIVE = -5003;
    /** Value is out of range. */
    static final int A_OUT_OF_RANGE = -5004; // IllegalArgumentException

    /** Playable not set up. */
    static final int A_NOT_SETUP = -5005; // illegal state
    /** Playable not loaded */
    static final int A_NOT_LOADED = -5006;  // illegal state
    /** File is corrupt or wrong format */
    static final int A_BAD_FILE = -5007; // CorruptFileException
    /** Bank is invalid. */
    static final int A_INVALID_BANK = -5008;  // PlayableMediaException
    /** Audio is in invalid format. */
    static final int A_INVALID_FORMAT = -5009;  // PlayableMediaException
    /** File not supported for play. */
    static final int A_FILE_NOT_SUPPORTED = -5010; // UnsupportedFormatException
    /** File codec not supported */
    static final int A_CODEC_NOT_SUPPORTED = -5011; // UnsupportedCodecException
    /** Audio hardware not available */
    static final int A_HARDWARE_NOT_AVAILABLE = -5012;  // MediaHardwareException
    /** File format or encoding not available. */
    static final int A_FORMAT_NOT_AVAILABLE = -5013;  // PlayableMediaException
    /** A system resource limit was exceeded. */
    static final int A_LIMIT_EXCEEDED = -5014;  // PlayableMediaException
    /** Can't convert to engine's internal format */
    static final int A_CANT_TRANSLATE = -5015;  // PlayableMediaException
    /** Operation is not valid in current state */
    static final int A_INVALID_OPERATION = -5016; // Bad state
    /** Operation is not supported. */
    static final int A_OPERATION_NOT_SUPPORTED = -5017; // Bad state
    /**
     * Not given its own case in handleError, so it reaches the default branch and becomes a
     * generic PlayableMediaException carrying -5018.
     */
    static final int A_ENGINE_ERROR = -5018; // Engine error

    /**
     * Each file, licence and DRM code from here to -5027 maps to its own exception type in
     * handleError.
     */
    static final int A_FILE_ERROR = -5019; // FileSystem error
    static final int A_FILE_NOT_FOUND = -5020; // FileNotFound
    static final int A_FILE_LOCKED = -5021;    // Shared/busy
    static final int A_FILE_NO_PERMISSION = -5022; // FilePermission
    static final int A_LICENCE_NOT_FOUND = -5023; // Missing license
    static final int A_LICENCE_INVALID = -5024;   // Invalid license
    static final int A_DRM_CLOCK_ERROR = -5025; // Secure clock error
    static final int A_DRM_NOT_SUPPORTED = -5026;  // DRM not supported
    static final int A_DRM_SYSTEM_ERROR = -5027;

    /**
     * Both shutdown codes map to IllegalStateException; -5030, like -5003 and -5018, has no case
     * and falls to the default branch.
     */
    static final int A_SHUTTING_DOWN = -5028;
    static final int A_SHUT_DOWN = -5029;
    static final int A_UNKNOWN_ERROR = -5030;

    /**
     * Engine handle passed as the first argument to every wrapper; the constructor rejects -1.
     */
    int mReference;
    /**
     * Byte buffer kept with the player through pSetData and pGetData; destroy drops it.
     */
    byte[] mData;
    
    /**
     * One engine instance shared by all players, since the field is static.
     */
    static JAudio sSimAudio;

    /**
     * Created on the first setPositionCallbackEvent call and keyed by Integer milliseconds, so it
     * holds at most one event per position.
     */
    private Hashtable mPositionEvents;
    /**
     * Template copied and sent each time playback completes; cleared after the first send when
     * mDoDoneEventOnce is set.
     */
    private Event mDoneEvent;
    /**
     * Template copied and sent by doStoppedCallbackEvent when mStoppedFired allows it.
     */
    private Event mStoppedEvent;
    /**
     * True once the stopped event has been handled since the last start; reset by startAtOffset
     * and setStoppedCallbackEvent.
     */
    private boolean mStoppedFired;
    private boolean mDoDoneEventOnce;
    private boolean mDoStoppedEventOnce;

    /**
     * Defaults to false, so out of the box every engine error is only printed and callers see 0,
     * null or false.
     */
    private boolean mExceptionsEnabled;

    /**
     * The engine reports a failed player creation as -1, which becomes an AudioException before
     * any state is registered.
     */
    AbstractPlayableAudio(int reference) throws AudioException {
        if (reference == -1) {
            Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO:Object new failed");
            throw new AudioException();
        } else {
            mReference = reference;
            // Make any necessary cleanup when garbage collection runs
            new AudioReference(this, mReference);
            // Registers the player with the manager; destroy removes it again before the engine
            // handle is cleaned up.
            AudioManager.addAudioObject(this);
        }
    }

    /* PlayableAudio */

    public void setRouteBus(int routeBus) {
        // Like every setter here, the engine status goes to handleError, so with exceptions
        // disabled a failed set returns silently after printing.
        handleError(_setRouteBus(mReference, routeBus));
    }

    public void setVolume(int volume) {
        handleError(_setVolume(mReference, volume));
    }

    public int getVolume() {
        // A negative result is an error code, so valid volumes are non-negative; for example -5004
        // throws IllegalArgumentException when exceptions are enabled, otherwise it prints and 0
        // is returned.
        int value = _getVolume(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public void setPriority(int priority) {
        handleError(_setPriority(mReference,priority));
    }

    public int getPriority() {
        int value = _getPriority(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public int getLoops() {
        // Reads the engine's loops value, a separate call from getLoopCount below.
        int value = _getLoops(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public void setLoopCount(int loops) {
        handleError(_setLoopCount(mReference, loops));
    }

    public int getLoopCount() {
        int value = _getLoopCount(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    /**
       Enable or disable the buzz and flash (if available).
     */
    public void setBuzzFlashEnable(boolean buzz, boolean flash) {
        // The wrapper swaps the argument order, because the engine takes flash before buzz.
        handleError(_setBuzzFlashEnable(mReference, buzz, flash));
    }

    /**
       Enable or disable only the flash (if available).
     */
    public void setFlashOnlyEnable(boolean flashOnly) {
        // The parameter is passed straight through as the flash-only flag.
        handleError(_setFlashOnlyEnable(mReference, flashOnly));
    }

    /**
       Sets the buzz and flash status.
     */
    public void setBuzzFlash(boolean buzz, boolean flash) {
        // Also called by startAtOffset before each start, so a value set here is overwritten at
        // the next start.
        handleError(_setBuzzFlash(mReference, buzz, flash));
    }

    /**
       Fades the volume from start to finish over the given number of milliseconds.
     */
    public void fadeFromToInTime(int start, int finish, int millis) {
        // Start, finish and duration go to the engine unchanged; range errors come back as a
        // status.
        handleError(_fadeFromToInTime(mReference, start, finish, millis));
    }

    public boolean isLoaded() {
        // Boolean queries skip handleError, so an engine failure cannot be told apart from false.
        return _isLoaded(mReference);
    }

    public boolean isPaused() {
        return _isPaused(mReference);
    }

    public void pause() {
        handleError(_pause(mReference));
    }

    public void resume() {
        handleError(_resume(mReference));
    }

    public int getMillisecondLength() {
        int value = _getMillisecondLength(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }
    
    public int getMillisecondPosition() {
        // Same negative-means-error rule as getVolume; a failed read reports position 0.
        int value = _getMillisecondPosition(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);  
            return 0;
        }
    }

    public void setMillisecondPosition(int ms) {
        handleError(_setMillisecondPosition(mReference, ms));
    }

    public int getUniqueID() {
        // Returned without error checking, so a negative engine code reaches the caller as an ID.
        return _getUniqueID(mReference);
    }
  
    public int getMediaType() {
        // The media type is the engine's file type value, returned unchecked.
        return _getMediaType(mReference);
    }

    public void setVolumeClass(int volumeClass) {
        handleError(_setVolumeClass(mReference, volumeClass));
    }

    public int getVolumeClass() {
        int value = _getVolumeClass(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public void setLoopingEnabled(boolean enable) {
        handleError(_setLoopingEnabled(mReference, enable));
    }

    public boolean isLoopingEnabled() {
        return _isLoopingEnabled(mReference);
    }

    public int getCurrentLoopNumber() {
        int value = _getCurrentLoopNumber(mReference);
        if (value >=0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }
    
    public int getMarkerCount() {
        int value =  _getMarkerCount(mReference);
        if (value >=0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public int getMarkerIDByIndex(int index) {
        // Maps a marker index to its ID; a negative result is treated as an error and yields 0.
        int value =  _getMarkerID(mReference, index);
        if (value >=0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public int getMarkerID(int index) {
        // Alias that treats its argument as an index, not an ID.
        return getMarkerIDByIndex(index);
    }
    
    public String getMarkerNameByIndex(int index) {
        String value = null;
        // Two steps: index to ID, then ID to name; a bad index goes to handleError and yields
        // null, while a null name from the engine is returned as is.
        int id =  _getMarkerID(mReference, index);
        if (id >= 0) {
            value = _getMarkerName(mReference, id);
            if (value != null) {
                return value;
            } else {
                return null;
            }
        } else {
            handleError(id);
            return null;
        }
    }

    public String getMarkerNameByID(int id) {        
        // No status check, since the engine returns a string; a bad ID shows only as whatever the
        // engine returns.
        return _getMarkerName(mReference, id);    
    }

    public String getMarkerName(int index) {
        return getMarkerNameByIndex(index);
    }

    public int getMarkerPositionByIndex(int index) {
        int position = 0;
        // Both the index-to-ID lookup and the position lookup are checked, and either failure
        // reports position 0.
        int id =  _getMarkerID(mReference, index);
        if (id >= 0) {
            position = _getMarkerPosition(mReference, id);
            if (position >= 0) {
                return position;
            } else {
                handleError(position);
                return 0;
            }
        } else {
            handleError(id);
            return 0;
        }
    }

    public int getMarkerPositionByID(int id) {
        int position = _getMarkerPosition(mReference, id);
        if (position >= 0) {
            return position;
        } else {
            handleError(position);
            return 0;
        }        
    }

    public int getMarkerPosition(int index) {
        return getMarkerPositionByIndex(index);        
    }

    public void setPositionToMarkerByIndex(int index) {
        // Resolves the index to an ID first; a failed lookup is reported with the lookup's own
        // code and no seek is attempted.
        int id =  _getMarkerID(mReference, index);
        if (id >= 0) {
            handleError(_setPositionToMarker(mReference, id));
        } else {
            handleError(id);
        }        
    }

    public void setPositionToMarkerByID(int id) {
        handleError(_setPositionToMarker(mReference, id));
    }

    public void setPositionToMarker(int id){
        // Unlike getMarkerName and getMarkerPosition, which take an index, this alias treats its
        // argument as a marker ID.
        setPositionToMarkerByID(id);
    }
    
    public void setStereoPosition(int position) {
        handleError(_setStereoPosition(mReference, position));
    }

    public int getStereoPosition() {
        // Returned unchecked, so a negative value is passed through rather than treated as an
        // error code.
        return _getStereoPosition(mReference);
    }

    public void setMute(boolean value) {
        handleError(_setMute(mReference, value));
    }

    public boolean isMuted() {
        return _isMuted(mReference);
    }

    public void startPlaying() {
        // Delegates to startDefault; the filtered overload below goes to startWithFilter.
        startDefault();
    }

    public void startPlaying(int filterBit) {
        startWithFilter(filterBit);
    }

    public boolean isPlaying() {
        return _isPlaying(mReference);
    }

    public boolean isDone() {
        return _isDone(mReference);
    }

    public void stopPlaying() {
         // Same as stop, so the stopped event fires here too.
         stop();
    }

    public void setPlaybackRate(int rateInPercent) {
        handleError(_setPlaybackRate(mReference, rateInPercent));
    }

    public int getPlaybackRate() {
        // Returned without an error check.
        return _getPlaybackRate(mReference);        
    }

    public void setTranspose(int interval) {
        // Interval is scaled by 100 before being sent; for example 2 is stored as 200.
        handleError(_setTransposeInterval(mReference,interval*100));
    }

    public int getTranspose() {
        // Integer division truncates toward zero, so a stored tuning of 250 reads back as 2 and
        // -150 as -1.
        return (_getTransposeInterval(mReference)/100);
    }


    /**
       Sets the transpose interval for the player directly, without the
       scaling by 100 that setTranspose applies.
       @param interval the transpose interval
     */
    public void setTuning(int interval) {
        handleError(_setTransposeInterval(mReference,interval));
    }


    public int getTuning() {
        // Returns the stored value unscaled, so setTuning and getTuning round-trip exactly.
        return _getTransposeInterval(mReference);
    }

    public void setCompressionEnabled(boolean enable) {
        // The compression settings map one-to-one onto the engine's DRC calls.
        handleError(_setDRCEnabled(mReference, enable));
    }

    public boolean isCompressionEnabled() {
        return _isDRCEnabled(mReference);
    }

    public void setCompressionThreshold(int threshold) {
        handleError(_setDRCThreshold(mReference, threshold));
    }

    public void setCompressionRatio(int ratio) {
        handleError(_setDRCRatio(mReference, ratio));
    }

    public void setCompressionAttackTime(int millisecondTime) {
        handleError(_setDRCAttackTime(mReference, millisecondTime));
    }
    
    public void setCompressionReleaseTime(int millisecondTime) {
        handleError(_setDRCReleaseTime(mReference, millisecondTime));
    }

     public int getCompressionThreshold() {
        // Unlike the other compression getters, a negative result is returned as is rather than
        // handled as an error code.
        return _getDRCThreshold(mReference);
    }

    public int getCompressionRatio() {
        // A negative ratio is treated as an error code and yields 0.
        int value = _getDRCRatio(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }

    public int getCompressionAttackTime() {
        int value = _getDRCAttackTime(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }
    }
    
    public int getCompressionReleaseTime() {
        int value = _getDRCReleaseTime(mReference);
        if (value >= 0) {
            return value;
        } else {
            handleError(value);
            return 0;
        }         
    }

    public void setPositionCallbackEvent(Event event, int milliseconds) {
        // Setting an event registers the position with the engine and stores it; a null event
        // unregisters it and drops the stored one. The engine statuses of both calls are not
        // passed to handleError.
        if (mPositionEvents == null) {
            mPositionEvents = new Hashtable();
        }
        Tools.debugPrint(AudioManager.DEBUG_PLAYABLE,
                         "AUDIO:setPositionCallbackEvent " + milliseconds);
        if (event != null) {
            // Integer keys compare by value, so a fresh Integer for the same milliseconds finds or
            // replaces the existing entry.
            mPositionEvents.put(new Integer(milliseconds), event);
            Tools.debugPrint(AudioManager.DEBUG_PLAYABLE,
                             "AUDIO:setPositionCallbackEvent calling " +
                             "_setPositionCallback");
            _setPositionCallback(mReference, milliseconds);            
        } else {
            _removePositionCallback(mReference, milliseconds);            
            mPositionEvents.remove(new Integer(milliseconds));
        }
    }
        
    public void setDoneCallbackEvent(Event event) {
        // Without once, the event stays registered and is sent on every completion.
        setDoneCallbackEvent(event, false);
    }

    public void setDoneCallbackEvent(Event event, boolean once) {
        // A null event disables done notifications.
        mDoneEvent = event;
        mDoDoneEventOnce = once;
    }

    public void setStoppedCallbackEvent(Event event) {
        setStoppedCallbackEvent(event, false);
    }

    public void setStoppedCallbackEvent(Event event, boolean once) {
        // A null event disables stopped notifications.
        mStoppedEvent = event;
        // Allow the new stopped event to fire on the next stop.
        mStoppedFired = false;
        mDoStoppedEventOnce = once;
    }


    public void destroy() {
        // Stopping first lets a pending stopped event fire; any RuntimeException from stop,
        // including the mapped IllegalStateException, is swallowed so teardown always continues.
        try {stop();}catch(RuntimeException e) {}
        mData = null;
        AudioManager.removeAudioObject(this);
        // Engine cleanup runs only after the manager no longer lists this player.
        cleanup(mReference);
        // Events are cleared after stop, so the stop above can still send the stopped event.
        mDoneEvent = null;
        mStoppedEvent = null;
    }


    public boolean startAtOffset(int offset) {
        // Buzz and flash follow the global mute state: an unmuted buzzer gives buzz true, a muted
        // flasher gives flash false.
        setBuzzFlash(!VolumeManager.isMuted(VolumeSelector.BUZZER),
                     !VolumeManager.isMuted(VolumeSelector.FLASHER));
        // Cleared before starting so the next stop, or the done path, sends the stopped event
        // again.
        mStoppedFired = false;
        int result = _start(mReference, offset);
        handleError(result);
        // True only for status 0; with exceptions enabled a nonzero status has already thrown, so
        // false is seen only when exceptions are disabled.
        return (result == 0);
    }

    /** Fires the stopped event (once per start) and stops playback. */
    public void stop() {
        // The stopped event is sent before the engine stop, so it fires even if the stop then
        // fails.
        doStoppedCallbackEvent();
        handleError(_stop(mReference));
    }
    
    void enableRuntimeExceptions(boolean enable) {
        // Package-private switch; it decides whether handleError throws or only prints.
        mExceptionsEnabled = enable;
    }

    boolean areRuntimeExceptionsEnabled() {
        return mExceptionsEnabled;
    }

    void handleError(int status) throws PlayableMediaException {
        // Each case throws, so only A_NO_ERROR leaves the switch normally.
        if (mExceptionsEnabled) {
            switch (status) {
            case A_NO_ERROR:
                // No error
                break;
            // Parameter and out-of-range codes both map to IllegalArgumentException.
            case A_PARAM_ERROR: 
                throw new IllegalArgumentException("Parameter error");
            case A_SHUTTING_DOWN:
            case A_SHUT_DOWN:
                throw new IllegalStateException("Audio system is shutting down");
            case A_HARDWARE_FAILED:   
            case A_HARDWARE_NOT_AVAILABLE:
                throw new MediaHardwareException("Hardware failure");
            case A_OUT_OF_MEMORY:
                throw new MediaMemoryException("Memory limit exceeded");
            case A_LIMIT_EXCEEDED:   
                throw new PlayableMediaException("System resource limit exceeded");
            // These four format and bank codes share one generic PlayableMediaException.
            case A_CANT_TRANSLATE:
            case A_FORMAT_NOT_AVAILABLE:
            case A_INVALID_FORMAT:
            case A_INVALID_BANK:
                throw new PlayableMediaException("Other error");
            case A_OUT_OF_RANGE:
                throw new IllegalArgumentException("Parameter error");
            case A_NOT_SETUP:
                throw new IllegalStateException("Player not set up");
            case A_NOT_LOADED:
                throw new IllegalStateException("Player not loaded");
            case A_BAD_FILE:
                throw new CorruptFileException("Corrupt or truncated file");
            case A_FILE_NOT_SUPPORTED:
                throw new UnsupportedFormatException("Unknown or unsupported file type");
            case A_CODEC_NOT_SUPPORTED:
                throw new UnsupportedCodecException("Unknown or unsupported audio codec");
            case A_INVALID_OPERATION:
            case A_OPERATION_NOT_SUPPORTED:
                throw new IllegalStateException("Invalid or unsupported operation");
            case A_FILE_ERROR:
                throw new FileSystemException("File system error");
            case A_FILE_NOT_FOUND:
                throw new FileNotFoundException("File not found");
            case A_FILE_LOCKED:
                throw new FileInUseException("File in use by other process");
            case A_FILE_NO_PERMISSION:
                throw new FilePermissionException("Permission denied");
            case A_LICENCE_NOT_FOUND:
                throw new MissingLicenseException("License not found");
            case A_LICENCE_INVALID:
                throw new InvalidLicenseException("License invalid");
            case A_DRM_CLOCK_ERROR:
                throw new DRMClockException("Secure clock error");
            case A_DRM_NOT_SUPPORTED:
                throw new DRMNotSupportedException("System does not support DRM");
            case A_DRM_SYSTEM_ERROR:
                throw new DRMSystemException("DRM system error");
            // Any code without a case, including positive values, becomes a PlayableMediaException
            // whose message carries the number.
            default:
                throw new PlayableMediaException("Unknown error: "+status);
            }
        }
        else {
            // Any nonzero status is printed and execution continues with the caller's fallback
            // value.
            if (status != 0) {
                System.err.println("AUDIO: handleError " +
                     "(exceptions not enabled): Got error "+status);
            }
        }
    } // handleError

    void doPositionCallbackEvent(int milliSeconds) {
        // The lookup uses the exact milliseconds, so only a registered position finds an event;
        // the event is copied so the stored template can be sent again.
        if (mPositionEvents != null) {
            Event event = (Event) mPositionEvents.get(new Integer(milliSeconds));            
            if (event != null) {
                new Event(event).sendToTarget();
            }
        }          
    }

    void doDoneCallbackEvent() {
        // Sends a copy on every call unless the once flag was set, in which case it is cleared
        // after the first send.
        if (mDoneEvent != null) {
            new Event(mDoneEvent).sendToTarget();
            if (mDoDoneEventOnce) {
                mDoneEvent = null;
            }
        }
    }

    void doStoppedCallbackEvent() {
        // For example, start then stop sends the event; a second stop sends nothing until
        // startAtOffset or setStoppedCallbackEvent clears the flag.
        if (mStoppedEvent != null && !mStoppedFired) {
            new Event(mStoppedEvent).sendToTarget();
            if (mDoStoppedEventOnce) {
                mStoppedEvent = null;
            }
            // Only fire the stopped event once.
        }
        // Set even when no event is registered, so an event added afterward with
        // setStoppedCallbackEvent is still allowed to fire because that method resets the flag.
        mStoppedFired =true;
    }


    //
    // Package private methods.
    //
    static void dispose(int reference) {
        // Static entry point that releases an engine handle without needing a player instance.
        _dispose(reference);
    }
    
    void pSetData(byte[] data) {
        // Stores the array reference as given; destroy sets it back to null.
        mData = data;
    }

    byte[] pGetData() {
        return mData;
    }

    private static void cleanup(int mNativeRef) {
        // Called only from destroy, after the player has left the manager.
        _cleanup(mNativeRef);
    }


    //
    // Wrappers around the simulated audio engine.
    //
    
    private static int _setVolume(int a, int b) { return sSimAudio.setVolume(a,b);}
    /**
     * Each wrapper passes its arguments to the engine and returns the engine's status or value
     * unchanged.
     */
    private static int _getVolume(int a) { return sSimAudio.getVolume(a);}
    private static boolean _isLoaded(int a) {return sSimAudio.isLoaded(a);}
    private static int _pause(int a) {return sSimAudio.pause(a);}
    private static boolean _isPaused(int a) {return sSimAudio.isPaused(a);}
    private static int _resume(int a) { return sSimAudio.resume(a); }
    private static int _getMillisecondLength(int a) { return sSimAudio.getMillisecondLength(a); }
    private static int _getMillisecondPosition(int a) { return sSimAudio.getMillisecondPosition(a); }
    private static int _setMillisecondPosition(int a, int b) { return sSimAudio.setMillisecondPosition(a,b); }
    private static int _getLoops(int a) { return sSimAudio.getLoops(a); }
    
    private static int _getLoopCount(int a) {return sSimAudio.getLoopCount(a);}
    private static int _setLoopCount(int a, int b) {return sSimAudio.setLoopCount(a,b);}
    private static int _setPriority(int a, int b) {return sSimAudio.setPriority(a,b);}
    private static int _getPriority(int a) {return sSimAudio.getPriority(a);}

    private static int _setRouteBus(int a, int b) {return sSimAudio.setRouteBus(a,b);}

    // The engine takes flash before buzz.
    private static int _setBuzzFlashEnable(int a, boolean b, boolean c) { return sSimAudio.setFlashBuzzEnable(a,c,b);}
    private static int _setFlashOnlyEnable(int a, boolean b) {return sSimAudio.setFlashOnlyEnable(a,b);}
    /**
     * Same flash-first reordering as _setBuzzFlashEnable, here for the on/off status.
     */
    private static int _setBuzzFlash(int a, boolean b, boolean c) { return sSimAudio.setFlashBuzzStatus(a,c,b);}

    private static int _fadeFromToInTime(int a, int b, int c, int d) {return sSimAudio.fadeFromToInTime(a,b,c,d);}
   
    private static int _getMediaType(int a) {return sSimAudio.getFileType(a);}
    private static int _getUniqueID(int a) {return sSimAudio.getUniqueID(a);}

    private static int _setVolumeClass(int a, int b) {return sSimAudio.setVolumeClass(a,b);}
    private static int _getVolumeClass(int a) {return sSimAudio.getVolumeClass(a);}

    private static int _setStereoPosition(int a, int b) {return sSimAudio.setStereoPosition(a,b);}

    private static int _getStereoPosition(int a) {return sSimAudio.getStereoPosition(a);}
    private static int _setPlaybackRate(int a, int b) {return sSimAudio.setPlaybackRate(a,b);}

    private static int _getPlaybackRate(int a) {return sSimAudio.getPlaybackRate(a);}
    private static int _setTransposeInterval(int a, int b) {
        return sSimAudio.setTransposeInterval(a, b);
    }

    private static int _getTransposeInterval(int a) { 
        return sSimAudio.getTransposeInterval(a); 
    }

    /**
     * Chooses mute or unmute from the flag; both branches assign r, so the initial -1 is never
     * returned.
     */
    private static int _setMute(int a, boolean b) { int r =-1; if (b) r =sSimAudio.mute(a); else r=sSimAudio.unmute(a);return r;}
    private static boolean _isMuted(int a) {return sSimAudio.isMuted(a);}
    private static int _setPositionCallback(int a, int b) {return sSimAudio.setPositionCallback(a,b);}
    private static int _removePositionCallback(int a, int b) {return sSimAudio.removePositionCallback(a,b);}
    private static int _start(int a, int b) {return sSimAudio.start(a,b);}
    private static boolean _isPlaying(int a) {return sSimAudio.isPlaying(a);}
    private static boolean _isDone(int a) { return sSimAudio.isDone(a); }

    private static int _setLoopingEnabled(int a, boolean b) {return sSimAudio.enableLooping(a,b);}
    private static boolean _isLoopingEnabled(int a) {return sSimAudio.isLoopingEnabled(a);}
    private static int _getCurrentLoopNumber(int a) {return sSimAudio.getCurrentLoopNumber(a);}
    private static int _getMarkerCount(int a) {return sSimAudio.getMarkerCount(a);}
    private static int _getMarkerID(int a, int b) {return sSimAudio.getMarkerID(a,b);}
    private static String _getMarkerName(int a, int b) {return sSimAudio.getMarkerName(a,b);}
    private static int _getMarkerPosition(int a, int b) {return sSimAudio.getMarkerPosition(a,b);}
    private static int _setPositionToMarker(int a, int b) {return sSimAudio.setPositionToMarker(a,b);}

    private static int _setDRCEnabled(int a, boolean b) {return sSimAudio.enableDRC(a, b);}
    private static boolean _isDRCEnabled(int a) { return sSimAudio.isDRCEnabled(a);}
    private static int _setDRCThreshold(int a, int b) { return sSimAudio.setDRCThreshold(a, b);}
    private static int _setDRCRatio(int a, int b) { return sSimAudio.setDRCRatio(a, b);}
    private static int _setDRCAttackTime(int a, int b) { return sSimAudio.setDRCAttackTime(a,b);}
    private static int _setDRCReleaseTime(int a, int b) { return sSimAudio.setDRCReleaseTime(a,b);}
    private static int _getDRCThreshold(int a) { return sSimAudio.getDRCThreshold(a);}
    private static int _getDRCRatio(int a) { return sSimAudio.getDRCRatio(a);}
    private static int _getDRCAttackTime(int a) { return sSimAudio.getDRCAttackTime(a);}
    private static int _getDRCReleaseTime(int a) { return sSimAudio.getDRCReleaseTime(a);}

    private static int _stop(int a) { return sSimAudio.stop(a);}

    /**
     * Private and reached through cleanup; _dispose below is package-visible and reached through
     * dispose.
     */
    private static void _cleanup(int a) { sSimAudio.cleanup(a); }

    static void _dispose(int a) { sSimAudio.dispose(a); }
}
