package danger.internal.ring;

import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Static helpers only; loaders return null instead of throwing.
 */
public final class FileUtils {
	private FileUtils()
		{ }

	/**
	 * Load raw file data.
	 * @param path File to load.
	 */
	public static final byte[] load( String path ) throws FileNotFoundException, IOException {

		byte[] data = null;
		
		File file = new File(path);
		
		// The array is sized once from the file length; a file longer than Integer.MAX_VALUE does
		// not fit the int cast.
		data = new byte[(int) file.length()];
		
		int offset = 0;
		
		FileInputStream fis = new FileInputStream(file);
		
		try {
			int y = fis.read(data, offset, data.length - offset);
			// Loops because one read may return fewer bytes; it stops at end of file or once the
			// array is full.
			while (y != -1 && offset + y < data.length) {
				offset += y;
				y = fis.read(data, offset, data.length - offset);
			}
		} finally {
			fis.close();
		}
		
		return data;
    }

	/**
	 * Same as {@link #load}, except that it doesn't throw any exceptions.
	 * @param path File to load.
	 */
	public static final byte[] loadDontThrow( String path ) {
		try {
			return load( path );
			}
		catch (Throwable ex) {}
		return null;
		}
	
	/**
	 * Loads a text file, as a String.
	 * @param path File to load.
	 */
	public static final String loadToString( String path ) {
		byte[] data = loadDontThrow( path );
		
		return (data != null) ? new String(data) : null;
		}

	/**
	 * Helper function.  Builds a "path/name" string.
	 */
	public static final String makePath( String path, String name ) {
	// Joins with '/' whatever the platform separator; a null part is appended as the text "null".
	return new StringBuffer().append( path ).append('/').append( name ).toString();
	}

	/**
	 * Helper function.  Builds a "path/subpath/name" string.
	 */
	public static final String makePath( String path, String subpath, String name ) {
	return new StringBuffer().append( path ).append('/').append( subpath ).append('/').append( name ).toString();
	}
	
	public static final String makePath( String path, String sub1, String sub2, String name ) {
	return new StringBuffer().append( path ).append('/').append( sub1 ).append('/').append( sub2 )
		.append('/').append( name ).toString();
	}

	/**
	 * Load a bitmap from an image file.
	 */
	public static final Bitmap loadBitmap( String path ) {
		byte[] data = loadDontThrow( path );
		return (data != null) ? ImageCodec.decodeImage(data) : null;
		}

	/**
	 * Load a text file, decoded with the platform default charset.
	 */
	public static final String loadTextFile( String path ) {
		byte[] data = loadDontThrow( path );
		return (data != null) ? new String( data ) : null;
		}
	
	/**
	 * Load a sound to play.
	 */
	public static final Tone loadSound( String path ) {
		byte[] data = loadDontThrow( path );
		if (data == null)
			return null;
		else
			return new Tone(	data, ToneGallery.generateResourceID(),
							false, false, 5, 90, 1, 4, "open!", "##UI" );
		}
}

// end FileUtils.java
//===========================================================================
