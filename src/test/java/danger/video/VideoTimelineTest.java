package danger.video;

import danger.app.Event;
import danger.io.StandIns;
import danger.media.UnsupportedFormatException;
import danger.io.TestApp;
import danger.player.AudioTrack;
import danger.player.MusicPlayer;
import danger.ui.EventManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * S9: a clip loads from an MP4 header, knows its length, and its timeline reaches the position
 * and done callbacks it was given; the music player's state follows the player's events.
 */
public class VideoTimelineTest extends TestCase {

	private static final int AT_200 = 0x7401, DONE = 0x7402;

	/** An MP4 file with only ftyp and moov/mvhd: 600 ms at a time scale of 1000. */
	static byte[] mp4(int durationMs) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// ftyp is 16 bytes: an 8-byte box header, the 4-byte brand and a 4-byte minor version.
		d.writeInt(16);
		d.writeBytes("ftypisom");
		d.writeInt(0);
		// moov is 8 + 108: its own header plus the mvhd box.
		d.writeInt(8 + 108);
		d.writeBytes("moov");
		d.writeInt(108);
		d.writeBytes("mvhd");
		d.writeInt(0);			// version 0, flags
		d.writeInt(0);			// created
		d.writeInt(0);			// modified
		d.writeInt(1000);		// time scale
		d.writeInt(durationMs);	// duration
		// 8 header bytes plus five ints is 28 bytes, so 80 zero bytes fill mvhd out to 108.
		d.write(new byte[108 - 28]);
		return b.toByteArray();
	}

	public void testTimeline() throws Exception {
		final TestApp app = TestApp.get();
		// Both types are recorded before the clip is made and started.
		app.record(AT_200);
		app.record(DONE);
		final byte[] clip = mp4(600);
		Video v = (Video) app.run(new Callable() {
			public Object call() {
				Video v = Video.load(clip);
				// The position callback is due at 200 ms into the clip.
				v.setPositionCallbackEvent(new Event(app, AT_200), 200);
				v.setDoneCallbackEvent(new Event(app, DONE));
				// without a view (startPlaying would open a screen window, which takes the done event)
				v.startAtOffset(0);
				return v;
			}
		});
		assertNotNull("loaded", v);
		try {
			assertEquals(600, v.getMillisecondLength());
			assertTrue(v.isPlaying());
			long start = System.currentTimeMillis();
			assertNotNull("position reached", app.awaitEvent(AT_200, 5000));
			assertNotNull("done", app.awaitEvent(DONE, 5000));
			// The clip is 600 ms long; the 450 ms bound leaves slack, since timing starts only
			// after run() returns.
			assertTrue("in real time", System.currentTimeMillis() - start >= 450);
			assertTrue(v.isDone());
			assertEquals(600, v.getMillisecondPosition());
		} finally {
			// The clip is destroyed even when an assertion fails.
			v.destroy();
		}
		// no movie header: not a clip, refused with the engine's reason
		try {
			app.run(new Callable() {
				public Object call() {
					return Video.load("....ftypisom but no movie".getBytes());
				}
			});
			// fail() throws AssertionFailedError, which the catch below does not take, so the test
			// fails.
			fail();
		} catch (UnsupportedFormatException expected) {
		}
	}

	public void testMusicPlayerState() throws Exception {
		TestApp.get();
		// The proxy answers "Song" to getTitle and null to every other call, so a method with a
		// primitive return would throw.
		AudioTrack track = (AudioTrack) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AudioTrack.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) {
						return m.getName().equals("getTitle") ? "Song" : null;
					}
				});
		try {
			EventManager.sendMediaPlayerStateChangedEvent(-3, track);
			assertTrue("playing", StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return MusicPlayer.isPlaying();
				}
			}, 5000));
			assertSame(track, MusicPlayer.getCurrentTrack());
			EventManager.sendMediaPlayerStateChangedEvent(-5, null);
			assertTrue("paused", StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return MusicPlayer.isPaused();
				}
			}, 5000));
			assertSame("a pause keeps the track", track, MusicPlayer.getCurrentTrack());
		} finally {
			// The player ends in the stopped state even when an assertion above fails.
			EventManager.sendMediaPlayerStateChangedEvent(-6, null);
		}
		assertTrue("stopped", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				return MusicPlayer.isStopped();
			}
		}, 5000));
	}
}
