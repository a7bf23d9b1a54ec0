/*
 * Keeps one process-wide, in-memory pool of Tone objects, both built-in gallery tones and
 * user-installed ones, and answers lookups over it by resource ID, product ID, name and group.
 * initializeFromSysApp must run first, because it creates the dispatcher thread and the user
 * store. initialize then fills the pool from system resources and posts a startup merge. Requests
 * to add a tone or show the delete dialog are posted as events and handled one at a time in
 * receiveEvent on the dispatcher thread. When the install limit is reached, later adds are stashed
 * until the dialog returns. Tones with a nonzero origin are mirrored to the user store and counted
 * in an installed total kept in preferences.
 */
package danger.audio;

import danger.SystemStrings;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.system.Config;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.MarqueeAlert;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.util.Arrays;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Extends Listener so the single instance can receive dispatcher events; apart from the
 * constructor and receiveEvent, every member is static.
 */
public class ToneGallery extends Listener
{
	/**
	 * Format codes carried in ToneToAdd.mToneType. UNKNOWN makes pAddFromQueue detect the format
	 * from the audio bytes, NRT selects the SMS path, and SEQUENCE and PCM select the audio path.
	 */
	public interface Type
	{
		public static final int				UNKNOWN						= 0;
		public static final int				NRT							= 1;
		public static final int				SEQUENCE					= 2;
		public static final int				PCM							= 3;
	}

	/**
	 * Status codes returned by register and the add path, and written into the what field of
	 * callback events; OK is zero and every failure is negative.
	 */
	public interface Errors
	{
		public static final int				OK							= 0;
		public static final int				MAX_STORED_REACHED			= -1;
		public static final int				BAD_FORMAT					= -2;
		public static final int				NOT_FOUND					= -3;
		public static final int				NOT_SETUP					= -4;
		public static final int				NULL_OBJECT					= -5;
		public static final int				OBJECT_TOO_LARGE			= -6;
		public static final int				DUPLICATE_ID				= -7;
		public static final int				DELETE_CANCELED				= -8;
	}

	/**
	 * Starting point for generated IDs, which count downward from the last stored value; with
	 * nothing stored, the first candidate tried is -2001.
	 */
	private static final int			DEFAULT_TONE_GALLERY_UID		= -2000;
	/**
	 * Used both as the pool's initial capacity and as the install limit when the preference is
	 * missing or above 100.
	 */
	private static final int			DEFAULT_MAX_CUSTOM_TONES		= 10;
	/**
	 * Adds whose audio is larger than this are rejected as OBJECT_TOO_LARGE, and a default call
	 * tone whose record is this size or larger is not cached in preferences.
	 */
	private static final int			MAX_TONE_SIZE					= 100*1024;

	/**
	 * Stays null until initialize runs, and most readers then treat the pool as empty (getSize
	 * returns 0); changes are made while synchronized on this vector.
	 */
	private static Vector				mTonePool						= null;
	
	// mLastUID and mLastSize track the last state seen by isChanged()
	private static int					mLastUID;
	private static int					mLastSize;
	
	/**
	 * In-memory installed count; starts at zero and changes only through pSetMaxTonesInstalled,
	 * which also writes the preference.
	 */
	private static int					sMaxTonesInstalled;
	
	/**
	 * Group names or tone names with this prefix are left out of getGroupNames and
	 * getNamesFromGroup unless the class mask passed is -1.
	 */
	private static final String			HIDDEN_TAG						= "##";
	
	// Backing store for ringtones
	private static ToneGalleryStore		sUserStore;
	
	// Singleton UIs
	private static ToneGallery			sToneGalleryInstance;
	/**
	 * Created in initializeFromSysApp, so every method that posts to it needs that call to have
	 * run first.
	 */
	private static Dispatcher			sDispatcher;
	
	// Event IDs
	private static final int			CMD_STARTUP_MERGE				= 100;
	/**
	 * Posted by showDeleteRingToneDialog; the dialog is built on the dispatcher thread.
	 */
	private static final int			CMD_SHOW_DELETE_RING_TONE_DIALOG= 200;
	/**
	 * The dialog reports back with this type; a null argument means the user cancelled.
	 */
	private static final int			CMD_DIALOG_RESULT				= 300;
	/**
	 * Posted by the add overloads; handled by pAddFromQueue unless the delete dialog is open.
	 */
	private static final int			CMD_ADD_RING_TONE				= 400;
	
	/**
	 * Set while the delete dialog opened by a full store is showing; while it is set, add events
	 * are stashed instead of processed. It is read and written only inside receiveEvent.
	 */
	private static boolean				sInDialogToDelete 				= false;
	/**
	 * FIFO of stashed add events; receiveEvent takes one off and reposts it per handled event, so
	 * the queue drains one event per dispatcher turn.
	 */
	private static LinkedList			sAddWorker						= new LinkedList();

	/**
	 * Only initializeFromSysApp constructs this, once, for the dispatcher that carries all gallery
	 * commands.
	 */
	private ToneGallery(Dispatcher dispatcher)
	{
		super(dispatcher);
		// Makes this instance the default listener of the dispatcher that all gallery commands are
		// posted to.
		dispatcher.setDefaultListener(this);
	}
		
	/**
	 * Only prints a message when initializeFromSysApp has not run. Otherwise it builds the pool
	 * once; when the pool already exists, a later call does nothing.
	 */
	public static void initialize()
	{
		boolean success = false;
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::ToneGallery.Initialize");
		if (sToneGalleryInstance != null)
		{
			if (mTonePool == null)
			{
				// The pool must exist before registering, because pRegister returns NOT_SETUP for
				// a null pool.
				mTonePool = new Vector(DEFAULT_MAX_CUSTOM_TONES);
				
				// Init the ToneGallery from system level resources
				if (pRegister(ResourceDatabase.getSysRingToneArray(AudioIDs.ID_RING_TONE_GALLERY_BUILT_INS), 
								0, false) == Errors.OK)
					success = true;
				
				if (success == true)
				{
					// The second batch is registered only if the first succeeded. Passing false
					// skips the duplicate check for built-ins.
					if (pRegister(ResourceDatabase.getSysRingToneArray(AudioIDs.ID_SYSTEM_GALLERY_BUILT_INS), 
									0, false) == Errors.OK)
						success = true;
					else
						success = false;
				}
				
				// make sure we merge flash tones
				sDispatcher.sendEvent(new Event(CMD_STARTUP_MERGE));				
	
				if (success == false)
				{
					System.out.println("AUDIO::ToneGallery.Initialize() failed to allocate static Tone pool");
				}
				else
				{
					System.out.println("AUDIO::ToneGallery.Initialize() OK, next UID " + pGetLastResourceID());
					System.out.println("       " + getSize() + " Tones in the Gallery.");
					System.out.println("       " + getMaxTonesInstalled() + " Tones installed.");
				}
			}			
		}
		else
		{
			System.out.println("AUDIO::ToneGallery instance not setup");
		}
	}
	
