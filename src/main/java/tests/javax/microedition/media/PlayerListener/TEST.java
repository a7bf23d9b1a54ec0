/*
 * Checks that a MIDI player started from a device URL delivers END_OF_MEDIA with a media time
 * between the times read before start and after the event. For each URL the player is created and
 * realized, a MyPlayerListener is attached, and the test thread waits on that listener's monitor
 * until it reports the end. It fails if a wait times out with no event at all.
 */
package tests.javax.microedition.media.PlayerListener;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public TEST() {
        super("PlayerListenerTests");
    }

    private String[] getURLs() {
		return new String[] { "device://midi" };
	}

	public void test_MidiPlayer() {
		String urls[] = getURLs();

        Player p = null;
        // Added, in milliseconds, to each wait so that one wait lasts the media's length plus ten
        // seconds.
        long extraWait = 10000L;

        for (int i = 0; i < urls.length; i++) {

            try {
                p = Manager.createPlayer(urls[i]);
                p.realize();
            } catch (MediaException me) {
                if (p != null) p.close();
                fail("URL: " + urls[i] + " " +
                    "Unexpected exception: " + me);
            } catch (IOException ioe) {
                if (p != null) p.close();
                fail("URL: " + urls[i] + " " +
                    "Problem connecting with the source: " + ioe);
            }

            // fail throws, so p is realized here; if it offers a ToneControl, it is given an empty
            // tone sequence.
            ToneControl tc = (ToneControl) p.getControl("ToneControl");
            if (tc != null) 
                tc.setSequence(new byte[] {});

            MyPlayerListener pl = new MyPlayerListener();
            p.addPlayerListener(pl);

            try {
                
                // Media of unknown length gives no timeout to derive, so that URL is skipped.
                if (p.getDuration() == Player.TIME_UNKNOWN)
                    continue;
                pl.clear();
                    
                long prevTime = p.getMediaTime();
                p.start();
                synchronized (pl) {
                    // An END_OF_MEDIA delivered between start and taking the lock is caught by
                    // this first isEnded check.
                    while (true) {
                        if (pl.isEnded()) {
                            // we have seen final END_OF_MEDIA, exit out
                            break;
                        }
                        try {
                            // Clearing while holding the lock means events can only land after
                            // wait releases it, so isUpdated reflects this wait alone.
                            pl.clear();
                            // getDuration is in microseconds, so dividing by 1000 gives
                            // milliseconds; for example, 5,000,000 µs waits 5000 + 10000 = 15000
                            // ms.
                            pl.wait((p.getDuration() / 1000) + extraWait);
                            // no event arrived before the timeout
                            if (!pl.isUpdated()) {
                                p.close();
                                fail("URL: " + urls[i] + ". " +
                                    "END_OF_MEDIA event was never delivered");
                            }
                        } catch (InterruptedException ie) {
                            p.close();
                            fail("URL: " + urls[i] + " " +
                                "InterruptedException thrown: " + ie);
                        }
                    } // while
                    long nextTime = p.getMediaTime();
                    Long eodTime = (Long) pl.getEndedEventData();

                
                    if (eodTime == null) {
                        p.close();
                        fail("URL: " + urls[i] + ". " +
                            "END_OF_MEDIA event with null event data");
                    } else if ((eodTime.longValue() < prevTime) ||
                                (eodTime.longValue() > nextTime)) {
                            p.close();
                            fail("URL: " + urls[i] + ". " +
                                "Wrong time for END_OF_MEDIA event: " +
                                prevTime + " <= " + eodTime.longValue() +
                                " <= " + nextTime);
                    }
                } // synchronized
            } catch (MediaException me) {
                p.close();
                fail("URL: " + urls[i] + ". " +
                    "Unexpected exception:" + me);
            }
        }
        System.out.println("OKAY");
   }
}
