/*
 * Tone plays one audio item through one of three back ends (Sequence, Sound or Stream), picked by
 * parsing either caller-supplied bytes, a ToneRecordStore.Getter, or an application or system
 * resource found by ID. Most public methods forward to whichever back end is loaded and return a
 * neutral value (0, null, false) when none is. Playback requests enter through pPlay, which loads
 * on demand and hands the tone to ToneManager through start, startSync, stop and destroy. The
 * package-private pStart, pStop and pDestroy act on the back end directly. pStart turns phone
 * state, media state and the tone's class into mute, filter and route choices before starting,
 * then reapplies looping, priority, transpose and tempo. Shared back-end state is guarded by
 * mLock, and parsed bytes are cached through a weak reference.
 */
package danger.audio;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.media.MarkableMedia;
import danger.system.Strings;
import danger.util.DEBUG;

import java.lang.ref.WeakReference;

public class Tone implements PlayableAudio, MarkableMedia, Playable {
    /**
     * Passing -1 as a volume makes setVolume use mDefaultVolume; startDefault and startWithFilter
     * rely on this by passing -1 to pPlay.
     */
    public static final int USE_DEFAULT_VOLUME = -1;
    /**
     * pPlay uses the same -1 value as its class argument to mean "play with mClass as the playback
     * class".
     */
    public static final int USE_DEFAULT_CLASS = -1;
    /**
     * setPriority accepts 1 through 10 inclusive, so these public levels and the package-only
     * levels 6 to 10 below are all valid.
     */
    public static final int TONE_PRIORITY_1 = 1;
    public static final int TONE_PRIORITY_2 = 2;
    public static final int TONE_PRIORITY_3 = 3;
    public static final int TONE_PRIORITY_4 = 4;
    public static final int TONE_PRIORITY_5 = 5;
    /**
     * pSetDefaults stores this value before calling setPriority, so it remains when the priority
     * passed in is out of range.
     */
    public static final int DEFAULT_PRIORITY = 5;
    static final int TONE_PRIORITY_6 = 6;
    static final int TONE_PRIORITY_7 = 7;
    static final int TONE_PRIORITY_8 = 8;
    static final int TONE_PRIORITY_9 = 9;
    static final int TONE_PRIORITY_10 = 10;
    /**
     * Values stored in mType; pDetermineType maps a Format sub type to one of these, and the
     * switch statements in load, pStart, createToneRecordStore and getDataX branch on them.
     */
    private static final int UNKNOWN = 0;
    private static final int SEQUENCE = 1;
    private static final int SOUND = 2;
    private static final int STREAM = 3;
    /**
     * Chooses between setLoopingEnabled (when true) and setLoop (when false) in pStart;
     * displayState prints mLoopCount only when it is true.
     */
    static boolean sUseNewLoopingAPI = true;
    /**
     * Starts as UNKNOWN; the pLoad methods set it before loading, and pDestroy resets it only for
     * tones built from data, so a resource-based tone keeps its detected type.
     */
    private int mType;
    /**
     * Format code written as a side effect of pDetermineType; createToneRecordStore and
     * getMimeType read it right after that call.
     */
    private int mSubType;
    /**
     * load fills just one of these three per call, chosen by type; pDestroy clears all three.
     */
    private Sequence mSeq;
    private Sound mSound;
    /**
     * Sample loop points read by pLoadSound; -1 means nothing has been read yet, and setLoop(true)
     * passes these values to the Sound.
     */
    private int mSoundLoopStart;
    private int mSoundLoopEnd;
    private Stream mStream;
    /**
     * Holds either a byte[] or a ToneRecordStore.Getter; null means the audio comes from the
     * resource named by mResourceID.
     */
    private Object mDataToParse;
    /**
     * Weak cache of the last byte array returned by getDataToParse, so a Getter source is not
     * asked again while those bytes are still reachable.
     */
    private WeakReference mDataRef;
    private String mProductID;
    private int mResourceID;
    private int mRuntimeID;
    private int mOrigin;
    /**
     * Bit value 1 makes getFormattedData and getData return null; setRights can only change the
     * value while it is still 0.
     */
    private int mRights;
    /**
     * mLoopEnabled is the current looping choice; mDefaultLoop keeps the constructor's value and
     * is what createToneRecordStore saves.
     */
    private boolean mLoopEnabled;
    private boolean mDefaultLoop;
    private int mLoopCount;
    /**
     * Guards the back-end references in most methods; isMuted, setVolumeClass, getMediaType,
     * setRoute, isLoaded and the done/stopped callback setters read them without it.
     */
    private Object mLock;
    private Event mDoneEvent;
    private int mVolume;
    private int mDefaultVolume;
    private int mPriority;
    private int mTranspose;
    private int mTempo;
    /**
     * mPlaybackFilter is replaced by each pPlay call, while mOriginalFilter keeps the
     * constructor's filter; pStart ANDs the two, so a playback can only clear bits, never add
     * them.
     */
    private int mPlaybackFilter;
    private int mOriginalFilter;
    private int mClass;
    private int mRoute;
    /**
     * mClass is the tone's own class; mPlaybackClass is the class for the current or next play,
     * set by pPlay and used for the volume class and the phone and media checks in pStart.
     */
    private int mPlaybackClass;
    private String mName;
    private String mGroup;

    private Application mApplication;
    /**
     * Holds a done event set while no back end exists; pStart attaches it to the back end it
     * starts and then clears it.
     */
    private Event mCachedDoneEvent;


    /**
     * Common setup for every constructor. mLock must be created first because setDefaultVolume
     * (through setVolume) and setPriority synchronize on it. All back ends are still null at this
     * point, so those setters only record values.
     */
    private void pSetDefaults( int resourceID, boolean doLoop, int priority, int volume,
            int filter, int classmask, int route,
            int rights, String name, String group ) {
        this.mLock = new Object();
		this.mDataToParse = null;
		this.mDataRef = null;
		this.mSeq = null;
		this.mSound = null;
		this.mStream = null;
		this.mType = UNKNOWN;
		this.mTranspose = 0;
		this.mTempo = 100;
		this.mRights = rights;
		this.mOrigin = 0;
		this.mLoopEnabled = doLoop;
		this.mDefaultLoop = doLoop;
		this.mLoopCount = 0;
		this.mSoundLoopStart = -1;
		this.mSoundLoopEnd = -1;
		// Written directly before setPriority validates; for example, priority 0 logs a debug
		// message and leaves mPriority at 5.
		this.mPriority = DEFAULT_PRIORITY;
		// Through setVolume this also calls pSetVolumeClass with mPlaybackClass, which is still 0
		// here; with no back end loaded that call has no effect.
		this.setDefaultVolume( volume );
		this.setPriority( priority );
		if ( name == null ) {
			// For example, resource ID 12 with no name gives "Sound 12".
			name = "Sound " + resourceID;
		}
		if ( group == null ) {
			group = "Dunsel";
		}
		this.mName = name;
		this.mGroup = group;
		this.mPlaybackFilter = filter;
		this.mOriginalFilter = filter;
		this.mClass = classmask;
		this.mPlaybackClass = classmask;
		this.mResourceID = resourceID;
		// Must run after mResourceID is set, because a null product ID becomes "p:" plus the
		// resource ID, for example "p:12".
		this.setProductID( null );
		this.setRoute( route );
		// The application captured here is used later to find the resource in pDetermineType,
		// pGetFormattedData and the pLoad methods.
		this.mApplication = Application.getCurrentApp();
		return;
	}


