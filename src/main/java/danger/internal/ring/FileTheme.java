/*
 * Resolves each theme resource as a file at "subdir/name" and decodes it into a bitmap, tone,
 * style or raw bytes. Any read failure is swallowed by FileUtils and shows up as null.
 */
package danger.internal.ring;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * {@link Theme} class that loads its resources from files.
 */
//===========================================================================
public final class FileTheme extends Theme {
//===========================================================================
	protected final Bitmap loadBitmap(String subdir, String name ) {
		return FileUtils.loadBitmap( FileUtils.makePath( subdir, name ));
		}
	protected final Tone loadSound(String subdir, String name ) {
		return FileUtils.loadSound( FileUtils.makePath( subdir, name ));
		}
	protected final Style loadStyle(String subdir, String name ) {
		// A missing or unreadable file yields null here, so the Style constructor only ever sees
		// real text.
		String str = FileUtils.loadTextFile( FileUtils.makePath( subdir, name ));
		if (str == null)
			return null;
		else
			return new Style( str );
		}

	protected final byte[] loadBitmapData(String subdir, String name ) {
		// These are undecoded file bytes; null means the file could not be read.
		return FileUtils.loadDontThrow( FileUtils.makePath( subdir, name ));
		}
	public FileTheme(String filename, String description) {
		super(filename, description);
		}
	}


// end FileTheme.java
//===========================================================================
