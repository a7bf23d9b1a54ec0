/*
 * Wraps a video player handle, held as an integer reference, behind the PlayableVideo,
 * PlayableAudio and MarkableMedia interfaces. Nearly every public method forwards to a private
 * static helper that calls the shared static JVideo or JAudio object. Many of them then pass the
 * integer status to handleError, which either throws a typed exception or logs, depending on a
 * per-instance flag. Video calls use mReference and audio calls use mAudioReference. Position,
 * done and stopped callbacks are kept as Event templates, and copies are posted when package code
 * calls the do...CallbackEvent methods; stop and startAtOffset together keep the stopped event
 * from going out twice in one run.
 */
package danger.video;

import danger.app.Event;
import danger.audio.JAudio;
import danger.audio.PlayableAudio;
import danger.audio.VolumeManager;
import danger.audio.VolumeSelector;
import danger.media.CorruptFileException;
import danger.media.DRMClockException;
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
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

import java.util.Hashtable;

/**
 * Superclass for video player class.
 *
 * Video is the default implementation of this abstract.
 *
 * @see Video
 *
 * @hide
 */
abstract class AbstractPlayableVideo
    implements PlayableVideo, PlayableAudio, MarkableMedia
{

   /**
    * Handle passed to every JVideo call; the constructor rejects -1.
    */
   int mReference;
   /**
    * Buffer stored and returned by pSetData and pGetData; destroy drops it.
    */
   byte[] mData;
   /**
    * Handle passed to every JAudio call. The constructor sets it to 0, and hasAudio reports false
    * while it stays 0.
    */
   int mAudioReference;
   /**
    * Display target for playback; startWithFilter creates one when it is null, and destroy hides
    * and clears it.
    */
   View mView;

   /**
    * Shared by all instances and read by every video helper, so it must be assigned before any
    * instance method that reaches a helper runs.
    */
   static JVideo sSimVideo;
   /**
    * Like sSimVideo, but read by the audio helpers.
    */
   static JAudio sSimAudio;

   // callback events
   private Hashtable mPositionEvents;
   /**
    * Template for the done event; a copy is posted each time, and the field is cleared after one
    * post when mDoDoneEventOnce is set.
    */
   private Event mDoneEvent;
   private Event mStoppedEvent;
   /**
    * Cleared by startAtOffset and setStoppedCallbackEvent, and set by doStoppedCallbackEvent.
    */
   private boolean mStoppedFired; // flag when stopped event fired since last START
   private boolean mDoDoneEventOnce; // mDoneEvent should only go off once.
   private boolean mDoStoppedEventOnce; // mStoppedEvent should only go off once.
   /**
    * When false, handleError only prints nonzero codes to standard error, and callers go on with a
    * default value.
    */
   private boolean mExceptionsEnabled;

   /**
    * Wraps an already allocated handle; a reference of -1 counts as a failed allocation and raises
    * VideoException before any field is set or the object is registered with VideoManager.
    */
   AbstractPlayableVideo(int reference, View view) throws VideoException
   {
      if (reference == -1) {
         VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Object new failed");
         throw new VideoException();
      }
      mReference = reference;
      mView = view;
      mAudioReference = 0;
      
      // Track this object with a VideoReference
      new VideoReference(this, mReference); 
      // Register with the video manager
      VideoManager.addVideoObject(this);
   }

/* Video methods: */
   public void setPriority(int level)
   {
      int result = _setPriority(mReference, level);
      handleError(result);
   }

   public int getPriority()
   {
      int result = _getPriority(mReference);
      // Nonnegative results are values, so only negative ones go to handleError; with exceptions
      // disabled the caller gets 0 instead of the error code. The other getters below follow the
      // same pattern.
      if (result < 0) { handleError(result); return 0; }
      return result;
   }

   public void setLoopCount(int loopCount)
   {
      int result = _setLoopCount(mReference, loopCount);
      handleError(result);
   }

   public int getLoopCount()
   {
      int result = _getLoopCount(mReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }

   public boolean isLoaded()
   {
      return _isLoaded(mReference);
   }

   public boolean isPaused()
   {
      return _isPaused(mReference);
   }

   public void pause()
   {
      int result = _pause(mReference);
      handleError(result);
   }

   public void resume()
   {
      int result = _resume(mReference);
      handleError(result);
   }
   
   public int getMillisecondLength()
   {
      int result = _getMillisecondLength(mReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }

   public int getMillisecondPosition()
   {
      int result = _getMillisecondPosition(mReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }

   public void setMillisecondPosition(int ms)
   {
      int result = _setMillisecondPosition(mReference, ms);
      handleError(result);
   }
   
   public int getUniqueID()
   {
      return _getUniqueID(mReference);
   }
   
   public int getMediaType()
   {
      return _getMediaType(mReference);
   }
   
   public void setLoopingEnabled(boolean enable)
   {
      int result = _setLoopingEnabled(mReference, enable);
      handleError(result);
   }
   public boolean isLoopingEnabled()
   {
      return _isLoopingEnabled(mReference);
   }
   public int getCurrentLoopNumber()
   {
      int result = _getCurrentLoopNumber(mReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }
   public int getMarkerCount()
   {
      int result = _getMarkerCount(mReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }
   public int getMarkerIDByIndex(int index)
   {
      int result = _getMarkerID(mReference, index);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }
   public String getMarkerNameByIndex(int index)
   {
      // A negative id means the index lookup failed; the name is fetched only for a valid id, and
      // otherwise null is returned once handleError comes back.
      int id = _getMarkerID(mReference, index);
      if (id < 0) { handleError(id); return null; }
      return _getMarkerName(mReference, id);
   }
   /**
    * Returns the raw result; nothing is passed to handleError.
    */
   public String getMarkerNameByID(int id) { return _getMarkerName(mReference, id); }
   public int getMarkerPositionByIndex(int index)
   {
      // Stays 0 when the index lookup fails, so a bad index yields 0 once handleError returns.
      int result = 0;
      int id = _getMarkerID(mReference, index);
      if (id >= 0) {
         result = _getMarkerPosition(mReference, id);
         if (result < 0) { handleError(result); return 0; }
      } else {
         handleError(id);
      }
      return result;
   }
   public int getMarkerPositionByID(int id)
   {
      int result = _getMarkerPosition(mReference, id);
      if (result < 0) { handleError(result); return 0; }
      return result;
   }
   public void setPositionToMarkerByIndex(int index)
   {
      // The index is first turned into a marker id, and only a nonnegative id is used to move the
      // position.
      int id = _getMarkerID(mReference, index);
      if (id >= 0) {
         int result = _setPositionToMarker(mReference, id);
         handleError(result);
      } else {
         handleError(id);
      }
   }
   public void setPositionToMarkerByID(int id)
   {
      int result = _setPositionToMarker(mReference, id);
      handleError(result);
   }

    
/* PlayableAudio methods: */
   public void startPlaying()
   {
      // Both overloads route through startWithFilter, which ignores the level.
      this.startWithFilter(0);
   }
   
   public void startPlaying(int filterLevel)
   {
      this.startWithFilter(filterLevel);
   }
   
   public boolean isPlaying()
   {
      return _isPlaying(mReference);
   }
   
    public boolean isDone()
   { 
      return _isDone(mReference);
   }
   
    public void stopPlaying()
   {
      // Goes through stop, so the stopped callback still fires.
      this.stop();
   }
    
/* Playable methods: */
   public void setPlaybackRate(int rate)
   {
      int result = _setPlaybackRate(mReference, rate);
      handleError(result);
   }

   public int getPlaybackRate()
   {
      return _getPlaybackRate(mReference);
   }

   /**
    * The Playable marker methods below return raw results and never call handleError, so negative
    * values reach the caller unchanged.
    */
   public int getMarkerID(int i)
   {
      return _getMarkerID(mReference, i);
   }

   public String getMarkerName(int id)
   {
      return _getMarkerName(mReference, id);
   }

   public int getMarkerPosition(int id)
   {
      return _getMarkerPosition(mReference, id);
   }

   public void setPositionToMarker(int id)
   {
      // The status from this call is discarded.
      _setPositionToMarker(mReference, id);
   }

   /**
    * Registers or clears the event posted when playback reaches ms milliseconds. Entries are keyed
    * by the Integer value of ms, so a second event at the same ms replaces the first in the table.
    * A null event unregisters that position and removes its entry. The table is created on the
    * first call.
    */
   public void setPositionCallbackEvent(Event event, int ms)
   {
      // if the hash table doesn't exist, create it.
      if (mPositionEvents == null)
         mPositionEvents = new Hashtable();
         
      VideoManager.debugPrint(VideoManager.DEBUG_PLAYABLE, "VIDEO:setPositionCallbackEvent " + ms);

      if (event != null) {
         // add event object to hash table.
         // Doesn't copy, so don't change event while registered
         mPositionEvents.put(new Integer(ms), event);

         // register callback with jvideo.
         VideoManager.debugPrint(VideoManager.DEBUG_PLAYABLE, "VIDEO:setPositionCallbackEvent calling _setPositionCallback");
         _setPositionCallback(mReference, ms);
      } else {
         // remove callback
         _removePositionCallback(mReference, ms);
         // remove from hash table.
         mPositionEvents.remove(new Integer(ms));
      }
   }

   public void setDoneCallbackEvent(Event event)
   {
      setDoneCallbackEvent(event, false);
   }
   
   /**
    * With once set, the event is cleared after its first post, so later completions post nothing
    * until an event is set again.
    */
   public void setDoneCallbackEvent(Event event, boolean once)
   {
      mDoneEvent = event;
      mDoDoneEventOnce = once;
   }

   public void setStoppedCallbackEvent(Event event)
   {
      setStoppedCallbackEvent(event, false);
   }

   public void setStoppedCallbackEvent(Event event, boolean once)
   {
      mStoppedEvent = event;
      // Cleared so that the new event can fire on the next stop, even if a stop already happened
      // in this run.
      mStoppedFired = false;
      mDoStoppedEventOnce = once;
   }

/* Destroy. */
    public void destroy()
   {
      // stop may throw when exceptions are enabled; the exception is swallowed so that the view,
      // data, manager registration and handle are still released.
      try {
        this.stop();
      } catch ( RuntimeException exn ) { /* Nothing to do */ }
      // Hide the view
      if (mView != null) {
         mView.hide();
         mView = null;
      }
      mData = null;
      VideoManager.removeVideoObject(this);
      cleanup(mReference);
      // Clears both templates so that a later doDoneCallbackEvent or doStoppedCallbackEvent posts
      // nothing; position events stay in their table.
      mDoneEvent = mStoppedEvent = null;
   }

/* AbstractPlayableVideo methods: */
   public boolean startAtOffset(int ms)
   {
      // When the video has audio, set buzz/flash from the volume manager's mute state
      if( hasAudio() ) {
        // Buzz is enabled only when the BUZZER selector is not muted, and flash only when FLASHER
        // is not muted; without an audio handle this step is skipped.
        this.setBuzzFlash( !VolumeManager.isMuted( VolumeSelector.BUZZER ),
                           !VolumeManager.isMuted( VolumeSelector.FLASHER ) );
      }
      
      // Reset before starting so that the next stop or stopPlaying posts the stopped event again.
      mStoppedFired = false;
      int result = _start(mReference, ms);
      handleError(result);
      // True only for a status of 0; with exceptions enabled, a failing start throws inside
      // handleError instead of returning false.
      return (result == 0);
   }

   /**
    * Posts the stopped event before the JVideo stop call, so the callback goes out even if that
    * call fails; doStoppedCallbackEvent limits it to one post per run.
    */
   public void stop()
   {
      // Force stopped event.
      doStoppedCallbackEvent();

      // Do the stopping
      int result = _stop(mReference);
      handleError(result);
   }

   public boolean hasVideo()
   {
      return _hasVideo(mReference);
   }

   public boolean hasAudio()
   {
      // Depends only on the audio handle, not on the media content.
      return (mAudioReference != 0);
   }
   
   public int getEncodedHeight()
   { 
      return _getEncodedHeight(mReference);
   }

   public int getEncodedWidth()
   {
      return _getEncodedWidth(mReference);
   }
   
   public int getEncodedFPS()
   { 
      return _getEncodedFPS(mReference);
   }

    public int getPlayingFPS()
   {
      return _getPlayingFPS(mReference);
   }

   public int getEncodedBitrate()
   {
      return _getEncodedBitrate(mReference);
   }
   
   public void setScaleToFit(boolean scale)
   { 
      _setScaleToFit(mReference, scale);
   }

   public boolean getScaleToFit()
   { 
      return _getScaleToFit(mReference);
   }
   
   public void setPen(Pen p)
   {
      _setPen(mReference, p);
   }

   public void enableOverlay(boolean b)
   {
      _enableOverlay(mReference, b);
   }

   public boolean isOverlayEnabled()
   {
      return _isOverlayEnabled(mReference);
   }

   public void setOverlay(Bitmap img, int x, int y, int alpha)
   { 
      _setOverlay(mReference, img, x, y, alpha);
   }

   public void setOverlay(Bitmap img, int x, int y)
   {
      // Uses alpha 255, so setOverlay(img, 10, 20) behaves as setOverlay(img, 10, 20, 255).
      setOverlay(img, x, y, 255);
   }
   
/* Sets the video display rectangle to the given View */
   public void setView(View view)
   {
      // The view must be non-null, because its global bounds are read at once; its left, top,
      // right and bottom edges are passed in that order as the view rectangle.
      mView = view;
      _setViewRect(mReference, mView.getGlobalLeft(), mView.getGlobalTop(),
                  mView.getGlobalRight(), mView.getGlobalBottom());
   }

/* AbstractPlayableVideo PlayableAudio  methods: */
   /**
    * Set to a discrete volume class.
    */
   public void setVolumeClass(int c)
   {
      // The volume, stereo, buzz, flash, mute and fade methods act on mAudioReference, not
      // mReference.
      int result = _setVolumeClass(mAudioReference, c);
      handleError(result);
   }

    /**
     * Get current volume class.
     * @return class, or 0 on error
     */
    public int getVolumeClass() {
      int result = _getVolumeClass(mAudioReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
    }
    
    /**
     * Set volume to level.
     * @see VolumeManager
     * @param level Volume level
     */
    public void setVolume(int level) {
      int result = _setVolume(mAudioReference, level);
      handleError(result);
    }
    
    public int getVolume() {
      int result = _getVolume(mAudioReference);
      if (result < 0) { handleError(result); return 0; }
      return result;
    }
    
    /**
     * Statically choose a position in stereo field.
     * @param value Position in stereo image 
     */
    public void setStereoPosition(int value) {
      int result = _setStereoPosition(mAudioReference, value);
      handleError(result);
    }
    
    /**
     * @see setStereoPosition
     */
    public int getStereoPosition() { return _getStereoPosition(mAudioReference); }
    
    /**
     * Video sound cannot be transposed; any nonzero pitch throws.
     * @param pitch The pitch shift
     */
    public void setTranspose(int pitch) {
        // A pitch of 0 is accepted and does nothing, which matches getTranspose always returning
        // 0.
        if ( pitch != 0 ) {
          throw new PlayableMediaException( "Video sound cannot be transposed" );
        }
    }
    
    /**
     * @see setTranspose
    */
    public int getTranspose() { return 0; }
    
    /**
     * Video sound cannot be tuned; any nonzero tuning throws.
     */
    public void setTuning(int tuning) {
      // As with setTranspose, 0 is accepted as a no-op.
      if ( tuning != 0 ) {
        throw new PlayableMediaException( "Video sound cannot be tuned" );
      }
    }
    
    public int getTuning() { return 0; }
    
    public void setBuzzFlashEnable( boolean buzzOn, boolean flashOn ) {
      int result = _setBuzzFlashEnable( mAudioReference, buzzOn, flashOn );
      handleError( result );
    }

    public void setBuzzFlash( boolean buzzOn, boolean lightOn ) {
      // startAtOffset calls this with the volume manager's mute state when audio is present.
      int result = _setBuzzFlash( mAudioReference, buzzOn, lightOn );
      handleError( result );
    }
    
    /**
     * Shows the video in its view, creating a screen window if needed, and
     * starts playback from the beginning. The filter level is ignored.
     */
    public boolean startWithFilter( int priority )
    {
      // A missing view is replaced by a VideoScreenWindow built from this object, which requires
      // this to be a Video; the priority argument is never used, and playback always starts at
      // offset 0.
      if (mView == null)
        mView = new VideoScreenWindow((Video)this);
      setView(mView);
      return startAtOffset(0);
    }
   
   // "mute" this instance only.
   public void setMute(boolean mute) {
      int result = _setMute(mAudioReference, mute);
      handleError(result);
   }
   
   public boolean isMuted() {
      return _isMuted(mAudioReference);
   }

   /**
    * Fades volume level between values range.
    * @param from starting volume level
    * @param to ending volume level
    * @param ms number of milliseconds in fade
    */
   public void fadeFromToInTime(int from, int to, int ms) {
      int result = _fadeFromToInTime(mAudioReference, from, to, ms);
      handleError(result);
   }
   
   /* Internal methods.  These are for package access only. */
   int getAudioHandle() {
      // Asks JVideo for the audio handle of mReference; it neither reads nor sets mAudioReference.
      return _getAudioHandle(mReference);
   }
   
   void enableRuntimeExceptions(boolean enable) {
      mExceptionsEnabled = enable;
      System.out.println( "VIDEO: enableRuntimeExceptions set to " + enable + " on player " 
                            + this );
   }
   
   boolean areRuntimeExceptionsEnabled() {
      return mExceptionsEnabled;
   }
   
   /**
    * With exceptions enabled, maps a status code to an exception. The success code returns
    * quietly, each listed code throws its typed exception, and any other value, positive or
    * negative, throws PlayableMediaException carrying the number. With exceptions disabled,
    * nonzero codes are printed to standard error and ignored, so callers must supply their own
    * fallback value.
    */
   void handleError( int errNumber ) throws PlayableMediaException {
      if ( mExceptionsEnabled ) {
        switch( errNumber ) {
           case V_SHUT_DOWN:
           case V_SHUTTING_DOWN:
              throw new IllegalStateException( "Video system is shutting down" );
           // The literal codes in this group select the DRM and license exceptions.
           case -5027:
              throw new DRMSystemException( "DRM system error" );
           case -5026:
              throw new DRMSystemException( "System does not support DRM" );
           case -5025:
              throw new DRMClockException( "Secure clock error" );
           case -5024:
              throw new InvalidLicenseException( "License invalid" );
           case -5023:
              throw new MissingLicenseException( "License not found" );
           case V_FILE_NO_PERMISSION:
              throw new FilePermissionException( "Permission denied" );
           case V_FILE_LOCKED:
              throw new FileInUseException( "File in use by other process" );
           case V_FILE_NOT_FOUND:
              throw new FileNotFoundException( "File not found" );
           case V_FILE_ERROR:
              throw new FileSystemException( "File system error" );
           case V_OPERATION_NOT_SUPPORTED:
           case V_INVALID_OPERATION:
              throw new IllegalStateException( "Invalid or unsupported operation" );
           case V_CANT_TRANSLATE:
           case V_FORMAT_NOT_AVAILABLE:
           case V_INVALID_FORMAT:
           case V_INVALID_BANK:
              throw new PlayableMediaException( "Other error" );
           case V_LIMIT_EXCEEDED:
              throw new PlayableMediaException( "System resource limit exceeded" );
           case V_HARDWARE_NOT_AVAILABLE:
           case V_HARDWARE_FAILED:
              throw new MediaHardwareException( "Hardware failure" );
           case V_CODEC_NOT_SUPPORTED:
              throw new UnsupportedCodecException( "Unknown or unsupported video codec" );
           case V_FILE_NOT_SUPPORTED:
              throw new UnsupportedFormatException( "Unknown or unsupported file type" );
           case V_BAD_FILE:
              throw new CorruptFileException( "Corrupt or truncated file" );
           case V_NOT_LOADED:
              throw new IllegalStateException( "Player not loaded" );
           case V_NOT_SETUP:
              throw new IllegalStateException( "Player not set up" );
           case V_OUT_OF_RANGE:
           case V_PARAM_ERROR:
              throw new IllegalArgumentException( "Parameter error" );
           case V_OUT_OF_MEMORY:
              throw new MediaMemoryException( "Memory limit exceeded" );
           case V_NO_ERROR:
              break;
           default:
              throw new PlayableMediaException( "Unknown error: " + errNumber );
        }
      } else if ( errNumber != 0 ) {
        System.err.println( "VIDEO: handleError (exceptions not enabled): Got error "
                                  +errNumber );
      }
   }

   /**
    * Looks up the event registered for exactly pos milliseconds; if there is no table or no entry
    * for that position, nothing is posted.
    */
   void doPositionCallbackEvent(int pos)
   {
      if (mPositionEvents == null)
         return;
      // get registered event
      Event ev = (Event)mPositionEvents.get(new Integer(pos));
      if (ev != null) {
         // post a copy of the event.
         Event evc = new Event(ev);
         // A copy is sent so that the registered template stays unchanged and can fire again.
         evc.sendToTarget();
      }
   }

   void doDoneCallbackEvent()
   {
      if (mDoneEvent != null) {
         Event evc = new Event(mDoneEvent);
         evc.sendToTarget();
         // Cleared only after the copy is sent, so a once-only event still fires one time.
         if (mDoDoneEventOnce == true)
            mDoneEvent = null;
      }
   }

   void doStoppedCallbackEvent()
   {
      // Posts only if no stopped event has gone out since the last start or registration.
      if (mStoppedEvent != null && !mStoppedFired) {
         Event evc = new Event(mStoppedEvent);
         evc.sendToTarget();
         if (mDoStoppedEventOnce == true)
            mStoppedEvent = null;
      }
      // Set even when no event is registered; setStoppedCallbackEvent and startAtOffset clear it
      // again.
      mStoppedFired = true;
   }

   void doBitmapUpdateCallbackEvent(Event event)
   {
      // Ignored when there is no view, for example after destroy.
      if (mView != null) {
         mView.receiveEvent(event);
      }
   }

    /**
     * Disposes a handle by its number alone, without an instance, unlike cleanup, which destroy
     * uses.
     */
    static void dispose(int reference) {
       _dispose( reference );
    }

/* Protected methods: */
   protected void pSetData(byte[] data)
   {    
      // Stores the array itself, not a copy.
      mData = data;
   }

   protected byte[] pGetData()
   {
      return mData;
   }


/* Private methods: */
    private static void cleanup(int reference) {
       _cleanup( reference );
    }

// JVideo calls
    private static int _getAudioHandle(int _ref_) {
       // The helpers from here down dereference sSimVideo or sSimAudio and return their results
       // unchanged.
       return sSimVideo.getAudioHandle( _ref_ );
    }

   private static boolean _isLoaded(int _ref_){
      return sSimVideo.isLoaded( _ref_ );
   }
   
   private static int _pause(int _ref_){
      return sSimVideo.pause( _ref_ );
   }
   
   private static boolean _isPaused(int _ref_){
      return sSimVideo.isPaused( _ref_ );
   }

   private static int _resume(int _ref_){
      return sSimVideo.resume( _ref_ );
   }

   private static int _getMillisecondLength(int _ref_){
      return sSimVideo.getMillisecondLength( _ref_ );
   }

   private static int _getMillisecondPosition(int _ref_){
      return sSimVideo.getMillisecondPosition( _ref_ );
   }

   private static int _setMillisecondPosition(int _ref_, int ms){
      return sSimVideo.setMillisecondPosition( _ref_, ms );
   }

   private static int _getLoopCount(int _ref_){
      return sSimVideo.getLoopCount( _ref_ );
   }

   private static int _setLoopCount(int _ref_, int loopCount){
      return sSimVideo.setLoopCount( _ref_, loopCount );
   }
   
   private static int _setPriority(int _ref_, int i){
      return sSimVideo.setPriority( _ref_, i );
   }
   
   private static int _getPriority(int _ref_){
      return sSimVideo.getPriority( _ref_ );
   }

   private static int _getMediaType(int _ref_){
      // The media type comes from JVideo.getFileType.
      return sSimVideo.getFileType( _ref_ );
   }

   private static int _getUniqueID(int _ref_){
      return sSimVideo.getUniqueID( _ref_ );
   }
   
   private static int _setPlaybackRate(int _ref_, int rate){
      return sSimVideo.setPlaybackRate( _ref_, rate );
   }

   private static int _getPlaybackRate(int _ref_){
      return sSimVideo.getPlaybackRate( _ref_ );
   }

   private static int _setPositionCallback(int _ref_, int ms){
      return sSimVideo.setPositionCallback( _ref_, ms );
   }

   private static int _removePositionCallback(int _ref_, int ms){
      return sSimVideo.removePositionCallback( _ref_, ms );
   }

   private static int _start(int _ref_, int offsetMs){
      return sSimVideo.start( _ref_, offsetMs );
   }

   private static boolean _isPlaying(int _ref_){
      return sSimVideo.isPlaying( _ref_ );
   }

   private static boolean _isDone(int _ref_){
      return sSimVideo.isDone( _ref_ );
   }

   private static int _setLoopingEnabled(int _ref_, boolean enable){
      return sSimVideo.enableLooping( _ref_, enable );
   }

   private static boolean _isLoopingEnabled(int _ref_){
      return sSimVideo.isLoopingEnabled( _ref_ );
   }

   private static int _getCurrentLoopNumber(int _ref_){
      return sSimVideo.getCurrentLoopNumber( _ref_ );
   }

   private static int _getMarkerCount(int _ref_){
      return sSimVideo.getMarkerCount( _ref_ );
   }

   private static int _getMarkerID(int _ref_, int pos){
      return sSimVideo.getMarkerID( _ref_, pos );
   }

   private static String _getMarkerName(int _ref_, int id){
      return sSimVideo.getMarkerName( _ref_, id );
   }

   private static int _getMarkerPosition(int _ref_, int id){
      return sSimVideo.getMarkerPosition( _ref_, id );
   }

   private static int _setPositionToMarker(int _ref_, int id){
      return sSimVideo.setPositionToMarker( _ref_, id );
   }

   private static int _stop(int _ref_){
      return sSimVideo.stop( _ref_ );
   }

// JAudio calls
   private static int _setVolume(int _ref_, int level){
      return sSimAudio.setVolume( _ref_, level );
   }

   private static int _getVolume(int _ref_){
      return sSimAudio.getVolume( _ref_ );
   }

   private static int _setRouteBus(int _ref_, int bus){
      return sSimAudio.setRouteBus( _ref_, bus );
   }

   private static int _setBuzzFlashEnable(int _ref_, boolean buzzOn, boolean flashOn){
      // The flags are passed with flash first and buzz second.
      return sSimAudio.setFlashBuzzEnable( _ref_, flashOn, buzzOn );
   }

   private static int _setBuzzFlash(int _ref_, boolean buzzOn, boolean lightOn){
      // The same reordering applies here: lightOn goes first.
      return sSimAudio.setFlashBuzzStatus( _ref_, lightOn, buzzOn );
   }

   private static int _fadeFromToInTime(int _ref_, int volFrom, int volTo, int ms){
      return sSimAudio.fadeFromToInTime( _ref_, volFrom, volTo, ms );
   }
    
   private static int _setVolumeClass(int _ref_, int volumeClass){
      return sSimAudio.setVolumeClass( _ref_, volumeClass );
   }
    
   private static int _getVolumeClass(int _ref_){
      return sSimAudio.getVolumeClass( _ref_ );
   }
   
   private static int _setStereoPosition(int _ref_, int value) {
      return sSimAudio.setStereoPosition( _ref_, value );
   }
   
   private static int _getStereoPosition(int _ref_) {
      return sSimAudio.getStereoPosition( _ref_ );
   }

   private static int _setMute(int _ref_, boolean flag) {
      // The boolean selects between the JAudio mute and unmute calls.
      if (flag == true) {
         return sSimAudio.mute( _ref_ );
      } else {
         return sSimAudio.unmute( _ref_ );
      }
   }
   
   private static boolean _isMuted(int _ref_) {
      return sSimAudio.isMuted( _ref_ );
   }
   
// JVideo calls
    static int _getEncodedHeight(int _ref_)
   {
      return sSimVideo.vidGetEncodedHeight( _ref_ );
   }


   static int _getEncodedWidth(int _ref_)
   {
      return sSimVideo.vidGetEncodedWidth( _ref_ );
   }

    static int _getEncodedFPS(int _ref_)
   {
      return sSimVideo.vidGetEncodedFPS( _ref_ );
   }
    
    static int _getPlayingFPS(int _ref_)
   {
      return sSimVideo.vidGetPlayingFPS( _ref_ );
   }

   static int _getEncodedBitrate(int _ref_)
   {
      return sSimVideo.vidGetEncodedBitrate( _ref_ );
   }

   static boolean _getScaleToFit(int _ref_)
   {
      return sSimVideo.vidGetScaleToFit( _ref_ );
   }
   
   static void _setScaleToFit(int _ref_, boolean f)
   {
      sSimVideo.vidSetScaleToFit( _ref_, f );
   }

    static boolean _hasVideo(int _ref_)
   {
      return sSimVideo.vidHasVideo( _ref_ );
   }

   static void _setPen(int _ref_, Pen p)
   {
      sSimVideo.vidSetPen( _ref_, p );
   }

    static void _setViewRect(int _ref_, int x, int y, int w, int h)
   {
      // Receives the view's left, top, right and bottom edges from setView.
      sSimVideo.vidSetViewRect( _ref_, x, y, w, h );
   }

   static boolean _isOverlayEnabled(int _ref_)
   {
      return sSimVideo.vidIsOverlayEnabled( _ref_ );
   }

   static void _enableOverlay(int _ref_, boolean b)
   {
      sSimVideo.vidEnableOverlay( _ref_, b );
   }

   static void _setOverlay(int _ref_, Bitmap bitmap, int x, int y, int alpha)
   {
      sSimVideo.vidSetOverlay( _ref_, bitmap, x, y, alpha );
   }

   private static void _cleanup(int _ref_)
   {
      sSimVideo.cleanup(_ref_);
   } 

   static void _dispose(int ref) {
      sSimVideo.dispose( ref );
   }

}
