package danger.media;

import danger.app.Event;

/**
 * The PlayableMedia interface provides a very simple
 * API for applications playing media.
 */
public interface PlayableMedia
{
    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------

    /**
     * Priority level 1 for playback scheduling.
     * @see #setPriority
     */
    int PRIORITY_1 = 1;

    /**
     * Priority level 2 for playback scheduling.
     * @see #setPriority
     */
    int PRIORITY_2 = 2;

    /**
     * Priority level 3 for playback scheduling.
     * @see #setPriority
     */
    int PRIORITY_3 = 3;

    /**
     * Priority level 4 for playback scheduling.
     * @see #setPriority
     */
    int PRIORITY_4 = 4;

    /**
     * Priority level 5 for playback scheduling.
     * @see #setPriority
     */
    int PRIORITY_5 = 5;

    /**
     * Defines the default priority of playback.
     * @see #setPriority
     */
    int DEFAULT_PRIORITY = PRIORITY_5;

    /**
     * Destroys all native resources for the clip, canceling playback
     * if necessary.
     */
    void destroy();

    /**
     * Returns the length of the media in milliseconds.
     */
    int getMillisecondLength();

    /**
     * Sets the current playback position at the requested time in media.
     *
     * @param ms the time in milliseconds to seek to
     */
    void setMillisecondPosition(int ms);

    /**
     * Returns the current playback position of the media in milliseconds from the beginning.
     */
    int getMillisecondPosition();

    /**
     * Determines whether the object is currently playing.
     * @return true if currently playing
     */
    boolean isPlaying();

    /**
     * Determines whether the object is currently loaded for playback.
     */
    boolean isLoaded();

    /**
     * Returns the type of the media.
     */
    int getMediaType();

    /**
     * Starts playback.
     *
     * @see #isLoaded
     * @see #isPlaying
     * @see #startPlaying(int)
     */
    void startPlaying();

    /**
     * Starts playback with the given media type.
     *
     * @see #startPlaying()
     * @see #isLoaded()
     * @see #isPlaying()
     */
    void startPlaying(int mediaType);

    /**
     * Stops the media from playing.
     */
    void stopPlaying();

    /**
     * Determines whether the media has completed playback.
     */
    boolean isDone();

    /**
     * Determines whether playback of the media is paused.
     */
    boolean isPaused();

    /**
     * Pauses playback.
     */
    void pause();

    /**
     * Resumes playback after it has been paused.
     *
     * @see #pause
     */
    void resume();


    /**
     * Returns the unique ID that has been assigned to the object.
     *
     * @hide
     */
    int getUniqueID();

    /**
     * Sets whether this media clip loops automatically.
     * @see #isLoopingEnabled
     */
    void setLoopingEnabled(boolean d);

    /**
     * Determines whether this clip is looping automatically.
     * @return true indicates it is looping automatically.
     * @see #setLoopingEnabled
     */
    boolean isLoopingEnabled();

    /**
     * Sets the number of times to repeat playback of the object.
     *
     * @param loopCount The number of times to repeat playback of the object.
     */
    void setLoopCount(int loopCount);

    /**
     * Returns the loop count of the object.
     */
    int getLoopCount();

    /**
     * Returns the current loop number of the object being played.
     */
    int getCurrentLoopNumber();


    /**
     * Returns the number of markers available in the media.
     *
     * @see MarkableMedia
     * @see #getMarkerID
     * @see #getMarkerName
     * @see #getMarkerPosition
     */
    int getMarkerCount();

    /**
     * Returns the ID of the marker at the given index.
     *
     * @see MarkableMedia
     * @see #getMarkerCount
     * @see #getMarkerName
     * @see #getMarkerPosition
     */
    int getMarkerID(int indx);

    /**
     * Returns the name of a marker given its index.
     *
     * @see MarkableMedia
     * @see #getMarkerCount
     * @see #getMarkerID
     * @see #getMarkerPosition
     */
    String getMarkerName(int indx);

    /**
     * Returns the position of a marker given its index.
     *
     * @see MarkableMedia
     * @see #getMarkerCount
     * @see #getMarkerID
     * @see #getMarkerName
     */
    int getMarkerPosition(int indx);

    /**
     * Sets the position of playback to occur at the marker designated by
     * the index passed into this method.
     */
    void setPositionToMarker(int indx);


    /**
     * Sets the callback event that will be posted when playback
     * reaches the given position.
     *
     * @param positionCallback The event to post
     * @param msPosition       The millisecond position at which to post the event
     *
     * @see danger.app.Event
     */
    void setPositionCallbackEvent(Event positionCallback,int msPosition);

    /**
     * Sets a callback Event to be posted when playback of the media completes.
     *
     * @param callback The Event to send when media completes
     *
     * @see #setDoneCallbackEvent(danger.app.Event, boolean)
     * @see Event
     */
    void setDoneCallbackEvent(Event callback);

    /**
     * Sets a callback Event to be posted when playback of the media completes.
     *
     * @param callback The Event to send when media completes
     * @param repeat Whether the callback Event is posted repeatedly.
     *
     * @see #setDoneCallbackEvent(danger.app.Event)
     * @see Event
     */
    void setDoneCallbackEvent(Event callback,boolean repeat);

    /**
     * Sets a callback Event to be posted when playback of the media stops.
     *
     * @param callback The Event to send when media stops
     *
     * @see #setStoppedCallbackEvent(Event, boolean)
     * @see Event
     */
    void setStoppedCallbackEvent(Event callback);

    /**
     * Sets a callback Event to be posted when playback of the media stops.
     *
     * @param callback The Event to send when media stops
     * @param repeat Whether the callback Event is posted repeatedly.
     * @see #setStoppedCallbackEvent(Event)
     * @see Event
     */
    void setStoppedCallbackEvent(Event callback,boolean repeat);

    /**
     * Sets media priority in the playback system.
     *
     * @param priority The priority of this object relative to other media.
     */
    void setPriority(int priority);

    /**
     * Gets media priority.
     *
     * @see #setPriority(int)
     **/
    int getPriority();

    /**
     * Sets playback rate.
     *
     * @hide
     */
    void setPlaybackRate(int speed);

    /**
     * Gets playback rate.
     *
     * @see #setPlaybackRate(int)
     * @hide
     */
    int getPlaybackRate();


}
