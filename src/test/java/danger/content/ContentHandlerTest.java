package danger.content;

import danger.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * N10: the parts of the content store that run without the device: handler lookup through the
 * composite handlers, the filters, LocalFile's path checks and FileUtils.rmdirs, which clears the
 * test folders. (LocalFile and StoreFile load through the device's store natives, so a folder
 * scan does not run here.)
 */
public class ContentHandlerTest extends TestCase {

	private FileHandler mAudio = new AudioHandler();
	private FileHandler mVideo = new VideoHandler();

	/**
	 * The handler registry is static, so both handlers are unregistered even when a test stops
	 * halfway.
	 */
	protected void tearDown() {
		ContentManager.unregisterFileHandler(mAudio);
		ContentManager.unregisterFileHandler(mVideo);
	}

	public void testHandlerLookup() {
		ContentManager.registerFileHandler(mAudio);
		ContentManager.registerFileHandler(mVideo);
		// The extension matches whatever its case: ".MP3" finds the audio handler.
		FileHandler h = ContentManager.locateHandlerByPath("/removable0/Music/Song.MP3");
		assertEquals("audio/mpeg", h.getMimeType("/removable0/Music/Song.MP3"));
		assertEquals("video/3gpp", ContentManager.locateHandlerByMimeType("video/3gpp").getMimeType("a.3gp"));
		// dot-files never get a handler, unknown extensions neither
		assertNull(ContentManager.locateHandlerByPath("/removable0/.song.mp3"));
		assertNull(ContentManager.locateHandlerByPath("/removable0/readme.txt"));

		ContentManager.unregisterFileHandler(mAudio);
		assertNull(ContentManager.locateHandlerByPath("/removable0/Music/Song.MP3"));
		// Removing the audio handler leaves the video handler answering.
		assertNotNull(ContentManager.locateHandlerByPath("/removable0/clip.avi"));
	}

	public void testCompositeAsksHandlersInOrder() {
		CompositeFileHandler c = new CompositeFileHandler();
		c.addHandler(new KitchenSinkHandler());
		c.addHandler(mAudio);
		// The kitchen-sink handler has no type for .wav, so the answer comes from the audio
		// handler added after it.
		assertEquals("audio/wav", c.getMimeType("x.wav"));
		assertEquals("image/png", c.getMimeType("x.png"));
		assertNull(c.getMimeType("x.doc"));
		assertTrue(c.removeHandler(mAudio));
		// A second removal of the same handler reports false.
		assertFalse(c.removeHandler(mAudio));
		assertNull(c.getMimeType("x.wav"));
	}

	public void testFilters() throws Exception {
		ContentFile song = file("/removable0/Music/Album/song.mp3", "audio/mpeg", FsilFlags.FSIL_FILE);
		ContentFile dir = file("/removable0/Music", "application/folder", FsilFlags.FSIL_DIR);

		MimeTypeFilter audio = new MimeTypeFilter();
		audio.includeGroup("Audio");
		assertTrue(audio.accept(song));
		assertFalse(audio.accept(dir));

		PathFilter oneLevel = new PathFilter();
		// Depth 1: only entries right under the path pass; the song is two levels down.
		oneLevel.includePath("/removable0/Music/", 1);
		assertTrue(oneLevel.accept(file("/removable0/Music/Album", "application/folder", FsilFlags.FSIL_DIR)));
		assertFalse(oneLevel.accept(song));
		assertTrue(dir.isDirectory());
		assertFalse(dir.isFile());
		try {
			// Once a path is included, excluding one throws IllegalStateException.
			oneLevel.excludePath("/removable0");
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	public void testLocalFileRejectsDotPaths() throws Exception {
		try {
			// A "." component throws StoreException; a null path throws IllegalArgumentException
			// instead.
			new LocalFile("/removable0/a/./b");
			fail();
		} catch (StoreException expected) {
		}
		try {
			new LocalFile(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	public void testRmdirsKeepsFilesBehindALink() throws Exception {
		// the test folders are cleared with FileUtils.rmdirs; a link in them is removed, not followed
		File outside = Files.createTempDirectory("outside").toFile();
		File kept = new File(outside, "kept.txt");
		assertTrue(kept.createNewFile());
		File tree = Files.createTempDirectory("tree").toFile();
		try {
			Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());

			assertTrue(FileUtils.rmdirs(tree));
			assertFalse(tree.exists());
			assertTrue(kept.exists());
		} finally {
			// Only the outside folder needs clearing here; the tree is already gone.
			FileUtils.rmdirs(outside);
		}
	}

	private static ContentFile file(String path, String mimeType, int flags) {
		// A bare ContentFile with its fields set directly avoids the store's natives.
		ContentFile f = new ContentFile() { };
		f.mPath = path;
		f.mMimeType = mimeType;
		f.mFlags = flags;
		return f;
	}
}
