/*
 * Saves tone records as byte arrays in two SettingsDB instances keyed by gallery ID. One is opened
 * with true and holds USER and PREMIUM_BACKUP tones; the other is opened with false and holds
 * every other origin. add, update and remove pick the database from the Tone's origin, and after a
 * write they point the Tone at its stored bytes through a ToneRecordStore.Getter. When a datastore
 * restore event arrives, merge first converts legacy SMS ringtone settings and then registers with
 * ToneGallery each stored record it does not yet know. Both the auto-sync-done event and the
 * restore event set the synced flag and fire a one-shot callback event.
 */
package danger.audio;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.system.Settings;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ToneGalleryStore extends Listener {

    final static String TONE_GALLERY_STORE_NAME = "ToneGallery";
    final static String TONE_GALLERY_LOCAL_NAME = "ToneGalleryLocal";
    private SettingsDB  mToneSettingsStore;
    private SettingsDB  mToneSettingsLocal;
    private Event       mSyncEvent;
    /**
     * Seeded from SysApp so that a sync finished before this object existed still reads as synced
     * without waiting for an event.
     */
    private boolean     mSynced = SysApp.hasAutoSynced();

    /****************************************************************
     ** used to convert old SMS ringtones to the new ToneGallery   **
     ****************************************************************/
    final static String TG_LAST_UID         = "TGLUID";
    final static String TG_TIMESTAMP        = "TGTS";
    /**
     * Legacy keys are the bases above with a slot suffix from 0 to 9, for example TGRTID0 through
     * TGRTID9.
     */
    final static int    OLD_STYLE_MAX       = 10;
    final static String TG_RING_TONE_BASE   = "TGRT";
    final static String TG_RING_TONE_IDBASE = "TGRTID";
    final static String TG_RING_TONE_TYPE_BASE = "TGRTT";
    final static String TG_RING_TONE_NAME   = "TGRN";
    /****************************************************************/

    static ToneGalleryStore sInstance;

    private ToneGalleryStore() {

	mToneSettingsLocal = new SettingsDB(TONE_GALLERY_LOCAL_NAME, false);
	mToneSettingsStore = new SettingsDB(TONE_GALLERY_STORE_NAME, true);
	if (mToneSettingsStore == null || mToneSettingsLocal == null) {
	    DEBUG.p("AUDIO::ToneGalleryStore failed to create DS");
	} else {
	    // Registering with both databases and with DataStore is what routes the sync and restore
	    // events to receiveEvent.
	    mToneSettingsStore.setAutoSyncNotifyee(this);
	    mToneSettingsLocal.setAutoSyncNotifyee(this);
	    DataStore.registerListenerForAutoSyncDone(this);
	}
    }
    
    /**
     * Creates the single instance on the first call; each later call returns that same object.
     */
    static public ToneGalleryStore initializeFromSysApp() {

	if (sInstance == null) {
	    sInstance = new ToneGalleryStore();
	    if (sInstance == null) {
		DEBUG.p("AUDIO::ToneGalleryStore not setup");
	    }
	}
	return sInstance;
    }

    /**
     * Adds up the byte length of every entry and dumps each one as a ToneRecordStore; an entry
     * that throws while being read or parsed is skipped and adds nothing to the size.
     */
    private void pDisplaySettingsDBState(SettingsDB settings, String name) {

	int len = 0;

	if (settings != null) {
	    int nEntries = settings.getNumEntries();

	    DEBUG.p("ToneGalleryStore: " + name + " has " + nEntries + " elements");

	    settings.dump();
	    
	    for (int i = 0; i < nEntries; i++) {
		String key = settings.getKey(i);

		try {
		    byte[] bytes = settings.getBytes(key);
		    len += bytes.length;
		    ToneRecordStore toneRecordStore = new ToneRecordStore(bytes);
		    toneRecordStore.dumpRecord();
		} catch (Exception e) {
		}
	    }
	    DEBUG.p("   size: " + len);
	}
    }
    
    void displayState() {

	DEBUG.p("#### ToneGalleryStore state ####");

	pDisplaySettingsDBState(mToneSettingsStore, TONE_GALLERY_STORE_NAME);
	pDisplaySettingsDBState(mToneSettingsLocal, TONE_GALLERY_LOCAL_NAME);
    }    

    /**
     * After an auto sync only the installed count is reset, while a restore runs a full merge
     * first; both cases then mark the store synced and fire any pending callback.
     */
    public boolean receiveEvent(Event e) {

	switch (e.type) {
	    
	case Event.EVENT_AUTO_SYNC_DONE: // auto sync done
	    DEBUG.p("AUDIO::EVENT_AUTO_SYNC_DONE");
	    ToneGallery.resetInstalledCount();
	    mSynced = true;
	    pSendSyncedEvent();
	    return true;
	    
	case Event.EVENT_DATASTORE_RESTORED: // datastore restored
	    DEBUG.p("AUDIO::EVENT_DATASTORE_RESTORED, merging");
	    merge();
	    mSynced = true;
	    pSendSyncedEvent();
	    return true;
	    
	}
	return super.receiveEvent(e);
    }

    /**
     * Walks each database by index, skips keys whose bytes can't be read, and registers a tone
     * only when ToneGallery lacks its product ID and resource ID pair, so running merge again adds
     * no duplicates.
     */
    void merge() {

	// convert old SMS tones into new tones
	pConvertTonesToNew();

	int nEntries;

	nEntries = mToneSettingsStore.getNumEntries();
	for (int i = 0; i < nEntries; i++) {
	    String key = mToneSettingsStore.getKey(i);
	    byte[] record = pGetByteValueDS(key, true);

	    if (record != null) {
		ToneRecordStore toneRecordStore = new ToneRecordStore(record);
		String productID = toneRecordStore.getProductID();
		int    toneID    = toneRecordStore.getToneResourceID();

		if (!ToneGallery.isInstalled(productID, toneID)) {
		    DEBUG.p("AUDIO::Install tone "  + productID + " " + toneID);
		    // The tone is registered with a Getter on the database and key rather than the bytes
		    // themselves.
		    ToneGallery.register(new ToneRecordStore.Getter(mToneSettingsStore, key));
		}
	    }
	}    
	nEntries = mToneSettingsLocal.getNumEntries();
	for (int i = 0; i < nEntries; i++) {
	    String key = mToneSettingsLocal.getKey(i);    
	    byte[] record = pGetByteValueDS(key, false);

	    if (record != null) {
		ToneRecordStore toneRecordStore = new ToneRecordStore(record);
		String productID = toneRecordStore.getProductID();
		int    toneID    = toneRecordStore.getToneResourceID();

		if (!ToneGallery.isInstalled(productID, toneID)) {
		    DEBUG.p("AUDIO::Install tone "  + productID + " " + toneID);
		    ToneGallery.register(new ToneRecordStore.Getter(mToneSettingsLocal, key));
		}
	    }
	}
	ToneGallery.resetInstalledCount();
    }

    private String pCreateKey(Tone tone) {

	return ToneGallery.generateGalleryID(tone);
    }	    

    /**
     * Only USER and PREMIUM_BACKUP origins return true, which selects the database opened with
     * true; GALLERY, PREMIUM, other values and a null tone return false.
     */
    private boolean pStorable(Tone tone) {

	boolean storable = false;

	if (tone != null) {
	    switch (tone.getOrigin()) {
	    case ToneOrigin.USER:
	    case ToneOrigin.PREMIUM_BACKUP:
		storable = true;
		break;
	    }
	}
	return storable;
    }	    

    /**
     * The callback is cleared after it is sent, so a second sync event sends nothing unless
     * setSyncCallback is called again.
     */
    private void pSendSyncedEvent() {

	if (mSyncEvent != null) {
	    mSyncEvent.target.sendEvent(mSyncEvent);
	    mSyncEvent = null;
	}
    }

    /**
     * Replaces any callback still pending; only one can wait at a time.
     */
    void setSyncCallback(Event event) {
	mSyncEvent = event;
    }

    boolean isSynced() {
	return mSynced;
    }

    /**
     * The old entry is deleted first, and then the record is rebuilt from the tone's current state
     * and written again.
     */
    void update(Tone tone) {
	remove(tone);
	add(tone);
    }

    /**
     * Nothing is stored if either the key or the record is null; write errors are swallowed in
     * pSetByteValueDS.
     */
    void add(Tone tone) {
	
	String key = pCreateKey(tone);
	if (key != null) {
	    DEBUG.p("AUDIO::ToneGalleryStore.Add " + key);
	    boolean storable = pStorable(tone);
	    ToneRecordStore toneRecordStore = tone.createToneRecordStore();
	    if (toneRecordStore != null) {
		pSetByteValueDS(key, toneRecordStore.toByteArray(), storable, tone);
	    } else {
		DEBUG.p("AUDIO::ToneGalleryStore failed to add Tone to service");
	    }
	} else {
	    DEBUG.p("AUDIO::ToneGalleryStore failed to create key for store");
	}
    }

    void remove(Tone tone) {

	// Called before the entry is deleted, because pSetByteValueDS may have left the Tone reading
	// its data through a Getter on this same key.
	tone.flattenDataToParse();
	pRemoveDS(pCreateKey(tone), pStorable(tone));
    }

    /**
     * Empties both databases only; ToneGallery's registrations are left as they are.
     */
    void removeAll() {		

	mToneSettingsStore.clearAll();
	mToneSettingsLocal.clearAll();
    }

    /**
     * Any exception is swallowed, so removing a key that is missing is not an error.
     */
    private void pRemoveDS(String key, boolean storable) {

	if (storable) {
	    try {
		mToneSettingsStore.remove(key);
	    } catch (Exception e) {
	    }
	} else {
	    try {
		mToneSettingsLocal.remove(key);
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Returns null when the key is missing or the read throws.
     */
    private byte[] pGetByteValueDS(String key, boolean storable) {

	byte[] bytes = null;

	if (storable) {
	    try {
		bytes = mToneSettingsStore.getBytes(key);
	    } catch (Exception e) {
	    }
	} else {
	    try {
		bytes = mToneSettingsLocal.getBytes(key);
	    } catch (Exception e) {
	    }
	}
	return bytes;
    }

    /**
     * If setBytes throws, the Tone keeps its previous data source, because setDataToParse runs
     * only after a successful write.
     */
    private void pSetByteValueDS(String key, byte[] bytes, boolean storable, Tone tone) {

	if (storable) {
	    try {
		mToneSettingsStore.setBytes(key, bytes);
		tone.setDataToParse(new ToneRecordStore.Getter(mToneSettingsStore, key));
	    } catch (Exception e) {
	    }
	} else {
	    try {
		mToneSettingsLocal.setBytes(key, bytes);
		tone.setDataToParse(new ToneRecordStore.Getter(mToneSettingsLocal, key));
	    } catch (Exception e) {
	    }
	}
    }

    /****************************************************************
     ** used to convert old SMS ringtones to the new ToneGallery   **
     ****************************************************************/

    private void pRemove(String s) {

	// A legacy key is deleted both from global Settings and from the database opened with true.
	Settings.remove(s);
	pRemoveDS(s, true);
    }

    /**
     * Deletes four keys for each of the ten slots plus the two single keys, which makes 42
     * removals.
     */
    private void pRemoveOldStyleKeys() {

	for (int i = 0; i < OLD_STYLE_MAX; i++) {

	    pRemove(TG_RING_TONE_IDBASE + i);
	    pRemove(TG_RING_TONE_TYPE_BASE + i);
	    pRemove(TG_RING_TONE_BASE + i);
	    pRemove(TG_RING_TONE_NAME + i);
	}
	pRemove(TG_LAST_UID);
	pRemove(TG_TIMESTAMP);
    }

    private void pConvertTonesToNew() {

	// Conversion runs only while TG_LAST_UID is present, and the old keys are removed at the end,
	// so it happens at most once.
	if (Settings.getIntValue(TG_LAST_UID, -1) != -1) {

	    DEBUG.p("AUDIO::Saving old SMS ringtones into the new ToneGallery");

	    for (int i = 0; i < OLD_STYLE_MAX; i++) {
		
		int resourceID = Settings.getIntValue(TG_RING_TONE_IDBASE + i, 0);

		// Slots with resource ID 0 are empty and are skipped.
		if (resourceID != 0) {

		    int origin = Settings.getIntValue(TG_RING_TONE_TYPE_BASE + i, 0);
		    String name = Settings.getStringValue(TG_RING_TONE_NAME + i);

		    // Only USER-origin slots not already installed are moved over; slot i's hex string
		    // under TGRTi is decoded to bytes and added with its TGRNi name. Other slots are
		    // dropped when the keys are removed.
		    if (origin == ToneOrigin.USER) {
			if (!ToneGallery.isInstalled(null, resourceID)) {
			    ToneGallery.add(1, 
					    StringUtils.hexStringToBytes(Settings.getStringValue(TG_RING_TONE_BASE + i)),
					    name, resourceID,
					    null, null, 1, 0, false);
			}
		    }
		}
	    }
	    pRemoveOldStyleKeys();
	}
    }
}
