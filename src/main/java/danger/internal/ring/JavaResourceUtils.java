package danger.internal.ring;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loaders read from a ResourceDatabase; every one yields null when the resource is absent or
 * unreadable.
 */
public final class JavaResourceUtils {
	private JavaResourceUtils()
		{ }

	/**
	 * Load a bitmap from a PNG file.
	 * @param db Database to load from
	 * @param path Resource to load.
	 */
	public static final Bitmap loadBitmap( ResourceDatabase db, String path ) {
		byte[] data = load( db, path );
		return (data != null) ? ImageCodec.decodePNG(data) : null;
		}
	
	/**
	 * Load a sound to play.
	 */
	public static final Tone loadSound( ResourceDatabase db, String path ) {
		byte[] data = load( db, path );
		if (data == null)
			return null;
		else
			return new Tone(	data, ToneGallery.generateResourceID(),
							false, false, 5, 90, 1, 4, "open!", "##UI" );
		}

	/**
	 * Load a text file, decoded with the platform default charset.
	 */
	public static final String loadTextFile( ResourceDatabase db, String path ) {
		byte[] data = load( db, path );
		return (data != null) ? new String( data ) : null;
		}
	
	/**
	 * Given an InputStream, pulls any and all data off the stream and returns
	 * it in a byte-array.  Nota bene, the stream is not closed.
	 */
	private static final byte[] loadFromStream( InputStream is ) {
		
		try {
		
			byte buf[] = new byte[512];
			int y;
			
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			
			// Reads until end of stream; the stream is left open here and closed by the caller.
			while( (y = is.read( buf )) >= 0 )
				baos.write( buf, 0, y );
		
			return baos.toByteArray();
			
		} catch (IOException ex) {
			// On an I/O error partial data is dropped and null is returned.
			System.out.println( "Launcher: Caught eggception reading file stream " + ex );
			return null;
		}
		
	}


	/**
	 * Loads a file into a byte array.
	 * @param db Database to load from
	 * @param path Resource to load.
	 */
	public static final byte[] load( ResourceDatabase db, String path ) {
		InputStream is = db.findAbsoluteJavaResource( path );
		
		if (is == null) {
			return null;
		} else {
			try {
				return loadFromStream( is );
			} finally {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
		}
	
	/**
	 * Loads a file into a string, decoded with the platform default charset.
	 * @param db Database to load from
	 * @param path Resource to load.
	 */
	public static final String loadToString( ResourceDatabase db, String path ) {
		byte[] data = load( db, path );
		return (data != null) ? new String(data) : null;
		}

}

// end JavaResourceUtils.java
//===========================================================================
