/*
 * Checks tone support: setUp boots the device and installs desktop audio. One test counts
 * non-silent samples reaching AudioSink after a tone. The other checks the listed content types
 * and the refusal of an out-of-range note.
 */
package javax.microedition.media;

import danger.audio.AudioSink;
import danger.audio.DesktopAudio;
import danger.system.DesktopDevice;

import junit.framework.TestCase;

/**
 * M8: Manager.playTone sounds through the engine; the device locators know the tone sequence type.
 */
public class ManagerToneTest extends TestCase {

	protected void setUp() throws Exception {
		DesktopDevice.boot();
		DesktopAudio.install();
	}

	public void testPlayToneSounds() throws Exception {
		AudioSink.reset();
		// MIDI note 69 for 200 ms at volume 100; the 800 ms sleep gives playback time before
		// samples are counted.
		Manager.playTone(69, 200, 100);
		Thread.sleep(800);
		assertTrue(AudioSink.getNonSilentSamples() > 2000);
	}

	public void testToneTypes() {
		String[] types = Manager.getSupportedContentTypes(null);
		assertTrue(java.util.Arrays.asList(types).contains("audio/x-tone-seq"));
		try {
			// Notes run 0 to 127, so 200 must throw IllegalArgumentException; a MediaException
			// fails the test instead.
			Manager.playTone(200, 100, 50);
			fail("note 200 accepted");
		} catch (IllegalArgumentException expected) {
		} catch (MediaException e) {
			fail(e.toString());
		}
	}
}
