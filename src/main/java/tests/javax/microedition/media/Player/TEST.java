/*
 * Tests MIDP media Players created from a tone device locator, a MIDI resource and a WAV resource.
 * test_Player2062 sets a loop count of 2 and requires exactly two END_OF_MEDIA events and no
 * restart afterwards. test_Player2004 checks that a listener removed before start gets no events.
 * Each player is realized, given a tone sequence when it exposes ToneControl, driven through the
 * MyPlayerListener monitor, and closed in finally.
 */
package tests.javax.microedition.media.Player;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

public class TEST extends TestCase {

    /**
     * Every call builds new players. The two resource paths resolve against this class's package
     * through getResourceAsStream.
     */
    protected Player[] getPlayers()
        throws java.io.IOException, MediaException
    {
        return new Player[] {
            Manager.createPlayer(TONE_DEVICE_LOCATOR),
            Manager.createPlayer(getClass().getResourceAsStream("resources/sp_midi.mid"), "audio/midi"),
            Manager.createPlayer(getClass().getResourceAsStream("resources/tck1.wav"), "audio/wav") };
    }

    protected boolean isControlSupported(String controlName, String url) {
        return true;
    }

    public void test_Player2062() throws java.io.IOException, MediaException {
      
        final Player[] players = getPlayers();
        Player player = null;

        // This is extra slack in milliseconds, added on top of the media duration for each wait.
        long TIMEOUT = 20000;

        for (int i = 0; i < players.length; i++) {
            try {
                player = players[i];

                player.realize();
            } catch (MediaException me) {
                if (player != null) {
                    player.close();
                }
                fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("Unexpected exception: ").append(me).toString());
            }

            // getControl may return null for a player without a tone control, and the sequence is
            // set only when a control is returned.
            final ToneControl tc = (ToneControl) player.getControl("ToneControl");

            if (tc != null) {
                byte[] basicTune = new byte[] { (byte) 0xfe, (byte) 0x01, (byte) 0xf7, (byte) 0x40, (byte) 0x3c,
                        (byte) 0x08 };
                tc.setSequence(basicTune);
            }

            // A new listener for each player keeps events and counts from one player separate from
            // the next.
            final MyPlayerListener pl = new MyPlayerListener();

            player.addPlayerListener(pl);

            try {
                // The listener's monitor is held from before start() onward, and wait releases it.
                // So an event fired right after start blocks in playerUpdate until the test waits,
                // and the test cannot miss it.
                synchronized (pl) {
                    pl.clear();

                    int nloops = 2;

                    // With a loop count of 2, the media should play twice and deliver END_OF_MEDIA
                    // twice.
                    player.setLoopCount(nloops);

                    player.start();

                    // Without a known duration there is no wait bound. continue skips this player,
                    // but finally still closes it.
                    if (player.getDuration() == Player.TIME_UNKNOWN) {
                        System.out.println("URL: "+ players[i] + " -- TIME_UNKNOWN");
                        continue;
                    }

                    if (player.getDuration() == 0) {
                        // With a zero duration there is no telling how long
                        // the test should wait.
                        continue;
                    }

                    // wait for END_OF_MEDIA first
                    while (!pl.isEnded()) {
                        try {
                            // updated is cleared before each wait, so afterwards it shows whether
                            // any event arrived or the wait simply ran out.
                            pl.clearUpdated();
                            // getDuration is in microseconds, so dividing by 1000 gives
                            // milliseconds. For example, 3,000,000 µs gives 3000 + 20000 = 23000
                            // ms as the wait bound.
                            pl.wait((player.getDuration() / 1000) + TIMEOUT);
                            if (!pl.isUpdated()) { // wait timed out...
                                fail("URL: "+ players[i] + ". END_OF_MEDIA event never delivered.");
                            }
                        } catch (InterruptedException ie){
                            fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("InterruptedException thrown").toString());
                        }
                    }

                    // Both END_OF_MEDIA events may already have arrived by the time the first loop
                    // exits, so the count is 1 or 2 here, and the else branch handles 2.
                    if (pl.getEndedCount() == 1) { // we just got one END_OF_MEDIA
                        pl.clearEnded(); // don't want to match for this one
                        // ended was cleared but endedCount was kept, so this loop waits for the
                        // second END_OF_MEDIA and the count check below sees the total.
                        while (!pl.isEnded()) {
                            try {
                                pl.clearUpdated();
                                pl.wait((player.getDuration() / 1000) + TIMEOUT);

                                if (! pl.isUpdated()) { // wait timed out...
                                    fail("URL: "+ players[i] + ". END_OF_MEDIA event never delivered.");
                                }
                            } catch (InterruptedException ie){
                                fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("InterruptedException thrown").toString());
                            }
                        }

                        // Only a total of exactly 2 passes; any other count fails.
                        if (pl.getEndedCount() != 2){
                            fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("1. END_OF_MEDIA delivered more than expected!").toString());
                        }
                    } else {
                        if  (pl.getEndedCount() != 2) {
                            fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("2. END_OF_MEDIA delivered more than expected!").toString());
                        }
                    }

                    // we have already waited long enough if media has been played
                    // nloops times, it's time to test for Player state
                    if (player.getState() == Player.STARTED) {
                        // The player will continue to play even though it has
                        // already played its intended nloops.
                        fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("Played more times than expected").toString());
                    }

                    // Now, check that the media does not start again
                    pl.clear();
                    // Each pass clears every flag and waits up to 21000 ms. A timeout breaks out
                    // as the expected result, while events other than STARTED just start another
                    // pass.
                    while (!pl.isStarted()){
                        try {
                            pl.clear();
                            pl.wait((long)1000 + TIMEOUT);

                            if (!pl.isUpdated()) { // wait timed out...
                                break;
                            }
                        } catch (InterruptedException ie){
                            fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("InterruptedException thrown").toString());
                        }
                    }

                    // started can be true here only if a STARTED event came during the last wait,
                    // since clear() ran just before it.
                    if (pl.isStarted()){ // if wait succeeded...
                        fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("Played more than expected!").toString());
                    }
                }
            } catch (MediaException me) {
                fail(new StringBuilder("URL: ").append(players[i]).append(". Unexpected exception:").append(me).toString());
            } finally {
                // finally closes the player on every path, including the continue branches and a
                // failed assertion.
                if (player != null) {
                    player.close();
                }
            }
        }
    }

    public void test_Player2004() throws java.io.IOException, MediaException {

        final Player[] players = getPlayers();
        Player player = null;

        long TIMEOUT = 20000;

        for (int i = 0; i < players.length; i++) {
            try {
                player = players[i];
                player.realize();
            } catch (MediaException me) {
                if (player != null) {
                    player.close();
                }
                fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("Unexpected exception: ").append(me).toString());
            }

            MyPlayerListener pl = new MyPlayerListener();
            // testPl is added and then removed at once, so the removal is tested on a listener
            // that was registered.
            MyPlayerListener testPl = new MyPlayerListener();
            player.addPlayerListener(pl);
            player.addPlayerListener(testPl);

            player.removePlayerListener(testPl);
            // Both listeners are cleared after registration, so any events already delivered are
            // not counted.
            pl.clear();
            testPl.clear();

            final ToneControl tc = (ToneControl) player.getControl("ToneControl");

            if (tc != null) {
                byte[] basicTune = new byte[] { (byte) 0xfe, (byte) 0x01, (byte) 0xf7, (byte) 0x40, (byte) 0x3c,
                        (byte) 0x08 };
                tc.setSequence(basicTune);
            }

            try {
                // Here start() runs before the monitor is taken, so events that arrive early leave
                // updated true and skip the wait loop entirely.
                player.start();

                synchronized (pl) {
                    while (!pl.isUpdated()) {
                        try {
                            // Clearing before each wait means the loop ends only when an event
                            // arrives during the wait itself. A wait with no event fails the test.
                            pl.clear();
                            pl.wait(TIMEOUT);
                            if (!pl.isUpdated()) // wait timed out...
                            {
                                fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("Events were never delivered").toString());
                            }
                        } catch (InterruptedException ie) {
                            fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("InterruptedException thrown: ").append(ie).toString());
                        }
                    }
                }
                synchronized (this) {
                    try {
                        // Nothing in the shown code notifies this object, so this acts as a fixed
                        // delay of about 21000 ms. The delay gives the player time to send events
                        // to any listener still registered, and an interrupt only shortens it.
                        this.wait((long) 1000 + TIMEOUT);
                    } catch (InterruptedException ie){
                    }
                }

                // Any event that reached testPl after it was cleared shows that the removed
                // listener was still being called.
                if (testPl.isUpdated()) {
                    fail(new StringBuilder("URL: ").append(players[i]).append(" ").append("removePlayerListener did not remove the listener").toString());
                }
            } catch (MediaException me) {
                fail(new StringBuilder("URL: ").append(players[i]).append(". Unexpected exception:").append(me).toString());
            } finally {
                if (player != null) {
                    player.close();
                }
            }
        }
    }

    protected String TONE = "Tone";

    protected String VOLUME = "Volume";
    /**
     * getPlayers uses this locator for the tone player. As an instance field, it is set before any
     * test method runs.
     */
    protected String TONE_DEVICE_LOCATOR = "device://tone";

}