	/**
	 * Builds a resource-backed tone; mDataToParse stays null, so the type is found from the
	 * resource when load or pDetermineType runs.
	 */
	public Tone( int resourceID, boolean load, boolean doLoop, int priority,
	 int volume, int filter, int classmask, int route,
	 int rights, String name, String group ) {
		super();
		this.pSetDefaults( resourceID, doLoop, priority, volume, filter, classmask,
		 route, rights, name, group );
		if ( load ) {
			this.load();
		}
		return;
	}


	/**
	 * Builds a tone from raw bytes with route 3 and rights 0 fixed. When data is null the tone
	 * falls back to mResourceID like the resource constructor. Without load, only the type is
	 * detected here, which reads the bytes to set mSubType.
	 */
	public Tone( byte[] data, int resourceID, boolean load, boolean doLoop,
	 int priority, int volume, int filter, int classmask, String name, String group ) {
		super();
		this.pSetDefaults( resourceID, doLoop, priority, volume, filter, classmask,
		 3, 0, name, group );
		if ( data != null ) {
			this.mDataToParse = data;
			this.mDataRef = null;
			if ( load ) {
				this.load();
			}
			else {
				this.mType = this.pDetermineType();
			}
		}
		return;
	}


	/**
	 * Same as the byte-array constructor, but the bytes are fetched from the Getter on demand
	 * through getDataToParse and cached only weakly.
	 */
	public Tone( ToneRecordStore.Getter getter, int resourceID, boolean load,
	 boolean doLoop, int priority, int volume, int filter, int classmask,
	 String name, String group ) {
		super();
		this.pSetDefaults( resourceID, doLoop, priority, volume, filter, classmask,
		 3, 0, name, group );
		if ( getter != null ) {
			this.mDataToParse = getter;
			this.mDataRef = null;
			if ( load ) {
				this.load();
			}
			else {
				this.mType = this.pDetermineType();
			}
		}
		return;
	}


	/**
	 * Stops playback through ToneManager before handing the tone to ToneManager.destroy.
	 */
	public void destroy() {
		this.stop();
		ToneManager.destroy( this );
		return;
	}


	/**
	 * Clears all three back-end references under the lock and destroys the one held in playable.
	 * Loop points go back to -1 so the next pLoadSound reads them again. For data-backed tones
	 * mType becomes UNKNOWN, so the next load parses the data again.
	 */
	final void pDestroy() {
		synchronized ( mLock ) {
			Object obj = null;
			Playable playable = null;
			if ( mSeq != null ) {
				playable = mSeq;
				mSeq = null;
			}
			if ( mSound != null ) {
				playable = mSound;
				mSound = null;
			}
			if ( mStream != null ) {
				playable = mStream;
				mStream = null;
			}
			if ( playable != null ) {
				playable.destroy();
			}
			playable = null;
			mSoundLoopStart = -1;
			mSoundLoopEnd = -1;
			if ( mDataToParse != null ) {
				mType = UNKNOWN;
			}
		}
		return;
	}


	/**
	 * Parses the data again to refresh mType and mSubType, then builds a store from the bytes and
	 * sub type. Returns null for resource-backed tones (mDataToParse null) and for unrecognized
	 * formats (which are logged).
	 */
	ToneRecordStore createToneRecordStore() {
		ToneRecordStore tonestore = null;
		if ( this.mDataToParse != null ) {
			this.mType = this.pDetermineType();
			switch ( this.mType ) {
			case SEQUENCE:
			case SOUND:
			case STREAM:
				if ( this.mSubType != UNKNOWN ) {
					tonestore = new ToneRecordStore( this.getDataToParse(), this.mSubType );
				}
				break;
			default:
				System.out.println( "AUDIO:Tone.CreateToneRecordStore can\'t decode type " +
				 this.mType + " " + this.mSubType );
			}
		}
		if ( tonestore != null ) {
			tonestore.setName( this.getName() );
			tonestore.setGroupName( this.getGroupName() );
			tonestore.setToneClass( this.getToneClass() );
			tonestore.setToneResourceID( this.getResourceID() );
			tonestore.setTonePriority( this.getPriority() );
			// The store receives the constructor-time filter, default volume and default loop, not
			// values changed for a particular playback.
			tonestore.setToneFilter( this.getInitialFilter() );
			tonestore.setToneVolume( this.getDefaultVolume() );
			tonestore.setToneLooped( this.getDefaultLoop() );
			tonestore.setToneTempo( this.getTempo() );
			tonestore.setToneTranspose( this.getTranspose() );
			tonestore.setProductID( this.getProductID() );
			tonestore.setToneOrigin( this.getOrigin() );
			tonestore.setToneRoute( this.getRoute() );
			tonestore.setToneRights( this.getRights() );
		}
		return tonestore;
	}


	public int getOrigin() {
		return this.mOrigin;
	}


	public void setOrigin( int origin ) {
		this.mOrigin = origin;
		return;
	}


	public String getName() {
		return this.mName;
	}


	public void setName( String name ) {
		this.mName = name;
		return;
	}


