/*
 * Resolves each theme resource as a Java resource at "subdir/name" within the given
 * ResourceDatabase. Unlike FileTheme, bitmaps are decoded strictly as PNG. A missing resource or a
 * read error gives null.
 */
package danger.internal.ring;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * {@link Theme} class for getting at the going files that we're sloshing from
 * the Java resources.
 */
//===========================================================================
public final class ResourcesTheme extends Theme {
//===========================================================================
	private ResourceDatabase mDB;
	
	protected final Bitmap loadBitmap(String subdir, String name ) {
		return JavaResourceUtils.loadBitmap(mDB, FileUtils.makePath( subdir, name ) );
		}
	protected final Tone loadSound(String subdir, String name ) {
		return JavaResourceUtils.loadSound(mDB, FileUtils.makePath( subdir, name ) );
		}
	protected final Style loadStyle(String subdir, String name ) {
		// The text is decoded with the platform default charset before being parsed as a Style.
		String str = JavaResourceUtils.loadTextFile(mDB, FileUtils.makePath( subdir, name ) );
		if (str == null)
			return null;
		else
			return new Style( str );
		}

	protected final byte[] loadBitmapData(String subdir, String name ) {
		// The resource stream is closed after reading, even when the read fails.
		return JavaResourceUtils.load(mDB, FileUtils.makePath( subdir, name ) );
		}
	/**
	 * The themeName is stored under the "name" key, separate from the filename and description
	 * passed to Theme.
	 */
	public ResourcesTheme(ResourceDatabase db, String filename, String description, String themeName) {
		super(filename, description);
		mDB = db;
		// Set the theme name...
		setString("name", themeName);
		}
	}


// end ResourcesTheme.java
//===========================================================================