	/** Creates the singleton dispatcher and sets up the user store */
	public static void initializeFromSysApp()
	{
		// Create the singleton instance
		if (sToneGalleryInstance == null)
		{
			// Created only once; the new thread runs the dispatcher that delivers events to
			// receiveEvent.
			sDispatcher = new Dispatcher();
			sToneGalleryInstance = new ToneGallery(sDispatcher);
			new Thread(sDispatcher, "ToneGallery").start();
		}
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::ToneGallery.InitializeFromSysApp");
		
		// The user store is fetched again on every call, even when the instance already exists.
		sUserStore = ToneGalleryStore.initializeFromSysApp();		
	}
	
	/**
	 * Stores the ID and filter flags under RTPHID and RTPHFT, and the name under phone_tone_name
	 * (removed when the name is null). It then decides whether the cached tone bytes under
	 * tone_data_call must be rewritten.
	 */
	public static void setDefaultCallRingTone(RingToneObject rto)
	{
		int filters;
		int ringToneID;
		boolean saveRingtone = false;
		
		ringToneID = rto.getID();
		filters = rto.getFilterFlags();
		Preferences.setIntValue("RTPHID", ringToneID);
		Preferences.setIntValue("RTPHFT", filters);

		String tempStr = rto.getName();
		if( tempStr != null )
		{
		    Preferences.setStringValue("phone_tone_name", tempStr);
		}
		else
		{
		    Preferences.remove("phone_tone_name");
		}

		// Decide whether we need to cache this ringtone in Flash
		byte[] byteData = Preferences.getByteValue("tone_data_call");
		// A rewrite is needed only when no cache exists or the cached record holds a different
		// resource ID. For example, choosing -2001 while the cache already holds -2001 leaves it
		// alone.
		if (byteData != null)
		{
			ToneRecordStore trs;
			trs = new ToneRecordStore(byteData);
			if (trs != null)
			{
				if (trs.getToneResourceID() != ringToneID)
					saveRingtone = true;
			}
		}
		else
		{
			saveRingtone = true;
		}
			
		if (saveRingtone == true)
		{
			// The no_ringtones_in_flash option overrides the decision and turns caching off.
			saveRingtone = Config.hasOption("no_ringtones_in_flash") ? false : true;
		}
		
		// Non-gallery tones are saved to Flash; gallery tones are removed from it
		
		if (saveRingtone == true)
		{
			Tone t = getToneFromID(ringToneID);
			
			if (t != null)
			{
				// An installed tone (origin not zero) is serialized into preferences if its audio
				// is under MAX_TONE_SIZE. A gallery tone clears the cache instead. An ID not in
				// the pool leaves the cache as it is.
				if (t.getOrigin() != 0)
				{
					ToneRecordStore trs = t.createToneRecordStore();
					if (trs != null && trs.getAudioDataSize() < MAX_TONE_SIZE)
					{
						Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Saving default ringtone to flash");
						Preferences.setByteValue("tone_data_call", trs.toByteArray());
					}
				}
				else
				{
					Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Removing default ringtone to flash");
					Preferences.remove("tone_data_call");					
				}
			}
		}
	}
	
	private static void pRestoreDefaultCallRingTone()
	{
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:restore default call ringtone");
		// Resets the call tone to APP_PHONE_RING, which also updates the cache rules in
		// setDefaultCallRingTone.
		setDefaultCallRingTone( new RingToneObject(Meta.APP_PHONE_RING));
	}
	
	private static int pGetDefaultCallRingTone()
	{
		return getDefaultCallRingTone().getID();
	}
	
	/**
	 * The enable_test_tone setting takes precedence over the stored choice. A missing ID or filter
	 * (the -1 default) falls back to APP_PHONE_RING with RingToneObject's own default filters.
	 */
	public static RingToneObject getDefaultCallRingTone()
	{
		// Check system properties if we should return a test ringtone
		if (Settings.getBooleanValue("enable_test_tone", false) == true)
		{
			return new RingToneObject(AudioIDs.ID_SONG_FACTORY_TEST);
		}

		int filters, ringToneID;
		
		ringToneID = Preferences.getIntValue("RTPHID", -1);
		filters = Preferences.getIntValue("RTPHFT", -1);
		if (ringToneID == -1 || filters == -1)
		{
			ringToneID = Meta.APP_PHONE_RING;
			return new RingToneObject(ringToneID);			
		}
		
		return new RingToneObject(ringToneID, filters);
	}
	
	/**
	 * Unlike the call tone, only the ID and filter ints are stored; no tone bytes or name are
	 * kept.
	 */
	public static void setDefaultVoicemailRingTone(RingToneObject rto)
	{
		int filters;
		int ringToneID;
		
		ringToneID = rto.getID();
		filters = rto.getFilterFlags();
		Preferences.setIntValue("RTVMID", ringToneID);
		Preferences.setIntValue("RTVMFT", filters);
	}
	
	/**
	 * Falls back to APP_PHONE_NEW_VOICE_MAIL when either stored value is missing.
	 */
	public static RingToneObject getDefaultVoicemailRingTone()
	{
		int filters, ringToneID;
		
		ringToneID = Preferences.getIntValue("RTVMID", -1);
		filters = Preferences.getIntValue("RTVMFT", -1);
		if (ringToneID == -1 || filters == -1)
		{
			ringToneID = Meta.APP_PHONE_NEW_VOICE_MAIL;
			return new RingToneObject(ringToneID);		
		}
		
		return new RingToneObject(ringToneID, filters);
	}

	/**
	 * Builds a Tone from a stored record and registers it with the duplicate check; when no Tone
	 * can be built, the result is NULL_OBJECT.
	 */
	public static int register(ToneRecordStore trs)
	{
		Tone tone = trs.createTone();
		if (tone != null)
		{
			// Clears class bit 0x40 before registering; for example, class 0x48 becomes 0x08.
			tone.setToneClass(tone.getToneClass() & ~0x40);
			return register(tone);
		}
		
		return Errors.NULL_OBJECT;
	}
	