	/**
	 * Forwards to every non-null back end under the lock; with nothing loaded the call does
	 * nothing. The setters below follow the same pattern.
	 */
	public void fadeFromToInTime( int from, int to, int msecs ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.fadeFromToInTime( from, to, msecs );
			}
			if ( mSound != null ) {
				mSound.fadeFromToInTime( from, to, msecs );
			}
			if ( mStream != null ) {
				mStream.fadeFromToInTime( from, to, msecs );
			}
		}
		return;
	}


	public void setBuzzFlashEnable( boolean buzz, boolean flash ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setBuzzFlashEnable( buzz, flash );
			}
			if ( mSound != null ) {
				mSound.setBuzzFlashEnable( buzz, flash );
			}
			if ( mStream != null ) {
				mStream.setBuzzFlashEnable( buzz, flash );
			}
		}
		return;
	}


	public void setBuzzFlash( boolean buzz, boolean flash ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setBuzzFlash( buzz, flash );
			}
			if ( mSound != null ) {
				mSound.setBuzzFlash( buzz, flash );
			}
			if ( mStream != null ) {
				mStream.setBuzzFlash( buzz, flash );
			}
		}
		return;
	}


	public void setTuning( int tuning ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setTuning( tuning );
			}
			if ( mSound != null ) {
				mSound.setTuning( tuning );
			}
			if ( mStream != null ) {
				mStream.setTuning( tuning );
			}
		}
		return;
	}


	public void setStereoPosition( int pos ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setStereoPosition( pos );
			}
			if ( mSound != null ) {
				mSound.setStereoPosition( pos );
			}
			if ( mStream != null ) {
				mStream.setStereoPosition( pos );
			}
		}
		return;
	}


	/**
	 * Getters like this answer from the first non-null back end in the order sequence, sound,
	 * stream, and return 0 when nothing is loaded, so a 0 result cannot tell "unloaded" from a
	 * real 0.
	 */
	public int getStereoPosition() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getStereoPosition();
			}
			if ( mSound != null ) {
				return mSound.getStereoPosition();
			}
			if ( mStream != null ) {
				return mStream.getStereoPosition();
			}
		}
		return 0;
	}


	public int getTuning() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getTuning();
			}
			if ( mSound != null ) {
				return mSound.getTuning();
			}
			if ( mStream != null ) {
				return mStream.getTuning();
			}
		}
		return 0;
	}


	public void setMute( boolean mute ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setMute( mute );
			}
			if ( mSound != null ) {
				mSound.setMute( mute );
			}
			if ( mStream != null ) {
				mStream.setMute( mute );
			}
		}
		return;
	}


	/**
	 * Reads the back ends without taking mLock; returns false when nothing is loaded.
	 */
	public boolean isMuted() {
		if ( mSeq != null ) {
			return mSeq.isMuted();
		}
		if ( mSound != null ) {
			return mSound.isMuted();
		}
		if ( mStream != null ) {
			return mStream.isMuted();
		}
		return false;
	}


	/**
	 * Passes the value through unchanged; setToneClass instead converts a tone class with
	 * ToneClass.toVolumeClass first.
	 */
	public void setVolumeClass( int volumeClass ) {
		if ( mSeq != null ) {
			mSeq.setVolumeClass( volumeClass );
		}
		if ( mSound != null ) {
			mSound.setVolumeClass( volumeClass );
		}
		if ( mStream != null ) {
			mStream.setVolumeClass( volumeClass );
		}
		return;
	}


	public int getVolumeClass() {
		if ( mSeq != null ) {
			return mSeq.getVolumeClass();
		}
		if ( mSound != null ) {
			return mSound.getVolumeClass();
		}
		if ( mStream != null ) {
			return mStream.getVolumeClass();
		}
		return 0;
	}


	public void setPlaybackRate( int rate ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setPlaybackRate( rate );
			}
			if ( mSound != null ) {
				mSound.setPlaybackRate( rate );
			}
			if ( mStream != null ) {
				mStream.setPlaybackRate( rate );
			}
		}
		return;
	}


	public int getPlaybackRate() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getPlaybackRate();
			}
			if ( mSound != null ) {
				return mSound.getPlaybackRate();
			}
			if ( mStream != null ) {
				return mStream.getPlaybackRate();
			}
		}
		return 0;
	}


	/**
	 * The marker methods return 0 or null when no back end is loaded; indexes and IDs are passed
	 * through without checks.
	 */
	public int getMarkerCount() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerCount();
			}
			if ( mSound != null ) {
				return mSound.getMarkerCount();
			}
			if ( mStream != null ) {
				return mStream.getMarkerCount();
			}
		}
		return 0;
	}


	public int getMarkerIDByIndex( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerIDByIndex( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerIDByIndex( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerIDByIndex( index );
			}
		}
		return 0;
	}


	public int getMarkerID( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerID( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerID( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerID( index );
			}
		}
		return 0;
	}


	public String getMarkerNameByIndex( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerNameByIndex( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerNameByIndex( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerNameByIndex( index );
			}
		}
		return null;
	}


	public String getMarkerNameByID( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerNameByID( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerNameByID( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerNameByID( index );
			}
		}
		return null;
	}


	public String getMarkerName( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerName( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerName( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerName( index );
			}
		}
		return null;
	}


	public int getMarkerPositionByIndex( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerPositionByIndex( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerPositionByIndex( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerPositionByIndex( index );
			}
		}
		return 0;
	}


	public int getMarkerPositionByID( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerPositionByID( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerPositionByID( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerPositionByID( index );
			}
		}
		return 0;
	}


	public int getMarkerPosition( int index ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMarkerPosition( index );
			}
			if ( mSound != null ) {
				return mSound.getMarkerPosition( index );
			}
			if ( mStream != null ) {
				return mStream.getMarkerPosition( index );
			}
		}
		return 0;
	}


	public void setPositionToMarkerByIndex( int markerIndex ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setPositionToMarkerByIndex( markerIndex );
			}
			if ( mSound != null ) {
				mSound.setPositionToMarkerByIndex( markerIndex );
			}
			if ( mStream != null ) {
				mStream.setPositionToMarkerByIndex( markerIndex );
			}
		}
		return;
	}


	public void setPositionToMarkerByID( int markerID ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setPositionToMarkerByID( markerID );
			}
			if ( mSound != null ) {
				mSound.setPositionToMarkerByID( markerID );
			}
			if ( mStream != null ) {
				mStream.setPositionToMarkerByID( markerID );
			}
		}
		return;
	}


	public void setPositionToMarker( int markerArg ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setPositionToMarker( markerArg );
			}
			if ( mSound != null ) {
				mSound.setPositionToMarker( markerArg );
			}
			if ( mStream != null ) {
				mStream.setPositionToMarker( markerArg );
			}
		}
		return;
	}


	public int getCurrentLoopNumber() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getCurrentLoopNumber();
			}
			if ( mSound != null ) {
				return mSound.getCurrentLoopNumber();
			}
			if ( mStream != null ) {
				return mStream.getCurrentLoopNumber();
			}
		}
		return 0;
	}


	/**
	 * Goes through stop, and therefore ToneManager, rather than calling pStop directly.
	 */
	public void stopPlaying() {
		this.stop();
		return;
	}


	/**
	 * Same as startDefault: a synchronous pPlay with the default volume and the current playback
	 * filter.
	 */
	public void startPlaying() {
		this.startDefault();
		return;
	}


	public void startPlaying( int filter ) {
		this.startWithFilter( filter );
		return;
	}


	/**
	 * No lock is taken; returns 0 when nothing is loaded.
	 */
	public int getMediaType() {
		if ( mSeq != null ) {
			return mSeq.getMediaType();
		}
		if ( mSound != null ) {
			return mSound.getMediaType();
		}
		if ( mStream != null ) {
			return mStream.getMediaType();
		}
		return 0;
	}


	public boolean isPlaying() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.isPlaying();
			}
			if ( mSound != null ) {
				return mSound.isPlaying();
			}
			if ( mStream != null ) {
				return mStream.isPlaying();
			}
		}
		return false;
	}


	public int getMicrosecondLength() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMicrosecondLength();
			}
			if ( mSound != null ) {
				return mSound.getMicrosecondLength();
			}
			if ( mStream != null ) {
				return mStream.getMicrosecondLength();
			}
		}
		return 0;
	}


	public void setMicrosecondPosition( int microSeconds ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setMicrosecondPosition( microSeconds );
			}
			if ( mSound != null ) {
				mSound.setMicrosecondPosition( microSeconds );
			}
			if ( mStream != null ) {
				mStream.setMicrosecondPosition( microSeconds );
			}
		}
		return;
	}


	public int getMicrosecondPosition() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMicrosecondPosition();
			}
			if ( mSound != null ) {
				return mSound.getMicrosecondPosition();
			}
			if ( mStream != null ) {
				return mStream.getMicrosecondPosition();
			}
		}
		return 0;
	}


	public int getMillisecondLength() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMillisecondLength();
			}
			if ( mSound != null ) {
				return mSound.getMillisecondLength();
			}
			if ( mStream != null ) {
				return mStream.getMillisecondLength();
			}
		}
		return 0;
	}


	public void setMillisecondPosition( int milliSeconds ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setMillisecondPosition( milliSeconds );
			}
			if ( mSound != null ) {
				mSound.setMillisecondPosition( milliSeconds );
			}
			if ( mStream != null ) {
				mStream.setMillisecondPosition( milliSeconds );
			}
		}
		return;
	}


	public int getMillisecondPosition() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getMillisecondPosition();
			}
			if ( mSound != null ) {
				return mSound.getMillisecondPosition();
			}
			if ( mStream != null ) {
				return mStream.getMillisecondPosition();
			}
		}
		return 0;
	}


	/**
	 * Always returns true; pPlay reports no load or start failure.
	 */
	public boolean startDefault() {
		this.pPlay( -1, this.mPlaybackFilter, -1, true );
		return true;
	}


	public boolean startWithFilter( int filter ) {
		this.pPlay( -1, filter, -1, true );
		return true;
	}


	public boolean isPaused() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.isPaused();
			}
			if ( mSound != null ) {
				return mSound.isPaused();
			}
			if ( mStream != null ) {
				return mStream.isPaused();
			}
		}
		return false;
	}


	public void pause() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.pause();
			}
			if ( mSound != null ) {
				mSound.pause();
			}
			if ( mStream != null ) {
				mStream.pause();
			}
		}
		return;
	}


	public void resume() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.resume();
			}
			if ( mSound != null ) {
				mSound.resume();
			}
			if ( mStream != null ) {
				mStream.resume();
			}
		}
		return;
	}


	/**
	 * For a class with all CUSTOM bits set, this overwrites mGroup with the localized import group
	 * name on every call, replacing the group given to the constructor.
	 */
	public String getGroupName() {
		if ( ( mClass & ToneClass.CUSTOM ) == ToneClass.CUSTOM ) {
			mGroup = Strings.get( SystemStrings.ID_IMPORT_GROUP_NAME );
		}
		return this.mGroup;
	}


	public int getPlaybackFilter() {
		return this.mPlaybackFilter;
	}


	/**
	 * Returns the filter given at construction, which pStart uses to mask every later playback
	 * filter.
	 */
	public int getInitialFilter() {
		return this.mOriginalFilter;
	}


	public int getPlaybackClass() {
		return this.mPlaybackClass;
	}


	public int getToneClass() {
		return this.mClass;
	}


	/**
	 * Pushes the converted volume class to any loaded back end before storing; mPlaybackClass is
	 * unchanged until the next pPlay.
	 */
	public void setToneClass( int toneClass ) {
		this.pSetVolumeClass( toneClass );
		this.mClass = toneClass;
		return;
	}


	private void pSetVolumeClass( int toneClass ) {
		if ( mSeq != null ) {
			mSeq.setVolumeClass( ToneClass.toVolumeClass( toneClass ) );
		}
		if ( mSound != null ) {
			mSound.setVolumeClass( ToneClass.toVolumeClass( toneClass ) );
		}
		if ( mStream != null ) {
			mStream.setVolumeClass( ToneClass.toVolumeClass( toneClass ) );
		}
		return;
	}


	/**
	 * Checks the back ends in the order sound, stream, sequence, unlike most getters; returns 0
	 * when none is loaded.
	 */
	public int getUniqueID() {
		if ( mSound != null ) {
			return mSound.getUniqueID();
		}
		if ( mStream != null ) {
			return mStream.getUniqueID();
		}
		if ( mSeq != null ) {
			return mSeq.getUniqueID();
		}
		return 0;
	}


	public int getRuntimeID() {
		return this.mRuntimeID;
	}


	/**
	 * Called at the end of every load, so the runtime ID is a snapshot from the last load, and is
	 * 0 if no back end was loaded.
	 */
	void setRuntimeID() {
		this.mRuntimeID = this.getUniqueID();
		return;
	}


	public String getProductID() {
		return this.mProductID;
	}


	/**
	 * A null ID becomes "p:" plus the current resource ID; changing the resource ID later does not
	 * update it.
	 */
	public void setProductID( String productID ) {
		if ( productID == null ) {
			productID = "p:" + mResourceID;
		}
		mProductID = productID;
		return;
	}


	public int getRights() {
		return this.mRights;
	}


	/**
	 * Writes only while rights are 0. For example, setRights(1) on a fresh tone gives 1, and a
	 * later setRights(0) leaves it at 1.
	 */
	public void setRights( int rights ) {
		if ( this.mRights == 0 ) {
			this.mRights = rights;
		}
		return;
	}


	/**
	 * Clears from the resource ID any bit that is set in the high 16 bits of mClass. For example,
	 * mClass 0x00030010 and mResourceID 0x00020005 give a mask of 0x00030000 and a result of
	 * 0x00000005; bits not set in the class stay.
	 */
	private int pGetPrivateResourceID() {
		int resid = mResourceID;
		if ( ( mClass & 0xffff0000 ) != 0 ) {
			resid = mResourceID & ~( mClass & 0xffff0000 );
		}
		return resid;
	}


	public int getResourceID() {
		return this.mResourceID;
	}


	public void setResourceID( int id ) {
		this.mResourceID = id;
		return;
	}


	public void setDoneCallbackEvent( Event event ) {
		this.setDoneCallbackEvent( event, true );
		return;
	}


	/**
	 * Hands the event to the first loaded back end in the order sound, stream, sequence. With none
	 * loaded, the event is cached and enable is not kept; pStart later attaches it with the
	 * one-argument overload.
	 */
	public void setDoneCallbackEvent( Event event, boolean enable ) {
		if ( mSound != null ) {
			mSound.setDoneCallbackEvent( event, enable );
		}
		else if ( mStream != null ) {
			mStream.setDoneCallbackEvent( event, enable );
		}
		else if ( mSeq != null ) {
			mSeq.setDoneCallbackEvent( event, enable );
		}
		else {
			mCachedDoneEvent = event;
		}
		return;
	}


	public void setStoppedCallbackEvent( Event event ) {
		this.setStoppedCallbackEvent( event, true );
		return;
	}


	/**
	 * Unlike the done event, nothing is stored when no back end is loaded, so the event must be
	 * set after loading to take effect.
	 */
	public void setStoppedCallbackEvent( Event event, boolean enable ) {
		if ( mSound != null ) {
			mSound.setStoppedCallbackEvent( event, enable );
		}
		if ( mStream != null ) {
			mStream.setStoppedCallbackEvent( event, enable );
		}
		if ( mSeq != null ) {
			mSeq.setStoppedCallbackEvent( event, enable );
		}
		return;
	}


	public void setPositionCallbackEvent( Event event, int callbackPositionInMilliseconds ) {
		synchronized ( mLock ) {
			if ( mSound != null ) {
				mSound.setPositionCallbackEvent( event, callbackPositionInMilliseconds );
			}
			if ( mStream != null ) {
				mStream.setPositionCallbackEvent( event, callbackPositionInMilliseconds );
			}
			if ( mSeq != null ) {
				mSeq.setPositionCallbackEvent( event, callbackPositionInMilliseconds );
			}
		}
		return;
	}


	/**
	 * Records the filter and playback class first, because setVolume and pStart read them. An
	 * unloaded synchronous play loads, applies the volume and starts through ToneManager. An
	 * unloaded asynchronous play only passes the tone and the raw volume to ToneManager.add, so a
	 * -1 volume is not resolved here. A loaded tone has its volume set and is started.
	 */
	private void pPlay( int volume, int filter, int classmask, boolean sync ) {
		this.mPlaybackFilter = filter;
		if ( classmask == -1 ) {
			this.mPlaybackClass = this.mClass;
		}
		else {
			this.mPlaybackClass = classmask;
		}

		// Not loaded.
		if ( !this.isLoaded() ) {
			if ( sync ) {
				this.load();
				this.setVolume( volume );
				this.startSync();
			}
			else {
				ToneManager.add( this, volume );
			}
		}

		// Is loaded, play.
		else {
			this.setVolume( volume );
			if ( sync ) {
				this.startSync();
			}
			else {
				this.start();
			}
		}
		return;
	}


	/**
	 * Asynchronous plays; the filter, when given, becomes the new mPlaybackFilter for later
	 * startDefault calls too.
	 */
	public void play( int volume ) {
		this.pPlay( volume, this.mPlaybackFilter, -1, false );
		return;
	}


	public void play( int volume, int filter ) {
		this.pPlay( volume, filter, -1, false );
		return;
	}


	/**
	 * Synchronous variants; on an unloaded tone the load happens on the caller's thread.
	 */
	public void playSync( int volume, int filter ) {
		this.pPlay( volume, filter, -1, true );
		return;
	}


	public void play( int volume, int filter, int classmask ) {
		this.pPlay( volume, filter, classmask, false );
		return;
	}


	public void playSync( int volume, int filter, int classmask ) {
		this.pPlay( volume, filter, classmask, true );
		return;
	}


	/**
	 * Stored even when no sequence is loaded, so pStart can reapply it; sounds and streams ignore
	 * transpose.
	 */
	public void setTranspose( int transpose ) {
		this.mTranspose = transpose;
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setTranspose( this.mTranspose );
			}
		}
		return;
	}


	public int getTranspose() {
		return this.mTranspose;
	}


	/**
	 * Stored for reapplication by pStart; only sequences receive it, as the master tempo (default
	 * 100).
	 */
	public void setTempo( int tempo ) {
		this.mTempo = tempo;
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setMasterTempo( this.mTempo );
			}
		}
		return;
	}


	public int getTempo() {
		return this.mTempo;
	}


	/**
	 * Accepts 1 through 10 inclusive; anything else is logged and the previous priority is kept.
	 */
	public void setPriority( int priority ) {
		synchronized ( mLock ) {
			if ( priority >= 1 && priority <= 10 ) {
				this.mPriority = priority;
				if ( mSeq != null ) {
					mSeq.setPriority( this.mPriority );
				}
				if ( mSound != null ) {
					mSound.setPriority( this.mPriority );
				}
				if ( mStream != null ) {
					mStream.setPriority( this.mPriority );
				}
			}
			else {
				Tools.debugPrint( AudioManager.DEBUG_TONE,
				 "AUDIO:Tone setPriority: level out of range" + priority );
			}
		}
		return;
	}


	public int getPriority() {
		return this.mPriority;
	}


	public int getDefaultVolume() {
		return this.mDefaultVolume;
	}


	/**
	 * Also applies the new default at once through setVolume.
	 */
	public void setDefaultVolume( int volume ) {
		this.mDefaultVolume = volume;
		this.setVolume( this.mDefaultVolume );
		return;
	}


	/**
	 * A -1 volume becomes mDefaultVolume. mVolume is updated even with nothing loaded, so pStart
	 * can read it back through getVolume. Only the first back end in the order sequence, sound,
	 * stream receives the volume.
	 */
	public void setVolume( int volume ) {
		if ( volume == USE_DEFAULT_VOLUME ) {
			volume = this.mDefaultVolume;
		}
		this.mVolume = volume;
		Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO: Tone.setVolume(" + this.mVolume +
		 ")" );
		this.pSetVolumeClass( this.mPlaybackClass );

		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.setVolume( volume );
			}
			else if ( mSound != null ) {
				mSound.setVolume( volume );
			}
			else if ( mStream != null ) {
				mStream.setVolume( volume );
			}
		}
		return;
	}


	/**
	 * Refreshes mVolume from the loaded back end, so it reflects the back end's own value; with
	 * nothing loaded it returns the last value set.
	 */
	public int getVolume() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				this.mVolume = mSeq.getVolume();
			}
			else if ( mSound != null ) {
				this.mVolume = mSound.getVolume();
			}
			else if ( mStream != null ) {
				this.mVolume = mStream.getVolume();
			}
			return this.mVolume;
		}
	}


	/**
	 * Stored for later loads: load calls setRoute(mRoute) after creating a back end, and pStart
	 * may override the route for a single playback.
	 */
	public void setRoute( int route ) {
		this.mRoute = route;
		if ( mSeq != null ) {
			mSeq.setRouteBus( route );
		}
		if ( mSound != null ) {
			mSound.setRouteBus( route );
		}
		if ( mStream != null ) {
			mStream.setRouteBus( route );
		}
		return;
	}


	public int getRoute() {
		return this.mRoute;
	}


	/**
	 * Forwards to every loaded back end; getLoops returns 0 when none is loaded.
	 */
	public void setLoops( int loops ) {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Seq setLoops(" + loops +
				 ")" );
				mSeq.setLoops( loops );
			}
			if ( mSound != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound setLoops(" + loops +
				 ")" );
				mSound.setLoops( loops );
			}
			if ( mStream != null ) {
				Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Stream setLoops(" + loops +
				 ")" );
				mStream.setLoops( loops );
			}
		}
		return;
	}


	public int getLoops() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.getLoops();
			}
			if ( mSound != null ) {
				return mSound.getLoops();
			}
			if ( mStream != null ) {
				return mStream.getLoops();
			}
			return 0;
		}
	}


	public boolean getDefaultLoop() {
		return this.mDefaultLoop;
	}


	public boolean getLoop() {
		return this.mLoopEnabled;
	}


	/**
	 * Older looping path, used by pStart when sUseNewLoopingAPI is false. Enabling sets sequence
	 * and stream loops to 0x7fff (32767) and gives a sound the loop points read by pLoadSound.
	 * Disabling sets loops to 0 and sound loop points to (0, 0).
	 */
	public void setLoop( boolean enable ) {
		synchronized ( mLock ) {
			this.mLoopEnabled = enable;
			if ( this.mLoopEnabled ) {
				if ( mSeq != null ) {
					Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Sequence loop set to 32767" );
					mSeq.setLoops( 0x7fff );
				}
				if ( mSound != null ) {
					Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound loop start " +
					 Integer.toString( this.mSoundLoopStart ) + " " + this.mSoundLoopEnd );
					mSound.setSampleLoopPoints( this.mSoundLoopStart, this.mSoundLoopEnd );
				}
				if ( mStream != null ) {
					mStream.setLoops( 0x7fff );
				}
			}
			else {
				if ( mSeq != null ) {
					Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Sequence loop set to zero" );
					mSeq.setLoops( 0 );
				}
				if ( mSound != null ) {
					Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound loop set to zero" );
					mSound.setSampleLoopPoints( 0, 0 );
				}
				if ( mStream != null ) {
					Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Stream setLoop(OFF)" );
					mStream.setLoops( 0 );
				}
			}
		}
		return;
	}


	/**
	 * Stores the flag outside the lock, then sends mLoopCount first so the back end has a count
	 * before looping is switched. Only the first back end in the order sequence, sound, stream is
	 * updated.
	 */
	public void setLoopingEnabled( boolean enable ) {
		mLoopEnabled = enable;
		synchronized ( mLock ) {
			setLoopCount( mLoopCount );

			if ( mSeq != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Tone.setLoopingEnabled(" +
				 ( enable ? "on" : "off" ) + ") Sequence" );
				mSeq.setLoopingEnabled( enable );
			}
			else if ( mSound != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Tone.setLoopingEnabled(" +
				 ( enable ? "on" : "off" ) + ") Sound" );
				mSound.setLoopingEnabled( enable );
			}
			else if ( mStream != null ) {
				Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Tone.setLoopingEnabled(" +
				 ( enable ? "on" : "off" ) + ") Stream" );
				mStream.setLoopingEnabled( enable );
			}
		}
	}


	public boolean isLoopingEnabled() {
		return mLoopEnabled;
	}


	/**
	 * Stored even with nothing loaded, so setLoopingEnabled can send it later; only the first
	 * loaded back end receives it.
	 */
	public void setLoopCount( int count ) {
		this.mLoopCount = count;
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Seq setLoopCount(" +
				 count + ")" );
				mSeq.setLoopCount( count );

			}
			else if ( mSound != null ) {
				Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound setLoopCount(" +
				 count + ")" );
				mSound.setLoopCount( count );
			}
			else if ( mStream != null ) {
				Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Stream setLoopCount(" +
				 count + ")" );
				mStream.setLoopCount( count );
			}
		}
	}


	public int getLoopCount() {
		return mLoopCount;
	}


	/**
	 * Returns the same field as getDefaultLoop.
	 */
	public boolean getDefaultLoopEnable() {
		return this.mDefaultLoop;
	}


	/**
	 * Checks in the order sequence, stream, sound, and returns true when nothing is loaded.
	 */
	public boolean isDone() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				return mSeq.isDone();
			}
			if ( mStream != null ) {
				return mStream.isDone();
			}
			if ( mSound != null ) {
				return mSound.isDone();
			}
		}
		return true;
	}


	/**
	 * Tests bit value 1 of the current playback filter; when it is clear, pStart zeroes the
	 * volume. It reads mPlaybackFilter, not the masked filter pStart uses.
	 */
	public boolean hasSound() {
		if ( ( mPlaybackFilter & 1 ) != 0 ) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Tests bit value 2 of the current playback filter.
	 */
	public boolean hasBuzzer() {
		if ( ( mPlaybackFilter & 2 ) != 0 ) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Tests bit value 4 of the current playback filter.
	 */
	public boolean hasFlasher() {
		if ( ( mPlaybackFilter & 4 ) != 0 ) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Goes through ToneManager; pStop stops the back ends directly under the lock.
	 */
	public void stop() {
		ToneManager.stop( this );
		return;
	}


	void pStop() {
		synchronized ( mLock ) {
			if ( mSeq != null ) {
				mSeq.stop();
			}
			if ( mSound != null ) {
				mSound.stop();
			}
			if ( mStream != null ) {
				mStream.stop();
			}
		}
	}


	/**
	 * Both hand the tone to ToneManager, which decides when the back end is started.
	 */
	void start() {
		ToneManager.start( this );
		return;
	}


	void startSync() {
		ToneManager.startSync( this );
		return;
	}


	/**
	 * Prepares one playback and starts the loaded back end under the lock. Mute, filter and route
	 * are computed locally, so phone and media decisions affect only this start and do not change
	 * the stored fields.
	 */
	void pStart() {
		synchronized ( mLock ) {
			boolean mute = false;// If phone is on, and app tone class not set, mute app tone.
			// Read before any reload, because load ends with setVolume(-1), which resets the
			// volume to the default.
			int volume = this.getVolume();
			// For example, a playback filter of 0x7 and an original filter of 0x3 give 0x3.
			int filter = this.mPlaybackFilter & this.mOriginalFilter;
			int route = this.mRoute;

			// Make sure the tone is loaded or can be loaded.
			if ( !this.isLoaded() ) {
				System.out.println( "AUDIO: in pStart - Tone not loaded" );
				// If loading fails, nothing is started; the volume saved above is restored only
				// after a successful load.
				if ( this.load() != Errors.OK ) {
					System.out.println( "AUDIO:Tone failed to load" );
					return;
				}
				this.setVolume( volume );
			}

			// A filter without the sound bit still starts the back end, but at volume 0.
			if ( !this.hasSound() ) {
				volume = 0;
			}

			this.pSetVolumeClass( this.mPlaybackClass );

			if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE ) ) {
				if ( ( filter & ToneFilter.FLASHER ) != 0 ) {
				}
			}

			// Check if the tone is phone related.
			if ( Tools.isPhoneActive() ) {
				// The phone is active, check if we are allow to play with it.
				if ( ( mPlaybackClass & ToneClass.ON_PHONE ) != 0 ) {
					// Phone related tone with phone calls.
				}
				else {
					// Not a phone related tone, so don't play it right now.
					mute = true;
					// Disable vibration
					filter &= ~ToneFilter.BUZZER;
					// During a call, only tones whose class includes ON_PHONE play normally; other
					// tones are muted and lose the buzzer bit of this playback's filter.
					Tools.debugPrint( "AUDIO:tone trying to play, but we're on the phone" );
				}
			}
			else {
				// the phone isn't active, so phone-only tones are muted
				if ( ( mPlaybackClass & ToneClass.ON_PHONE_ONLY ) == ToneClass.ON_PHONE_ONLY ) {
					// When no call is active, a class containing all ON_PHONE_ONLY bits is muted.
					mute = true;
					Tools.debugPrint( "AUDIO:phone-only tone trying to play, but we're NOT on the phone" );
				}
			}

			// Check if media is playing.
			if ( AudioManager.isMediaStreamPlaying( 0 ) ) {

				// While a media stream is playing, classes containing all SYSTEM bits are muted;
				// other tones still play.
				if ( ( mPlaybackClass & ToneClass.SYSTEM ) == ToneClass.SYSTEM ) {
					// Tones of this class are muted while media is playing.
					mute = true;
				}
				else {
					// Other tones play over the media stream.
					Tools.debugPrint( "AUDIO:tone.pStart - " + mGroup + ":" + mName +
					 " playing over mediastream" );
					Tools.debugPrint( "AUDIO:tone.pStart -  playing over mediastream, mClass " +
					 mClass + " mPlaybackClass " + mPlaybackClass );
				}

				// Alert tones change route while media is playing.
				if ( ( mPlaybackClass & 0x18b ) != 0 ) {
					// Any class bit in 0x18b switches this playback's route to Route.FOLLOW while
					// media plays; mRoute itself is not changed.
					route = Route.FOLLOW;
					Tools.debugPrint( "AUDIO:tone -  background alert FOLLOWS when we're playing a media stream" );
				}
			}

			// The cached done event is attached before start so it is registered for this run.
			// Sequences take (filter, volume) in start; sounds and streams get the volume set
			// first and are started with (0, filter).
			switch ( this.mType ) {
			case SEQUENCE:
				if ( this.mSeq != null ) {
					if ( this.mCachedDoneEvent != null ) {
						this.mSeq.setDoneCallbackEvent( this.mCachedDoneEvent );
						this.mCachedDoneEvent = null;
					}
					this.mSeq.setMute( mute );
					this.mSeq.setRouteBus( route );
					this.mSeq.start( filter, volume );
				}
				break;
			case SOUND:
				if ( this.mSound != null ) {
					if ( this.mCachedDoneEvent != null ) {
						this.mSound.setDoneCallbackEvent( this.mCachedDoneEvent );
						this.mCachedDoneEvent = null;
					}
					mSound.setMute( mute );
					mSound.setRouteBus( route );
					this.mSound.setVolume( volume );
					this.mSound.start( 0, filter );
				}
				break;
			case STREAM:
				if ( this.mStream != null ) {
					if ( this.mCachedDoneEvent != null ) {
						this.mStream.setDoneCallbackEvent( this.mCachedDoneEvent );
						this.mCachedDoneEvent = null;
					}
					this.mStream.setMute( mute );
					mStream.setRouteBus( route );
					this.mStream.setVolume( volume );
					this.mStream.start( 0, filter );
				}
				break;
			default:
				break;
			}

			// Set looping.
			if ( ( mPlaybackClass & ToneClass.BACKGROUND ) == ToneClass.BACKGROUND ) {
				// Background classes always have looping turned off. Both calls also store false
				// in mLoopEnabled, so looping stays off for later plays until it is enabled again.
				Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:Loops off in pStart - ToneClass.BACKGROUND" );
				if ( sUseNewLoopingAPI ) {
					this.setLoopingEnabled( false );
				}
				else {
					this.setLoop( false );
				}
			}
			else {
				// Looping is applied after start, using the stored mLoopEnabled.
				Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:Loops on in pStart - setting to " +
				 mLoopEnabled );
				if ( sUseNewLoopingAPI ) {
					this.setLoopingEnabled( mLoopEnabled );
				}
				else {
					this.setLoop( mLoopEnabled );
				}
			}

			// Set up the other parameters.
			this.setPriority( this.mPriority );
			// Reapplies priority, transpose and tempo so a back end created by this start gets the
			// stored values; these setters take mLock again, which is allowed because Java locks
			// are reentrant.
			this.setTranspose( this.mTranspose );
			this.setTempo( this.mTempo );
			if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE ) ) {
				System.out.println( "AUDIO:Tone.start(); loops are " + mLoopEnabled );
				displayState();
			}
		}
		return;
	}


	/**
	 * Answers from the first non-null back end and returns false when none exists, so every load
	 * path starts from false.
	 */
	public boolean isLoaded() {
		if ( mSeq != null ) {
			return mSeq.isLoaded();
		}
		if ( mSound != null ) {
			return mSound.isLoaded();
		}
		if ( mStream != null ) {
			return mStream.isLoaded();
		}
		return false;
	}


	/**
	 * Parses the data source, or the resource when there is none, and stores the result in
	 * mSubType. A streamable sub type wins. Otherwise the sequence check runs after the sound
	 * check, so a sub type that is both counts as SEQUENCE. Only the type is returned; mType is
	 * left to the caller.
	 */
	private int pDetermineType() {
		int type = UNKNOWN;
		if ( type == UNKNOWN ) {
			if ( this.mDataToParse != null ) {
				this.mSubType = Format.determineType( this.getDataToParse() );
			}
			else {
				this.mSubType = Format.determineTypeFromResource( this.pGetPrivateResourceID(), this.mApplication );
			}
			type = UNKNOWN;
			if ( Format.isTypeStreamable( this.mSubType ) ) {
				type = STREAM;
			}
			else {
				if ( Format.isTypeSound( this.mSubType ) ) {
					type = SOUND;
				}
				if ( Format.isTypeSequence( this.mSubType ) ) {
					type = SEQUENCE;
				}
			}
		}
		return type;
	}


	/**
	 * Runs format detection again on each call, which may read the data or the resource; returns
	 * null when the type is unknown.
	 */
	public String getMimeType() {
		String type = null;
		synchronized ( mLock ) {
			if ( this.pDetermineType() != UNKNOWN ) {
				type = AudioManager.getCodecMimeType( this.mSubType );
			}
		}
		return type;
	}


	/**
	 * Package-level access that bypasses the rights check made by getFormattedData.
	 */
	byte[] getFormattedDataX() {
		return this.pGetFormattedData();
	}


	public byte[] getFormattedData() {
		// For example, rights 1 or 3 give null, while rights 0 or 2 return the bytes.
		if ( ( this.mRights & 1 ) == 0 ) {
			return this.pGetFormattedData();
		}
		return null;
	}


	/** return an low level representation of the sound. **/
	Object getDataX() {
		// The result of load is ignored; if loading failed, the matching back-end field is null
		// and null is returned. An UNKNOWN mType also gives null.
		this.load();
		synchronized ( mLock ) {
			switch ( this.mType ) {
			case SEQUENCE:
				return mSeq;
			case SOUND:
				return mSound;
			case STREAM:
				return mStream;
			default:
				break;
			}
		}
		return null;
	}


	/** return an low level representation of the sound. **/
	public Object getData() {
		// Same rights check as getFormattedData: bit value 1 hides the back end.
		if ( ( this.mRights & 1 ) == 0 ) {
			return this.getDataX();
		}
		return null;
	}


	/**
	 * Loads only when nothing is loaded, using the cached mType or detecting the type; each pLoad
	 * method stores the type in mType. On every call, even for an already loaded tone, it
	 * refreshes the runtime ID, reapplies mRoute and resets the volume to the default, which
	 * discards a volume set earlier. Returns OK when already loaded, or NOT_VALID when the type is
	 * unknown or creation fails.
	 */
	int load() {
		int result = Errors.OK;
		if ( !this.isLoaded() ) {
			int type = this.mType;
			if ( type == UNKNOWN ) {
				type = this.pDetermineType();
			}

			// Load the tone resource.
			synchronized ( mLock ) {
				Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:loading..." );
				switch ( type ) {
				case SEQUENCE:
					Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:sequence load" );
					this.mSeq = this.pLoadSequence();
					if ( this.mSeq == null ) {
						result = Errors.NOT_VALID;
					}
					break;
				case SOUND:
					Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:sound load" );
					this.mSound = this.pLoadSound();
					if ( this.mSound == null ) {
						result = Errors.NOT_VALID;
					}
					break;
				case STREAM:
					Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:stream load" );
					this.mStream = this.pLoadStream();
					if ( this.mStream == null ) {
						result = Errors.NOT_VALID;
					}
					break;
				default:
					Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:unknown load type " +
					 type );
					result = Errors.NOT_VALID;
					break;
				}
			}
		}
		// Set the playback runtime id.
		this.setRuntimeID();

		// Set playback route.
		this.setRoute( this.mRoute );

		// Set volume to default.
		this.setVolume( -1 );

		return result;
	}


	/**
	 * Returns raw bytes without loading a back end: the data source if there is one, otherwise the
	 * resource with the private ID, looked up in the application first and then in the system
	 * database. Returns null when the resource is missing or empty.
	 */
	private byte[] pGetFormattedData() {
		byte[] data = null;

		// Load the tone resource.
		int resourceID = this.pGetPrivateResourceID();

		// If a data array was provided by the user, use it.
		if ( this.mDataToParse != null ) {
			data = this.getDataToParse();
		}

		// The data needs to be loaded from a resource.
		else {
			int subtype = Format.determineTypeFromResource( resourceID, this.mApplication );
			// The resource kind is 3 by default and 4 when Format reports a sequence.
			int type = 3;
			if ( Format.isTypeSequence( subtype ) ) {
				type = 4;
			}

			// The application should be non-null, but let's just be safe.
			Resource res = null;
			if ( this.mApplication != null ) {
				res = this.mApplication.getResource( type, resourceID );
			}

			// If we failed to load the resource from the application, try the
			// system.
			if ( res == null ) {
				res = ResourceDatabase.getSysResource( type, resourceID );
			}

			if ( res != null ) {
				int length = res.getSize();
				if ( length != 0 ) {
					byte[] resData = new byte[length];
					if ( resData != null ) {
						res.getBytes( resData, 0, length );
						data = resData;
					}
				}
			}
		}
		return data;
	}


	/**
	 * Sets mType before loading, so isLoaded and later switches see SOUND. It creates the Sound
	 * and fills it from the data or the resource. Any failure, including an exception, destroys
	 * the partly built Sound and leaves mSound null.
	 */
	private Sound pLoadSound() {
		// Load the sound resource.
		this.mType = SOUND;
		if ( !this.isLoaded() ) {
			boolean success = false;

			try {
				this.mSound = AudioManager.createSound( AudioManager.META );
				if ( this.mSound != null ) {
					// If a data array was provided by the user, use it.
					if ( this.mDataToParse != null ) {
						success = this.mSound.loadFromFile( this.getDataToParse() );

						if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE ) ) {
							DEBUG.p( this.getDataToParse(), 0, 50 );
						}
					}

					// The data needs to be loaded from a resource.
					else {
						success = this.mSound.loadFromResource( this.pGetPrivateResourceID(),
						 this.mApplication );
					}
				}

				if ( success ) {
					this.mSoundLoopStart = this.mSound.getSampleStartLoopPoint();
					this.mSoundLoopEnd = this.mSound.getSampleEndLoopPoint();
					// Equal start and end points are treated as no loop, and the whole sound is
					// used instead; for example, points 0 and 0 with a playback length of 48000
					// become 0 to 48000.
					if ( this.mSoundLoopStart == this.mSoundLoopEnd ) {
						this.mSoundLoopStart = 0;
						this.mSoundLoopEnd = this.mSound.getPlaybackLength();
					}
				}
			}
			catch ( Exception e ) {
				System.out.println( "AUDIO:Tone.pLoadSound.AudioManager.createSound failed" );
			}

			if ( !success && mSound != null ) {
				this.mSound.destroy();
				this.mSound = null;
			}
		}
		return this.mSound;
	}


	/**
	 * Same flow as pLoadSound without loop points; a failed load leaves mStream null.
	 */
	private Stream pLoadStream() {
		// Load the stream resource.
		this.mType = STREAM;
		if ( !this.isLoaded() ) {
			boolean success = false;

			try {
				this.mStream = AudioManager.createStream( AudioManager.META );
				if ( this.mStream != null ) {
					// If a data array was provided by the user, use it.
					if ( this.mDataToParse != null ) {
						success = this.mStream.loadFromFile( this.getDataToParse() );
						if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE ) ) {
							DEBUG.p( this.getDataToParse(), 0, 50 );
						}
					}

					// The data needs to be loaded from a resource.
					else {
						success = this.mStream.loadFromResource( this.pGetPrivateResourceID(),
						 this.mApplication );
					}
				}
			}
			catch ( Exception e ) {
				System.out.println( "AUDIO:Tone.pLoadStream.AudioManager.createSound failed" );
			}

			if ( !success && mStream != null ) {
				this.mStream.destroy();
				this.mStream = null;
			}
		}
		return this.mStream;
	}


	/**
	 * Same flow for sequences; a failed load or an exception leaves mSeq null.
	 */
	private Sequence pLoadSequence() {
		// Load the sequence resource.
		this.mType = SEQUENCE;
		if ( !this.isLoaded() ) {
			boolean success = false;

			try {
				this.mSeq = AudioManager.createSequence( AudioManager.META );
				if ( this.mSeq != null ) {
					// If a data array was provided by the user, use it.
					if ( this.mDataToParse != null ) {
						success = this.mSeq.loadFromFile( this.getDataToParse() );
					}

					// The data needs to be loaded from a resource.
					else {
						success = this.mSeq.loadFromResource( this.pGetPrivateResourceID(),
						 this.mApplication );
					}
				}
			}
			catch ( Exception e ) {
				System.out.println( "AUDIO:Tone.pLoadSequence.AudioManager.createSequence failed" );
			}
			if ( !success && mSeq != null ) {
				this.mSeq.destroy();
				this.mSeq = null;
			}
		}
		return this.mSeq;
	}


	/**
	 * Returns the weakly cached bytes while they are still reachable. Otherwise it fetches them
	 * again, through the Getter's record store or by casting the byte[] source, and caches the
	 * result weakly. A byte[] source is also held strongly by mDataToParse, so its cache never
	 * clears; a Getter source may be fetched again after garbage collection.
	 */
	private byte[] getDataToParse() {
		byte[] data = null;
		if ( this.mDataRef != null ) {
			data = (byte[])mDataRef.get();
		}
		if ( data != null ) {
			return data;
		}
		if ( this.mDataToParse instanceof ToneRecordStore.Getter ) {
			data = ( (ToneRecordStore.Getter)mDataToParse ).get().getAudioData();
		}
		else {
			data = (byte[])mDataToParse;
		}
		this.mDataRef = new WeakReference( data );
		return data;
	}


	/**
	 * Replaces only a byte[] source; Getter-backed and resource-backed tones are left as they are.
	 * The weak cache is dropped so the next read goes through the Getter.
	 */
	void setDataToParse( ToneRecordStore.Getter trsg ) {
		if ( this.mDataToParse instanceof byte[] ) {
			this.mDataToParse = trsg;
			this.mDataRef = null;
		}
	}


	/**
	 * Replaces a Getter source with a strong byte array so later reads no longer need the Getter;
	 * a null source stays null.
	 */
	void flattenDataToParse() {
		this.mDataToParse = this.getDataToParse();
		this.mDataRef = null;
	}


	/**
	 * Debug dump; getMimeType and getDataToParse may parse data or fetch it from a Getter while
	 * printing.
	 */
	public void displayState() {
		System.out.println( "AUDIO:Display Tone " + mGroup + ":" + mName + " state" );
		System.out.println( "       MIME type " + this.getMimeType() );
		System.out.println( "       mType " + mType + " mSubType " + mSubType );
		System.out.println( "       mApplication " + mApplication );
		System.out.println( "       mResourceID " + mResourceID + " mProductID " + mProductID );
		System.out.println( "       mOrigin " + mOrigin + " mRights " + mRights );
		System.out.println( "       mLoopEnabled " + mLoopEnabled + " mDefaultLoop " + mDefaultLoop );
		if ( sUseNewLoopingAPI ) {
			System.out.println( "       mLoopCount " + mLoopCount );
		}
		System.out.println( "       mVolume " + mVolume + " mDefaultVolume " + mDefaultVolume );
		System.out.println( "       mTranspose " + mTranspose + " mTempo " + mTempo );
		System.out.println( "       mPlaybackFilter " + mPlaybackFilter + " mOriginalFilter " +
		 mOriginalFilter );
		System.out.println( "       mClass " + mClass + " mPlaybackClass " + mPlaybackClass );
		System.out.println( "       mPriority " + mPriority + " mRuntimeID " + mRuntimeID );
		if ( mDataToParse != null ) {
			System.out.println( "       mDataToParse.length " + this.getDataToParse().length );
		}
	}


	/**
	 * Within this class, load returns only OK or NOT_VALID.
	 */
	public interface Errors {
		int OK = 0;
		int NOT_FOUND = -1;
		int NOT_SETUP = -2;
		int NOT_VALID = -3;
	}

}
