// Stands in for the device's video engine (what AbstractPlayableVideo.sSimVideo reaches) and its
// VideoManagerImpl. A plain stand-in: it decodes no pictures. It keeps handles, reads the duration
// of an MP4/3GP file from its movie header, and runs a timeline in real time, posting the stopped
// (-132, -1, id) and position (-132, -4, id, ms) events when it passes them.
package danger.video;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Pen;

import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class DesktopVideo implements JVideo {

	static final int V_NOT_SETUP = -5005;
	static final int V_NOT_LOADED = -5006;
	static final int V_FILE_NOT_SUPPORTED = -5010;
	static final int V_OUT_OF_RANGE = -5004;
	static final int V_FILE_NOT_FOUND = -5020;
	static final int V_NOT_SUPPORTED = -5017;

	private static final String[][] CODECS = { { "video/mp4" }, { "video/3gpp" } };
	private static int sNextId = 1;

	private final Hashtable mClips = new Hashtable();
	private int mDebugLevel;

	/** One clip: its length and where its timeline stands. */
	static final class Clip {
		final int mId;
		boolean mLoaded;
		int mLengthMs;
		int mWidth, mHeight;
		int mPriority;
		int mLoops = 1;
		int mCurrentLoop;
		boolean mLoopEnabled;
		boolean mScaleToFit;
		boolean mOverlay;
		int mPlaybackRate = 100;
		final Vector mPositions = new Vector();
		volatile Thread mTimeline;
		volatile boolean mPaused;
		volatile boolean mDone;
		volatile int mPositionMs;

		Clip(int id) {
			mId = id;
		}
	}

	/** Installs the engine and the manager, as the boot does. */
	public static void install() {
		if (AbstractPlayableVideo.sSimVideo != null)
			return;
		DesktopVideo video = new DesktopVideo();
		AbstractPlayableVideo.sSimVideo = video;
		VideoManager.installImpl(video.new Manager());
	}

	private Clip clip(int id) {
		return (Clip) mClips.get(new Integer(id));
	}

	static void post(int what, int id, int modifiers) {
		EventManager.processEvent(new Event(null, EventType.EVENT_VIDEO, what, id, modifiers));
	}

	/** Reads width, height and duration from the tkhd/mvhd boxes of an MP4/3GP file. */
	static boolean readHeader(Clip c, byte[] d) {
		if (d == null || d.length < 12 || d[4] != 'f' || d[5] != 't' || d[6] != 'y' || d[7] != 'p')
			return false;
		for (int i = 4; i + 28 < d.length; i++) {
			if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
				boolean v1 = d[i + 4] == 1;
				int at = i + (v1 ? 24 : 16);
				long scale = u32(d, at);
				long length = v1 ? (u32(d, at + 4) << 32 | u32(d, at + 8)) : u32(d, at + 4);
				if (scale > 0)
					c.mLengthMs = (int) (length * 1000 / scale);
			}
			if (d[i] == 't' && d[i + 1] == 'k' && d[i + 2] == 'h' && d[i + 3] == 'd' && c.mWidth == 0) {
				int at = i + (d[i + 4] == 1 ? 92 : 80);
				if (at + 8 <= d.length) {
					c.mWidth = (int) (u32(d, at) >> 16);
					c.mHeight = (int) (u32(d, at + 4) >> 16);
				}
			}
		}
		return c.mLengthMs > 0;
	}

	private static long u32(byte[] d, int at) {
		return ((long) (d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
	}

	/** Runs a clip's timeline from its position to its end, in real time. */
	private void run(final Clip c) {
		Thread t = new Thread("video " + c.mId) {
			public void run() {
				long last = System.currentTimeMillis();
				try {
					while (c.mTimeline == this) {
						Thread.sleep(20);
						long now = System.currentTimeMillis();
						if (c.mPaused) {
							last = now;
							continue;
						}
						int from = c.mPositionMs;
						int to = (int) Math.min(c.mLengthMs, from + (now - last) * c.mPlaybackRate / 100);
						last = now;
						c.mPositionMs = to;
						Object[] marks = c.mPositions.toArray();
						for (int i = 0; i < marks.length; i++) {
							int ms = ((Integer) marks[i]).intValue();
							if (ms >= from && ms < to)
								post(EventType.WHAT_VIDEO_POSITION_REACHED, c.mId, ms);
						}
						if (to >= c.mLengthMs) {
							if (c.mLoopEnabled && (c.mLoops < 0 || ++c.mCurrentLoop < c.mLoops)) {
								c.mPositionMs = 0;
								continue;
							}
							c.mDone = true;
							c.mTimeline = null;
							post(EventType.WHAT_VIDEO_STOPPED, c.mId, 0);
						}
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		t.setDaemon(true);
		c.mTimeline = t;
		t.start();
	}

	// ---------------------------------------------------------------- VideoManagerImpl

	/** The platform video routines over this engine. */
	final class Manager extends VideoManagerImpl {
		public void initialize() { init(); }
		public boolean isBuiltIn() { return true; }
		public boolean isActive() { return DesktopVideo.this.isActive(); }
		public void setDebugLevel(int level) { mDebugLevel = level; }
		public int getDebugLevel() { return mDebugLevel; }
		int getCodecInstalledCount() { return DesktopVideo.this.getCodecInstalledCount(); }
		String[] getCodecMimeTypesFromIndex(int index) { return DesktopVideo.this.getCodecMimeTypesFromIndex(index); }
		/** The codec index of MP4/3GP data, -1 for anything else. */
		int isCodecSupported(byte[] data) { return getFileType(data); }
		String getCodecMimeType(int i) { return DesktopVideo.this.getCodecMimeType(i); }
		int findCodecFromMimeType(String mimeType) { return DesktopVideo.this.findCodecFromMimeType(mimeType); }
	}

	public boolean isActive() {
		Object[] all = mClips.values().toArray();
		for (int i = 0; i < all.length; i++)
			if (((Clip) all[i]).mTimeline != null && !((Clip) all[i]).mPaused)
				return true;
		return false;
	}

	public int setDebugLevel(int level) { mDebugLevel = level; return NO_ERR; }
	public int getDebugLevel() { return mDebugLevel; }
	public int getCodecInstalledCount() { return CODECS.length; }
	public String[] getCodecMimeTypesFromIndex(int index) { return CODECS[index].clone(); }
	public String getCodecMimeType(int i) { return i >= 0 && i < CODECS.length ? CODECS[i][0] : null; }
	public int findCodecFromMimeType(String mimeType) {
		for (int i = 0; i < CODECS.length; i++)
			if (CODECS[i][0].equalsIgnoreCase(mimeType))
				return i;
		return -1;
	}

	// ---------------------------------------------------------------- JVideo

	public int init() { return NO_ERR; }
	public int destroy() { return NO_ERR; }
	public int cleanup(int ref) { stop(ref); return NO_ERR; }
	public int dispose(int ref) { cleanup(ref); mClips.remove(new Integer(ref)); return NO_ERR; }
	/** The clip's sound is not played separately: no audio handle. */
	public int getAudioHandle(int ref) { return 0; }
	public int getUniqueID(int ref) { return clip(ref) != null ? ref : V_NOT_SETUP; }
	public int getFileType(int ref) { return clip(ref) != null && clip(ref).mLoaded ? 0 : -1; }
	public int getMillisecondLength(int ref) { return clip(ref).mLengthMs; }
	public int setPriority(int ref, int level) { clip(ref).mPriority = level; return NO_ERR; }
	public int getPriority(int ref) { return clip(ref).mPriority; }
	public boolean isLoaded(int ref) { Clip c = clip(ref); return c != null && c.mLoaded; }
	public int setFlashBuzzEnable(int ref, boolean flashOn, boolean buzzOn) { return NO_ERR; }
	public int setFlashBuzzStatus(int ref, boolean flashOn, boolean buzzOn) { return NO_ERR; }

	/** Starts the timeline at the given offset in ms. */
	public int start(int ref, int ms) {
		Clip c = clip(ref);
		if (c == null || !c.mLoaded)
			return V_NOT_LOADED;
		if (ms < 0 || ms > c.mLengthMs)
			return V_OUT_OF_RANGE;
		c.mTimeline = null;
		c.mPositionMs = ms;
		c.mPaused = false;
		c.mDone = false;
		c.mCurrentLoop = 0;
		run(c);
		return NO_ERR;
	}

	public int pause(int ref) { Clip c = clip(ref); if (c.mTimeline == null) return V_NOT_SUPPORTED; c.mPaused = true; return NO_ERR; }
	public int resume(int ref) { Clip c = clip(ref); if (c.mTimeline == null) return V_NOT_SUPPORTED; c.mPaused = false; return NO_ERR; }
	public boolean isPaused(int ref) { Clip c = clip(ref); return c.mTimeline != null && c.mPaused; }

	/** Stops the timeline; a running clip posts its stopped event. */
	public int stop(int ref) {
		Clip c = clip(ref);
		if (c == null)
			return V_NOT_SETUP;
		Thread t = c.mTimeline;
		if (t != null) {
			c.mTimeline = null;
			t.interrupt();
			post(EventType.WHAT_VIDEO_STOPPED, ref, 0);
		}
		return NO_ERR;
	}

	public boolean isPlaying(int ref) { Clip c = clip(ref); return c != null && c.mTimeline != null && !c.mPaused; }
	public boolean isDone(int ref) { Clip c = clip(ref); return c != null && c.mDone; }
	public int setMillisecondPosition(int ref, int ms) {
		Clip c = clip(ref);
		if (ms < 0 || ms > c.mLengthMs)
			return V_OUT_OF_RANGE;
		c.mPositionMs = ms;
		return NO_ERR;
	}
	public int getMillisecondPosition(int ref) { return clip(ref).mPositionMs; }
	public int enableLooping(int ref, boolean flag) { clip(ref).mLoopEnabled = flag; return NO_ERR; }
	public boolean isLoopingEnabled(int ref) { return clip(ref).mLoopEnabled; }
	public int setLoopCount(int ref, int c) { clip(ref).mLoops = c; return NO_ERR; }
	public int getLoopCount(int ref) { return clip(ref).mLoops; }
	public int getCurrentLoopNumber(int ref) { return clip(ref).mCurrentLoop; }
	// clips carry no markers here
	public int getMarkerCount(int ref) { return 0; }
	public int getMarkerID(int ref, int i) { return V_OUT_OF_RANGE; }
	public String getMarkerName(int ref, int id) { return null; }
	public int getMarkerPosition(int ref, int id) { return V_OUT_OF_RANGE; }
	public int setPositionToMarker(int ref, int id) { return V_OUT_OF_RANGE; }
	public int setPositionCallback(int ref, int pos) {
		Integer p = new Integer(pos);
		if (!clip(ref).mPositions.contains(p))
			clip(ref).mPositions.addElement(p);
		return NO_ERR;
	}
	public int removePositionCallback(int ref, int pos) { return clip(ref).mPositions.removeElement(new Integer(pos)) ? NO_ERR : -1; }
	public int setPlaybackRate(int ref, int rate) { if (rate <= 0) return V_OUT_OF_RANGE; clip(ref).mPlaybackRate = rate; return NO_ERR; }
	public int getPlaybackRate(int ref) { return clip(ref).mPlaybackRate; }
	public int setTransposeInterval(int ref, int interval) { return interval == 0 ? NO_ERR : V_NOT_SUPPORTED; }
	public int getTransposeInterval(int ref) { return 0; }

	public synchronized int vidNew() {
		int id = sNextId++;
		mClips.put(new Integer(id), new Clip(id));
		return id;
	}

	public int vidLoadFromMemory(int ref, byte[] data) {
		Clip c = clip(ref);
		if (!readHeader(c, data))
			return V_FILE_NOT_SUPPORTED;
		c.mLoaded = true;
		return NO_ERR;
	}

	public int vidLoadFromPath(int ref, String path) {
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			byte[] data = new byte[(int) f.length()];
			f.readFully(data);
			f.close();
			return vidLoadFromMemory(ref, data);
		} catch (java.io.IOException e) {
			return V_FILE_NOT_FOUND;
		}
	}

	public int vidGetEncodedHeight(int ref) { return clip(ref).mHeight; }
	public int vidGetEncodedWidth(int ref) { return clip(ref).mWidth; }
	public int vidGetEncodedFPS(int ref) { return 0; }
	public int vidGetEncodedBitrate(int ref) { return 0; }
	public int vidGetPlayingFPS(int ref) { return 0; }
	public boolean vidGetScaleToFit(int ref) { return clip(ref).mScaleToFit; }
	public void vidSetScaleToFit(int ref, boolean f) { clip(ref).mScaleToFit = f; }
	/** No pictures are decoded. */
	public boolean vidHasVideo(int ref) { return false; }
	public void vidSetPen(int ref, Pen p) { }
	public void vidSetViewRect(int ref, int x, int y, int w, int h) { }
	public void vidSetOverlay(int ref, Bitmap vidOverlay, int vidOverlayX, int vidOverlayY, int vidOverlayAlpha) { }
	public void vidEnableOverlay(int ref, boolean enableOverlay) { clip(ref).mOverlay = enableOverlay; }
	public boolean vidIsOverlayEnabled(int ref) { return clip(ref).mOverlay; }

	/** 0 (video/mp4) for an MP4/3GP file, -1 otherwise. */
	public int getFileType(byte[] d) {
		return d != null && d.length >= 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p' ? 0 : -1;
	}
}
