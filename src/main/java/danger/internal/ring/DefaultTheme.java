package danger.internal.ring;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * <code>DefaultTheme</code> is for cases in which you're only using
 * themes to hold styles mainly.  It always returns null for every
 * resource.
 */
//===========================================================================
public final class DefaultTheme extends Theme {
//===========================================================================
	protected final Bitmap loadBitmap(String subdir, String name ) {
		// Each loader returns null, so themes of this kind provide styles only through other means
		// and load nothing themselves.
		return null;
		}
	protected final Tone loadSound(String subdir, String name ) {
		return null;
		}
	protected final Style loadStyle(String subdir, String name ) {
		return null;
		}

	protected final byte[] loadBitmapData(String subdir, String name ) {
		return null;
		}
	}
