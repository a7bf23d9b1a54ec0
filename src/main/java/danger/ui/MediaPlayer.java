/*
 * Drives one PlayableMedia object and reports to the parent window through events: SET_VALUES
 * carries the length and position once the media is loaded, UPDATE_VALUE carries the position, and
 * DONE and FAILED signal the end or a missing media object. startPlaying starts a repeating timer
 * at UPDATE_INTERVAL with this listener as its target. receiveEvent uses events of type -26 to
 * send position updates and to release the media when it finishes. mFinished and mMediaObject are
 * shared between the control calls and event handling, and several updates to them are made while
 * holding this object's lock.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.media.PlayableMedia;

/**
    Controls playback of a PlayableMedia object.
**/
final class MediaPlayer extends Listener
{
    /**
        Initializes the MediaPlayer with a PlayableMedia object and the
        filter to play it with, and reports progress to the parent window.
    */
    public MediaPlayer (Window parent,
                        PlayableMedia media,
                        int playFilter)
    {
        mParent = parent;
        mPlayFilter = playFilter;
        init (media);
    }
    
    void init (PlayableMedia mediaObject)
    {
        System.out.println ("MEDIA: filter " + mPlayFilter);
        if (mediaObject == null)
        {
            // A null media object sends FAILED and leaves mMediaObject unset, so the later control
            // calls only log and return.
            sendEvent (new Event (mParent, FAILED, 0, 0, null));
            return;
        }
    
        // If stop already ran before the media arrived, the new media is destroyed at once instead
        // of being kept.
        if (mFinished)
        {
            mediaObject.destroy ();
            return;
        }
    
        synchronized (this)
        {
            mMediaObject = mediaObject;
            if (mMediaObject != null)
            {
                // Starts the media and then pauses it right away, so that the length and position
                // can be read and sent with SET_VALUES while playback waits for startPlaying or
                // playOrPause.
                mMediaObject.startPlaying (mPlayFilter);
                mMediaObject.pause ();
                
                int duration = mMediaObject.getMillisecondLength ();
                
                sendEvent (new Event (mParent, SET_VALUES, duration, getPosition (), null));
            }
        }
    }
    
    
    void startPlaying ()
    {
            if (mMediaObject != null)
        {
            mFinished = false;
            // A media object paused by init resumes from where it is; otherwise playback restarts
            // with the same filter.
            if (mMediaObject.isPaused ()) mMediaObject.resume ();
            else mMediaObject.startPlaying (mPlayFilter);
        }
        else
        {
            System.out.println ("MEDIA: MediaPlayer.startPlaying: mMediaObject is NULL");
        }

        // Each call creates a new repeating timer and does not stop any existing one.
        mTimer = new Timer (UPDATE_INTERVAL, true, this);
        if (mTimer != null) mTimer.start ();
    }
    
    public boolean receiveEvent (Event event)
    {
        switch (event.type)
        {
            case -26:
            // After finishing, the next event of this type sends DONE and stops the timer; that
            // ends the periodic updates.
            if (mFinished) 
            {
                sendEvent (new Event (mParent, DONE));
                if (mTimer != null) mTimer.stop ();
                return true;
            }
            synchronized (this)
            {           
                if (mMediaObject != null) 
                {           
                    // When the media reports that it is done, it is stopped, destroyed and
                    // cleared. mFinished is then set, so the next such event sends DONE.
                    if (mMediaObject.isDone ())
                    {
                        mMediaObject.stopPlaying ();
                        mMediaObject.destroy ();
                        mMediaObject = null;
                        mFinished = true;
                        break;
                    }
                    else updateValue ();
                }
            }
            return true;
        }
        return super.receiveEvent (event);
    }
    
    private void updateValue ()
    {
        sendEvent (new Event (mParent, UPDATE_VALUE, 0, getPosition (), null));
    }
    
    void stop ()
    {
        // Set before taking the lock, so an init that runs after this call destroys its media
        // instead of playing it.
        mFinished = true;
        synchronized (this)
        {           
            if (mTimer != null) 
            {
                mTimer.stop ();
                mTimer = null;
            }
            if (mMediaObject != null) 
            {
                mMediaObject.stopPlaying ();
                mMediaObject.destroy ();
                mMediaObject = null;
            }
        }
    }

    void rewindToStart ()
    {
        if (mMediaObject == null) 
        {
            System.out.println ("MEDIA: MediaPlayer.rewindToStart: mMediaObject is NULL");
            return;
        }
        
        mMediaObject.setMillisecondPosition (0);
        updateValue ();
    }
    
    boolean isPaused ()
    {
        if (mMediaObject != null) return mMediaObject.isPaused ();
        return false;
    }
    
    void playOrPause ()
    {
        if (mMediaObject == null) 
        {
            System.out.println ("MEDIA: MediaPlayer.playOrPause: mMediaObject is NULL");
            return;
        }
        
        // Toggles between playing and paused. Once the media is done, it is started again, which
        // also clears mFinished.
        if (mMediaObject.isPaused ()) mMediaObject.resume ();
        else if (!mMediaObject.isDone ()) mMediaObject.pause ();
        else
        {
            if (!mFinished) System.out.println ("MEDIA: MediaPlayer.playOrPause: mFinished false but object is done!");
            mFinished = false;
            mMediaObject.startPlaying (mPlayFilter);
        }
    }
    
    void rewind ()
    {
        if (mMediaObject == null)
        {
            System.out.println ("MEDIA: MediaPlayer.rewind: mMediaObject is NULL");
            return;
        }
        int pos = mMediaObject.getMillisecondPosition ();
        // Steps back one tenth of the length and stops at zero; for a length of 60000, a position
        // of 10000 becomes 4000 and a position of 4000 becomes 0.
        int skip = mMediaObject.getMillisecondLength () / 10;
        if (pos > skip) pos -= skip;
        else pos = 0;
        mMediaObject.setMillisecondPosition (pos);
        updateValue ();
    }
    
    void fastForward ()
    {
        if (mMediaObject == null)
        {
            System.out.println ("MEDIA: MediaPlayer.fastForward: mMediaObject is NULL");
            return;
        }
        int pos = mMediaObject.getMillisecondPosition ();
        int skip = mMediaObject.getMillisecondLength () / 10;
        int max = mMediaObject.getMillisecondLength ();
        // Steps forward one tenth of the length and stops at the end; for a length of 60000, a
        // position of 57000 is not below 54000, so it becomes 60000.
        if (pos < max - skip) pos += skip;
        else pos = max;
        mMediaObject.setMillisecondPosition (pos);
        updateValue ();
    }
    
    private int getPosition ()
    {
        // Needs mMediaObject to be non-null; every shown caller checks this first.
        return mMediaObject.getMillisecondPosition ();
    }
    
    // private fields
    private Window mParent;
    private int mPlayFilter;
    private boolean mFinished;
    private Timer mTimer;
    private PlayableMedia mMediaObject = null;
    
    // constants
    private static final int UPDATE_INTERVAL = 100;
    
    /**
     * These are event types sent to mParent; the duration and position travel in the event's
     * integer arguments.
     */
    static final int SET_VALUES = 1003;
    static final int UPDATE_VALUE = 1004;
    static final int DONE = 1005;
    static final int FAILED = 1006;
}
