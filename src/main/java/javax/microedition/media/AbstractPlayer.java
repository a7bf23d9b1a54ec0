package javax.microedition.media;

import danger.util.Arrays;
import danger.util.IdentityHashtable;

import java.util.Enumeration;

/**
 * Holds the state, content type and listener handling shared by every player type; subclasses move
 * mState through UNREALIZED, REALIZED, PREFETCHED, STARTED and CLOSED.
 */
abstract class AbstractPlayer implements Player {
    /**
     * A null type is accepted. Otherwise the type must be image/jpeg or appear in
     * Manager.sAllContentTypes, matched case-insensitively by binary search, so that list must be
     * sorted in the same order.
     */
    AbstractPlayer(String contentType) throws MediaException {
	// null content type
	if (contentType == null) {
	    // null is acceptable, don't have to do anything.
	} else if ("image/jpeg".equals(contentType)) {
	    // image/jpeg is always acceptable
	} else if (Arrays.binarySearch(Manager.sAllContentTypes, contentType,
		String.CASE_INSENSITIVE_ORDER) < 0) {
	    // finally, search through the supported content types for it
	    throw new MediaException("content type " + contentType
		    + " is unsupported");
	}

	// must be ok.
	mContentType = contentType;
    }

    public void close() {
	// Closing twice does nothing. Listeners hear CLOSED before they are dropped.
	if (mState != Player.CLOSED) {
	    mState = Player.CLOSED;
	    notifyListeners(PlayerListener.CLOSED, null);
	    // Once this is null, notifyListeners would throw, which is why every later listener path
	    // first checks for CLOSED.
	    mListeners = null;
	}
    }

    public void setTimeBase(TimeBase timeBase) throws MediaException {
	ensureNotClosedOrUnrealized();
	// The time base can only change while the player is not started.
	ensureNotStarted();

	// you can set a null or system time base
	if (timeBase != null && timeBase != Manager.getSystemTimeBase()) {
	    throw new MediaException("arbitrary time bases not supported");
	}
    }

    public TimeBase getTimeBase() {
	ensureNotClosedOrUnrealized();
	// only system time base is supported
	return Manager.getSystemTimeBase();
    }

    public int getState() {
	// this may be called from any state, so don't use the ensure methods
	// which throw
	return mState;
    }

    final void setState(int state) {
	mState = state;
    }

    public String getContentType() {
	ensureNotClosedOrUnrealized();
	return mContentType;
    }

    public void addPlayerListener(PlayerListener listener) {
	ensureNotClosed();
	if (listener != null) {
	    // The map is keyed by identity, so adding the same listener again does not register it
	    // twice.
	    mListeners.put(listener, listener);
	}
    }

    public void removePlayerListener(PlayerListener listener) {
	ensureNotClosed();
	if (listener != null) {
	    mListeners.remove(listener);
	}
    }

    /***
	 * Utility method for throwing a "player is closed" error. Should be
	 * called at the top of every method which requires the player to be not
	 * closed.
	 ***/
    final void ensureNotClosed() {
	// if closed, then throw
	if (mState == Player.CLOSED) {
	    throw new IllegalStateException("player closed");
	}
    }

    /***
	 * Utility method for throwing a "player is started" error. Should be
	 * called at the top of every method which requires the player to be not
	 * started.
	 ***/
    final void ensureNotStarted() {
	// if started, then throw
	if (mState == Player.STARTED) {
	    throw new IllegalStateException("player started");
	}
    }

    /**
     * This rejects both closed and unrealized players, and reports closed first.
     */
    final void ensureNotClosedOrUnrealized() {
	if (mState == Player.CLOSED) {
	    throw new IllegalStateException("player closed");
	} else if (mState == Player.UNREALIZED) {
	    throw new IllegalStateException("player unrealized");
	}
    }

    /***
	 * Utility method for throwing an "player not prefetched" error. Should be
	 * called at the top of every method which requires the player to be in
	 * the prefetched or started states.
	 ***/
    final void ensurePrefetchedOrStarted() {
	// if neither prefetched nor started, then throw
	if (mState != Player.PREFETCHED && mState != Player.STARTED) {
	    throw new IllegalStateException("player not prefetched");
	}
    }

    /***
	 * Calls PlayerListener.playerUpdate() on all registered listeners
	 * with the passed-in parameters.
	 * 
	 * @param event-
	 *                one of the PlayerListener strings
	 * @param eventData-
	 *                event-specific data
	 ***/
    final void notifyListeners(String event, Object eventData) {
	// Listeners are called in the map's enumeration order, which is not the order they were added.
	for (Enumeration e = mListeners.keys(); e.hasMoreElements();) {
	    PlayerListener pl = (PlayerListener) e.nextElement();
	    pl.playerUpdate(this, event, eventData);
	}
    }

    // data and methods ///////////////////////////////////////////////////////

    // the content type of this player
    String mContentType;

    // the player state
    volatile int mState;

    // registered listeners
    private IdentityHashtable mListeners = new IdentityHashtable();

    {
	// Every player starts out unrealized.
	mState = Player.UNREALIZED;
    }
}