	public static int register(ToneRecordStore.Getter trsg)
	{
		Tone tone = ToneRecordStore.createTone(trsg);
		if (tone != null)
		{
			tone.setToneClass(tone.getToneClass() & ~0x40);
			return register(tone);
		}
		
		return Errors.NULL_OBJECT;
	}
	
	public static int register(ResourceDatabase appResources, int id, int toneClass)
	{
		return register(appResources.getRingToneArray(id), toneClass);
	}

	public static int register(Tone t)
	{
		// pRegister walks the array until it meets a null, so a single tone is wrapped with a
		// trailing null terminator.
		Tone ta[] = {t, null};
		return register(ta, 0);
	}
	
	// public API
	public static int register(Tone[] ta, int toneClass)
	{
		// Every public register path checks for duplicates; only initialize skips the check.
		return pRegister(ta, toneClass, true);
	}
	
	/**
	 * The array must end with a null element: the loop stops only at the first null, and without
	 * one it runs past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static int pRegister(Tone ta[], int toneClass, boolean uniqueCheck)
	{
		Tone t;
		int iStatus = Errors.OK;
		int i;
		boolean duplicate;
		AudioManager.getDebugLevel();
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Register Tone with class " + toneClass + " starting...");

		if (ta != null)
		{
			if (mTonePool != null)
			{
				synchronized(mTonePool)
				{
					i=0;
					while (ta[i] != null)
					{
						t = ta[i];
						
						if (toneClass != 0)
						{
							// A nonzero class is OR-ed into both the tone class and the resource
							// ID; for example, resource 5 with class 0x100 becomes 0x105.
							t.setToneClass(t.getToneClass() | toneClass);
							t.setResourceID(t.getResourceID() | toneClass);
						}
						
						// Don't store the same Tone twice
						duplicate = false;
						if (uniqueCheck == true)
						{
							// Matches only installed tones (origin not zero), keyed on product ID
							// plus resource ID.
							duplicate = isInstalled(t.getProductID(), t.getResourceID());
						}
						
						if (duplicate == false)
						{
							Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Register Tone "+t.getName()+", "+t.getResourceID()+", "+t.getProductID());
							
							// Goes into the pool only; unlike pAdd, this path does not write to
							// the user store or change the installed count.
							mTonePool.addElement(t);						
						}
						else
						{
							// A duplicate is skipped but the loop goes on, so the result is
							// DUPLICATE_ID if any element was a duplicate, even when others were
							// added.
							iStatus = Errors.DUPLICATE_ID;
							Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO::ToneGallery.Register " + t.getResourceID() + ", " +t.getProductID() + " already installed");
						}
						
						i++; 
					}
				}
			}
			else
			{
				iStatus = Errors.NOT_SETUP;
			}
		}
		else
		{
			iStatus = Errors.NULL_OBJECT;
		}
		
		return iStatus;
	}

	/**
	 * Plain String.equals, so pid1 must not be null.
	 */
	static boolean compareProductID(String pid1, String pid2)
	{
		if (pid1.equals(pid2))
			return true;
		return false;
	}

	static String generateGalleryID(int toneID, String pid)
	{
		// Joins the product ID and the decimal tone ID; for example, "abc" and -2001 give
		// "abc-2001".
		return new String(pid+Integer.toString(toneID));
	}
	
	static String generateGalleryID(Tone t)
	{
		return generateGalleryID(t.getResourceID(), t.getProductID());
	}
	
	private static void pSetLastResourceID(int i)
	{
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:pSetLastResourceID()" + " = " + i);
		// Kept in preferences so generated IDs continue from the same point after a restart.
		Preferences.setIntValue("last_gen_id", i);
	}
	
	private static int pGetLastResourceID()
	{
		int id = Preferences.getIntValue("last_gen_id", DEFAULT_TONE_GALLERY_UID);		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:pGetLastResourceID()" + " = " + id);
		return id;
	}

	// Generate an unused ID below the last generated one
	public static int generateResourceID()
	{
		// Tries at most 10 IDs below the last stored one. For example, with last -2000, -2001
		// taken and -2002 free, it stores and returns -2002. If all 10 are taken, it returns 0 and
		// stores nothing.
		int i = pGetLastResourceID();
		int tries = 0;
		
		while (tries++ < 10)
		{
			i--;
			if ((getToneFromID(i)) == null)
			{
				pSetLastResourceID(i);
				return i;
			}
		}
		
		return 0;
	}
	
