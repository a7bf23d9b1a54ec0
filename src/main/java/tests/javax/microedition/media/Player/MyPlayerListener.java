/*
 * Records which Player events arrived, as flags and counts guarded by the listener's own monitor.
 * Each event calls notifyAll, so a test thread waiting on the listener wakes up. The tests hold
 * the monitor, clear the flags, wait, and then read the getters to decide whether an event came or
 * the wait timed out.
 */
package tests.javax.microedition.media.Player;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MyPlayerListener implements PlayerListener {
    /**
     * This flag is set by every event, including event names that the branches below do not match,
     * so it separates "something arrived" from a timeout.
     */
    private boolean updated;

    private boolean started;

    private boolean ended;

    private boolean timeStopped;

    private boolean stopped;

    private boolean closed;

    private long stoppedTime;

    /**
     * This count survives clearEnded, so it can reach 2 across the two loops of a player.
     */
    private int startedCount = 0;

    private int endedCount = 0;

    MyPlayerListener() {
        this.updated = false;
        started = false;
        ended = false;
        timeStopped = false;
        stopped = false;
        closed = false;
    }

    /**
     * Because the method is synchronized, an event that arrives while a test holds the monitor,
     * outside wait, is delivered only once the test waits or leaves its synchronized block.
     */
    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        updated = true;
        if (event.equals(PlayerListener.STARTED)) {
            started = true;
            startedCount++;
        } else if (event.equals(PlayerListener.CLOSED)) {
            closed = true;
        } else if (event.equals(PlayerListener.STOPPED)) {
            stopped = true;
        } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
            ended = true;
            endedCount++;
        } else if (event.equals(PlayerListener.STOPPED_AT_TIME)) {
            timeStopped = true;
            // eventData is cast to Long for this event, so a payload of any other type throws
            // ClassCastException.
            stoppedTime = ((Long) eventData).longValue();
        }
        // notifyAll runs for every event, matched or not, so a waiting test re-checks its own
        // condition and loops.
        notifyAll();
    }

    synchronized boolean isUpdated() {
        return updated;
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized boolean isTimeStopped() {
        return timeStopped;
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized long getStoppedTime() {
        return stoppedTime;
    }

    synchronized boolean isEnded() {
        return ended;
    }

    synchronized int getStartedCount() {
        return startedCount;
    }

    synchronized int getEndedCount() {
        return endedCount;
    }

    /**
     * Resets every flag and both counts, unlike clearEnded and clearUpdated, which each reset only
     * one flag.
     */
    synchronized void clear() {
        updated = false;
        started = false;
        ended = false;
        timeStopped = false;
        stopped = false;
        closed = false;
        startedCount = 0;
        endedCount = 0;
        stoppedTime = 0;
    }

    synchronized void clearEnded() {
        ended = false;
    }

    synchronized void clearUpdated() {
        updated = false;
    }

}
