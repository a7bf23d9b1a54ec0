/*
 * Records which player events have arrived so a test thread can wait on this object and then
 * inspect them. The player calls playerUpdate, which sets the flag for the matching event, stores
 * that event's data and wakes every thread waiting on the listener's monitor. Tests clear the
 * flags, wait, and then read them back through the accessors.
 */
package tests.javax.microedition.media.PlayerListener;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MyPlayerListener implements PlayerListener {
	/**
	 * updated is set by any event, including ones with no flag of their own; each other flag is
	 * set only by its matching event.
	 */
	private boolean updated, started, ended, timeStopped, durationUpdated, volumeChanged, stopped, closed;
	
	private Object startedEventData = null, closedEventData = null, endedEventData = null, stoppedEventData = null, timeStoppedEventData = null, durationUpdatedEventData = null;
	
	private Object volumeEventData = null;

    {
        updated = started = ended = timeStopped = stopped = closed = durationUpdated = volumeChanged = false;
    }

	/**
	 * Events are compared with equals against the PlayerListener constants, and an unmatched event
	 * sets only updated. Because this method is synchronized, a thread that clears the flags and
	 * then waits while holding the lock cannot miss an update in between.
	 */
	public synchronized void playerUpdate(Player player, String event, Object eventData) {
		updated = true;
		System.out.println("---- PLAYER UPDATE " + event);
		if (event.equals(PlayerListener.STARTED)) {			
			started = true;
			startedEventData = eventData;
			System.out.println("------ event data " + startedEventData);
		} else if (event.equals(PlayerListener.CLOSED)) {
			closed = true;
			closedEventData = eventData;
		} else if (event.equals(PlayerListener.STOPPED)) {
			stopped = true;
			stoppedEventData = eventData;
		} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
			ended = true;
			endedEventData = eventData;
		} else if (event.equals(PlayerListener.STOPPED_AT_TIME)) {
			timeStopped = true;
			timeStoppedEventData = eventData;
		} else if (event.equals(PlayerListener.DURATION_UPDATED)) {
	    	durationUpdated = true;			
	    	durationUpdatedEventData = eventData;
	    } else if (event.equals(PlayerListener.VOLUME_CHANGED)) {
	    	volumeChanged = true;			
	    	volumeEventData = eventData;
	    }
		notifyAll();
	}
	
	boolean isUpdated() {
		return this.updated;
	}
	
	boolean isStarted() {
		return this.started;
	}

	boolean isTimeStopped() {
		return this.timeStopped;
	}

	boolean isStopped() {
		return this.stopped;
	}

	boolean isClosed() {
		return this.closed;
	}

	boolean isDurationUpdated() {
		return this.durationUpdated;
	}
	
	boolean isEnded() {
		return this.ended;
	}

	boolean isVolumeChanged() {
		return this.volumeChanged;
	}
	
	/**
	 * Resets every flag but keeps the stored event data, so the getters still return the last data
	 * received for each event type.
	 */
	synchronized void clear() {
		this.updated = this.started = this.ended = this.timeStopped = this.stopped = this.closed = this.durationUpdated = this.volumeChanged = false;		
	}
	
	synchronized void clearEnded() {
		this.ended = false;
	}

	Object getStartedEventData() {
		return this.startedEventData;
		
	}
	
	Object getStoppedEventData() {
		return this.stoppedEventData;
		
	}
	
	Object getTimeStoppedEventData() {
		return this.timeStoppedEventData;
		
	}
	
	Object getEndedEventData() {
		return this.endedEventData;
		
	}
	
	Object getClosedEventData() {
		return this.closedEventData;
		
	}
	
	Object getDurationUpdatedEventData() {
		return this.durationUpdatedEventData;
		
	}
	
	Object getVolmeEventData() {
		return this.volumeEventData;		
	}	
}