	// returns true whenever settings have changed
	public static boolean isChanged()
	{
		boolean flag = false;

		// Each check compares against a snapshot and then updates it, so a change is reported once
		// and the next call without a change returns false. Both checks always run so both
		// snapshots stay current.
		if (mLastSize != getSize())
		{
			mLastSize = getSize();
			flag = true;
		}

		if (mLastUID != pGetLastResourceID())
		{
			mLastUID = pGetLastResourceID();
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * Recounts the installed tones in the pool and overwrites the stored count; the old value is
	 * only used in the log message.
	 */
	static void resetInstalledCount()
	{
		int i, iMax = getSize();
		int iCount = 0;
		Tone t;
		
		// count all non-gallery tones in the pool
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if ( (t != null) && (t.getOrigin() != 0) )
				iCount++;
		}
		
		int iOld = Preferences.getIntValue("max_tones_installed", 0);
		pSetMaxTonesInstalled(iCount);
		
		if (iOld > iCount)
		{
			// oops, we may have pushed ourselves over the edge
			Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneGallery used to have " + iOld + " tones installed");
		}

		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:ToneGallery has " + iCount + " tones installed now");
	}

	private static void pIncrementInstalledCount()
	{
		pSetMaxTonesInstalled(getMaxTonesInstalled() + 1);
	}

	private static void pDecrementInstalledCount()
	{
		pSetMaxTonesInstalled(getMaxTonesInstalled() - 1);
	}

	private static void pSetMaxTonesInstalled(int iMax)
	{
		// Negative values are clamped, so decrementing from 0 stays at 0; the preference and the
		// in-memory copy are written together.
		if (iMax < 0)
			iMax = 0;
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:pSetMaxTonesInstalled()" + " = " + iMax);
		Preferences.setIntValue("max_tones_installed", iMax);
		sMaxTonesInstalled = iMax;
	}
	
	// provides info to outside apps about how many tones are installed
	public static int getMaxTonesInstalled()
	{
		int iMax = sMaxTonesInstalled ;
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:getMaxTonesInstalled()" + " = " + iMax);
		return iMax;
	}
	
	// gives the max total tones the customer is allowed to store
	public static int getMaxInstallableTones()
	{
		int iMax = Preferences.getIntValue("max_tones_allowed", DEFAULT_MAX_CUSTOM_TONES);
		
		// make sure we have something reasonable...test for maximum of 100
		if (iMax > 100)
			iMax = DEFAULT_MAX_CUSTOM_TONES;
		
		return iMax;
	}
	
	public static boolean isStoreSpaceAvailable()
	{
		// Strictly less than: 10 installed with a limit of 10 gives false.
		if (getMaxTonesInstalled() < getMaxInstallableTones())
			return true;
		
		return false;
	}
	
	public static void showDeleteRingToneDialog(String defaultSelection, Event successEvent, Event errorEvent)
	{
		// Only posts the request; CallbackEvents carries the default selection and both callbacks
		// to the dispatcher thread.
		sDispatcher.sendEvent(new Event(
				CMD_SHOW_DELETE_RING_TONE_DIALOG, 0, 0, 
				new CallbackEvents(defaultSelection, successEvent, errorEvent)));
	}

	/**
	 * Only installed tones are compared, so a built-in gallery tone never matches.
	 */
	public static boolean isInstalled(String productID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if ( (t != null) && (t.getOrigin() != 0) )
			{
				if (compareProductID(productID, t.getProductID()))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isInstalled(String productID, int toneID)
	{
		Tone t = null;
		int i, iMax = getSize();
		// Both IDs are folded into one key, so a match needs the product ID and the resource ID
		// together.
		String newID = generateGalleryID(toneID, productID);
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if ( (t != null) && (t.getOrigin() != 0) )
			{
				if (compareProductID(generateGalleryID(t), newID))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Every add overload only posts CMD_ADD_RING_TONE; checking, storing and callbacks happen
	 * later on the dispatcher thread, so the tone is not yet in the pool when this returns. This
	 * overload passes type 0 (UNKNOWN), so the format is detected from the bytes.
	 */
	public static void add(int ToneID, byte[] toneData, String productID, String toneName,
			 Event successEvent, Event errorEvent, int origin, int rights, boolean playNotification)
	{
		sDispatcher.sendEvent(new Event(
				CMD_ADD_RING_TONE, 0, 0, 
				new ToneToAdd(ToneID, toneData, toneName, 0, productID,
						successEvent, errorEvent, origin, rights, playNotification)));
	}

	/**
	 * Passes a null name, which is filled in later: from the MIDI title for sequences or the ring
	 * tone title for NRT, while PCM stays unnamed.
	 */
	public static void add(int ToneID, byte[] toneData, String productID, int type,
			 Event successEvent, Event errorEvent, int origin, int rights, boolean playNotification)
	{
		sDispatcher.sendEvent(new Event(
				CMD_ADD_RING_TONE, 0, 0, 
				new ToneToAdd(ToneID, toneData, null, type, productID,
						successEvent, errorEvent, origin, rights, playNotification)));
	}

	public static void add(int ToneID, byte[] toneData, String productID, String toneName, int type,
			 Event successEvent, Event errorEvent, int origin, int rights, boolean playNotification)
	{
		sDispatcher.sendEvent(new Event(
				CMD_ADD_RING_TONE, 0, 0, 
				new ToneToAdd(ToneID, toneData, toneName, type, productID,
						successEvent, errorEvent, origin, rights, playNotification)));
	}

	/**
	 * Reuses the caller's event: its what field is overwritten with the status and the event is
	 * sent to its own target, which must not be null. A null callback is ignored.
	 */
	static void pSendEventWithError(Event callback, int errorCode)
	{
		if (callback != null)
		{
			callback.what = errorCode;
			callback.target.sendEvent(callback);
		}		
	}
	
	// return MAX_STORED_REACHED (-1) indicates that we've failed b/c we're full
	private static int pAddFromQueue(ToneToAdd tj)
	{
		int typedStatus, iStatus = Errors.OK;
		
		if (tj.mAudioData == null)
		{
			iStatus = Errors.NULL_OBJECT;
		}
		else if (isStoreSpaceAvailable() == false)
		{
			iStatus = Errors.MAX_STORED_REACHED;
		}
		else if (tj.mAudioData.length > MAX_TONE_SIZE)
		{
			iStatus = Errors.OBJECT_TOO_LARGE;
		}
		
		// determine ringtone type if unknown
		if (iStatus == Errors.OK && tj.mToneType == Type.UNKNOWN)
		{
			// Sound data becomes PCM, sequence data becomes SEQUENCE, and anything else is
			// BAD_FORMAT; NRT is never detected, only passed in explicitly.
			typedStatus = Format.determineType(tj.mAudioData);
			if (Format.isTypeSound(typedStatus))
				tj.mToneType = Type.PCM;
			else if (Format.isTypeSequence(typedStatus))
				tj.mToneType = Type.SEQUENCE;
			else
				iStatus = Errors.BAD_FORMAT;
		}
		
		if (iStatus == Errors.OK && tj.mToneType != Type.UNKNOWN)
		{
			// The name suffix is applied before an ID is assigned; a null name passes through
			// unchanged.
			tj.mName = pAddNameSuffix(tj.mName);
			
			// A zero resource ID means the caller left the choice to the gallery.
			if (tj.mResourceID == 0)
				tj.mResourceID = generateResourceID();	

			switch (tj.mToneType)
			{
				case Type.PCM:
				case Type.SEQUENCE:
					iStatus = pAddAudioRingTone(tj);
					break;
					
				case Type.NRT:
					iStatus = pAddSMSRingTone(tj);
					break;
					
				default:
					iStatus = Errors.BAD_FORMAT;
					System.out.println("AUDIO::Invalid ringtone type. Failing to add... " + tj.mToneType);
					break;
			}
		}
		
		if (iStatus == Errors.OK)
		{
			// On success the caller's success event goes out first, then a WHAT_TONE_INSTALLED
			// broadcast with the resource and product IDs, then an optional marquee alert and
			// beep.
			pSendEventWithError(tj.mSuccessCallback, Errors.OK);
			// notify listeners that a ringtone was installed
			AudioManager.eventAudio(new Event(Event.EVENT_AUDIO, 
								Event.WHAT_TONE_INSTALLED, tj.mResourceID, tj.mProductID));

			if (tj.mShowNotification)
			{
				MarqueeAlert marqueeAlert = new MarqueeAlert(Strings.get(-9159), 1);
				NotificationManager.marqueeAlertNotify(marqueeAlert);
				Meta.play(Meta.BEEP_ACTION_SUCCESS);
			}
		}
		else
		{
			System.out.println("AUDIO::Failed to add ringtone, error " + iStatus);
			
			// if we have failed for reason that necessitates user input, lock the queue
			if (iStatus == Errors.MAX_STORED_REACHED)
			{
				// let them delete and restore this ringtone to play
				showDeleteRingToneDialog((tj != null) ? tj.mName : "" , null, null);
			}
			else
			{
				pSendEventWithError(tj.mFailureCallback, iStatus);
			}
		}
		
		return iStatus;
	}
	
	private static int pAdd(Tone t)
	{
		// The string built from the origin is used only for the log.
		int origin, iStatus = Errors.NOT_SETUP;
		
		String str = "";
		origin = t.getOrigin();
		switch(origin)
		{
			case 0: str = "GALLERY"; break;
			case 1: str = "USER"; break;
			case 2: str = "PREMIUM"; break;
			case 3: str = "PREMIUM_BACKUP"; break;
		}
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Adding Tone to " + str);
		t.displayState();

		if (mTonePool != null)
		{
			if (t != null)
			{
				synchronized(mTonePool)
				{
					// The tone is added while the pool is locked; an installed tone is also
					// written to the user store and counted under the same lock.
					mTonePool.addElement(t);
					iStatus = Errors.OK;
					
					origin = t.getOrigin();
					if (origin != 0)
					{
						sUserStore.add(t);
						pIncrementInstalledCount();
					}
				}
			}
		}
		else
			Tools.debugPrint("AUDIO::Ringtone pool null");
		
		return iStatus;
	}
		
	private static int pAddAudioRingTone(ToneToAdd tj)
	{
		int iStatus = Errors.BAD_FORMAT;
		
		Tone t;
		
		Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Validating audio data...");

		// this loads and unloads ringtone to determine if the ringtone is valid
		Object oID = AudioManager.load(tj.mAudioData);
		// The audio is checked by loading it through AudioManager and stopping it again at once;
		// if the load returns null, the result stays BAD_FORMAT.
		if (oID != null)
		{
			AudioManager.stop(oID);
			iStatus = Errors.OK;
			
			// When no name was given, a sequence takes its MIDI title; PCM data stays unnamed.
			if (tj.mName == null)
			{
				int type = Format.determineType(tj.mAudioData);
				if (Format.isTypeSequence(type))
					tj.mName = pGetMidiName(tj.mAudioData);
				else if (Format.isTypeSound(type))
					;// do nothing
			}
			
			// Every imported audio tone is put in the import group with ToneFilter.ALL and
			// ToneClass.CUSTOM, and its route is set to EXTERNAL below.
			t = new Tone(
					tj.mAudioData, tj.mResourceID, false, true,
					9, 100, ToneFilter.ALL,
					ToneClass.CUSTOM, tj.mName, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME));
			if (t != null)
			{
				t.setProductID(tj.mProductID);
				t.setOrigin(tj.mOrigin);
				t.setRights(tj.mRights);
				t.setRoute(Route.EXTERNAL);
				iStatus = pAdd(t);
			}
		}
		else
		{
			// the audio data could not be loaded
			Tools.debugPrint("AUDIO::Tone data failed to validate. Assuming bad data.");
		}
		
		if (iStatus != Errors.OK)
			Tools.debugPrint("AUDIO::Failed to add tone " + tj.mResourceID);
		
		return iStatus;
	}
	
	
	/**
	 * Appends " 2", " 3" and so on to the original name until no tone in the import group has that
	 * name. For example, "Beat" with "Beat" and "Beat 2" present becomes "Beat 3". Each try scans
	 * the whole pool, and a null name is returned as is.
	 */
	private static String pAddNameSuffix(String name)
	{
		String nameOrig = name;
		
		if (name != null)
		{
			boolean done = false;
			int suffix = 2;
	
			// add a monotonically increasing integer behind the names
			while (done == false)
			{				
				if (isNameInGroup(name, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME)) == true)
				{
					name = nameOrig + " " + suffix;
					suffix++;
				}
				else
				{
					done = true;
				}
			}
		}
		
		nameOrig = null;
		return name;
	}
	
	/**
	 * Loads the bytes into a temporary sequence only to read its title, and destroys the sequence
	 * in every case. Returns null if creating or loading fails; otherwise the title goes through
	 * pAddNameSuffix.
	 */
	private static String pGetMidiName(byte[] audioData)
	{
		Sequence midi = null;
		String midiName = null;
		boolean success = true;
		
		try {
			midi = AudioManager.createSequence(false, AudioManager.UNKNOWN_SEQUENCE);
			if (midi != null)
			{
				success = midi.loadFromFile(audioData);
				if (success == true)
					midiName = midi.getTitle();
			}
		} catch (AudioException ae)
		{
			success = false;
		}

		if (midi != null)
		{
			midi.destroy();
			midi = null;
		}
		
		if (success == true)
		{
			midiName = pAddNameSuffix(midiName);
		}
		
		return midiName;
	}
	
	/**
	 * Same approach as pGetMidiName, but the input is the hex text of the tone bytes and it is
	 * loaded as a ring tone.
	 */
	private static String pGetSMSRingToneName(String audioData)
	{
		Sequence midi = null;
		String midiName = null;
		boolean success = true;
		
		try {
			midi = AudioManager.createSequence(false, AudioManager.UNKNOWN_SEQUENCE);
			if (midi != null)
			{
				success = midi.loadFromRingtone(audioData);
				if (success == true)
					midiName = midi.getTitle();
			}
		} catch (AudioException ae)
		{
			success = false;
		}

		if (midi != null)
		{
			midi.destroy();
			midi = null;
		}
		
		if (success == true)
		{
			midiName = pAddNameSuffix(midiName);
		}
		
		return midiName;
	}
	
	static int getSize()
	{
		// Zero before initialize has built the pool.
		int i = 0;
		
		if (mTonePool != null)
			i = mTonePool.size();
		
		return i;
	}
	
	/**
	 * An out-of-range index gives null instead of an exception, so a loop sized before a
	 * concurrent removal reads null at the end.
	 */
	private static Tone pGetTone(int iIndex)
	{
		Tone t = null;
		
		if (mTonePool != null)
		{
			try {
				t = (Tone)mTonePool.elementAt(iIndex);
			} catch (IndexOutOfBoundsException ie)
			{
				t = null;
			}
		}
		
		return t;
	}
	
	private static int pAddSMSRingTone(ToneToAdd tj)
	{
		int iStatus = Errors.OK;
		
		Tone t;

		if (tj.mAudioData != null)
		{
			// The hex string is used only to read the name; the Tone keeps the original bytes.
			// Unlike the audio path, the data is not test-loaded.
			String rttl = StringUtils.bytesToHexString(tj.mAudioData);
			if (tj.mName == null)
			{
				tj.mName = pGetSMSRingToneName(rttl);
			}

			if (tj.mName != null)
			{
				t = new Tone(
						tj.mAudioData, tj.mResourceID, false, true,
						9, 100, ToneFilter.ALL,
						72, tj.mName, Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME));
				if (t != null)
				{
					t.setProductID(tj.mProductID);
					t.setOrigin(tj.mOrigin);
					t.setRights(tj.mRights);
					t.setRoute(Route.EXTERNAL);
					iStatus = pAdd(t);
				}
				else
					Tools.debugPrint("AUDIO::Failed to create new Tone for ringtone addition");
			}
			else
			{
				// no name supplied and it can't be determined
				iStatus = Errors.BAD_FORMAT;
			}
		}
		else
		{
			iStatus = Errors.NULL_OBJECT;
		}
		
		if (iStatus != Errors.OK)
			Tools.debugPrint("AUDIO::Failed to add tone " + tj.mResourceID);
		
		return iStatus;
	}

	// Handles the gallery commands on the dispatcher thread
	public boolean receiveEvent(Event e)
	{
		Event successEvent;
		Event failureEvent;
		
		// block reentrancy for this event handling
		synchronized(this)
		{
			// Each case runs with the instance lock held; any type not handled here falls through
			// to Listener.receiveEvent.
			switch(e.type)
			{
				case CMD_STARTUP_MERGE:
					// Merge any outstanding data in Flash
					{
						byte[] byteData = Preferences.getByteValue("tone_data_call");
						ToneRecordStore trs;
						
						// With the no-flash option set, the cached call tone is deleted instead of
						// reinstalled.
						if (Config.hasOption("no_ringtones_in_flash"))
						{
							Preferences.remove("tone_data_call");
							byteData = null;
						}
						
						if (byteData != null)
						{
							trs = new ToneRecordStore(byteData);
							if (trs != null)
							{
								Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Installing flash ringtone");
								// Goes through register, so duplicates are rejected and class bit
								// 0x40 is cleared; the user store and installed count are not
								// touched.
								register(trs);
							}
						}
						
						// merge always
						sUserStore.merge();					
					}
					// Updates the isChanged snapshots so the tones added by the startup merge are
					// not reported as a change later.
					isChanged();
					break;
					
				case CMD_SHOW_DELETE_RING_TONE_DIALOG:
					{
						// A null argument is tolerated, giving an empty default selection and no
						// callbacks.
						CallbackEvents ce = (CallbackEvents)e.argument;
						successEvent = (ce != null) ? ce.mSuccessCallback : null;
						failureEvent = (ce != null) ? ce.mFailureCallback : null;
						String defaultSelection = (ce != null) ? ce.mReplaceTone : "";
						
						Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Bring up delete ringtone dialog");
						// The dialog reports its result back to this instance as
						// CMD_DIALOG_RESULT.
						DeleteRingToneDialog.createAndShow(defaultSelection, sToneGalleryInstance, CMD_DIALOG_RESULT, successEvent, failureEvent);
					}
					return true;
					
				case CMD_DIALOG_RESULT:
				{
					// did they select a delete button?
					if (e.argument != null)
					{
						// argument contains ringtone name to delete
						MenuItem mi = (MenuItem)e.argument;
						String group = (String)mi.getUserData();
						
						// The tone to delete is found by menu title and the group stored as the
						// item's user data; a failed lookup gives 0, and remove(0) acts only if
						// some tone has ID 0.
						int id = getIDFromNameAndGroup(mi.getTitle(), group);
						
						remove(id);
						Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Remove tone " + id);						
					}
					else
					{
						// send the cancel failure back to the first stashed request
						if (sAddWorker.size() != 0)
						{
							// On cancel, the first stashed add, which is the one that opened the
							// dialog, is dropped with DELETE_CANCELED.
							Event nextEvent = (Event)sAddWorker.removeFirst();
							ToneToAdd tj = (ToneToAdd)nextEvent.argument;
							pSendEventWithError(tj.mFailureCallback, Errors.DELETE_CANCELED);
						}
					}
					
					// Clears the flag, then reposts one stashed add. For example, with adds A and
					// B stashed, a deletion reposts A; once A is added, B is reposted. If B then
					// hits the limit, the dialog reopens and B is stashed again.
					sInDialogToDelete = false;
					if (sAddWorker.size() != 0)
					{
						Event nextEvent = (Event)sAddWorker.removeFirst();
						sDispatcher.sendEvent(nextEvent);
						Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Delete ringtone dialog down, process stashed events. " + sAddWorker.size() + " left");										
					}
				}
				return true;					
					
				case CMD_ADD_RING_TONE:
				{
					// it is almost impossible for us to be in a dialog already when we start
					// processing queued events all within the same Dispatcher...but just making sure
					if (sInDialogToDelete == false)
					{
						// Failure callbacks for other errors are already sent inside
						// pAddFromQueue; only MAX_STORED_REACHED opens the dialog.
						int iError = pAddFromQueue((ToneToAdd)e.argument);
						if (iError == Errors.MAX_STORED_REACHED)
						{
							sInDialogToDelete = true;
						}
						else if (iError == Errors.BAD_FORMAT)
						{
							System.out.println("AUDIO::Bad ringtone format, ignoring");
						}
					}
					
					if (sInDialogToDelete == true)
					{
						// stash the request so we don't lose it
						sAddWorker.add(new Event(e));
						Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Delete ringtone dialog up, stashing ringtone to add for later");
					}
					else
					{
						// process any remaining events that were queued due to blocking dialogs
						if (sAddWorker.size() != 0)
						{
							// After an add is handled, one stashed event is reposted, which keeps
							// the queue draining.
							Event nextEvent = (Event)sAddWorker.removeFirst();
							sDispatcher.sendEvent(nextEvent);
							Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO::Delete ringtone dialog down, process stashed events. " + sAddWorker.size() + " left");						
						}
					}
				}
				return true;
				
				default:
					break;
			}
		}

		// pass everything else on to the super class
		return super.receiveEvent(e);
	}
	
	// remove the first tone in the list from this product ID
	public static void remove(String productID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if ( (t != null) && (t.getOrigin() != 0) )
			{
				if (compareProductID(productID, t.getProductID()))
				{
					remove(t);
					break;
				}
			}
		}
	}
	
	public static void remove(int iResourceID)
	{
		// Does nothing for an unknown ID, or for the test tone ID while the test tone is disabled.
		Tone t = getToneFromID(iResourceID);

		if (mTonePool != null)
		{
			if (t != null)
			{
				remove(t);
			}
		}
	}
	
	/**
	 * The pool must be initialized and t must not be null.
	 */
	public static void remove(Tone t)
	{
		int origin;

		if (mTonePool != null)
		{
			synchronized(mTonePool)
			{
				// if default call ringtone is getting deleted, we must perform a restore
				if (t.getResourceID() == pGetDefaultCallRingTone())
				{
					// Restoring APP_PHONE_RING also drops the cached call tone from preferences
					// when that tone is a gallery tone in the pool.
					pRestoreDefaultCallRingTone();
				}
				
				// let all of our Listeners know that this tone is gone
				AudioManager.eventAudio(new Event(Event.EVENT_AUDIO, 
									Event.WHAT_TONE_REMOVED, t.getResourceID(), t.getProductID()));
	
				VectorUtils.eqRemoveElement(mTonePool, t);
				origin = t.getOrigin();
				if (origin != 0)
				{
					sUserStore.remove(t);
					pDecrementInstalledCount();
				}
			}
		}
	}

	public static void removeAllStored()
	{
		// Walks backwards so each removal leaves the indices still to visit unchanged.
		int i = getSize() - 1;
		Tone t;
		
		for ( ; i >= 0; i--)
		{
			t = pGetTone(i);
			if ( (t != null) && (t.getOrigin() != 0) )
				remove(t);
		}
		
		// After the tones are gone, it clears the cached call tone and the user store, resets the
		// ID counter to -2000 and sets the count to 0.
		Preferences.remove("tone_data_call");
		sUserStore.removeAll();
		
		pSetLastResourceID(DEFAULT_TONE_GALLERY_UID);
		pSetMaxTonesInstalled(0);
	}
	
	/**
	 * Returns the first match's class, or 0 when none is found; unlike getToneFromID, the test
	 * tone is not filtered out.
	 */
	public static int getToneClassFromID(int iResourceID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					return t.getToneClass();
				}
			}
		}
		return 0;		
	}

	// default values...mask for application options
	public static int getFiltersFromID(int iResourceID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					return t.getInitialFilter();
				}
			}
		}
		return 0;
	}
	
	public static boolean hasSound(int resourceID)
	{
		if ((getFiltersFromID(resourceID) & 1) != 0)
			return true;
		return false;
	}

	public static boolean hasBuzzer(int resourceID)
	{
		if ((getFiltersFromID(resourceID) & 2) != 0)
			return true;
		return false;
	}

	public static boolean hasFlasher(int resourceID)
	{
		if ((getFiltersFromID(resourceID) & 4) != 0)
			return true;
		return false;
	}

	/**
	 * Returns 0 on success and NOT_FOUND otherwise; only installed tones persist the change to the
	 * user store, so a gallery tone's volume lives only in memory.
	 */
	public static int setVolumeFromID(int iResourceID, int volume)
	{
		Tone t = null;
		int i, iMax = getSize(), origin;
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					t.setVolume(volume);
					origin = t.getOrigin();
					if (origin != 0)
					{
						sUserStore.update(t);
					}

					return 0;
				}
			}
		}
		return Errors.NOT_FOUND;		
	}

	/**
	 * Does nothing when the ID is not found, and does not make the name unique.
	 */
	public static void setNameFromID(int iResourceID, String name)
	{
		Tone t = null;
		int i, iMax = getSize(), origin;
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					t.setName(name);
					origin = t.getOrigin();
					if (origin != 0)
					{
						sUserStore.update(t);
					}
					break;
				}
			}
		}
	}
	
	public static String getNameFromID(int iResourceID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					return t.getName();
				}
			}
		}
		return null;		
	}

	public static String getGroupNameFromID(int iResourceID)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getResourceID() == iResourceID)
				{
					return t.getGroupName();
				}
			}
		}
		return null;		
	}

	public static Tone getToneFromID(int iResourceID)
	{
		Tone t = null;

		// The test tone ID gives null unless it is enabled, before any scan.
		if (pAllowTone(iResourceID) == true)
		{
			int i, iMax = getSize();

			for (i = 0; i < iMax; i++)
			{
				t = pGetTone(i);
				if (t != null)
				{
					if (t.getResourceID() == iResourceID)
					{
						return t;
					}
				}
			}
		}

		return null;
	}
	
	static Tone[] getTones()
	{
		int iFound = 0;
		int i;
		int iMax = getSize();
		// Sized for the whole pool, then trimmed to the allowed tones before sorting with
		// ToneComparator; the new array holds the same Tone objects as the pool.
		Tone ta[] = new Tone[iMax];
		
		for (i = 0; i < iMax; i++)
		{
			Tone t = pGetTone(i);
			
			if (t != null)
			{
				if (pAllowTone(t.getResourceID()))
				{
					ta[iFound++] = t;
				}
			}
		}
		
		Tone[] toneArray = new Tone[iFound];
		System.arraycopy(ta, 0, toneArray, 0, iFound);
		Arrays.sort(toneArray, new ToneComparator());
		return toneArray;
	}

	/**
	 * Searches only installed tones and returns the first in pool order.
	 */
	public static Tone getToneFromProductID(String productID)
	{
		int origin;
		Tone t = null;
		int i, iMax = getSize();

		for (i = 0; i < iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{
				origin = t.getOrigin();
				if (origin != 0)
				{
					if (compareProductID(productID, t.getProductID()))
					{
						return t;
					}
				}
			}
		}
		
		return null;
	}

	private static boolean pAllowTone(Tone t)
	{
		return pAllowTone(t.getResourceID());
	}

	// the test tone is only allowed when enabled in the settings
	private static boolean pAllowTone(int toneID)
	{
		boolean allow = true;
		
		if (toneID == AudioIDs.ID_SONG_FACTORY_TEST)
		{
			if (Settings.getBooleanValue("enable_test_tone", false) == true)
				allow = true;
			else
				allow = false;
		}

		return allow;
	}

	// returns all unique group names
	// if rights is not equal to zero, we restrict the groups to items of same rights
	public static Vector getGroupNames(int toneClass, int rights)
	{
		Tone t = null;
		Vector v = new Vector();
		String str;
		int i, iMax = getSize();
		
		for (i = 0; i < iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{
				// The class mask must share a bit with the tone's class; -1 matches any class with
				// a bit set and also shows hidden groups. Rights must overlap: rights 2 against
				// tone rights 3 is included, against 4 is excluded.
				if ((t.getToneClass() & toneClass) != 0)
				{
					int toneRights = t.getRights();
					
					// check rights...if either is zero, that means rights don't matter
					if (rights == 0 || toneRights == 0 || (rights & toneRights) != 0)
					{
						str = t.getGroupName();
						if (((str.startsWith(HIDDEN_TAG) == false) || (toneClass == -1))
								&& (pAllowTone(t.getResourceID())))
						{
							if (Tools.isStringInVector(v, str) == false)
							{
								// Keeps the result sorted and free of repeats.
								VectorUtils.insertSorted(v, str);
							}
						}
					}
				}
			}
		}
		return v;
	}
	
	/**
	 * One entry per tone with the given origin, in pool order, so repeats are possible.
	 */
	public static Vector getProductIDs(int origin)
	{
		Tone t = null;
		Vector v = new Vector();
		int i, iMax = getSize();
		
		for (i = 0; i < iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{
				if (t.getOrigin() == origin)
				{
					v.addElement(t.getProductID());
				}
			}
		}
		return v;
	}
	
	public static Vector getProductIDs()
	{
		Tone t = null;
		Vector v = new Vector();
		int i, iMax = getSize();
		
		for (i = 0; i < iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{
				v.addElement(t.getProductID());
			}
		}
		return v;
	}

	/**
	 * Same class, rights and hidden filters as getGroupNames, plus an exact group match; the scan
	 * stops at the first null slot.
	 */
	public static Vector getNamesFromGroup(String group, int toneClass, int rights)
	{
		Tone t = null;
		Vector v = new Vector();
		String str;
		int i, iMax = getSize();
		
		for (i = 0; i < iMax; i++)
		{
			t = pGetTone(i);
			if (t == null)
				break;
			if ((t.getToneClass() & toneClass) != 0)
			{
				int toneRights = t.getRights();
				
				// check rights...if either is zero, that means rights don't matter
				if (rights == 0 || toneRights == 0 || (rights & toneRights) != 0)
				{
					if (t.getGroupName().equals(group))
					{
						str = t.getName();
						if (((str.startsWith(HIDDEN_TAG) == false) || (toneClass == -1))
								&& (pAllowTone(t.getResourceID())))
						{
							if (Tools.isStringInVector(v, str) == false)
							{
								VectorUtils.insertSorted(v, str);
							}
						}
					}
				}
			}
		}
		return v;
	}
	
	/**
	 * Depends on 0 meaning not found, so a tone whose resource ID is 0 counts as absent.
	 */
	public static boolean isNameInGroup(String name, String group)
	{
		boolean flag = false;
		
		if (getIDFromNameAndGroup(name, group) != 0)
			flag = true;
		
		return flag;
	}
	
	/**
	 * Exact, case-sensitive match on group and name; returns the first match in pool order.
	 */
	public static int getIDFromNameAndGroup(String name, String group)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if (t.getGroupName().equals(group))
				{
					if (t.getName().equals(name))
					{
						return t.getResourceID();
					}
				}
			}
		}
		return 0;
	}

	public static void playAllTones()
	{
		playTonesByClass(ToneClass.ALL);
	}
	
	/**
	 * Starts each matching tone with looping off, sleeping 15 ms on the calling thread between
	 * starts.
	 */
	public static void playTonesByClass(int toneClass)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			if (t != null)
			{			
				if ((t.getToneClass() & toneClass) != 0)
				{
					
					t.setLoop(false);
					t.play(-1);
					try { Thread.sleep(15); } catch (InterruptedException ie) {}
				}
			}
		}		
	}
	
	/**
	 * Prints matching tones for debugging; the test tone is skipped unless it is enabled.
	 */
	public static void listTones(int toneClass)
	{
		Tone t = null;
		int i, iMax = getSize();
		
		System.out.println("#### List ToneGallery Tones ####");
		System.out.println("There are " + iMax + " Tones installed in the Gallery");
		for (i=0; i<iMax; i++)
		{
			t = pGetTone(i);
			
			if (pAllowTone(t) == false)
				continue;
			
			if (t != null)
			{			
				if ((t.getToneClass() & toneClass) != 0)
				{
					System.out.println("ToneID:"+t.getResourceID()+" ProductID:"+t.getProductID()+" Origin "+ t.getOrigin()+" Rights: "+t.getRights());
					System.out.println("    Name:"+t.getName() +" Group:"+t.getGroupName()+
										" pFilter:"+t.getPlaybackFilter()+
										" oFilter:"+t.getInitialFilter()+" Class:"+t.getToneClass() + " Volume:"+t.getVolume() +
										" Route:"+t.getRoute());
				}
			}
		}
	}

	/**
	 * Prints the counts, then the user store's state, then every tone.
	 */
	public static void displayState()
	{
		System.out.println("#### ToneGallery state ####");
		System.out.println("     "+getSize() + " Tones in the Gallery.");
		System.out.println("     "+getMaxTonesInstalled() + " Tones installed in the Gallery.");
		
		if (sUserStore != null)
		{
			sUserStore.displayState();
		}
		else
		{
			System.out.println("    ToneGalleryStore not setup");
		}
		
		listTones(ToneClass.ALL);
	}
}
